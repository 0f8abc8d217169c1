package com.rensanex.h.os06.viewmodel;

import java.util.Map;

/**
 * 描述    :页面展示行为接口
 */
public interface ViewBehavior {

    /**
     * 展示Dialog
     *
     * @param maps key为资源ID，value为持续时间
     */
    void showDialog(Map<Integer, Integer> maps);

    /**
     * 页面跳转执行
     */
    void navigate(Map<Object, Object> maps);
}
