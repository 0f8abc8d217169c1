/*
 * Plain holder of three int values, each with a getter and a setter; nothing is validated, so any
 * int is stored exactly as given, and each field starts at 0.
 */
package com.rensanex.h.os06.model;

public class MainModel {

	int isNameList;
	int isCallManager;
	int nameSelectMode;

	public int getIsNameList() {
		return isNameList;
	}

	public void setIsNameList(int isNameList) {
		this.isNameList = isNameList;
	}

	public int getIsCallManager() {
		return isCallManager;
	}

	public void setIsCallManager(int isCallManager) {
		this.isCallManager = isCallManager;
	}

	public int getNameSelectMode() {
		return nameSelectMode;
	}

	public void setNameSelectMode(int nameSelectMode) {
		this.nameSelectMode = nameSelectMode;
	}
}
