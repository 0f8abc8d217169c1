/*
 * Pairs a task id with one FaceOperationBean and an integer state. The state starts at 0, since
 * the constructor does not set it, and each of the three values can be replaced through its
 * setter.
 */
package com.rensanex.h.os06.business.sync.face;

import com.rensanex.h.os06.business.sync.face.bean.FaceOperationBean;

public class Task {


    private String taskId;

    private FaceOperationBean bean;

    private int state = 0;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Task(String taskId, FaceOperationBean bean) {
        this.taskId = taskId;
        this.bean = bean;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public FaceOperationBean getBean() {
        return bean;
    }

    public void setBean(FaceOperationBean bean) {
        this.bean = bean;
    }
}
