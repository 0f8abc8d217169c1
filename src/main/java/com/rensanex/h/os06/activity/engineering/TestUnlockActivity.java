/*
 * Offers four unlock test buttons and a return button. The first two build an UnlockInfoBean for
 * lock 0 or 1 with isOpen 1 and type -124, then pass it to UnlockBusiness with the same type byte.
 * The last two skip UnlockBusiness, playing the door-open sound and calling DoorControl.openDoor
 * with 2 or 3.
 */
package com.rensanex.h.os06.activity.engineering;

import android.view.View;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.business.mcu.door.DoorControl;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;
import com.rensanex.h.os06.business.unlock.UnlockInfoBean;

public class TestUnlockActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_unlock;
    }

    @Override
    protected void initView() {
        super.initView();
        // The type is set on the bean and also passed as the first argument, keeping the two in
        // agreement.
        findViewById(R.id.unlock1).setOnClickListener(v -> {
            UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
            unlockInfoBean.setLockNo((byte) 0);
            unlockInfoBean.setIsOpen((byte) 1);
            unlockInfoBean.setType((byte) -124);
            UnlockBusiness.getInstance().unlock((byte) -124, unlockInfoBean);
        });
        findViewById(R.id.unlock2).setOnClickListener(v -> {
            UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
            unlockInfoBean.setLockNo((byte) 1);
            unlockInfoBean.setIsOpen((byte) 1);
            unlockInfoBean.setType((byte) -124);
            UnlockBusiness.getInstance().unlock((byte) -124, unlockInfoBean);
        });
        findViewById(R.id.unlock3).setOnClickListener(v -> {
            MediaBusiness.playDoorOpen();
            DoorControl.getInstance().openDoor(2);
        });
        findViewById(R.id.unlock4).setOnClickListener(v -> {
            MediaBusiness.playDoorOpen();
            DoorControl.getInstance().openDoor(3);
        });

        findViewById(R.id.btn_return).setOnClickListener(v -> finish());
    }

}
