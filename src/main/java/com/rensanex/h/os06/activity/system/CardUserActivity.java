/*
 * Menu screen for user cards. Positions 0 to 2 open the register, check and delete screens with
 * CARD_TYPE_REGISTER set to 1, and position 3 asks for confirmation before deleting every user
 * card.
 */
package com.rensanex.h.os06.activity.system;

import android.content.Intent;
import android.os.Message;

import com.rensanex.general.card.CardManager;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetBaseActivity;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.viewutils.CustomDialog;

public class CardUserActivity extends SetBaseActivity {

	private boolean isgone = true;

	/**
	 * On confirmation (which 1), deletes all cards of type "1" on a new thread. The result comes
	 * back as handler code 0 or 1, and the deletion report is sent only on success.
	 */
	private CustomDialog.DialogDismissCallback deleteAllCallback = new CustomDialog.DialogDismissCallback() {

		@Override
		public void dismissDeal(int which) {
			switch (which) {
				case 1:

					new Thread() {
						@Override
						public void run() {
							boolean result = CardManager.deleteAllCard("1");
							if (result) {
								handler.sendEmptyMessage(0);
								GVS_Protocol.cardDeleteTypeReported((byte) 1);
							} else {
								handler.sendEmptyMessage(1);
							}
						}
					}.start();

					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void initView() {
		super.initView();
	}

	@Override
	protected String[] getListString() {
		return getResources().getStringArray(R.array.card_user);
	}

	@Override
	protected String getTittleString() {
		return getResources().getString(R.string.user_card);
	}

	@Override
	protected void confirmSkip(int position) {
		switch (position) {

			case 0:

				Intent intent1 = new Intent(this, CardRegisterActivity.class);
				// The value 1 makes CardRegisterActivity use its user-card flow and title.
				intent1.putExtra("CARD_TYPE_REGISTER", 1);
				startActivity(intent1);
				break;

			case 1:
				Intent intent2 = new Intent(this, CardCheckMessageActivity.class);
				intent2.putExtra("CARD_TYPE_REGISTER", 1);
				startActivity(intent2);
				break;
			case 2:
				Intent intent = new Intent(this, CardDeleteActivity.class);
				intent.putExtra("CARD_TYPE_REGISTER", 1);
				startActivity(intent);
				break;
			case 3:

				showDialog(getResources().getString(R.string.is_delete_all_user_card), deleteAllCallback);

				break;
			default:
				break;
		}
	}

	@Override
	public void handleUiEventMessage(Message msg) {
		super.handleUiEventMessage(msg);
		// Codes 0 and 1 are posted by the delete-all thread in deleteAllCallback.
		switch (msg.what) {
			case 0:
				showDialog(getResources().getString(R.string.delete_all_user_card_s), 2000);
				break;
			case 1:
				showDialog(getResources().getString(R.string.delete_all_user_card_f), 2000);
				break;
			default:
				break;
		}
	}

}
