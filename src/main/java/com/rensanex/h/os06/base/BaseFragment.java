/*
 * Base for fragments that own a ViewModel: it hooks into the binding step of BaseNoModelFragment,
 * so the ViewModel named by the first type argument exists as soon as the binding does, and it
 * adds shared click handling and activity starts.
 */
package com.rensanex.h.os06.base;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.viewmodel.BaseViewModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 项目中的Fragment基类，所有的Fragment要继承此类
 *
 */
public abstract class BaseFragment<T extends BaseViewModel, DB extends ViewDataBinding> extends BaseNoModelFragment<DB> {

    protected T mViewModel;

    /**
     * 初始化ViewDataBinding
     *
     * @param inflater inflater
     * @param resId    resId
     * @return ViewDataBinding
     */
    @Override
    protected DB initDataBinding(LayoutInflater inflater, int resId, ViewGroup container) {
        // Inflation is left to the parent; the ViewModel is created right after, scoped to this
        // fragment rather than its activity.
        DB binding = super.initDataBinding(inflater, resId, container);
        initViewModel();
        return binding;
    }

    /**
     * 初始化ViewModel
     */
    private void initViewModel() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Class<T> tClass = (Class<T>) (((ParameterizedType) type).getActualTypeArguments()[0]);
            mViewModel = new ViewModelProvider(this).get(tClass);
        }
    }

    @Override
    public void onClick(View view) {
        // Same 30 as the activity's onClick, but key sound 14.
        MyActivityManager.setLeftTime(30);
        MediaBusiness.playKeySound(14);
    }

    public void startActivity(Class<? extends Activity> clazz) {
        Intent intent = new Intent(context, clazz);
        startActivity(intent);
    }

}
