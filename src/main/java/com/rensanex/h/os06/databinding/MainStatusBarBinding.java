package com.rensanex.h.os06.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.rensanex.h.os06.viewmodel.MainViewModel;

/**
 * main_status_bar 的绑定类（数据绑定编译器生成的形式）：时间、日期与网络状态。
 */
public abstract class MainStatusBarBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivNetState;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTime;

  @Bindable
  protected MainViewModel mViewModel;

  protected MainStatusBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivLogo, ImageView ivNetState, TextView tvDate, TextView tvTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLogo = ivLogo;
    this.ivNetState = ivNetState;
    this.tvDate = tvDate;
    this.tvTime = tvTime;
  }

  public abstract void setViewModel(@Nullable MainViewModel viewModel);
}
