/*
 * Wraps a java.util.Timer that repeatedly runs an ExTimerTask, which counts runs and calls the
 * IExTimer. The constructor schedules the first task at once with startDelay. After that, start,
 * refresh and setPeriod schedule a fresh task whose first delay is period, not startDelay. stop
 * cancels only the task, so the Timer and lifeCount survive. destroy cancels the Timer and reports
 * the name through iExTimer.destory.
 */
package com.rensanex.general.timer;

import java.util.Timer;

/*
*    	参数        类型            范围      	       解释
*      life          		次			0				生命周期（0=一直）
*      start_delay 	   ms			>=0        	开始延时
*      period        	   ms           >0         	时间间隔
*/
public class ExTimer {
    /**
     * Example: life 3 means the third run destroys the timer.
     */
    private int life;               //生命周期（次） 0=一直
    private int lifeCount;          //已执行次数
    private long startDelay;        //开始延时（ms）
    private long period;            //延时周期（ms）
    private String name;            //EXTIMER 名称
    private IExTimer iExTimer = null;

    private Timer mTimer = null;     //定时器
    private ExTimerTask mTimerTask = null;

    /**
     * Guards start, so a second start does not schedule a second task.
     */
    private boolean mStartFlag = false;

    public ExTimer(String name, int life, int startDelay, int period, IExTimer iExTimer) {
        this.name = name;
        this.life = life;
        this.period = period;
        this.startDelay = startDelay;
        this.iExTimer = iExTimer;
        lifeCount = 0;
        mTimer = new Timer();
        mTimerTask = new ExTimerTask(this);
        mTimer.schedule(mTimerTask, startDelay, period);
        mStartFlag = true;
    }

    public int getLifeCount() {
        return lifeCount;
    }

    public void setLifeCount(int lifeCount) {
        this.lifeCount = lifeCount;
    }

    public IExTimer getiExTimer() {
        return iExTimer;
    }

    public void setiExTimer(IExTimer iExTimer) {
        this.iExTimer = iExTimer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLife() {
        return life;
    }

    /**
     * Counting restarts: life 2 set after five runs allows two more runs.
     */
    public void setLife(int life) {
        this.life = life;
        this.lifeCount = 0;
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
        if (mTimer != null) {
            // A cancelled TimerTask cannot be scheduled again, so a new one is created.
            this.mTimerTask.cancel();
            mTimerTask = new ExTimerTask(this);
            mTimer.schedule(mTimerTask, this.period, this.period);
            mStartFlag = true;
        }
    }

    public void destroy() {
        if (mTimer != null) {
            mTimerTask.cancel();
            mTimer.cancel();
            if (mTimer != null) {
                mTimer.purge();
            }
            mTimer = null;
        }
        // Lets the owner remove this timer by name.
        iExTimer.destory(this.name);
    }

    public void start() {
        if ((mTimer != null) && (mStartFlag == false)) {
            mTimerTask = new ExTimerTask(ExTimer.this);
            mTimer.schedule(mTimerTask, this.period, this.period);
            mStartFlag = true;
        }
    }

    public void stop() {
        if (mTimer != null) {
            mTimerTask.cancel();
            mStartFlag = false;
        }
    }

    /**
     * Pushes the next run a full period away from now.
     */
    public void refresh() {
        if (mTimer != null) {
            mTimerTask.cancel();
            mTimerTask = new ExTimerTask(ExTimer.this);
            mTimer.schedule(mTimerTask, this.period, this.period);
            mStartFlag = true;
        }
    }
}
