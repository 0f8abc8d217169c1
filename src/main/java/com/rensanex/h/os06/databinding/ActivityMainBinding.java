package com.rensanex.h.os06.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.rensanex.h.os06.model.MainModel;
import com.rensanex.h.os06.viewmodel.MainViewModel;

/**
 * activity_main 的绑定类（数据绑定编译器生成的形式）：首页（状态栏、名单、拨号键盘、底部菜单）。
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flNameList;

  @NonNull
  public final KeyCodeNewBinding includeKeyCodeNew;

  @NonNull
  public final LlMainBottomMenuBinding includeMenu;

  @NonNull
  public final MainStatusBarBinding includeStatusBar;

  @NonNull
  public final LinearLayout llBottomBar;

  @NonNull
  public final LinearLayout llTopBar;

  @NonNull
  public final TextView tvDevid;

  @NonNull
  public final EditText tvRoomNumber;

  @Bindable
  protected MainViewModel mViewModel;

  @Bindable
  protected MainModel mMianModel;

  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flNameList, KeyCodeNewBinding includeKeyCodeNew, LlMainBottomMenuBinding includeMenu,
      MainStatusBarBinding includeStatusBar, LinearLayout llBottomBar, LinearLayout llTopBar,
      TextView tvDevid, EditText tvRoomNumber) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flNameList = flNameList;
    this.includeKeyCodeNew = includeKeyCodeNew;
    this.includeMenu = includeMenu;
    this.includeStatusBar = includeStatusBar;
    this.llBottomBar = llBottomBar;
    this.llTopBar = llTopBar;
    this.tvDevid = tvDevid;
    this.tvRoomNumber = tvRoomNumber;
  }

  public abstract void setViewModel(@Nullable MainViewModel viewModel);

  public abstract void setMianModel(@Nullable MainModel mianModel);
}
