/*
 * Base for every screen: onCreate applies the saved theme, bails out with an app restart when
 * MyApp reports an abnormal status, then applies window flags, inflates and binds the layout,
 * creates the ViewModel named by the first type argument and runs the initView and initData hooks.
 * The ViewModel's dialog and navigation events are turned into dialogs and activity starts. Two
 * independent CustomDialog slots, mCustomDialog with back and confirm buttons and the plain
 * mCustomDialog2, are shared by the show, close and button paths. Card, card-check and
 * indoor-unlock events arrive through EventBus, and UI events reach handleUiEventMessage through
 * the main-thread handler. feeState carries a card's payment result from the card-check reply to
 * the voice played when the card dialog closes.
 */
package com.rensanex.h.os06.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.rensanex.general.card.CardManager;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.activity.MainActivity;
import com.rensanex.h.os06.business.mcu.bean.IndoorUnlockBean;
import com.rensanex.h.os06.business.mcu.bean.MCUCardBean;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;
import com.rensanex.h.os06.business.unlock.UnlockInfoBean;
import com.rensanex.h.os06.presenter.EntranceGuardEvent;
import com.rensanex.h.os06.theme.ThemeChangeObserver;
import com.rensanex.h.os06.viewmodel.BaseViewModel;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目中的Activity基类，所有的Activity都要继承此类。
 */
public abstract class BaseActivity<T extends BaseViewModel, DB extends ViewDataBinding>
        extends AppCompatActivity implements View.OnClickListener, ThemeChangeObserver {
  private static final String TAG = "BaseActivity";
  /**
   * Created by initViewModel from the first generic argument; stays null when the concrete class
   * is not a direct parameterized subclass, and then no ViewModel events are observed.
   */
  protected T mViewModel;
  /**
   * Main dialog slot; each text showDialog overload destroys the current one with code 0 before
   * replacing it, and the button handlers and dialogClose set it back to null.
   */
  protected CustomDialog mCustomDialog = null;
  /**
   * Second slot, independent of mCustomDialog so both can be on screen at once; managed only by
   * showDialog2 and dialog2Close.
   */
  protected CustomDialog mCustomDialog2 = null;
  /*
   *  用于记录收费状态，1表示未付款，2表示已付款.
   */
  protected int feeState = 0;
  /**
   * Stays null when onCreate returns early on an abnormal app status, which is why onDestroy
   * checks it before unbinding.
   */
  protected DB dataBinding;
  /**
   * Built once, on the first card UI event, and then shared by every card-result dialog.
   */
  private CustomDialog.DialogDismissCallback mDialogDismissCallback;
  /**
   * The no-argument Handler binds to the looper of the thread constructing the activity, the main
   * thread, so handleUiEventMessage may touch views; getDefaultHandler hands it to other code for
   * posting UI events.
   */
  protected Handler handler = new Handler() {

    @Override
    public void handleMessage(@NonNull Message msg) {
      super.handleMessage(msg);
      handleUiEventMessage(msg);
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    Log.d(TAG, "onCreate: " + getClass());
    // The theme has to be set before super.onCreate and any inflation, or the layout is built with
    // the manifest theme; the observer registered here is removed in onDestroy.
    initTheme();
    super.onCreate(savedInstanceState);
    // When the status is not normal the app is restarted and this activity finishes without
    // inflating anything, so the ViewModel, initView and initData never run.
    if (MyApp.APP_STATUS != MyApp.APP_STATUS_NORMAL) {
      Log.e(TAG, "App has been kill!");
      MyApp.restartApp();
      finish();
      return;
    }
    setWindowStyle();
    int layoutId = getLayoutId();
    setContentView(layoutId);
    // The default initDataBinding calls DataBindingUtil.setContentView on the same id, which sets
    // the content again and returns the binding subclasses use.
    dataBinding = initDataBinding(layoutId);
    // Runs before initView and initData so those hooks can already use mViewModel.
    initViewModel();
    initView();
    initData();
  }

  protected void initData() {
  }

  private void initViewModel() {
    // Example: for FooActivity extends BaseActivity<FooViewModel, ActivityFooBinding> the generic
    // superclass is parameterized and index 0 is FooViewModel, which ViewModelProvider returns
    // scoped to this activity.
    Type types = getClass().getGenericSuperclass();
    if (types instanceof ParameterizedType) {
      Class<T> tClass = (Class<T>) ((ParameterizedType) types).getActualTypeArguments()[0];
      mViewModel = new ViewModelProvider(this).get(tClass);
    }
    if (mViewModel != null) {
      mViewModel.getDialogEvent().observe(this, new Observer<Map<Integer, Integer>>() {
        @Override
        public void onChanged(Map<Integer, Integer> map) {
          // The map must hold at least one entry, else next() throws; only the first key is used,
          // as a string resource id, with its value as the auto-dismiss delay.
          Integer textResId = map.keySet().iterator().next();
          Integer delayTime = map.get(textResId);
          showDialog(getResources().getString(textResId), delayTime);
        }
      });
      mViewModel.getNavigationEvent().observe(this, new Observer<Map<Object, Object>>() {
        @Override
        public void onChanged(Map<Object, Object> objectObjectMap) {
          // Same single-entry contract: the first key is an Intent and its value the activity
          // class it is pointed at; the transition animation is turned off as in
          // startActivity(Class).
          Intent intent = (Intent) objectObjectMap.keySet().iterator().next();
          Class targetClass = (Class) objectObjectMap.get(intent);
          intent.setClass(BaseActivity.this, targetClass);
          startActivity(intent);
          overridePendingTransition(0, 0);
        }
      });
    }

  }

  protected DB initDataBinding(int id) {
    return DataBindingUtil.setContentView(this, id);
  }

  /**
   * Default hook calls MyActivityManager.backToMain(); subclasses that override without calling
   * super skip it.
   */
  protected void initView() {
    MyActivityManager.backToMain();
  }

  /**
   * 获取布局
   *
   * @return 布局id
   */
  protected abstract int getLayoutId();

  @Override
  protected void onDestroy() {
    MyApp.unregisterObserver(this);
    super.onDestroy();
    if (dataBinding != null) {
      dataBinding.unbind();
    }
  }

  public void startActivity(Class<? extends Activity> cls) {

    Intent intent = new Intent(this, cls);
    startActivity(intent);
    // Passing 0 for both animations suppresses the default transition.
    overridePendingTransition(0, 0);
  }

  protected void setWindowStyle() {
    // Fullscreen hides the status bar, and keep-screen-on stops the display from sleeping while
    // the activity is visible.
    getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
    );
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    /**
     * 设置竖屏显示
     */
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    /**
     * 设置软键盘不自动弹出
     */
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }

  /**
   * 点击空白位置 隐藏软键盘
   * <p>
   * 重写dispatchTouchEvent()
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Only touch-down counts, so a gesture is handled once; the event is always passed on to super
    // afterwards.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {

      LogUtil.i("xby", "activity 被点击...");

      // Every press anywhere on the screen, child views included, passes 30 to
      // MyActivityManager.setLeftTime, as onClick also does.
      MyActivityManager.setLeftTime(30);

      View v = getCurrentFocus();
      // isShouldHideInput returns false for a null focus, so v is non-null when getWindowToken is
      // called.
      if (isShouldHideInput(v, ev)) {
        hideKeyboard(v.getWindowToken());
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
   */
  private boolean isShouldHideInput(View v, MotionEvent event) {
    if (v != null && (v instanceof EditText)) {
      // Example: an EditText at window position (100, 200) sized 300 by 80 spans x 100 to 400 and
      // y 200 to 280; a touch at (150, 250) keeps the keyboard, one at (50, 250) hides it.
      // Comparisons are strict, so a touch exactly on an edge counts as outside.
      int[] l = {0, 0};
      v.getLocationInWindow(l);
      int left = l[0],
              top = l[1],
              bottom = top + v.getHeight(),
              right = left + v.getWidth();
      if (event.getX() > left && event.getX() < right
              && event.getY() > top && event.getY() < bottom) {
        // 点击EditText的事件，忽略它。
        return false;
      } else {
        return true;
      }
    }
    // 如果焦点不是EditText则忽略
    return false;
  }

  /**
   * 获取InputMethodManager，隐藏软键盘
   */
  private boolean hideKeyboard(IBinder token) {
    // A null token, as a detached view gives, returns false without asking the input method
    // manager.
    if (token != null) {
      InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      return im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    return false;
  }


  @Override
  protected void onResume() {
    super.onResume();
    MyActivityManager.setCurrentActivity(this);
    LogUtil.d("activity", "onResume");

  }

  @Override
  protected void onStart() {
    super.onStart();
    // Since the current activity was just set to this, the check is true exactly when this is not
    // a MainActivity; every other screen turns the timer switch on when it starts.
    MyActivityManager.setCurrentActivity(this);

    if(!(MyActivityManager.getCurrentActivity() instanceof MainActivity)) {
      MyActivityManager.setTimmerSwich(true);
    }
    LogUtil.d("activity", "onStart");
  }

  @Override
  protected void onPause() {
    // Suppresses the exit animation, matching startActivity(Class).
    overridePendingTransition(0, 0);
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Closes only the first dialog slot, with code -2, distinct from the 0 and 1 the buttons use;
    // mCustomDialog2 is left untouched.
    dialogClose(-2);
  }

  @Override
  public void onClick(View view) {
    // Base click handling for subclasses that call super: the same 30 as a touch-down, plus key
    // sound 11 (fragments use 14).
    MyActivityManager.setLeftTime(30);
    MediaBusiness.playKeySound(11);
  }


  /**
   * 创建默认提示按键音的对话框
   *
   * @param text                   对话框内容
   * @param isAutoDismiss          是否自动消除
   * @param delayTime              延迟关闭时间
   * @param dialogDismissCallback  对话框关闭回调
   * @return 返回创建的对话框
   */
  protected CustomDialog showDialog(String text, boolean isAutoDismiss, int delayTime, CustomDialog.DialogDismissCallback dialogDismissCallback) {
    // Only one main dialog exists at a time: the previous one is destroyed with code 0, but
    // dialogGoneCancle is not called for it.
    if (mCustomDialog != null) {
      mCustomDialog.destory(0);
      mCustomDialog = null;
    }
    mCustomDialog = new CustomDialog(this, R.style.DialogStyle,
            R.layout.dialog_warn_select, isAutoDismiss, delayTime, dialogDismissCallback);
    // Views are looked up after show(); the layout must contain tv_dialog_content, back and
    // confirm or the setText and setOnClickListener calls throw NullPointerException.
    mCustomDialog.show();
    TextView tv = mCustomDialog.findViewById(R.id.tv_dialog_content);
    tv.setText(text);
    Button no = mCustomDialog.findViewById(R.id.back);
    Button yes = mCustomDialog.findViewById(R.id.confirm);
    no.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Back button: sound 13, destroy with code 0, then the dialogGoneCancle hook, and only
        // then is the field cleared, so the hook still sees mCustomDialog set.
        MediaBusiness.playKeySound(13);
        mCustomDialog.destory(0);
        dialogGoneCancle();
        mCustomDialog = null;
      }
    });
    yes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Confirm button: sound 15, destroy with code 1, then dialogGone, again before the field
        // is cleared.
        MediaBusiness.playKeySound(15);
        mCustomDialog.destory(1);
        dialogGone();
        mCustomDialog = null;
      }
    });
    return mCustomDialog;
  }

  /**
   * 创建自定义提示按键音对话框
   *
   * @param layoutId               layout id
   * @param text                   对话框内容
   * @param isAutoDismiss          是否自动消除
   * @param delayTime              延迟关闭时间
   * @param dialogDismissCallback  对话框关闭回调
   * @return 返回创建的对话框
   */
  protected CustomDialog showDialog(int layoutId, String text,
                                    boolean isAutoDismiss, int delayTime, CustomDialog.DialogDismissCallback dialogDismissCallback) {
    // Same flow as the default-layout overload; layoutId must likewise provide tv_dialog_content,
    // back and confirm.
    if (mCustomDialog != null) {
      mCustomDialog.destory(0);
      mCustomDialog = null;
    }
    mCustomDialog = new CustomDialog(this, R.style.DialogStyle,
            layoutId, isAutoDismiss, delayTime, dialogDismissCallback);
    mCustomDialog.show();
    TextView tv = mCustomDialog.findViewById(R.id.tv_dialog_content);
    tv.setText(text);
    Button no = mCustomDialog.findViewById(R.id.back);
    Button yes = mCustomDialog.findViewById(R.id.confirm);
    no.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        MediaBusiness.playKeySound(13);
        mCustomDialog.destory(0);
        dialogGoneCancle();
        mCustomDialog = null;
      }
    });
    yes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        MediaBusiness.playKeySound(15);
        mCustomDialog.destory(1);
        dialogGone();
        mCustomDialog = null;
      }
    });
    return mCustomDialog;
  }

  /**
   * 创建默认提示按键音的对话框
   *
   * @param layoutId               layout id
   * @param isAutoDismiss          是否自动消除
   * @param delayTime              延迟关闭时间
   * @param dialogDismissCallback  对话框关闭回调
   * @return 返回创建的对话框
   */
  protected CustomDialog showDialog(int layoutId,
                                    boolean isAutoDismiss, int delayTime, CustomDialog.DialogDismissCallback dialogDismissCallback) {
    // Sets no text and wires no buttons, so any layout works; it replaces mCustomDialog without
    // destroying a dialog already held there.
    mCustomDialog = new CustomDialog(this, R.style.DialogStyle,
            layoutId, isAutoDismiss, delayTime, dialogDismissCallback);
    mCustomDialog.show();
    return mCustomDialog;
  }

  /**
   * Hook run after the back button destroys the dialog; empty by default.
   */
  protected void dialogGoneCancle() {
  }

  /**
   * Hook run after the confirm button destroys the dialog; empty by default.
   */
  protected void dialogGone() {
  }


  /**
   * 创建默认提示按键音的对话框
   *
   * @param text 对话框内容
   * @return 返回创建的对话框
   */
  protected CustomDialog showDialog(String text) {
    // Not auto-dismissing: stays until a button, dialogClose or a newer dialog removes it.
    return showDialog(text, false, 1000, null);
  }

  /**
   * 创建默认提示按键音的对话框
   *
   * @param text              对话框内容
   * @param dialogDismissCallback 对话框关闭回调
   * @return 返回创建的对话框
   */
  protected CustomDialog showDialog(String text, CustomDialog.DialogDismissCallback dialogDismissCallback) {
    return showDialog(text, false, 1000, dialogDismissCallback);
  }


  /**
   * 创建默认提示按键音的对话框
   *
   * @param text     对话框内容
   * @param delayTime 延迟关闭时间
   * @return 返回创建的对话框
   */
  protected CustomDialog showDialog(String text, int delayTime) {
    // Auto-dismissing after delayTime; the event handlers here pass 1000 or 2000.
    return showDialog(text, true, delayTime, null);
  }

  /**
   * * 创建默认提示按键音的对话框
   *
   * @param text                  对话框内容
   * @param delayTime             延迟关闭时间
   * @param dialogDismissCallback 对话框关闭回调
   * @return 返回创建的对话框
   */
  protected CustomDialog showDialog(String text, int delayTime, CustomDialog.DialogDismissCallback dialogDismissCallback) {
    return showDialog(text, true, delayTime, dialogDismissCallback);
  }


  /**
   * 消除mCustomDialog
   *
   * @param code 0表示取消,1表示确定
   */
  private void dialogClose(int code) {
    // Checks for null and clears the field, so a second call does nothing.
    if (mCustomDialog != null) {
      mCustomDialog.destory(code);
      mCustomDialog = null;
    }
  }

  // 第二个对话框有关方法
  protected CustomDialog showDialog2(String text, boolean isAutoDismiss, int delayTime, CustomDialog.DialogDismissCallback dialogDismissCallback) {
    // Uses dialog_warn, which needs only tv_dialog_content; no button handlers are attached.
    if (mCustomDialog2 != null) {
      mCustomDialog2.destory(0);
      mCustomDialog2 = null;
    }
    mCustomDialog2 = new CustomDialog(this, R.style.DialogStyle,
            R.layout.dialog_warn, isAutoDismiss, delayTime, dialogDismissCallback);

    mCustomDialog2.show();
    TextView tv = mCustomDialog2.findViewById(R.id.tv_dialog_content);
    tv.setText(text);
    return mCustomDialog2;
  }


  /**
   * Neither sets text nor looks up views, so the layout needs no particular ids.
   */
  protected CustomDialog showDialog2(int layoutId, String text, boolean isAutoDismiss, int delayTime, CustomDialog.DialogDismissCallback dialogDismissCallback) {
    if (mCustomDialog2 != null) {
      mCustomDialog2.destory(0);
      mCustomDialog2 = null;
    }
    mCustomDialog2 = new CustomDialog(this, R.style.DialogStyle,
            layoutId, isAutoDismiss, delayTime, dialogDismissCallback);

    mCustomDialog2.show();
    return mCustomDialog2;
  }

  protected CustomDialog showDialog2(String text) {

    // Not auto-dismissing, so it stays until dialog2Close or the next showDialog2; card
    // registration keeps its notice up this way until the finish event.
    return showDialog2(text, false, 1000, null);
  }

  protected CustomDialog showDialog2(String text, CustomDialog.DialogDismissCallback dialogDismissCallback) {

    return showDialog2(text, false, 1000, dialogDismissCallback);
  }

  protected CustomDialog showDialog2(String text, int delayTime) {

    return showDialog2(text, true, delayTime, null);
  }

  protected CustomDialog showDialog2(String text, int delayTime, CustomDialog.DialogDismissCallback dialogDismissCallback) {

    return showDialog2(text, true, delayTime, dialogDismissCallback);
  }


  protected void dialog2Close(int position) {
    // The field keeps its reference after destroying, so a following showDialog2 still passes it
    // to destory(0) before replacing it.
    if (mCustomDialog2 != null) {
      mCustomDialog2.destory(position);
      LogUtil.d("dialogDismissCallback", "关闭4");
    }
  }

  public Handler getDefaultHandler() {

    return handler;
  }


  protected void handleUiEventMessage(Message msg) {
    // Messages whose what matches no case are ignored; subclasses can override this, calling super
    // to keep these cases.
    switch (msg.what) {
      case UiEventDefine.UI_EVENT_DOOR_OPENED:
        UiEventBean uiEventBean = (UiEventBean) msg.obj;
        // A door-open event shows the 2000-delay notice only when arg3 is set.
        if (uiEventBean.isArg3()) {
          showDialog(getResources().getString(R.string.door_open), true, 2000, null);
        }
        break;
      case UiEventDefine.UI_EVENT_CARD_REGISTER_START:
        // Registration start uses the second slot, so it does not replace a card-result dialog in
        // the first.
        showDialog2(getString(R.string.pc_update));
        break;
      case UiEventDefine.UI_EVENT_CARD_REGISTER_FINISH:
        dialog2Close(0);
        break;
      case UiEventDefine.UI_EVENT_CARD:
        // 刷卡结果提示
        UiEventBean uiEventBean1 = (UiEventBean) msg.obj;
        // Example: a card-check reply with pay status 5 sets feeState to 1; when the card dialog
        // closes the callback waits 500 on a Timer thread, plays fee notice 1 and resets feeState
        // to 0, so the next dismissal plays nothing unless a new reply arrives.
        if (mDialogDismissCallback == null) {

          mDialogDismissCallback = new CustomDialog.DialogDismissCallback() {
            @Override
            public void dismissDeal(int dismissCode) {
              // Each dismissal starts a new Timer; the voice comes 500 after the dialog goes, on
              // the timer's own thread.
              new Timer().schedule(new TimerTask() {
                @Override
                public void run() {

                  if (feeState == 1) { // 如果客户机读卡返回是未付款，在提示对话框关闭时播报未付款状态的语音

                    MediaBusiness.playFeeNotify(1);

                  } else if (feeState == 2) { // 如果客户机读卡返回是已付款，在提示对话框关闭时播报已付款状态的语音

                    MediaBusiness.playFeeNotify(2);
                  }

                  feeState = 0;
                }
              }, 500);
            }
          };
        }
        // arg1 picks the text and delay; any other value shows no dialog. Patrol and open notices
        // use 2000, the error notices 1000.
        if (uiEventBean1.arg1 == UiEventDefine.UI_TYPE_CARD_PATROL) {
          showDialog(getResources().getString(R.string.protrol_card), true, 2000, mDialogDismissCallback);
        } else if (uiEventBean1.arg1 == UiEventDefine.UI_TYPE_CARD_NOREGISTER) {
          showDialog(getResources().getString(R.string.card_no_register), true, 1000, mDialogDismissCallback);
        } else if (uiEventBean1.arg1 == UiEventDefine.UI_CARD_YES) {
          showDialog(getResources().getString(R.string.door_open), true, 2000, mDialogDismissCallback);
        } else if (uiEventBean1.arg1 == UiEventDefine.UI_CARD_ILLEGAL) {
          showDialog(getResources().getString(R.string.card_illegal), true, 1000, mDialogDismissCallback);
        } else if (uiEventBean1.arg1 == UiEventDefine.UI_ECP_CARD_FAIL) {
          showDialog(getResources().getString(R.string.failed_carded), true, 1000, mDialogDismissCallback);
        }
        break;
    }
  }


  /**
   * 订阅事件 接收事件
   */
  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  public void Event(MCUCardBean mcuCardBean) {

    Log.v("baseactivity", "刷卡");
    MyActivityManager.setLeftTime(30);
    // Runs on an EventBus background thread. Type 1 has no break, so user and management cards
    // both reach unlockByCard.
    switch (mcuCardBean.getType()) {
      case 1:
        // 用户卡
      case 2:
        // 管理卡
        CardManager.unlockByCard(mcuCardBean);
        break;
      case 3:
        // 读卡器加密

        if (mcuCardBean.getIsEncrypt() == 1) {// 加密成功

          LogUtil.i("CARD", "卡加密成功...");

        } else {

          // Encryption failure posts UI_EVENT_CARD with UI_ECP_CARD_FAIL, the pair
          // handleUiEventMessage maps to the failed_carded dialog; success only logs.
          CardManager.postCardUiEvent(UiEventDefine.UI_EVENT_CARD, UiEventDefine.UI_ECP_CARD_FAIL);
        }

        break;

      default:
        break;
    }
  }

  /**
   * 室内开门下发
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void IndoorUnlock(IndoorUnlockBean indoorUnlockBean) {

    // Runs on the main thread; only an instance whose class simple name equals that of the
    // activity recorded as current goes on, so a screen in the background does not unlock too.
    // Another instance of the same class would also match.
    Activity activity = MyActivityManager.getCurrentActivity();
    if (activity != null && activity.getClass().getSimpleName().equals(this.getClass().getSimpleName())){

      showDialog(getResources().getString(R.string.door_open), true, 1000, null);
      LogUtil.d("UNLOCK_TAG", "IndoorUnlock:" + indoorUnlockBean.getLockNum() + "====class:" + this);
      UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
      // The same type byte is used in the bean and as the unlock call's first argument.
      unlockInfoBean.setType((byte) -123);
      // The int lock number is narrowed to its low 8 bits, e.g. 3 stays 3 while 200 becomes -56.
      unlockInfoBean.setLockNo((byte) indoorUnlockBean.getLockNum());
      unlockInfoBean.setIsOpen((byte) 1);
      UnlockBusiness.getInstance().unlock((byte) -123, unlockInfoBean);
    }
  }


  /**
   * 单元机验卡回复
   */
  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  public void Eventcard(EntranceGuardEvent event) {

    JSONObject jsonObject = event.getMessage();
    try {
      // org.json's get throws JSONException when CARD_UNLOCK is absent; that is caught below and
      // feeState keeps its earlier value. The value must be a byte[] stored as is, or the cast
      // throws ClassCastException, which is not caught.
      byte[] bytes = (byte[]) jsonObject.get("CARD_UNLOCK");
      if (bytes != null) {
        int paystatus = CardManager.unlockByCardPCReplay(bytes);

        // Status 5 maps to feeState 1 (unpaid) and 4 to 2 (paid); anything else clears it, so no
        // fee voice plays on the next card-dialog dismissal.
        if (paystatus == 5) {
          feeState = 1; // 记录客户机返回卡状态
        } else if (paystatus == 4) {
          feeState = 2; // 记录客户机返回卡状态
        } else {
          feeState = 0;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /*region 主题有关方法*/
  private void initTheme() {
    MyApp.registerObserver(this);
    loadingCurrentTheme();
  }

  @Override
  public void loadingCurrentTheme() {
    // The value "0" selects the light AppTheme; any other stored value selects AppDarkTheme.
    String string = SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem(Constants.THEME_MODE);
    if (string.equals("0")) {
      setTheme(R.style.AppTheme);
    } else {
      setTheme(R.style.AppDarkTheme);
    }
  }

  public void setThemeSave(int mode) {
    Log.d(TAG, "setThemeSave: " + mode);
    // Example: mode 1 is stored as "1", then MyApp.notifyByThemeChanged runs; an activity told
    // through notifyThemeChanged recreates, reads "1" in loadingCurrentTheme and applies
    // AppDarkTheme.
    SettingBusiness.getInstance(MyApp.getAppContext()).setSettingItem(Constants.THEME_MODE, String.valueOf(mode));
    MyApp.notifyByThemeChanged();
  }

  @Override
  public void notifyThemeChanged() {
    // recreate destroys this instance and runs onCreate again, where initTheme reloads the stored
    // theme and registers the new instance.
    recreate();
  }
  /*endregion*/
}
