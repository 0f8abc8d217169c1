package com.rensanex.h.os06.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.rensanex.h.os06.model.MainModel;
import com.rensanex.h.os06.viewmodel.MainViewModel;

/**
 * fragment_main_name_list 的绑定类（数据绑定编译器生成的形式）：首页名单（检索、列表、翻页）。
 */
public abstract class FragmentMainNameListBinding extends ViewDataBinding {
  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView ivNextPage;

  @NonNull
  public final ImageView ivPrePage;

  @NonNull
  public final RecyclerView rvNameList;

  @NonNull
  public final TextView tvCurrentPage;

  @Bindable
  protected MainModel mMainModel;

  @Bindable
  protected MainViewModel mViewModel;

  protected FragmentMainNameListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etSearch, ImageView ivNextPage, ImageView ivPrePage, RecyclerView rvNameList,
      TextView tvCurrentPage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etSearch = etSearch;
    this.ivNextPage = ivNextPage;
    this.ivPrePage = ivPrePage;
    this.rvNameList = rvNameList;
    this.tvCurrentPage = tvCurrentPage;
  }

  public abstract void setMainModel(@Nullable MainModel mainModel);

  public abstract void setViewModel(@Nullable MainViewModel viewModel);
}
