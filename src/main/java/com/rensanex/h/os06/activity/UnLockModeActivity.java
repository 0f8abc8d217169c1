/*
 * Lists the unlock methods from the unlock_mode string array, leaving out each one whose switch
 * setting reads "0", and then opens the chosen method. getListString fills the shared list with
 * only the visible rows, so confirmSkip needs that call to have run first; it maps a displayed row
 * back to the method's original array index through the stored position. Before a method opens,
 * its switch is read again, and only "1" goes ahead.
 */
package com.rensanex.h.os06.activity;

import android.content.Intent;

import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetBaseActivity;
import com.rensanex.h.os06.bean.SetBaseHideBean;
import com.rensanex.h.os06.business.setting.SettingBusiness;

import java.util.ArrayList;
import java.util.List;

public class UnLockModeActivity extends SetBaseActivity {

    private final static String TAG = UnLockModeActivity.class.getSimpleName();
    /**
     * Once getListString returns, this list holds only visible rows, so each index here equals a
     * displayed row.
     */
    private List<SetBaseHideBean> list = new ArrayList<>();

    @Override
    protected String[] getListString() {
        String[] modelArrays = getResources().getStringArray(R.array.unlock_mode);
        for (int i = 0; i < modelArrays.length; i++) {
            // Only array indices 0, 1 and 2 have switch checks; any entries past index 2 are never
            // added, so they are never shown.
            switch (i){
                case 0:
                    String faceswich= SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("faceswich");
                    // A row is hidden only for the exact value "0"; any other value, including a
                    // missing one (null), keeps it visible.
                    list.add(new SetBaseHideBean("0".equals(faceswich),modelArrays[i],i));
                    break;
                case 1:
                    String publicpwswich= SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("publicpwswich");
                    list.add(new SetBaseHideBean("0".equals(publicpwswich),modelArrays[i],i));
                    break;
                case 2:
                    String userpwswich= SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("userpwswich");
                    list.add(new SetBaseHideBean("0".equals(userpwswich),modelArrays[i],i));
                    break;

            }
        }

        List<String> strings = new ArrayList<>();
        // Rows are removed in place, and i-- revisits the same index after each removal. For
        // example, [hidden, hidden, shown] goes from i=0 to i=-1 and back to 0 twice, leaving only
        // the shown row.
        for (int i = 0; i <list.size() ; i++) {
            if(list.get(i).isHide()){
                list.remove(i);
                i--;
            }
        }
        for (int i = 0; i <list.size() ; i++) {
            strings.add(list.get(i).getTitle());
        }
        return strings.toArray(new String[]{});
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.unlock_mode);
    }

    @Override
    protected void confirmSkip(int position) {

        // The stored position converts a display row into a method index. For example, with face
        // hidden, row 0 is the public password with position 1.
        int postion = list.get(position).getPosition();
        switch (postion){
            case 0:
                String faceswich= SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("faceswich");
                // A visible row can still hold a value other than "1"; in that case no method
                // opens, and function_switch is shown for 3000 ms.
                if("1".equals(faceswich)){
                    //人脸，需在主界面开启识别
                    sendBroadcast(new Intent("com.rensanex.h.os06.perform_identify"));
                    finish();
                }else {
                    showDialog(getString(R.string.function_switch), 3000);
                }

                break;
            case 1:
                String publicpwswich= SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("publicpwswich");
                if("1".equals(publicpwswich)){
                    Intent intent=new Intent(this, ProjectPWactivity.class);
                    // The PUBLIC extra tells ProjectPWactivity which password type to check.
                    intent.putExtra("PWEXTRA","PUBLIC");
                    startActivity(intent);
                    finish();
                }else {
                    showDialog(getString(R.string.function_switch), 3000);
                }
                break;
            case 2:
                String userpwswich= SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("userpwswich");
                if("1".equals(userpwswich)){
                    startActivity(PersonalPwUnlockActivity.class);
                    finish();
                }else {
                    showDialog(getString(R.string.function_switch), 3000);
                }
                break;

        }
    }

}
