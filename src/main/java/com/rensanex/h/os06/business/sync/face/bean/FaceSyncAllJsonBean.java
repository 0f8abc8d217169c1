/*
 * Wraps a list of FaceOperationBean records in the field personList. The no-argument constructor
 * leaves that list null until setPersonList is called.
 */
package com.rensanex.h.os06.business.sync.face.bean;

import java.util.List;

public class FaceSyncAllJsonBean {


    private List<FaceOperationBean> personList;

    public FaceSyncAllJsonBean(List<FaceOperationBean> personList) {
        this.personList = personList;
    }

    public FaceSyncAllJsonBean() {
    }

    public List<FaceOperationBean> getPersonList() {
        return personList;
    }

    public void setPersonList(List<FaceOperationBean> personList) {
        this.personList = personList;
    }
}
