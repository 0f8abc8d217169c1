/*
 * Keeps a static registry of named ExTimers and exposes control by name. Every public method locks
 * the shared list, and since Java monitors are reentrant, the nested exTimers_find and
 * exTimers_Delete calls can lock it again. registerExTimer checks its arguments, rejects a
 * duplicate name, and wraps the TimerRun in an IExTimer whose destory removes the entry. So a
 * timer leaves the list both through destoryExTimer and when its life runs out. The other methods
 * find the timer and forward the call, returning EXTIMER_SUCCESS or a negative code.
 */
package com.rensanex.general.timer;

import com.rensanex.general.toolutil.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ExTimerManage {
    public static final String TAG = "ExTimerManage";

    public static final int EXTIMER_SUCCESS = 0;
    public static final int EXTIMER_NAME_EXIST = -1;
    public static final int EXTIMER_NO_EXIST = -2;
    public static final int EXTIMER_ARG_ERRO = -3;

    /**
     * Names are unique within this list, because registerExTimer refuses a name already present.
     */
    private static List<ExTimer> exTimers = new ArrayList<ExTimer>();

    /**
     * Linear search; a null name matches nothing, because registration rejects null names.
     */
    public static ExTimer exTimers_find(String name) {
        synchronized (exTimers) {
            for (int i = 0; i < exTimers.size(); i++) {
                ExTimer exTimer = exTimers.get(i);
                if (exTimer.getName().equals(name)) {
                    return exTimer;
                }
            }
            return null;
        }
    }

    private static void exTimers_Delete(String name) {
        synchronized (exTimers) {
            ExTimer exTimer = ExTimerManage.exTimers_find(name);
            if (exTimer != null) {
                exTimers.remove(exTimer);
            }
        }
    }

    /*
     * @param name 	定时器名称
     * @param life 	生命周期（执行次数） 0=一直
     * @param startDelay 开始延时（ms）
     * @param period     延时周期（ms）
     * @param callback   定时执行事件回调
     */
    public static int registerExTimer(final String name, final int life, final int startDelay, final int period, final TimerRun callback) {
        synchronized (exTimers) {
            // The same limits the Timer needs: a negative delay or a period of zero or less would
            // make Timer.schedule throw.
            if ((name == null) || (life < 0) || (startDelay < 0) || (period <= 0) || (callback == null)) {
                return EXTIMER_ARG_ERRO;
            }
            ExTimer exTimer = ExTimerManage.exTimers_find(name);
            if (exTimer != null) {
                return EXTIMER_NAME_EXIST;
            } else {
                // Both callbacks run on the timer's Timer thread, or on the caller's thread when
                // destoryExTimer triggers destory.
                IExTimer iExTimer = new IExTimer() {
                    @Override
                    public void run(String name, int lifeCount) {
                        callback.run(name, lifeCount);
                    }

                    @Override
                    public void destory(String name) {
                        LogUtil.v(TAG, "ExTimer " + name + " exit!");
                        // Also reached from a task when life is used up; it takes the list lock
                        // from the Timer thread.
                        exTimers_Delete(name);
                    }
                };
                exTimer = new ExTimer(name, life, startDelay, period, iExTimer);
                LogUtil.v(TAG, "registerExTimer:" + name);
                exTimers.add(exTimer);
                return EXTIMER_SUCCESS;
            }
        }
    }

    public static int startExTimer(String name) {
        synchronized (exTimers) {
            if (name == null) {
                return EXTIMER_ARG_ERRO;
            }
            ExTimer exTimer = ExTimerManage.exTimers_find(name);
            if (exTimer == null) {
                return EXTIMER_NO_EXIST;
            } else {
                exTimer.start();
            }
            return EXTIMER_SUCCESS;
        }
    }

    public static int stopExTimer(String name) {
        synchronized (exTimers) {
            if (name == null) {
                return EXTIMER_ARG_ERRO;
            }
            ExTimer exTimer = ExTimerManage.exTimers_find(name);
            if (exTimer == null) {
                return EXTIMER_NO_EXIST;
            } else {
                exTimer.stop();
            }
            return EXTIMER_SUCCESS;
        }
    }

    /*
     * 重新开始延时计时
     */
    public static int refreshExTimer(String name) {
        // The next run comes a full period from now, not after the original startDelay.
        synchronized (exTimers) {
            if (name == null) {
                return EXTIMER_ARG_ERRO;
            }
            ExTimer exTimer = ExTimerManage.exTimers_find(name);
            if (exTimer == null) {
                return EXTIMER_NO_EXIST;
            } else {
                exTimer.refresh();
                return EXTIMER_SUCCESS;
            }
        }
    }

    public static int setExTimerPeriod(String name, int period) {
        synchronized (exTimers) {
            if ((name == null) || (period <= 0)) {
                return EXTIMER_ARG_ERRO;
            }
            ExTimer exTimer = ExTimerManage.exTimers_find(name);
            if (exTimer == null) {
                return EXTIMER_NO_EXIST;
            } else {
                exTimer.setPeriod(period);
                return EXTIMER_SUCCESS;
            }
        }
    }

    public static int setExTimerLife(String name, int life) {
        synchronized (exTimers) {
            // Unlike registration, life 0 (unlimited) is refused here, so a finite life cannot be
            // made unlimited again.
            if ((name == null) || (life <= 0)) {
                return EXTIMER_ARG_ERRO;
            }
            ExTimer exTimer = ExTimerManage.exTimers_find(name);
            if (exTimer == null) {
                return EXTIMER_NO_EXIST;
            } else {
                exTimer.setLife(life);
                return EXTIMER_SUCCESS;
            }
        }
    }

    public static int destoryExTimer(String name) {
        synchronized (exTimers) {
            ExTimer exTimer = ExTimerManage.exTimers_find(name);
            if (exTimer == null) {
                return EXTIMER_NO_EXIST;
            } else {
                exTimer.destroy();
                return EXTIMER_SUCCESS;
            }
        }
    }

    /**
     * Life is zero or more, so the result EXTIMER_NO_EXIST (-2) can be told apart from a real
     * value.
     */
    public static int getExtimerLife(String name) {
        synchronized (exTimers) {
            ExTimer exTimer = ExTimerManage.exTimers_find(name);
            if (exTimer == null) {
                return EXTIMER_NO_EXIST;
            } else {
                return exTimer.getLife();
            }
        }
    }

    /**
     * Gets the timer name and the run count, 1 on the first run.
     */
    public interface TimerRun {
        void run(String name, int lifeCount);
    }
}
