/*
 * Unlocks a door from a scanned QR code. onStart starts the scanner with this activity as its
 * callback. Each decoded text is MD5-hashed and sent to the cloud randomKeyUnlock call, whose
 * reply becomes an UnlockBusiness.unlock record and a door-opened UI event. handleUiEventMessage
 * shows a timed result dialog; its dismissal closes all activities after success or restarts
 * decoding. While flagDialog is set, new scans are ignored and onPause leaves the scanner running.
 */
package com.rensanex.h.os06.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.rensanex.general.face_recognition.view.FaceGLSurfaceView;
import com.rensanex.general.face_recognition.view.FaceVideoBean;
import com.rensanex.general.qrcode.QRCodeServer;
import com.rensanex.general.qrcode.zxing.scan.IScannerCallback;
import com.rensanex.general.qrcode.zxing.scan.decoding.CaptureHandler;
import com.rensanex.general.qrcode.zxing.scan.view.ViewfinderView;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.MD5Util;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.base.UiEventBean;
import com.rensanex.h.os06.base.UiEventDefine;
import com.rensanex.h.os06.base.UiEventManage;
import com.rensanex.h.os06.business.cloud.server.CloudFunctionManager;
import com.rensanex.h.os06.business.cloud.server.CloudServeBussiniss;
import com.rensanex.h.os06.business.cloud.server.bean.UnlockResultBean;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;
import com.rensanex.h.os06.business.unlock.UnlockInfoBean;
import com.rensanex.h.os06.viewutils.CustomDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * ZXing二维码解锁
 */
public class ZXingUnlockActivity extends BaseActivity implements IScannerCallback {
	private ViewfinderView mViewfinderView;
	private LinearLayout mConfirmButton;
	private LinearLayout mBackButton;
	private FaceGLSurfaceView mFaceGLSurfaceView;
	private ProgressDialog mProgressDialog;
	private CustomDialog.DialogDismissCallback mDialogDismissCallback;
	/**
	 * Outcome of the last unlock; it is set before the result dialog is shown and read in the
	 * dialog's dismiss callback.
	 */
	private boolean isRight = false;
	private String TAG = "ZXingUnlockActivity";

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.i(TAG, "startScanner...");
		EventBus.getDefault().register(this);
		// Passes this activity as the IScannerCallback, so decoded text arrives in callbackQRCode
		// and camera frames in callbackCameraData; onStop stops the scanner again.
		QRCodeServer.getInstance(getApplicationContext()).startScanner(this, mViewfinderView);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_zxing_unlock;
	}

	@Override
	protected void initView() {
		super.initView();
		mConfirmButton = findViewById(R.id.confirm);
		mBackButton = findViewById(R.id.back);
		mConfirmButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mViewfinderView = findViewById(R.id.viewfinder_view);
		mFaceGLSurfaceView = findViewById(R.id.preview_view);
	}

	@Override
	protected void initData() {
		mProgressDialog = new ProgressDialog(ZXingUnlockActivity.this);
		mProgressDialog.setMessage(getResources().getString(R.string.testing));
        // Shared by all three result dialogs. Success closes every activity; failure restarts
        // preview and decoding so another code can be scanned. Either way, flagDialog is cleared
        // to let scans through again.
        mDialogDismissCallback = new CustomDialog.DialogDismissCallback() {
            @Override
            public void dismissDeal(int which) {
                if (isRight) {
                    MyActivityManager.finishAll();
                } else {
                    CaptureHandler h = (CaptureHandler) QRCodeServer.getInstance(ZXingUnlockActivity.this).getHandler();
                    if (h != null) {
                        h.restartPreviewAndDecode();
                    }
                }
                mCustomDialog = null;
                LogUtil.e("callbackQRCode", "消失对话框" + flagDialog);
                flagDialog = false;             
            }
        };
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.confirm:
			finish();
			// Closes this screen and opens UnLockModeActivity.
			startActivity(UnLockModeActivity.class);
			break;
		default:
			break;
		}
	}

    /**
     * True from the moment a result dialog is shown until it is dismissed.
     */
    private boolean flagDialog = false;
	@Override
    public void callbackQRCode(String resultString) {
        LogUtil.e("callbackQRCode", "扫到" + flagDialog);
        // Scans that arrive while a result dialog is up are ignored.
        if (flagDialog) {
            return;
        }
		// Sets MyActivityManager's left time to 30 here and again when the cloud reply arrives.
		MyActivityManager.setLeftTime(30);
        // Only the MD5 digest of the scanned text is sent to the cloud, not the text itself.
        resultString = MD5Util.getMD5(resultString);
        mProgressDialog.show();
        CloudServeBussiniss.getInstance().randomKeyUnlock(1, resultString, new CloudFunctionManager.IResultCallback<UnlockResultBean>() {

            @Override
            public void callbackResult(UnlockResultBean result) {
                //处理云端解锁结果
				MyActivityManager.setLeftTime(30);
            	String phoneNo = result.getPhoneNo();
				// Adds a leading "+" to a non-empty phone number that has none anywhere, so "123"
				// becomes "+123" and the source address becomes "APP:+123".
				if(phoneNo != null && !phoneNo.equals("") && (phoneNo.indexOf("+") == -1)) {
                	phoneNo = "+" + phoneNo;
                	result.setPhoneNo(phoneNo);
                }
                // Every branch builds the same kind of record and calls unlock: lock 0, with "-1"
                // appended to the room number, so "1-2" becomes "1-2-1". The branches differ only
                // in isOpen and the event posted; a null result code counts as failure with no
                // detail.
                if(result.getResultCode() == null )
                {
					//默认操作
					UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
					unlockInfoBean.setSourceAddr("APP:" + result.getPhoneNo());
					unlockInfoBean.setRoomNumber(result.getRoomNumber() + "-1");
					unlockInfoBean.setLockNo((byte)0);
					unlockInfoBean.setType((byte)(0x86 & 0xFF));
					unlockInfoBean.setIsOpen((byte)0);
					UnlockBusiness.getInstance().unlock((byte)(0x86 & 0xFF),unlockInfoBean);
					postDoorOpenUiEvent(false , "");

                }else{
                	String resultCode = result.getResultCode();
					LogUtil.v(TAG, resultCode);
					// Code "5000" with a room number is the only case that sets isOpen to 1 and
					// posts success.
					if(resultCode.equals("5000") && result.getRoomNumber()!= null )
					{
						String[] roomNumJudge = result.getRoomNumber().split("-");
						// A room number with more than two dash-separated parts, such as "a-b-c",
						// is also passed with "-1" to GVS_Protocol.strToAddr with device type
						// 0x61; the unlock record is the same as in the other branch.
						if(roomNumJudge.length > 2)
						{
							//解门禁系统
							String roomNum = result.getRoomNumber();
							short deviceType = 0x61;
							GVS_Protocol.strToAddr(deviceType, roomNum + "-1");
							UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
							unlockInfoBean.setSourceAddr("APP:" + result.getPhoneNo());
							unlockInfoBean.setRoomNumber(result.getRoomNumber() + "-1");
							unlockInfoBean.setLockNo((byte)0);
							unlockInfoBean.setType((byte)(0x86 & 0xFF));
							unlockInfoBean.setIsOpen((byte)1);
							UnlockBusiness.getInstance().unlock((byte)(0x86 & 0xFF),unlockInfoBean);
						}else{
							UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
							unlockInfoBean.setSourceAddr("APP:" + result.getPhoneNo());
							unlockInfoBean.setRoomNumber(result.getRoomNumber() + "-1");
							unlockInfoBean.setLockNo((byte)0);
							unlockInfoBean.setType((byte)(0x86 & 0xFF));
							unlockInfoBean.setIsOpen((byte)1);
							UnlockBusiness.getInstance().unlock((byte)(0x86 & 0xFF),unlockInfoBean);
						}
						postDoorOpenUiEvent(true ,"");
					}
					else if(result.getResultCode().equals("-5001"))
					{
						UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
						unlockInfoBean.setSourceAddr("APP:" + result.getPhoneNo());
						unlockInfoBean.setRoomNumber(result.getRoomNumber() + "-1");
						unlockInfoBean.setLockNo((byte)0);
						unlockInfoBean.setType((byte)(0x86 & 0xFF));
						unlockInfoBean.setIsOpen((byte)0);
						UnlockBusiness.getInstance().unlock((byte)(0x86 & 0xFF),unlockInfoBean);
						postDoorOpenUiEvent(false , "error");
					}
					else
					{
						UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
						unlockInfoBean.setSourceAddr("APP:" + result.getPhoneNo());
						unlockInfoBean.setRoomNumber(result.getRoomNumber() + "-1");
						unlockInfoBean.setLockNo((byte)0);
						unlockInfoBean.setType((byte)(0x86 & 0xFF));
						unlockInfoBean.setIsOpen((byte)0);
						UnlockBusiness.getInstance().unlock((byte)(0x86 & 0xFF),unlockInfoBean);
						postDoorOpenUiEvent(false , "");
					}
			    }
            }
        });
    }

	@Override
	public void callbackCameraData(FaceVideoBean bean) {
		// Draws each camera frame delivered by the scanner into the GL preview view.
		mFaceGLSurfaceView.refreshView(bean);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.i(TAG, "stopScanner...");
		QRCodeServer.getInstance(getApplicationContext()).stopScanner();
		// Guarded because onStart registers on every start and onStop must not unregister twice.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    protected void onPause() {
        super.onPause();
        // While a result dialog is up, the scanner is left running; the dialog's dismiss callback
        // restarts decoding through the scanner's handler.
        if (!flagDialog) {
            QRCodeServer.getInstance(getApplicationContext()).stopScanner();
        }
        mProgressDialog.dismiss();
    }

    @Override
    protected void handleUiEventMessage(Message msg) {
        super.handleUiEventMessage(msg);
        // Acts only when some activity is current and has a default handler; otherwise the event
        // is dropped.
        BaseActivity curAct = (BaseActivity) MyActivityManager
                .getCurrentActivity();
        if (null == curAct) {
            LogUtil.e(TAG, "currentActivity is null!");
            return;
        }
        Handler curActHandler = curAct.getDefaultHandler();
        if (null != curActHandler) {
            switch (msg.what) {
                // Only door-opened events of the QR-code type are handled; arg3 carries the unlock
                // result and arg2 the failure detail set by postDoorOpenUiEvent.
                case UiEventDefine.UI_EVENT_DOOR_OPENED:
                    UiEventBean bean = (UiEventBean) msg.obj;
                    switch (bean.arg1) {
                        case UiEventDefine.UI_TYPE_DOOR_OPENED_QRCODE:
                            if (mProgressDialog.isShowing()) {
                            	mProgressDialog.dismiss();
                            }
                            // Success shows the door-open text for 2000 ms, while both failure
                            // texts stay 3000 ms; each sets flagDialog to hold off new scans.
                            if(bean.isArg3())
							{
								isRight = true;
								flagDialog = true;
								showDialog(getResources().getString(R.string.door_open), 2000, mDialogDismissCallback);
								
							}
							else
							{
								if(bean.getArg2().equals("error"))
								{
									isRight = false;
									flagDialog = true;
									showDialog(getResources().getString(R.string.handup_disconnect), 3000,mDialogDismissCallback);

								}
								else
								{
									isRight = false;
									flagDialog = true;
									LogUtil.e("callbackQRCode", "开启对话框" + flagDialog);
									showDialog(getResources().getString(R.string.overdue_zxing), 3000, mDialogDismissCallback);
								}
							}
                            break;
                    }
                    break;

            }
        }

    }

    /**
     * Sends the unlock outcome through UiEventManage as UI_EVENT_DOOR_OPENED with type
     * UI_TYPE_DOOR_OPENED_QRCODE, the case handleUiEventMessage reacts to.
     */
    private void postDoorOpenUiEvent(boolean unlockResult ,String arge2){
        UiEventBean readyReturnBean = new UiEventBean(UiEventDefine.UI_EVENT_DOOR_OPENED);
        readyReturnBean.setSource(TAG);
        readyReturnBean.setArg1(UiEventDefine.UI_TYPE_DOOR_OPENED_QRCODE);
        readyReturnBean.setArg2(arge2);//默认为空，或者发错误信息，提示用户
        readyReturnBean.setArg3(unlockResult);
        UiEventManage.getInsatnce().sendUiEventMessage(readyReturnBean);
    }
}
