package com.rensanex.general.card.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensanex.general.toolutil.StringUtil;

/**
 * 创建数据库helper
 */
public class SQLiteCardHelper extends SQLiteOpenHelper {

    private final int FIRST_DATABASE_VERSION = 1;

    private SQLiteCardHelper(Context context) {
        // Name and version come from the shared config, so getInstance must set the config before
        // this constructor runs.
        super(context, mSQLiteDataBaseConfig.getDataBaseName(), null, mSQLiteDataBaseConfig.getVersion());
    }

    private static SQLiteCardHelper mSQLiteHelper = null;
    private static SQCardDatabaseConfig mSQLiteDataBaseConfig = null;

    /**
     * Each call repoints the config at the given name and builds a new helper, which keeps the
     * name that was current when it was constructed.
     */
    public static SQLiteCardHelper getInstance(Context c, String name) {
        mSQLiteDataBaseConfig = SQCardDatabaseConfig.getInstance(c,name);
        mSQLiteHelper = new SQLiteCardHelper(c);
        return mSQLiteHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        /** 普通创建表*/
        createTable(db);
        // A new database goes through the same rebuild path as an upgrade from version 1. With
        // VERSION at 1 the check below is false, so nothing more runs.
        onUpgrade(db, 1, mSQLiteDataBaseConfig.getVersion());
    }
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {// 升级需要修改表
            modifyTable(db);
        }
	}
    

    private void addTable(SQLiteDatabase sqliteDatabase) {
        String[] tempUpTable = mSQLiteDataBaseConfig.getUpgradSqlStrings();
        if (tempUpTable != null && tempUpTable.length > 0) {
            for (String sql : tempUpTable) {
                if (StringUtil.isNotEmpty(sql)) {
                    try {
                        sqliteDatabase.execSQL(sql);
                    } catch (SQLException e) {
                    }
                }
            }
        }
    }

    /**
     * Runs each non-empty statement. A failing statement is ignored and the loop moves on to the
     * next one.
     */
    private void createTable(SQLiteDatabase sqliteDatabase) {
        String[] tempCrtTable = mSQLiteDataBaseConfig.getCreateSqlStrings();
        if (tempCrtTable != null && tempCrtTable.length > 0) {
            for (String sql : tempCrtTable) {
                if (StringUtil.isNotEmpty(sql)) {
                    try {
                        sqliteDatabase.execSQL(sql);
                    } catch (SQLException e) {
                    }
                }
            }
        }
    }

    private void dropTable(SQLiteDatabase sqliteDatabase) {
        String[] tempUpTable = mSQLiteDataBaseConfig.getUpgradAndDropSqlStrings();
        if (tempUpTable != null && tempUpTable.length > 0) {
            for (String sql : tempUpTable) {
                if (StringUtil.isNotEmpty(sql)) {
                    try {
                        sqliteDatabase.execSQL(sql);
                    } catch (SQLException e) {
                    }
                }
            }
        }
    }

    private void addColnumsToTable(SQLiteDatabase sqliteDatabase) {
        String[] tempUpTable = mSQLiteDataBaseConfig.getAddColnums();
        if (tempUpTable != null && tempUpTable.length > 0) {
            for (String sql : tempUpTable) {
                if (StringUtil.isNotEmpty(sql)) {
                    try {
                        sqliteDatabase.execSQL(sql);
                    } catch (SQLException e) {
                    }
                }
            }
        }
    }

    private void modifyTable(SQLiteDatabase sqliteDatabase) {
        String[] tempUpTable = mSQLiteDataBaseConfig.getModifyTabel();
        if (tempUpTable != null && tempUpTable.length > 0) {
            for (String sql : tempUpTable) {
                // The table name is the third space-separated word before the first "(", e.g.
                // "create table a ([b] int)" gives "a". The statement must start with "create
                // table <name>" using single spaces.
                String[] split = sql.split("\\(");
                String split2 = split[0];
                String[] split3 = split2.split(" ");
                String tableName = split3[2];
                try {
                    // A failure in one table is printed and the remaining tables are still
                    // processed.
                    modifyTable(sqliteDatabase, tableName, sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
    * 修改表：
    * <p>1、原始表获取旧表字段名和新表字段名，拼出转移数据的sql，
    * <p>2、重命名原始表名为转移表名，<font color="#ff0000"><strong>"原始表名_temp"</strong></font>（一直为一个表名），
    * <p>3、重新创建原始表代替新表，
    * <p>4、开始原始表插入转移表的数据，
    * <p>5、删除转移表
    * 
    * @param db 开始执行的库
    * @param tableName 表名
    * @param createSql 表创建表的sql语句
     * @throws Exception
    */
    public void modifyTable(SQLiteDatabase db, String tableName, String createSql) throws Exception {
   	 
   StringBuffer sbf;
       String stmpSql;
       /**临时表*/
       String tempTableName = tableName+"_temp";
       // Old column names must be read before the rename. If the table does not exist this returns
       // null, and getSelectColumn throws before the transaction starts.
       String[] strings1 = getColumnsName(db, tableName);
       String[] strings2 = getSqlScriptColumns(createSql);
       sbf = new StringBuffer();
       sbf.append("insert into ").append(tableName).append(" select ")
            .append(getSelectColumn(strings1, strings2)).append(" from ").append(tempTableName);
       String string = sbf.toString();
       
       // Rename, create, copy and drop share one transaction. If any step fails, endTransaction
       // runs without success and rolls back, so the original table stays as it was.
       try {
       	 /***事务操作***/
    		db.beginTransaction();  //手动设置开始事务
         /**2、重命名原始表名为转移表名，即"原始表名_temp"  ******/
         sbf = new StringBuffer();
         // The temp name is always tableName + "_temp", so a leftover table with that name makes
         // the rename fail and the whole rebuild roll back.
         sbf.append("ALTER TABLE ").append(tableName).append(" RENAME TO ").append(tempTableName);
         stmpSql = sbf.toString();
         db.execSQL(stmpSql);
          
          /**3、重新创建原始表*/
          db.execSQL(createSql);
          
          /**4、开始原始表插入转移表的数据*/
          db.execSQL(string);
          
          sbf = new StringBuffer();
          sbf.append("DROP TABLE ").append(tempTableName);
          stmpSql = sbf.toString();

          /**5、删除转移表*/
          db.execSQL(stmpSql);
          
          /**手动设置事务成功*/
 		db.setTransactionSuccessful();
         } catch (Exception e) {
             e.printStackTrace();
         }finally{
        	 /**手动结束事务*/
        	 db.endTransaction();
         }
    }
    
    /**
     * 重命名表名。
     * <p>将原始表oldTableName重命名为newTableName
     * <p><Strong><font color="#ff0000">使用要注意！！！</font></strong>
     * @param oldTableName 原始表名
     * @param newTableName 重命名后的新表名
     */
    public void modifyTableName(SQLiteDatabase sqliteDatabase,String oldTableName,String newTableName){
    	// The new name is not checked; if that table already exists, the SQL exception reaches the
    	// caller.
    	StringBuilder stringBuilder = new StringBuilder();
    	stringBuilder.append("ALTER TABLE ").append(oldTableName).append(" RENAME TO ").append(newTableName);
        sqliteDatabase.execSQL(stringBuilder.toString());
    }
  
    /**
     * 获取表中的所有列名
     * @param database
     * @param tableName
     * @return String数组
     */
    public String[] getColumnsName(SQLiteDatabase database, String tableName) {
        // Returns null for a null name or when the query fails, e.g. when the table does not
        // exist.
        String[] strings = null;
        if (tableName != null) {
            Cursor c1 = null;
            // "where 1=2" matches no rows, so only the column names are fetched.
            String sql1 = "select * from " + tableName + " where 1=2";
            try {
                c1 = database.rawQuery(sql1, null);
                strings = c1.getColumnNames();
            } catch (Exception e) {
            } finally {
                if (c1 != null) {
                    c1.close();
                }
            }
        }
        return strings;
    }

    /**
     * 获取SQL创建表语句 的全部列名
     * @param sql "create table a ([b] int,[c] int)"
     * @return 字符串数组 b,c
     */
    public String[] getSqlScriptColumns(String sql) {
        // Every column definition must put its name in [ ] and contain no comma, as in
        // DECIMAL(10,2) or PRIMARY KEY(a,b). Otherwise a split piece has no brackets and substring
        // throws.
        String temps = sql.substring(sql.indexOf("(") + 1, sql.lastIndexOf(")"));
        String[] strings = temps.split(",");
        for (int i = 0; i < strings.length; i++) {
            String str = strings[i];
            int first = str.indexOf("[");
            int last = str.lastIndexOf("]");
            strings[i] = str.substring((first + 1), last);
        }
        return strings;
    }

    /**
     * 按表b的字段顺序生成查询列，表a中存在的字段保留，不存在的用null代替
     * <p>例如String 数组 [a,b,c]与[b,c,d] = b,c,null
     * @param s1 表a字段
     * @param s2 表b字段
     * @return String 逗号分隔的查询列
     */
    private String getSelectColumn(String[] s1, String[] s2) {
        boolean flag = false;
        StringBuffer sb = new StringBuffer();
        String str = null;
        for (String s : s2) {
            str = s;
            for (String temp : s1) {
                // Names match ignoring case, and the spelling from the new create statement is the
                // one written.
                if (str.equalsIgnoreCase(temp)) {
                    sb.append(str + ",");
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                sb.append("null" + ",");
            }
            flag = false;
        }
        String temp = sb.toString();
        temp = temp.substring(0, temp.length() - 1);
        return temp;

    }
}
