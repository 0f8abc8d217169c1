/*
 * Callbacks for an update task's start, percent progress, and finish with a result and an ip.
 */
package com.rensanex.general.update;

public interface IUpdateTaskCallBack {
    public boolean taskStart(UpdateTaskBean task);
    public void processUpdate(UpdateTaskBean task, float percent);
    public void taskFinsh(UpdateTaskBean task, boolean res, String ip);
}
