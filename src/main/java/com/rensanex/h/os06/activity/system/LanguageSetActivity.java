/*
 * Offers a fixed list of six languages whose index is the stored "language" value, so the array
 * order must match the meaning of each number. The current value is read from SharedPreferences
 * and highlighted at start. A choice is written through the settings business only when it differs
 * from the stored index.
 */
package com.rensanex.h.os06.activity.system;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;

/**
 * 语言设置页
 */
public class LanguageSetActivity extends SetSwitchBaseActivity {

    @Override
    protected String[] getListString() {
        // Indices 0 to 5 are saved as the language code, so reordering or inserting entries
        // changes what each saved number selects.
        return new String[] {"Italiano", "English", "Français", "Deutsch", "Español", "العربية"};
    }

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.language_set);
    }

    @Override
    protected void initView() {
        super.initView();
        // A missing key yields the default "0" (Italiano); the 1 is used only when parsing throws.
        int language = 1;
        try {
            language = Integer.parseInt(SharedPreferencesTool.getString("language", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSetListAdapter.setSelectItem(language);
        mSetListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setItemDate(int position) {
        int language = 1;
        try {
            language = Integer.parseInt(SharedPreferencesTool.getString("language", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Skips the write when the choice equals the stored index; for example, choosing English
        // while "1" is stored writes nothing.
        if (language != position) {
            MyApp.getSettingBusiness().setSettingItem("language", "" + position);
        }
    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        int language = 1;
        try {
            language = Integer.parseInt(SharedPreferencesTool.getString("language", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses mCurrentSelect rather than the position argument, after the base class has handled
        // the confirm.
        if (language != mCurrentSelect) {
            MyApp.getSettingBusiness().setSettingItem("language", "" + mCurrentSelect);
        }
        // "firstin" is set to "2" on every confirm, whether or not the language changed.
        SharedPreferencesTool.putString("firstin", "2");
    }


}
