/*
 * Runs on the Timer thread at each tick: it raises the owner's count, passes the name and the new
 * count to its IExTimer, then destroys the owner once a nonzero life is reached.
 */
package com.rensanex.general.timer;

import java.util.TimerTask;

public class ExTimerTask extends TimerTask {

    ExTimer mTimer = null;

    public ExTimerTask(ExTimer timer) {
        this.mTimer = timer;
    }

    @Override
    public void run() {
        mTimer.setLifeCount(mTimer.getLifeCount() + 1);
        if (mTimer.getiExTimer() != null) {
            mTimer.getiExTimer().run(mTimer.getName(), mTimer.getLifeCount());
        }
        if ((mTimer.getLife() != 0) && (mTimer.getLifeCount() >= mTimer.getLife())) {
            mTimer.destroy();
        }
    }
}
