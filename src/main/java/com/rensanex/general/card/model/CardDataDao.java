package com.rensanex.general.card.model;

import com.rensanex.general.card.database.SQLiteCardHelper;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;

public class CardDataDao extends CardDaoBase {
	public final String TAG = "CardDataDao";

	/**
	 * Same CARD table as the copy DAO, but in the database named by CARDNAME.
	 */
	public CardDataDao() {
		
		CARD_TABLE = "CARD";
		sqLiteHelper = SQLiteCardHelper.getInstance(MyApp.getAppContext(),Constants.CARDNAME);
	
	}
}
