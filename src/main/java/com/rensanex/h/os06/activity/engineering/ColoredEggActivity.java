/*
 * Engineering screen that shows the cell code, the login server URL, the login state and a reset
 * counter. It lets the user save a new server URL or set the counter to zero. initData registers
 * with EventBus so that loginResult and cellCode can update the labels on the main thread when
 * events arrive, and onDestroy unregisters it. Confirm checks the joined URL, stores it and the
 * cell code, and shows a dialog. When that dialog is dismissed, a root shell force-stops this
 * app's package.
 */
package com.rensanex.h.os06.activity.engineering;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.cloud.server.CloudServeBussiniss;
import com.rensanex.h.os06.business.cloud.server.bean.LoginResultBean;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.configuration.ConfigManage;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ColoredEggActivity extends BaseActivity {
    private TextView mLogin_state;
    private EditText mLogin_url;
    private TextView    mTv_cell_code;
    private TextView mTv_dector;
    private TextView mReset_count;
    private TextView mUrl_click;
    private TextView mReset_click;
    Button           back;
    Button           confirm;
    /**
     * On confirm, the edited field text is joined with this suffix, and the combined string is
     * what gets checked and saved.
     */
    private String addr2 = "/icloud/rest/app/deviceInterface";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_colored_egg;
    }
    @Override
    protected void initView() {
        super.initView();
        back = findViewById( R.id.back );
        confirm = findViewById( R.id.confirm );
        mTv_dector = findViewById(R.id.tv_dector);
        mLogin_state = findViewById( R.id.login_state );
        mLogin_url = findViewById(R.id.login_url);
        mReset_count = findViewById(R.id.reset_count);
        mUrl_click = findViewById(R.id.url_click);
        mReset_click = findViewById(R.id.reset_click);
        back.setOnClickListener( this );
        confirm.setOnClickListener( this );
        mUrl_click.setOnClickListener(this);
        mReset_click.setOnClickListener( this );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen starts, it turns off the timer switch held by MyActivityManager.
        MyActivityManager.setTimmerSwich(false);
    }

    @Override
    protected void initData() {
        // This registration pairs with the unregister in onDestroy, so the two @Subscribe methods
        // only receive events between those calls.
        EventBus.getDefault().register(this);
        mTv_cell_code = findViewById(R.id.tv_cell_code);
        String sCellCode = CloudServeBussiniss.getInstance().getCellCode();

        if(sCellCode.length()>6){
            mTv_cell_code.setText(sCellCode.substring(0, 3) + "..." + sCellCode.substring(sCellCode.length() - 3, sCellCode.length()));
        }else {
            mTv_cell_code.setText("");
        }
        mTv_cell_code.setText( CloudServeBussiniss.getInstance().getCellCode() );
        String logInUrl = ConfigManage.getInstance().getCurrentServerConfig().getLogInUrl();
        mLogin_url.setText( logInUrl );

        String sessionId = LoginResultBean.getInstance().getSessionId();
        // A null or empty session id counts as not logged in, and loginResult repeats the same
        // test for events posted later.
        if(sessionId!=null && !sessionId.equals("")){
            mLogin_state.setText("登录成功!");
        }else{
            mLogin_state.setText("未登录!");
        }
        // Shows 1 when no RESETCOUNT has been stored yet, because 1 is the default passed to
        // getInt.
        mReset_count.setText(""+SharedPreferencesTool.getInt("RESETCOUNT",1));
    }

    @Override
    public void onClick(View v) {
        super.onClick( v );
        switch (v.getId()) {
            case R.id.back:
            case R.id.btn_return:

                finish();

                break;
            case R.id.confirm:
                try {
                    // If the field holds text B, url becomes B followed by
                    // "/icloud/rest/app/deviceInterface" with no separator added, so a trailing
                    // slash in B produces a double slash.
                    String url =mLogin_url.getText().toString() + addr2  ;
                    // 判断是否是一个正确的url地址
                    URI uri = new URI( url );
                    // The URI constructor above throws on malformed syntax, which jumps to the
                    // catch and its toast before anything is saved; only a string that parses
                    // reaches this write.
                    SharedPreferencesTool.putString("LOGIN_URL", url);

                    String get_mTv_cell_code = mTv_cell_code.getText().toString();
                    // The cell code is written to settings only when the label is non-empty, so an
                    // empty label leaves any earlier CELL_CODE value as it was.
                    if(!StringUtil.isEmpty(get_mTv_cell_code)) {
                        SettingBusiness.getInstance( MyApp.getContext() ).setSettingItem("CELL_CODE",get_mTv_cell_code);
                    }
                    // 显示提示
                    showDialog(getString(R.string.update_reboot),true,2000,new CustomDialog.DialogDismissCallback() {
                        @Override
                        public void dismissDeal(int what) {
                            // Runs from the dialog's dismiss callback, after both values are
                            // stored; execute sends the force-stop command to a su shell, so it
                            // needs root and yields -1 when su cannot start.
                            execute("am force-stop com.rensanex.h.os06");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText( this, "url 不合法!请重新输入!", Toast.LENGTH_LONG ).show();
                }

                break;
            case R.id.reset_click:
                // 设置为零
                SharedPreferencesTool.putInt("RESETCOUNT", 0);
                // The stored count and the label are both set to 0, so the display matches the
                // preference without reloading it.
                mReset_count.setText("0");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginResult(LoginResultBean loginResultBean){
        String sessionId = loginResultBean.getSessionId();
        if(sessionId!=null && !sessionId.equals("")){
            mLogin_state.setText("登录成功!");
        }else{
            mLogin_state.setText("未登录!");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cellCode(String cellCode){
        // EventBus routes by event type, so any String posted on the default bus replaces this
        // label with its full text.
        mTv_cell_code.setText(cellCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * 以root身份执行命令并返回退出码，失败时返回-1
     */
    private int execute(String cmdString) {

        // Stays -1 if exec, a write or waitFor throws; otherwise it becomes the su process's exit
        // value.
        int result = -1;
        DataOutputStream dos = null;

        try {
            Process p = Runtime.getRuntime().exec("su");//切换到root帐号
            dos = new DataOutputStream(p.getOutputStream());

            // The command and then "exit" go to su's standard input; "exit" ends the shell so that
            // waitFor can return.
            dos.writeBytes(cmdString + "\n");
            dos.flush();
            dos.writeBytes("exit\n");
            dos.flush();
            p.waitFor();
            result = p.exitValue();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dos != null) {
                    // Closing in finally releases the stream even when an earlier step threw.
                    dos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
