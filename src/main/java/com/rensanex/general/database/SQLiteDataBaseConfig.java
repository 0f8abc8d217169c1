package com.rensanex.general.database;

import android.content.Context;
import android.content.res.Resources;

import com.rensanex.h.os06.R;

/**
 * 1、创建表，升级即动态增表 2、移除表二动态操作写法
 */
public class SQLiteDataBaseConfig {
	private static final String DATABASE_NAME = "PDA.db";
	private static final int VERSION = 2;
	private static Context mContext = null;

	private final Resources resource;
	private String[] mCreateSqlStrings = null; // 创建数据库的sql列表
	private String[] mUpgradSqlStrings = null; // 数据库升级update，含有新增表
	private String[] mUpgradAndDropSqlStrings = null; // 数据库升级时，drop及新增字段
	private String[] mAddColnums; // 新增字段

	private static SQLiteDataBaseConfig INSTANCE = null;

	public String[] getCreateSqlStrings() {
		return mCreateSqlStrings;
	}

	public String[] getUpgradSqlStrings() {
		return mUpgradSqlStrings;
	}

	/**
	 * Reads the array from resources on every call. resID must name a string array, or Resources
	 * throws.
	 */
	public String[] getUpgradAndDropSqlStrings(int resID) {
		return resource.getStringArray(resID);
	}

	public String[] getUpgradAndAddSqlStrings(int resID) {
		return resource.getStringArray(resID);
	}

	public String[] getAddColnums() {
		return mAddColnums;
	}

	private SQLiteDataBaseConfig(Context context) {
		mContext = context;
		resource = context.getResources();
		mCreateSqlStrings = resource.getStringArray(R.array.CreateSql);
	}

	/**
	 * Only the first context is kept. Later calls return the same instance, which uses resources
	 * from that first context.
	 */
	public static SQLiteDataBaseConfig getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new SQLiteDataBaseConfig(context);
			mContext = context;
		}
		return INSTANCE;
	}

	public String getDataBaseName() {
		return DATABASE_NAME;
	}

	public int getVersion() {
		return VERSION;
	}

	/**
	 * 修改表包括其表字段
	 */

	private String[] mModifyCreat;

	/**
	 * Reads the given resource each time; the array stored by setModifyTabel is not used here.
	 */
	public String[] getModifyTabel(int resID) {
		return resource.getStringArray(resID);
	}

	public void setModifyTabel(String[] table) {
		mModifyCreat = table;
	}
}
