package com.rensanex.general.timer;

/**
 * Implemented by ExTimerManage. ExTimer.destroy calls destory on every destroy, not only when the
 * life runs out.
 */
public interface IExTimer {
    /**
     * 大定时器执行事件回调
     */
    public void run(String name, int lifeCount);

    /**
     * 生命周期完成后销毁回调
     *
     * @param name EXTIMER名称
     */
    public void destory(String name);
}
