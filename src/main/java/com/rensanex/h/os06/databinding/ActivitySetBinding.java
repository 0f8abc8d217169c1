package com.rensanex.h.os06.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * activity_set 的绑定类（数据绑定编译器生成的形式）：设置列表页的标题、返回键与列表。
 */
public abstract class ActivitySetBinding extends ViewDataBinding {
  @NonNull
  public final Button back;

  @NonNull
  public final ListView lvSetList;

  @NonNull
  public final TextView tvSetTitle;

  protected ActivitySetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button back, ListView lvSetList, TextView tvSetTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.lvSetList = lvSetList;
    this.tvSetTitle = tvSetTitle;
  }
}
