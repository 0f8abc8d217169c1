/*
 * Engineering settings menu that starts from the set_project_au list and switches to the
 * set_project list in either of two cases. One is when the authorization check, run on an io
 * thread, reports false. The other is after six taps on the title. Choosing an entry opens the
 * screen mapped to its position, from 0 to 10.
 */
package com.rensanex.h.os06.activity.engineering;

import android.view.View;

import com.rensanex.general.authority.AuthorizationControler;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetBaseActivity;
import com.rensanex.h.os06.databinding.ActivitySetBinding;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProjectSetActivity extends SetBaseActivity {

    /**
     * Title taps since the last list switch; it goes back to 0 on the sixth tap, so taps 7 to 12
     * would switch again.
     */
    private int count = 0;
    private boolean isAuthority;

    @Override
    protected String[] getListString() {
        return getResources().getStringArray(R.array.set_project_au);
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.project_set);
    }

    @Override
    protected void initView() {
        super.initView();
        ((ActivitySetBinding) dataBinding).tvSetTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                count++;
                if (count >= 6) {
                    count = 0;
                    // Both the activity's array and the adapter's data are replaced before
                    // notifyDataSetChanged, so the redrawn list uses the new array.
                    mArrayList = getResources().getStringArray(R.array.set_project);
                    mSetListAdapter.mData = getResources().getStringArray(R.array.set_project);
                    mSetListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
				// checkAllAuthorityState runs on Schedulers.io(), and its duration is logged under
				// "anr" in milliseconds.
				long starttime = System.currentTimeMillis();
				isAuthority = AuthorizationControler.getInstance().checkAllAuthorityState();
				long alltime= System.currentTimeMillis()-starttime;
				LogUtil.i("anr","time:"+alltime);
                // Only onNext is emitted, and onError does nothing, so if no value arrives the
                // list stays as the base class set it.
                subscriber.onNext(isAuthority);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean aBoolean) {

                isAuthority = aBoolean;
                // A true result keeps set_project_au; only false replaces the list with
                // set_project.
                if (!isAuthority) {
                    mArrayList = getResources().getStringArray(R.array.set_project);
                    mSetListAdapter.mData = getResources().getStringArray(R.array.set_project);
                    mSetListAdapter.notifyDataSetChanged();
                }

            }
        });

    }

    @Override
    protected void confirmSkip(int mCurrentSelect) {
        // Positions map straight to screens, and a position above 10 opens nothing.
        switch (mCurrentSelect) {
            case 0:// 系统属性设置
                startActivity(SystemAttributeActivity.class);
                break;
            case 1:// 设备属性设置
                startActivity(DeviceAttributeActivity.class);
                break;
            case 2:// 人脸设置
                startActivity(FaceSetActivity.class);
                break;
            case 3:// 移动灵敏度
                startActivity(SwichMotionDetectionActivity.class);
                break;
            case 4:// 继电器，门锁等参数调节
                startActivity(RelaySetActivity.class);
                break;
            case 5:// 修改工程密码
                startActivity(ModifyEngineerPwActivity.class);
                break;
            case 6:// 通话名称修改
                startActivity(SetNameListActivity.class);
                break;
            case 7:// 免打扰模式
                startActivity(CallManagerSwitchActivity.class);
                break;
            case 8:// 帮助
                startActivity(HelpActivity.class);
                break;
            case 9:// 开关量设置
                startActivity(SwitchIndoorActivity.class);
                break;
            case 10:// 安全验证设置
                startActivity(AuthorizationActivity.class);
                break;
        }
    }
}
