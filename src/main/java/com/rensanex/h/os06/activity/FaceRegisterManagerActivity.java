/*
 * Shows the registration result as a 2000 ms dialog when the base class delivers
 * register_face_success or register_face_fail. It closes itself through dialogGone once a dialog
 * goes away. The "card" intent extra is only logged.
 */
package com.rensanex.h.os06.activity;

import android.content.Intent;
import android.os.Message;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;

public class FaceRegisterManagerActivity extends BaseActivity {
    private String mName;

    @Override
    public void handleUiEventMessage(Message msg) {
        super.handleUiEventMessage(msg);
        // Any other message code is handled only by the base class call above.
        switch (msg.what) {
            case R.id.register_face_success:
                showDialog(getResources().getString(R.string.register_success), 2000);
                break;
            case R.id.register_face_fail:
                showDialog(getResources().getString(R.string.register_failed), 2000);
                break;
        }
    }

    @Override
    protected void dialogGone() {
        finish();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mName = intent.getStringExtra("card");
        LogUtil.i("FaceRegisterManagerActivity", "name:" + mName + "--->");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faceregister_manager;
    }
}
