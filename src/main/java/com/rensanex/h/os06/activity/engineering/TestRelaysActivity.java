/*
 * Lets an engineer pick a relay type, mode and delay with radio buttons and sends the chosen
 * combination through RelaysControl when confirm is pressed.
 */
package com.rensanex.h.os06.activity.engineering;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.business.relays.RelaysControl;

/**
 * 类名 : TestRelaysActivity
 * 功能描述 : 设置继电器
 */
public class TestRelaysActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_relays;
    }

    @Override
    protected void initView() {
        super.initView();
        ((Button) findViewById(R.id.confirm)).setOnClickListener(this);
        // When the stored language setting parses to 0, the radio group is laid out vertically. An
        // unparsable value is only printed, and the layout's own orientation stays.
        try {
            RadioGroup rg_relays = findViewById(R.id.rg_relays_type);
            int i = Integer.parseInt(SharedPreferencesTool.getString("language", "0"));
            if (i == 0) {
                rg_relays.setOrientation(RadioGroup.VERTICAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击事件
     * @param v 所点击的View
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.confirm:
                sendRelays();
                break;
        }
    }

    /**
     * 发送继电器状态
     */
    private void sendRelays() {
        // Each choice falls back to its last option when none of the earlier buttons is checked:
        // LIGHT, DELAY and 30 seconds respectively. A value is therefore always sent, even if a
        // group has nothing checked.
        RelaysControl.RelaysType type = isRadioCheck(R.id.type_unlock) ? RelaysControl.RelaysType.LOCK : RelaysControl.RelaysType.LIGHT;
        RelaysControl.RelaysState state = isRadioCheck(R.id.state_always) ? RelaysControl.RelaysState.ALWAYS : isRadioCheck(R.id.state_never) ? RelaysControl.RelaysState.NEVER : RelaysControl.RelaysState.DELAY;
        int delay = isRadioCheck(R.id.delay_5s) ? 5 : isRadioCheck(R.id.delay_10s) ? 10 : 30;
        RelaysControl.getInstance().sendRelays((byte) 1, type, state, delay);
    }

    /**
     * 判断按钮是否被选中
     * @param rid 按钮ID
     * @return 是否选中
     */
    private boolean isRadioCheck(int rid) {
        // The id must refer to a RadioButton; any other view type makes the cast throw.
        return ((RadioButton) findViewById(rid)).isChecked();
    }
}
