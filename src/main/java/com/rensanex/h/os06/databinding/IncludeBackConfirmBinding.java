package com.rensanex.h.os06.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * include_back_confirm 的绑定类（数据绑定编译器生成的形式）：底部的返回、确认键。
 */
public abstract class IncludeBackConfirmBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout back;

  @NonNull
  public final LinearLayout confirm;

  protected IncludeBackConfirmBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout back, LinearLayout confirm) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.confirm = confirm;
  }
}
