package com.rensanex.h.os06.activity;

import com.rensanex.h.os06.presenter.TalkBackEvent;

/**
 * 功    能：对讲事件回调接口
 * 由具体的对讲界面实现此接口来接收回调事件
 */
public interface ITalkbackView
{
    /*---------------------------- 监视界面 --------------------------------*/
    /**
     * 显示监视
     *
     * @param title ：是否设置标题，是就传标题值
     * @param event :携带事件值
     */
    void showMonitorPage(String title, TalkBackEvent event);

    /*---------------------------- 向外呼叫界面 --------------------------------*/
    /**
     * 显示向外呼叫
     *
     * @param title ：是否设置标题，是就传标题值
     * @param event :携带事件值
     */
    void showCallOutPage(String title, TalkBackEvent event);

    /**
     * 显示转外部中心界面
     *
     * @param title ：是否设置标题，是就传标题值
     * @param event :携带事件值
     */
    void showCallTurnPage(String title, TalkBackEvent event);

    /*---------------------------- 恢复呼叫界面 --------------------------------*/
    /**
     * 显示恢复呼叫
     *
     * @param title ：是否设置标题，是就传标题值
     * @param event :携带事件值
     */
    void showHandupPage(String title, TalkBackEvent event);

    /*---------------------------- 暂停呼叫界面 --------------------------------*/
    /**
     * 显示暂停呼叫
     *
     * @param title ：是否设置标题，是就传标题值
     * @param event :携带事件值
     */
    void showSuspendPage(String title, TalkBackEvent event);

    /*---------------------------- 呼叫转移界面 --------------------------------*/
    /**
     * 显示呼叫转移
     *
     * @param title ：是否设置标题，是就传标题值
     * @param event :携带事件值
     */
    void showCallTransferPage(String title, TalkBackEvent event);

    /*---------------------------- 开锁界面 --------------------------------*/
    /**
     * 显示开锁
     *
     * @param title ：是否设置标题，是就传标题值
     * @param event :携带事件值
     */
    void showUnlockPage(String title, TalkBackEvent event);

    /*---------------------------- 响铃，通话通知 --------------------------------*/
    /**
     * 显示倒计时
     */
    void showCountDown(String text, TalkBackEvent event);

    /**
     * 显示通话页面
     */
    void showTalkPage(String text, TalkBackEvent event);

    /**
     * 显示响铃界面
     */
    void showRingPage(String text, TalkBackEvent event);
}
