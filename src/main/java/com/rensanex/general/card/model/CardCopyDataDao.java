package com.rensanex.general.card.model;

import com.rensanex.general.card.database.SQLiteCardHelper;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;

public class CardCopyDataDao extends CardDaoBase {
	public final String TAG = "CardCopyDataDao";

	/**
	 * Points the shared card config at the copy database name, then builds its helper for the same
	 * CARD table.
	 */
	public CardCopyDataDao() {
		
		CARD_TABLE = "CARD";
		sqLiteHelper = SQLiteCardHelper.getInstance(MyApp.getAppContext(),Constants.CARDCOPYNAME);
	
	}
}
