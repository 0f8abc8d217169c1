/*
 * Lets the user change the stored public password by typing on on-screen digit keys into three
 * masked fields: old password, new password and confirmation. inputInext records which field
 * receives digits, and the real digits are kept in separate strings while each field shows one
 * asterisk per digit. Focus changes and the OK or Enter key both drive judgeInputContent and
 * judgeInputContent2, which check the old password against "publicpwset", enforce six digits,
 * require matching and changed new passwords, then save and close. Each wrong old password
 * increments a counter; the third shows a countdown dialog driven by the "errorTimer" ExTimer,
 * which ends by finishing all activities.
 */
package com.rensanex.h.os06.activity.system;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.viewutils.CustomDialog;

/** 修改公共密码  */
public class ModifyPublicPwActivity extends BaseActivity {
	
	private ImageView btnReturn;

	private EditText et_old_pw;
	private EditText et_new_pw;
	private EditText et_confirm_new_pw;

	private LinearLayout mChangePwLayout;
	
	private CustomDialog mCustomDialog;

	/**
	 * Increased for each wrong old password and never reset here, so the lockout counts every
	 * failure during this activity's lifetime.
	 */
	private int error_count = 0;
	/**
	 * Text view inside the lockout dialog; handleUiEventMessage writes the countdown into it only
	 * when it is non-null.
	 */
	private TextView dialogErrotext = null;
	
	/**
	 * Holds one of the InputInfo values; cleanInput's 0 equals OLD_PW.
	 */
	private int inputInext = 0;

	/**
	 * The real digits, kept apart from the fields, which show only asterisks; each grows and
	 * shrinks together with its field.
	 */
	private String oldInputPw = "";
	private String newInputPw = "";
	private String confirmInputPw = "";

	@Override
	protected void initView() {
		super.initView();
		((TextView) findViewById(R.id.tv_engineer_pw_modify)).setText(getResources().getString(R.string.public_pw_modify));

		et_old_pw = findViewById(R.id.et_old_pw);
		// TYPE_NULL stops direct keyboard typing, so digits reach the fields only through
		// addToTextview.
		et_old_pw.setInputType(InputType.TYPE_NULL);

		et_old_pw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					inputInext = InputInfo.OLD_PW;
				}
			}
		});
		et_new_pw = findViewById(R.id.et_new_pw);
		et_new_pw.setInputType(InputType.TYPE_NULL);
		et_new_pw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Leaving the old field for the new one checks the old password first; if it
					// is wrong, judgeInputContent2 clears everything and returns to the old field.
					if(inputInext == InputInfo.OLD_PW){
						inputInext = InputInfo.NEW_PW;
						judgeInputContent2();
					}else{
						inputInext = InputInfo.NEW_PW;
					}
				}
			}
		});
		et_confirm_new_pw = findViewById(R.id.et_confirm_new_pw);
		et_confirm_new_pw.setInputType(InputType.TYPE_NULL);
		et_confirm_new_pw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if(inputInext == InputInfo.OLD_PW){
						inputInext = InputInfo.CONFIRM_NEW_PW;
						judgeInputContent2();
					}else{		
						LogUtil.i("focuse", "et_confirm_new_pw 获得焦点...");
						inputInext = InputInfo.NEW_PW;
						judgeInputContent();
					}
				}
			}
		});
		
		mChangePwLayout = findViewById(R.id.chang_pw_layout);
		mChangePwLayout.setOnClickListener(this);

		btnReturn = findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(this);
	}
	
	/** 输入完成后判断输入的原密码是否正确  */
	private void judgeInputContent2(){
		// Unlike judgeInputContent, this only reports errors: on a match it changes nothing,
		// because the caller has already moved inputInext forward.
		String settingPw = SharedPreferencesTool.getString("publicpwset", Constants.PUBLICPWDEFAULT);
		String oldInput = oldInputPw;
		
		if(!oldInput.equals(settingPw)){
			// An empty entry shows a hint and does not count as a failed attempt.
			if(StringUtil.isEmpty(oldInput)) {
				showDialog(getResources().getString(R.string.old_pw_null),2000, new CustomDialog.DialogDismissCallback() {
	                @Override
	                public void dismissDeal(int clickType) {
	                    if (clickType != Dialog.BUTTON_NEGATIVE) {
	                        handler.sendEmptyMessage(-1000);
	                    }
	                }
	            });
			}else {
				error_count++;
				pswError();
				cleanInput();
			}
		}
	}

	/** 清除已经输入的内容  */
	private void cleanInput(){
		// Resetting inputInext before requestFocus ensures the focus listeners see OLD_PW and
		// start no checks.
		inputInext = 0;

		et_old_pw.requestFocus();
		et_old_pw.setText("");
		et_new_pw.setText("");
		et_confirm_new_pw.setText("");

		confirmInputPw = "";
		newInputPw = "";
		oldInputPw = "";
	}

	private void pswError(){

		// Picks the message by error_count: 1 and 2 show timed dialogs that send -1000, which
		// handleUiEventMessage answers by refocusing the old field, while 3 or more starts the
		// lockout.
		if (error_count == 1){

			showDialog(getResources().getString(R.string.old_pw_error),2000, new CustomDialog.DialogDismissCallback() {
				@Override
				public void dismissDeal(int clikType) {
					if (clikType != Dialog.BUTTON_NEGATIVE) {
						handler.sendEmptyMessage(-1000);
					}	
				}
			});
		}else if (error_count == 2){

			showDialog(getResources().getString(R.string.old_pw_error_twice),2000, new CustomDialog.DialogDismissCallback() {
				@Override
				public void dismissDeal(int clickType) {
					if (clickType != Dialog.BUTTON_NEGATIVE) {
						handler.sendEmptyMessage(-1000);
					}
				}
			});

		}else {
			mCustomDialog = showDialog2("");
            mCustomDialog.show();
            
			dialogErrotext = mCustomDialog.findViewById(R.id.tv_dialog_content);
			
			dialogErrotext.setText(getResources().getString(R.string.old_pw_error_three));

			// Clears the fields and backing strings as the lockout dialog opens.
			cleanInput();
			
			MyActivityManager.setTimmerSwich(false);
			ExTimerManage.registerExTimer("errorTimer",31,2000,1000, new ExTimerManage.TimerRun(){
				@Override
				public void run(String timerName,int leftTime){
					// For each timer tick, a leftTime other than 31 updates the countdown text;
					// when leftTime is 31, every activity is closed.
					if(leftTime != 31) {
						refreshCountDown(leftTime);
					}else {
						MyActivityManager.finishAll();
					}
				}
			});	
		}
	}

	// 界面不可见时关闭错误提示框
	@Override
	protected void onStop() {
		super.onStop();
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
		}
	}

    @Override
    public void onClick(View view) {
		// Runs for every clicked view, before the key is identified.
		MyActivityManager.setLeftTime(30);
    	switch (view.getId()) {
		case R.id.btn_dial_1:
			MediaBusiness.playKeySound(0);
			addToTextview("1");
			break;
		case R.id.btn_dial_2:
			MediaBusiness.playKeySound(1);
			addToTextview("2");
			break;
		case R.id.btn_dial_3:
			MediaBusiness.playKeySound(2);
			addToTextview("3");
			break;
		case R.id.btn_dial_4:
			MediaBusiness.playKeySound(3);
			addToTextview("4");
			break;
		case R.id.btn_dial_5:
			MediaBusiness.playKeySound(4);
			addToTextview("5");
			break;
		case R.id.btn_dial_6:
			MediaBusiness.playKeySound(5);
			addToTextview("6");
			break;
		case R.id.btn_dial_7:
			MediaBusiness.playKeySound(6);
			addToTextview("7");
			break;
		case R.id.btn_dial_8:
			MediaBusiness.playKeySound(7);
			addToTextview("8");
			break;
		case R.id.btn_dial_9:
			MediaBusiness.playKeySound(8);
			addToTextview("9");
			break;
		case R.id.btn_dial_0:
			MediaBusiness.playKeySound(15);
			addToTextview("0");
			break;
		case R.id.btn_dial_del:
			MediaBusiness.playKeySound(11);
			subInTextView();
			break;
		case R.id.btn_dial_ok:
			MediaBusiness.playKeySound(11);
			judgeInputContent();
			break;
		case R.id.btn_return:
			MediaBusiness.playKeySound(11);
			finish();
			break;
		case R.id.chang_pw_layout:
			MediaBusiness.playKeySound(11);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			break;
		default:
		break;
    	}
    }

    protected void addToTextview(String keyString) {
    	int textLength;
		// The limit is the field's length, which equals the digit count, so each field holds at
		// most six digits; any state other than OLD_PW or NEW_PW writes to the confirmation field.
		if(inputInext == InputInfo.OLD_PW){
			textLength = et_old_pw.length();
			if(textLength<6){
				oldInputPw += keyString;
				et_old_pw.append("*");
			}
		}else if(inputInext == InputInfo.NEW_PW){
			textLength = et_new_pw.length();
			if(textLength<6){
				newInputPw += keyString;
				et_new_pw.append("*");
			}
		}else{
			textLength = et_confirm_new_pw.length();
			if(textLength<6){
				confirmInputPw += keyString;
				et_confirm_new_pw.append("*");
			}
		}
	}
	
	protected void subInTextView() {		
		// Removes the last digit from both the backing string and the field of the current state;
		// an empty field is left as is.
		EditText et = null;
		String str_tmp = "";		
		if(inputInext == InputInfo.OLD_PW){
			et = et_old_pw;
			if (oldInputPw.length() > 0)
				oldInputPw = oldInputPw.substring(0, oldInputPw.length() - 1);
		}else if(inputInext == InputInfo.NEW_PW){
			et = et_new_pw;
			if (newInputPw.length() > 0)
				newInputPw = newInputPw.substring(0, newInputPw.length() - 1);
		}else{
			et = et_confirm_new_pw;
			if (confirmInputPw.length() > 0)
				confirmInputPw = confirmInputPw.substring(0, confirmInputPw.length() - 1);
		}	
		
		str_tmp = et.getText().toString();
		if (str_tmp.length() > 0)
			et.setText(str_tmp.substring(0, str_tmp.length() - 1));
	}
	
	/**
	 * Validates the stage in inputInext and advances it: OLD_PW goes to NEW_PW, NEW_PW goes to
	 * CONFIRM_NEW_PW, and CONFIRM_NEW_PW saves the password after all checks pass.
	 */
	private void judgeInputContent(){
		String settingPw = SharedPreferencesTool.getString("publicpwset", Constants.PUBLICPWDEFAULT);
		String oldInputStr = oldInputPw;
		String newInputStr = newInputPw;
		String confirmInputStr = confirmInputPw;
		
		if(inputInext == InputInfo.OLD_PW){
			if(oldInputStr.equals(settingPw)){
				// inputInext is set before requestFocus, so the new field's focus listener does
				// not run judgeInputContent2 a second time.
				inputInext = InputInfo.NEW_PW;
				et_new_pw.requestFocus();
			}else{
				// An empty old password only shows a hint; any other wrong value counts toward the
				// lockout.
				if (StringUtil.isEmpty(oldInputStr)) {
					showDialog(getResources().getString(R.string.old_pw_null), 2000, new CustomDialog.DialogDismissCallback() {
						@Override
						public void dismissDeal(int clickType) {
							if (clickType != Dialog.BUTTON_NEGATIVE) {
								handler.sendEmptyMessage(-1000);
							}
						}
					});
				}else {
					error_count++;
					pswError();
					cleanInput();
				}
			}			
		}else if(inputInext == InputInfo.NEW_PW){
			if (newInputStr.length()<6) {
				showDialog(getResources().getString(R.string.pw_length_six),2000);
				et_new_pw.requestFocus();
				et_new_pw.setSelection(et_new_pw.length());				
			}else{
				// The confirmation field's focus listener then re-enters this method through the
				// NEW_PW branch, which passes and sets CONFIRM_NEW_PW again.
				inputInext = InputInfo.CONFIRM_NEW_PW;
				et_confirm_new_pw.requestFocus();
			}
		}else if(inputInext == InputInfo.CONFIRM_NEW_PW){
			if (newInputStr.length()<6) {
				showDialog(getResources().getString(R.string.pw_length_six),2000);
				et_new_pw.requestFocus();
				et_new_pw.setSelection(et_new_pw.length());				
			} else if (confirmInputStr.length()<6) {
				showDialog(getResources().getString(R.string.pw_length_six),2000);
				et_confirm_new_pw.requestFocus();
				et_confirm_new_pw.setSelection(et_confirm_new_pw.length());				
			// 判断新密码与确认新密码是否相同
			} else if (!confirmInputStr.equals(newInputStr)) {// 新密码和确认密码两次码不相等
				// Going back to OLD_PW makes the new field's focus listener re-check the old
				// password, which still matches, when the callback refocuses that field.
				inputInext = InputInfo.OLD_PW;
				showDialog(getResources().getString(R.string.two_new_pw_error),2000, new CustomDialog.DialogDismissCallback() {
	                @Override
	                public void dismissDeal(int clickType) {
						runOnUiThread(new Runnable(){
							public void run() {
								et_new_pw.setText("");
								et_confirm_new_pw.setText("");
								confirmInputPw = "";
								newInputPw = "";
								et_new_pw.requestFocus();
							} 
						  });        
	                }
	            });				
			} else if(confirmInputStr.equals(oldInputStr)){
				// A confirmation equal to the old password means the new one is unchanged, so both
				// new fields are cleared the same way as for a mismatch.
				inputInext = InputInfo.OLD_PW;
				showDialog(getResources().getString(R.string.old_new_save),2000, new CustomDialog.DialogDismissCallback() {
	                @Override
	                public void dismissDeal(int clickType) {
						runOnUiThread(new Runnable(){
							public void run() {
								et_new_pw.setText("");
								et_confirm_new_pw.setText("");
								confirmInputPw = "";
								newInputPw = "";
								et_new_pw.requestFocus();
							} 
						  });        
	                }
	            });				
			} else {// 保存新密码
				// Saved through SettingBusiness, while the check above reads "publicpwset" through
				// SharedPreferencesTool.
				MyApp.getSettingBusiness().setSettingItem("publicpwset", newInputStr);
				showDialog(getResources().getString(R.string.pw_change_success_main),2000, new CustomDialog.DialogDismissCallback() {
	                @Override
	                public void dismissDeal(int clickType) {
						finish();	        
	                }
	            });		
			}
		}				
	}
	
	/**
	 * Field stages in input order; inputInext holds one of these.
	 */
	private interface InputInfo{
		int	OLD_PW 		= 0;
		int NEW_PW 		= 1;
		int CONFIRM_NEW_PW  = 2;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the lockout timer by the name it was registered under, so it does not fire after
		// the activity is gone.
		ExTimerManage.destoryExTimer("errorTimer");
	}

	/**
	 * Passes a timer tick to handleUiEventMessage as message 0, with leftTime in arg1.
	 */
	private void refreshCountDown(int t) {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.arg1 = t;
		handler.sendMessage(msg);
	}

	@Override
	protected void handleUiEventMessage(Message msg){
		super.handleUiEventMessage(msg);
		switch (msg.what) {
			case 0:
				// Shows 31 minus the tick value, padded to two digits; for example, leftTime 25
				// gives "06" followed by the countdown suffix.
				int t = 31 - msg.arg1;
				String countDown = "";
				countDown = countDown + t;
				if(t < 10){
					countDown = "0" + countDown;
				}
				if(dialogErrotext != null){
					dialogErrotext.setText(countDown + getString(R.string.psw_error_countdown));
				}				
				break;
			// Sent by the error dialogs' dismiss callbacks when the negative button was not
			// pressed.
			case -1000:
				et_old_pw.requestFocus();
				break;
			default:
				break;
		}
	}
	

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {  //按键的监听放在dispatchKeyEvent(KeyEvent event)中了
    	if(event.getAction() == KeyEvent.ACTION_DOWN){
    		switch (event.getKeyCode()){
				case KeyEvent.KEYCODE_ENTER:
					// Enter is consumed only in the confirmation stage; in all other cases the key
					// goes to the default dispatch.
					if (inputInext == InputInfo.CONFIRM_NEW_PW){
						LogUtil.i("focuse", "点击打钩确认...");
						judgeInputContent();
			            return true;
					}
				break;
    		}
        }
    	return super.dispatchKeyEvent(event);
    }

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_pubilcpw;
	}

}
