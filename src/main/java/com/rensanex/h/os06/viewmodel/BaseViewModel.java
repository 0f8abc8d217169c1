/*
 * Gives each screen's ViewModel two LiveData channels: showDialog posts a map from string resource
 * ID to display duration, and navigate posts a map that the view turns into a page change. Both
 * use postValue, so they can be called from background threads, and views observe them through the
 * getters.
 */
package com.rensanex.h.os06.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述    :ViewModel基类,提供页面数据交互与导航职责
 */
public abstract class BaseViewModel extends ViewModel implements ViewBehavior {
    /**
     * 弹出Toast或者Dialog
     * key 代表资源ID
     */
    private final MutableLiveData<Map<Integer, Integer>> dialogEvent = new MutableLiveData<>();

    /**
     * 页面跳转
     */
    private final MutableLiveData<Map<Object, Object>> navigationEvent = new MutableLiveData<>();

    public MutableLiveData<Map<Integer, Integer>> getDialogEvent() {
        return dialogEvent;
    }

    public MutableLiveData<Map<Object, Object>> getNavigationEvent() {
        return navigationEvent;
    }

    @Override
    public void showDialog(Map<Integer, Integer> maps) {
        dialogEvent.postValue(maps);
    }

    @Override
    public void navigate(Map<Object, Object> maps) {
        navigationEvent.postValue(maps);
    }

    /**
     * Wraps a single pair in a fresh map, such as an Intent with a target Activity class.
     */
    public void navigate(Object key, Object value) {
        Map<Object, Object> maps = new HashMap<>();
        maps.put(key, value);
        navigate(maps);
    }

}
