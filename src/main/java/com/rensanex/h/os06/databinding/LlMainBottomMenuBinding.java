package com.rensanex.h.os06.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.rensanex.h.os06.model.MainModel;

/**
 * ll_main_bottom_menu 的绑定类（数据绑定编译器生成的形式）：首页底部菜单（呼叫管理处、开锁、名单/拨号切换）。
 */
public abstract class LlMainBottomMenuBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCallManager;

  @NonNull
  public final ImageView ivSwitchDial;

  @NonNull
  public final ImageView ivUnlock;

  @NonNull
  public final LinearLayout llCallManager;

  @NonNull
  public final LinearLayout llSwitchDial;

  @NonNull
  public final LinearLayout llUnlock;

  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @Bindable
  protected MainModel mModel;

  protected LlMainBottomMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCallManager, ImageView ivSwitchDial, ImageView ivUnlock,
      LinearLayout llCallManager, LinearLayout llSwitchDial, LinearLayout llUnlock, View view1,
      View view2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCallManager = ivCallManager;
    this.ivSwitchDial = ivSwitchDial;
    this.ivUnlock = ivUnlock;
    this.llCallManager = llCallManager;
    this.llSwitchDial = llSwitchDial;
    this.llUnlock = llUnlock;
    this.view1 = view1;
    this.view2 = view2;
  }

  public abstract void setModel(@Nullable MainModel model);
}
