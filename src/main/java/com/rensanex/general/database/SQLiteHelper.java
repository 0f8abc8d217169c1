/*
 * Manages a singleton SQLite database whose schema statements come from SQLiteDataBaseConfig. It
 * creates the tables on first install and runs upgrades on a background thread. For each version
 * step, the upgrade adds tables, rebuilds changed tables by copying data through a temporary
 * table, migrates the version 1 to 2 data (face, room and user rows plus the face image files),
 * and then drops tables. The saved schema version is kept at the old value until every step
 * finishes, so an interrupted upgrade is retried. A listener registered from outside is told when
 * the upgrade starts and when it ends.
 */
package com.rensanex.general.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.general.toolutil.TimeUtil;
import com.rensanex.general.utils.FileUtils;
import com.rensanex.h.os06.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SQLiteHelper extends SQLiteOpenHelper{

	private static String TAG = SQLiteHelper.class.getSimpleName();

	private IDatabaseUpdateListener databaseUpdateListener;

	public void setDatabaseUpdateListener(IDatabaseUpdateListener databaseUpdateListener) {
		this.databaseUpdateListener = databaseUpdateListener;
	}

	private static SQLiteHelper mSQLiteHelper;

	private static SQLiteDataBaseConfig mSQLiteDataBaseConfig;

	private final int FIRST_DATABASE_VERSION = 1;

	private SQLiteHelper(Context context) {
		super(context, mSQLiteDataBaseConfig.getDataBaseName(), null, mSQLiteDataBaseConfig.getVersion());// 进行数据库的初始化，此时还在内存中运行
	} 

	/**
	 * The config must be loaded before the constructor runs, because the super() call reads the
	 * database name and version from the static mSQLiteDataBaseConfig.
	 */
	public static SQLiteHelper getInstance(Context context) {
		if (mSQLiteHelper == null) {
			mSQLiteDataBaseConfig =SQLiteDataBaseConfig.getInstance(context);
			mSQLiteHelper = new SQLiteHelper(context);
		}
		return mSQLiteHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase mSQLiteDatabase) {
		createTable(mSQLiteDatabase);
		// Saves the configured version to preferences so that it matches the schema that was just
		// created.
		SharedPreferencesTool.putInt("databaseVersion", mSQLiteDataBaseConfig.getVersion());
		LogUtil.i(TAG, "数据库创建完成:"+mSQLiteDataBaseConfig.getVersion());
	}

	@Override
	public void onUpgrade(SQLiteDatabase mSQLiteDatabase, int oldVersion,int newVersion) {
		LogUtil.i(TAG, "oldVersion:"+oldVersion+"--->newVersion:"+newVersion);
		// The upgrade only starts when newVersion is greater than oldVersion, and it runs on its
		// own thread after onUpgrade has returned, so a downgrade changes nothing here.
		if(newVersion > oldVersion){
			new UpdateThread(oldVersion,newVersion,mSQLiteDatabase).start();
		}
	}

	/**
	 * 通过现有版本与新版本的对比，然后升级每个版本都执行修改方法
	 * 
	 * 每项依次为修改、删除、增加表的sql语句集合
	 */
	private int[][] versions = new int[][] { 
			{ R.array.CreateSql_Modify_1_2, R.array.DeleteSql_Update_1_2,R.array.AddSql_Update_1_2 }, 
	};

	/**
	 * 更新数据库表
	 */
	class UpdateThread extends Thread{
		private int oldVersion;
		private int newVersion;
		private SQLiteDatabase database;
		public UpdateThread(int oldVersion, int newVersion, SQLiteDatabase database) {
			super();
			this.oldVersion = oldVersion;
			this.newVersion = newVersion;
			this.database = database;
		}
		/**
		 * Steps run in this order: add tables, rebuild modified tables, run the 1 to 2 data
		 * migration, then drop tables. Dropping comes last so that any table the migration reads
		 * is still there.
		 */
		public void run() {
			try{
				// 迁移完成前保持旧版本号, 未完成(异常或断电)时下次启动重新升级
				database.setVersion(oldVersion);
				saveLog("数据库更新中...");
				// The upgrade blocks here, checking every 500 ms, until someone calls
				// setDatabaseUpdateListener, so the start callback is never lost.
				while (true) {
					if (databaseUpdateListener==null) {
						sleep(500);
					}else{
						break;
					}
				}
				// 1: 开始更新
				databaseUpdateListener.callbackUpdateResult(1);
				sleep(2000);
				for (int oldVer = oldVersion; oldVer < newVersion; oldVer++) {
					saveLog("数据库版本:"+oldVersion+"---数据库新版本:"+newVersion);
					// The row is picked by the step's offset from the starting version. Example:
					// for an upgrade from 1 to 2 the loop runs once with oldVer=1 and reads row 0,
					// the 1_2 arrays.
					int[] updataArray = versions[oldVer - oldVersion];
					// 修改表名称
					String[] modifyNames = mSQLiteDataBaseConfig.getModifyTabel(updataArray[0]);
					// 删除表名称
					String[] deleteNames = mSQLiteDataBaseConfig.getUpgradAndDropSqlStrings(updataArray[1]);
					// 增加表名称
					String[] addNames = mSQLiteDataBaseConfig.getUpgradAndAddSqlStrings(updataArray[2]);
					addTable(database, addNames);
					saveLog("增加数据库表完成...");
					modifyTable(database, modifyNames);
					if(oldVersion==1&&newVersion==2){
						// For each face, only the first TB_ROOM_FACE row with the same faceid is
						// used. A face with no room row gets no user.
						Cursor cursor = database.query("TB_FACE", null, null, null, null, null, null);
						while(cursor.moveToNext()){
							String faceid = cursor.getString(cursor.getColumnIndex("faceid"));
							LogUtil.i(TAG, "查询TB_FACE下的faceid:"+faceid);
							Cursor rFaceCursor = database.query("TB_ROOM_FACE", null, "faceid=?",new String[]{faceid}, null, null, null);
							if(rFaceCursor.moveToFirst()){
								String room = rFaceCursor.getString(rFaceCursor.getColumnIndex("room"));
								LogUtil.i(TAG, "查询faceid下对应的房号:"+room);
								ContentValues userInfoValues = new ContentValues();
								userInfoValues.put("name", "user");
								userInfoValues.put("age", "18");
								// insert returns the new rowid, which is cast to int and used as
								// the user id in both link tables.
								int userid = (int) database.insert("TB_USERINFO", null, userInfoValues);
								LogUtil.i(TAG, "插入用户信息表，返回用户id:"+userid);
								ContentValues contentValues4 = new ContentValues();// 实例化一个ContentValues用来装载待插入的数据
								contentValues4.put("userid", userid + "");// 添加要添加的列的内容  
								contentValues4.put("room", room);
								database.insert("TB_USER_ROOM", null, contentValues4);
								LogUtil.i(TAG, "插入用户id与房号的关联记录:---房号:"+room+"---用户id:"+userid);
								ContentValues contentValues5 = new ContentValues();// 实例化一个ContentValues用来装载待插入的数据  
								contentValues5.put("userid", userid);// 添加要添加的列的内容  
								contentValues5.put("faceid", faceid);// 添加要添加的列的内容   
								database.insert("TB_USER_FACE", null, contentValues5);
								LogUtil.i(TAG, "插入用户id与faceid的关联记录:---userid:"+contentValues5+"---faceid:"+faceid);
								updateFacePath(database,faceid);
							}
						}
					}
					saveLog("修改数据库表完成...");
					dropTable(database, deleteNames);
					saveLog("删除数据库表完成...");
				}
				if(databaseUpdateListener!=null){
					// 2: 更新完成
					databaseUpdateListener.callbackUpdateResult(2);
				}
				// This line is reached only if every step succeeded. After an exception the
				// version stays at oldVersion, but the "complete" log line below is still written.
				database.setVersion(newVersion);
				SharedPreferencesTool.putInt("databaseVersion", mSQLiteDataBaseConfig.getVersion());
			}catch(Exception e){
				e.printStackTrace();
				LogUtil.i(TAG, "数据库升级异常..."+e.toString());
			}	
			saveLog("数据库更新完成...");
		}
	}

	/**
	 * Each non-empty statement runs on its own. A statement that fails is logged and skipped, so
	 * it does not stop the ones after it.
	 */
	private void addTable(SQLiteDatabase mSQLiteDatabase, String addNames[]) {
		if (addNames != null && addNames.length > 0) {
			for (String name : addNames) {
				if (StringUtil.isNotEmpty(name)) {
					try {
						mSQLiteDatabase.execSQL(name);
					} catch (android.database.SQLException e) {
						LogUtil.i(TAG, "增加表异常:"+e.toString());
					}
				}
			}
		}
	}

	/**
	 * Runs every create statement from the config. Failures are ignored without any log.
	 */
	private void createTable(SQLiteDatabase mSQLiteDatabase) {
		String tableNames[] = mSQLiteDataBaseConfig.getCreateSqlStrings();
		if (tableNames != null && tableNames.length > 0) {
			for (String name : tableNames) {
				if (StringUtil.isNotEmpty(name)) {// 判断传过来的sql语句是否为空
					try {
						mSQLiteDatabase.execSQL(name);
					} catch (android.database.SQLException e) {

					}
				}
			}
		}
	}

	/**
	 * 删除数据库表
	 * 
	 * @param mSQLiteDatabase
	 * @param deleteNames
	 */
	private void dropTable(SQLiteDatabase mSQLiteDatabase, String deleteNames[]) {
		if (deleteNames != null && deleteNames.length > 0) {
			for (String name : deleteNames) {
				if (StringUtil.isNotEmpty(name)) {
					try {
						mSQLiteDatabase.execSQL(name);
					} catch (android.database.SQLException e) {

					}
				}
			}
		}
	}

	/**
	 * 增加表的字段
	 * 
	 * @param mSQLiteDatabase
	 */
	private void addColnumsToTable(SQLiteDatabase mSQLiteDatabase) {
		// Runs the config's add-column statements one at a time and ignores any SQL error.
		String addNames[] = mSQLiteDataBaseConfig.getAddColnums();
		if (addNames != null && addNames.length > 0) {
			for (String name : addNames) {
				if (StringUtil.isNotEmpty(name)) {
					try {
						mSQLiteDatabase.execSQL(name);
					} catch (android.database.SQLException e) {
						
					}
				}
			}
		}
	}

	/**
	 * 修改数据库表中的数据
	 * 
	 * @param mSQLiteDatabase
	 * @param modifyNames
	 */
	private void modifyTable(SQLiteDatabase mSQLiteDatabase, String modifyNames[]) {
		if (modifyNames != null && modifyNames.length > 0) {
			for (String name : modifyNames) {
				// Each entry has the form createScript#baseColumns#scriptColumns. An entry with
				// fewer than three parts throws before the try below, and run's catch then ends
				// the whole upgrade.
				String script[] = name.split("#");
				String createScript = script[0];
				String baseColumns = script[1];
				// 通过script切割得到新数据表的名称
				String tableName = createScript.split("\\(")[0].split(" ")[2];
				// 原始数据表的名称
				String baseTableName;
				// The literal text "null" means the table keeps its name. Otherwise the first
				// comma item, with "(" removed, is the old table name, for example "(TB_OLD,..."
				// gives TB_OLD.
				if ("null".equals(baseColumns)) {
					baseTableName = tableName;
				} else {// 添加或删除字段
					baseTableName = baseColumns.split(",")[0].replace("(", "");
				}
				String scriptColumns = script[2];
				// A failure in one entry is printed and the loop goes on to the next entry.
				try {
					modifyTable(mSQLiteDatabase, baseTableName, tableName,createScript, scriptColumns);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 修改数据库字段，修改表结构
	 * 
	 * 思路:首先通过现有的表名把所有的字段取出来，然后通过修改的sql语句，取出其中所有的字段.
	 * 然后把现有的数据表里面字段和修改的数据表字段进行对比.求出交集字段.然后修改数据表里面的名称首先做成一张临时的表，存放所有原有的数据.
	 * 删除原来的表，创建新表，然后把临时表里面的信息插到新表里面.
	 * 
	 * 注意:修改删除字段时:第0项是修改表明,第一项不变,
	 * 增加字段:除第0项,第一项均需要变化:null,第二项插入增加字段
	 * 
	 * @param mSQLiteDatabase
	 * @param baseTableName
	 *            原始表名
	 * @param currTableName
	 *            修改后的表名
	 * @param createScript
	 *            修改的sql语句
	 * @param scriptColumns
	 *            在sql语句中修改的字段
	 * @throws Exception
	 */
	public void modifyTable(SQLiteDatabase mSQLiteDatabase, String baseTableName, String currTableName, String createScript, String scriptColumns) throws Exception {
		String tableColumns[] = getColumnsName(mSQLiteDatabase,baseTableName);// 从数据库数据库表里面取出现有的字段
		String scColumns[] = getSqlScriptColumns(createScript);// 从修改后的sql语句中取出所有的表字段
		// Only the columns found in both the old table and the new script are copied. Example: the
		// old table has id,no,room and the new table has [id],[room],[people], so the list is
		// "id,room" and the statement becomes insert into TB_A(id,room) select id,room from
		// TB_A_temp.
		String temp = getSelectColumn(tableColumns, scColumns);
		String oldTableColumn = temp;
		String newTableColumn = temp;
		// A pair like "(old_col,new_col)" carries a renamed column. old_col is added to the select
		// list and new_col to the insert list, so the values move to the new name.
		if (!scriptColumns.equals("null")) {
			String newAndOld[] = scriptColumns.split(",");
			if (newAndOld.length > 0) {
				newTableColumn = newTableColumn+ "," + newAndOld[1].replace("(", "").replace(")", "");
				oldTableColumn = oldTableColumn + "," + newAndOld[0].replace("(", "").replace(")", "");
			}
		}
		String insertSql = "insert into " + currTableName + "(" + newTableColumn + ") select " + oldTableColumn + " from " + baseTableName + "_temp";
		// All four statements share one transaction. If any of them fails,
		// setTransactionSuccessful is skipped and endTransaction rolls everything back, leaving
		// the original table. The exception is printed and not rethrown.
		try {
			mSQLiteDatabase.beginTransaction();
			mSQLiteDatabase.execSQL("ALTER TABLE " + baseTableName + " RENAME TO " + baseTableName + "_temp");
			mSQLiteDatabase.execSQL(createScript);
			mSQLiteDatabase.execSQL(insertSql);
			mSQLiteDatabase.execSQL("DROP TABLE " + baseTableName + "_temp");
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
	}

	/**
	 * 修改表名
	 * 
	 * @param mSQLiteDatabase
	 * @param baseTableName
	 * @param currTableName
	 */
	public void modifyTableName(SQLiteDatabase mSQLiteDatabase, String baseTableName, String currTableName) {
		// Renames a table directly, with no copy of the data.
		mSQLiteDatabase.execSQL("ALTER TABLE " + baseTableName + " RENAME TO " + currTableName);
	}

	/**
	 * 创建新表
	 * 
	 * @param mSQLiteDatabase
	 * @param sql
	 */
	public void creatNewTable(SQLiteDatabase mSQLiteDatabase, String sql) {
		mSQLiteDatabase.execSQL(sql);
	}

	/**
	 * 修改表面和增加字段集合中的执行语句 去执行相对应的sql语句
	 * 
	 * @param sql
	 * @return
	 */
	public int execSQL(String sql) {
		// Runs the statement on the writable database and returns 1 on success or -1 on any
		// exception.
		try {
			getWritableDatabase().execSQL(sql);
			return 1;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 通过表名称得到所有的表字段
	 * 
	 * @param tableName
	 * @return
	 */
	public String[] getColumnsName(SQLiteDatabase mSQLiteDatabase,String tableName) {
		if (tableName != null) {
			// The condition 1=2 matches no rows, but the cursor still reports the table's column
			// names. The method returns null if the table does not exist or tableName is null. The
			// caller then throws inside getSelectColumn and skips that entry.
			String sql = "select * from " + tableName+ " where 1=2"; // 一定会返回空查询
			try {
				Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
				String[] columnsName = cursor.getColumnNames();// 通过这个cursor就可以取出所有的字段
				if (cursor != null) {
					cursor.close();
				}
				return columnsName;
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 通过sql语句取出所有的字段名称
	 * 
	 * @param scripts
	 * @return
	 */
	public String[] getSqlScriptColumns(String scripts) {
		// 去掉sql语句中所有的括号.最终得到的是[id],[no],[room],[people]
		String[] scriptColumnName = scripts.substring(scripts.indexOf("(") + 1,scripts.lastIndexOf(")")).split(",");
		// Every column definition must contain a bracketed name. Without "[" and "]", substring(0,
		// -1) throws. Example: "([id] integer,[no] text)" gives id and no.
		for (int i = 0; i < scriptColumnName.length; i++) {
			// 取出每一个字段里面[]的位置
			int leftIndex = scriptColumnName[i].indexOf("[");
			int rightIndex = scriptColumnName[i].lastIndexOf("]");
			// 截取[]中间的内容
			scriptColumnName[i] = scriptColumnName[i].substring(leftIndex + 1,rightIndex);
		}
		return scriptColumnName;
	}

	/**
	 * 通过数据库表中的所有字段, 分别从修改后的sql语句中所有字段找出第一次出现的字符,最终能得到数据库表中的字段
	 * 
	 * @param tableColumns
	 * @param scColumns
	 * @return
	 */
	private String getSelectColumn(String[] tableColumns, String[] scColumns) {
		StringBuffer selectColumn = new StringBuffer();
		for (String sc : scColumns) {
			for (String s : tableColumns) {
				// 找出修改后sql语句中的所有字段,第一次出现的字符
				if (sc.equalsIgnoreCase(s)) {
					selectColumn.append(sc + ",");
					break;
				}
			}
		}
		String sc = selectColumn.toString();
		sc = sc.substring(0, sc.length() - 1);
		return sc;
	}
	/*----------------数据库版本升级：图片信息存储于TB_FACE中并直接存储路径-----------------*/
	
	private void updateFacePath(SQLiteDatabase database,String mFaceId) {
		// Looks for a subdirectory named after the faceid and copies whichever file listFiles
		// returns first into <faceid>.jpg next to it. It then records that path in TB_PICTURE_INFO
		// with sync_flags 1 and in TB_FACE.images, and deletes the subdirectory.
		File faceParent = new File("/mnt/sdcard/face");
		File faceChild[] = faceParent.listFiles();
		if(faceChild!=null&&faceChild.length>0){
			for(int i=0;i<faceChild.length;i++){
				if(mFaceId.equals(faceChild[i].getName())&&faceChild[i].isDirectory()){
					File faces[] = faceChild[i].listFiles();
					if(faces!=null&&faces.length>0){
						try{
							FileInputStream fileInputStream = new FileInputStream(faces[0]);
							File distFile = new File("/mnt/sdcard/face/"+mFaceId+".jpg");
							if(!distFile.exists()){
								distFile.getParentFile().mkdirs();
								distFile.createNewFile();
							}
							BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(distFile));
							byte buf[] = new byte[64 * 1024];
							int readCount = 0;
							while ((readCount = fileInputStream.read(buf)) > -1) {
								LogUtil.i(TAG, "总字节数:"+fileInputStream.available()+"--->写入字节数:"+readCount);
								bufferedOutputStream.write(buf, 0, readCount);
							}
							fileInputStream.close();
							bufferedOutputStream.flush();
							bufferedOutputStream.close();
							ContentValues infoContentValues = new ContentValues();
							infoContentValues.put("local_path", "/mnt/sdcard/face/"+mFaceId+".jpg");
							infoContentValues.put("sync_flags",1);
							database.insert("TB_PICTURE_INFO", null, infoContentValues);
							ContentValues contentValues = new ContentValues();
							contentValues.put("images", "/mnt/sdcard/face/"+mFaceId+".jpg");
							database.update("TB_FACE", contentValues, "faceid=?", new String[]{mFaceId});
							FileUtils.deleteDir(faceChild[i]);
						}catch(Exception e){
							saveLog("图片目录升级异常："+e.toString());
							e.printStackTrace();
						}
						// The method returns after the first matching directory that has files,
						// even if the copy failed. Failures are only logged, so the upgrade goes
						// on.
						return;
					}
				}
			}
		}
	}
	
	private void saveLog(String log){
		File file = new File("/mnt/sdcard/log.txt");
		// The log is deleted once it grows past 512000 bytes (500 * 1024), so it starts again from
		// empty.
		if(file.exists()&&file.length()>500 * 1024){
			file.delete();
		}
		String time = TimeUtil.getTimeFromMillisecond(System.currentTimeMillis());
		// Writes the message first, then a line with the current time.
		FileUtils.saveString(log+"\r\n", "/mnt/sdcard/log.txt");
		FileUtils.saveString(time+"\r\n", "/mnt/sdcard/log.txt");
	}

}
