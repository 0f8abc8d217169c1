/*
 * Shows the names of the configured servers in the switch list supplied by SetSwitchBaseActivity
 * and highlights the current one. On confirm, it makes the tracked selection the current server
 * config and runs a shell sync. It then shows a reboot notice, and when that notice is dismissed
 * it force-stops the app's own package through a shell command.
 */
package com.rensanex.h.os06.activity.engineering;

import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.SetSwitchBaseActivity;
import com.rensanex.h.os06.configuration.ConfigManage;
import com.rensanex.h.os06.configuration.bean.ServerConfigBean;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.util.List;

public class ServerSwitchActivity extends SetSwitchBaseActivity {

    private final String TAG = ServerSwitchActivity.class.getSimpleName();

    @Override
    protected String getTittleString() {
        return getResources().getString(R.string.server_set);
    }

    @Override
    protected void initView() {
        super.initView();
        // The current index is found by looking up the current config's name among the configs, so
        // the highlight depends on config names being unique.
        mCurrentSelect = ConfigManage.getInstance().findServerConfigByNameIndex(ConfigManage.getInstance().getCurrentServerConfig().getConfigName());
        mSetListAdapter.setSelectItem(mCurrentSelect);
        mSetListAdapter.notifyDataSetChanged();
    }

    @Override
    protected String[] getListString() {
        // When no configs exist, this returns null rather than an empty array.
        String[] mStrings = null;
        List<ServerConfigBean> mConfigBeens = ConfigManage.getInstance().getServerConfigBeans();
        if (mConfigBeens != null && mConfigBeens.size() > 0) {
            mStrings = new String[mConfigBeens.size()];
            ServerConfigBean mConfigBean;
            for (int i = 0; i < mConfigBeens.size(); i++) {
                mConfigBean = mConfigBeens.get(i);
                mStrings[i] = mConfigBean.getConfigName();
            }
        }
        return mStrings;
    }

    /**
     * Left empty, so picking an item does nothing here; the server config changes only in
     * confirmSkip.
     */
    @Override
    protected void setItemDate(int mCurrentSelect) {

    }

    @Override
    protected void confirmSkip(int position) {
        super.confirmSkip(position);
        LogUtil.d(TAG, "confirmSkip-->" + mCurrentSelect);
        // Applies mCurrentSelect, the selection tracked by the base class, not the position
        // argument.
        ConfigManage.getInstance().setCurrentServerConfig(mCurrentSelect);
        // The sync runs after the new config is set and before the process is stopped, so written
        // data is flushed before the kill.
        String syncCmd = "sync";
        SuperServer.getInstance().shell(syncCmd);
        showDialog(getResources().getString(R.string.update_reboot), 2000, new CustomDialog.DialogDismissCallback() {
            @Override
            public void dismissDeal(int reStartType) {
                LogUtil.i("clear", "切换服务器，清空所有数据...");
                // Force-stopping its own package ends this process, so this must stay the last
                // step of the dismissal.
                String command = "am force-stop com.rensanex.h.os06";
                SuperServer.getInstance().shell(command);
            }
        });
    }
}
