package com.rensanex.general.card.database;

import android.content.Context;

import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.R;

/**
 * Singleton holding the SQL lists for the card database. Only the create list is loaded here; the
 * other lists stay null unless they are set.
 */
public class SQCardDatabaseConfig {
    public static String DATABASE_NAME=Constants.CARDNAME;
    private static final int VERSION = 1;
    private static Context mContext = null;

    private String[] mCreateSqlStrings = null; // 创建数据库的sql列表
    private String[] mUpgradSqlStrings = null; // 数据库升级update，含有新增表
    private String[] mUpgradAndDropSqlStrings = null; // 数据库升级时，drop及新增字段
    private String[] mAddColnums; // 新增字段

    private static SQCardDatabaseConfig INSTANCE = null;

    public String[] getCreateSqlStrings() {
        return mCreateSqlStrings;
    }

    public String[] getUpgradSqlStrings() {
        return mUpgradSqlStrings;
    }

    public String[] getUpgradAndDropSqlStrings() {
        return mUpgradAndDropSqlStrings;
    }

    public String[] getAddColnums() {
        return mAddColnums;
    }

    private SQCardDatabaseConfig(Context context) {
        mContext = context;
        mCreateSqlStrings=mContext.getResources().getStringArray(R.array.CreateSql_Card);
    }
    
    /**
     * Only the first call builds the instance, but every call overwrites the static DATABASE_NAME,
     * so the most recent caller's name applies to helpers built later.
     */
    public static SQCardDatabaseConfig getInstance(Context context,String databaseName) {
        if (INSTANCE == null) {
            INSTANCE = new SQCardDatabaseConfig(context);
            mContext = context;
        }
        DATABASE_NAME = databaseName;
        return INSTANCE;
    }

    public String getDataBaseName() {
        return DATABASE_NAME;
    }

    public int getVersion() {
        return VERSION;
    }
    
    /** 修改表包括其表字段*/
    private String[] mModifyCreat;
    /**
     * This is null until setModifyTabel is called, and in that case the helper skips the rebuild
     * step.
     */
    public String[] getModifyTabel() {
        return mModifyCreat;
    }

    public void setModifyTabel(String[] table) {
        mModifyCreat = table;
    }
}
