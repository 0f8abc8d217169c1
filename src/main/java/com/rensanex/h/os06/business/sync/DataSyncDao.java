/*
 * Keeps a local SQLite copy of users, room bindings, face records and face pictures in step with
 * the face SDK gallery held by FaceServer. Almost every method takes the lock on
 * DataSyncDao.class, opens a database through the SQLiteHelper singleton, does its work and closes
 * that handle, so those calls never overlap across instances. The tables chain by key:
 * TB_USERINFO.id is the userid in TB_USER_ROOM and TB_USER_FACE, TB_USER_FACE.faceid points to
 * TB_FACE.faceid, and TB_FACE.images equals TB_PICTURE_INFO.local_path. Sync state lives in
 * sync_flags: picture rows recorded from the server get 4, the cleanSync methods turn every 4 into
 * 0, and each deleteSync…FailInfo call removes one row with flag 0 plus its dependents, returning
 * 0 while rows remain and 1 once none are left, so callers loop until it stops returning 0.
 */
package com.rensanex.h.os06.business.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.rensanex.general.database.SQLiteHelper;
import com.rensanex.general.face_recognition.FaceServer;
import com.rensanex.general.face_recognition.data.FaceInfoBean;
import com.rensanex.general.face_recognition.modules.FaceModule;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.TimeUtil;
import com.rensanex.general.transfer.HttpManager;
import com.rensanex.general.userinfo.UserInfo;
import com.rensanex.general.utils.BitmapUtil;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.sync.face.bean.FaceIdBean;
import com.rensanex.h.os06.business.sync.face.bean.FaceOperationBean;
import com.rensanex.h.os06.business.sync.face.callback.IFaceSyncAllHttpCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 人员信息同步模块
 */
public class DataSyncDao {
    /**
     * Log tag for most LogUtil calls here; deleteSyncUserFailInfo logs under its own fixed tag
     * instead.
     */
    private static final String TAG = DataSyncDao.class.getSimpleName();


    /**
     * 将上次获取的服务器用户资料清空
     */
    public void cleanSyncUserFlag() {
        // Turns sync_flags 4 into 0 on every user row and leaves rows with any other flag
        // untouched, so deleteSyncUserFailInfo can then remove the 0 rows one per call.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("sync_flags", 0);
            db.update("TB_USERINFO", values, "sync_flags=4", null);
            db.close();
        }
    }

    /**
     * 检查下载的服务器人员用户id是否已存在本地库中
     *
     * @param remote_userid
     * @return
     */
    public String checkRemoteUserIdExist(String remote_userid) {
        // Returns the local id of the first user row whose remote_userid equals the argument, read
        // as a string, or null when no row matches; a non-null result means that server user is
        // already stored.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
            Cursor cursor = db.query("TB_USERINFO", null, "remote_userid=?",
                    new String[]{remote_userid}, null, null, null);
            String userID = null;
            if (cursor.moveToFirst()) {
                userID = cursor.getString(cursor.getColumnIndex("id"));
            }
            cursor.close();
            db.close();
            return userID;
        }
    }


    /**
     * 检查该userid是否存在于房间关系表
     *
     * @param userId
     * @return
     */
    public String checkUserIdRoomExist(String userId) {
        // Returns the binding row's own id column, not the room, for the first TB_USER_ROOM row of
        // this user, or null when the user has no room binding; appending "" turns a null argument
        // into the text "null".
        SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
        Cursor cursor = db.query("TB_USER_ROOM", null, "userid=?",
                new String[]{userId + ""}, null, null, null);
        if (cursor.moveToFirst()) {
            return cursor.getString(cursor.getColumnIndex("id"));
        }
        return null;
    }

    /**
     * 用户信息表
     *
     * @param info
     * @return
     */
    public int addUserInfo(UserInfo info) {
        // Builds one TB_USERINFO row from info and returns the row id that SQLiteDatabase.insert
        // gives, which is -1 when the insert fails; any exception is printed and also ends in -1.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("name", info.getName());//姓名
                values.put("age", info.getAge());//年龄
                // Gender is stored as text, for example 1 becomes "1"; the find methods read it
                // back with getInt after checking the column for null.
                values.put("gender", info.getGender() + "");//性别
                values.put("person_type", info.getPersonType());//人员类型
                values.put("cid", info.getCid());//身份证
                values.put("ctype", info.getcType());//证件类型
                values.put("cid", info.getCid());//身份证
                values.put("remote_userid", info.getRemote_userid());//服务器下发的用户id
                values.put("sync_flags", info.getSync());//同步到服务器标志
                // The long row id is cast to int; the finally block closes db after the return
                // value has been computed.
                return (int) db.insert("TB_USERINFO", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return -1;
        }
    }


    /**
     * 删除一条同步失败（sync_flags=0）的用户信息，以及其房间绑定与人脸相关记录
     *
     * @return 1 没有可删除的记录，0 已删除一条，-1 出错
     */
    public int deleteSyncUserFailInfo() {
        // Removes at most one user whose sync_flags is 0. For each face of that user it deletes
        // the SDK gallery entry, the picture row, the face row and the link row, then the user row
        // and its room bindings. Returns 0 after a deletion, 1 when no such user exists and -1
        // when an exception was caught, so callers repeat it until the result is not 0.
        synchronized (DataSyncDao.class) {
            //1.删除人员信息表，同步失败的信息
            //2.删除用户房间关系表中的记录
            Cursor userInfoCursor = null;
            Cursor userAndFaceCursor = null;
            SQLiteDatabase db = null;
            try {
                db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
                userInfoCursor = db.query("TB_USERINFO", null, "sync_flags=0", null, null, null, null);
                // On a fresh cursor moveToNext lands on the first row, so only the first failed
                // user found is handled in this call.
                if (userInfoCursor.moveToNext()) {
                    int userid = userInfoCursor.getInt(userInfoCursor.getColumnIndex("id"));
                    userAndFaceCursor = db.query("TB_USER_FACE", null, "userid=?", new String[]{userid + ""}, null, null, null);
                    while (userAndFaceCursor.moveToNext()) {
                        //1.删除sdk识别库的该人脸信息
                        String faceid = userAndFaceCursor.getString((userAndFaceCursor.getColumnIndex("faceid")));
                        // The face id comes from the link row, so it is read before the link row
                        // is deleted below.
                        FaceServer.getInstance().deleteFaceByFaceId(faceid);
                        //2.删除人脸表
                        String pic_path = null;
                        // The picture path is read from TB_FACE.images before the face row is
                        // deleted, because that path is the only key to the matching
                        // TB_PICTURE_INFO row.
                        Cursor faceCursor = db.query("TB_FACE", new String[]{"images"}, "faceid=?", new String[]{faceid}, null, null, null);
                        if (faceCursor.moveToFirst()) {
                            pic_path = faceCursor.getString(0);
                            faceCursor.close();
                        }
                        //3.删除该人脸对应图片表的路径
                        if (pic_path != null) {
                            db.delete("TB_PICTURE_INFO", "local_path=?", new String[]{pic_path});
                        }
                        db.delete("TB_FACE", "faceid=?", new String[]{faceid});
                        //4.删除用户与人脸关系表
                        db.delete("TB_USER_FACE", "faceid=?", new String[]{faceid});
                    }
                    //5.删除用户信息表
                    db.delete("TB_USERINFO", "id=?",  new String[]{userid + ""} );
                    //6.删除房间关系表的信息
                    db.delete("TB_USER_ROOM", "userid=?",  new String[]{userid + ""});
                    LogUtil.i("UserInfoSyncModel", "删除同步失败的userid:" + userid);
                    userAndFaceCursor.close();
                    // The finally block below closes the cursors and the database after this
                    // return value is set.
                    return 0;
                }
                // No user row has sync_flags 0, which tells a calling loop to stop.
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (userInfoCursor != null) {
                    userInfoCursor.close();
                }
                if (userAndFaceCursor != null) {
                    userAndFaceCursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            // Reached only when an exception was caught inside the try.
            return -1;
        }

    }

    /**
     * 用户房间绑定表
     *
     * @param userId
     * @param room
     */
    public void insertUserRoom(int userId, String room) {
        // Adds a new binding row without checking for an existing one, so calling it twice for a
        // user leaves two rows; findRoomByUserid and getRoomByFaceId read only the first.
        synchronized (DataSyncDao.class) {
            ContentValues values = new ContentValues();
            values.put("userid", userId);
            values.put("room", room);
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
            db.insert("TB_USER_ROOM", null, values);
            db.close();
        }
    }

    /**
     * Rewrites userid and room on every TB_USER_ROOM row of this user; when the user has no
     * binding row the update matches nothing and nothing is inserted.
     */
    public void updateUserRoom(String userId, String room) {
        synchronized (DataSyncDao.class) {
            ContentValues values = new ContentValues();
            values.put("userid", userId);
            values.put("room", room);
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
            db.update("TB_USER_ROOM", values, "userid=?", new String[]{userId});
            db.close();
        }
    }


    /**
     * 下载压缩包
     * 请求全量文件服务器获取下载地址
     */
    public void requestSyncAllFile(String remote_url) {
        // Sends a GET request to remote_url through the shared HttpManager and gives the result to
        // a new IFaceSyncAllHttpCallback instead of returning anything; an exception thrown while
        // sending is only printed.
        try {
            //请求下载全量的文件信息
            HttpManager.getInstance().sendGetRequest(remote_url, "123", new IFaceSyncAllHttpCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //////////////////////////围绕face来操作////////////////////////

    /**
     * 存储人脸特征到本地
     *
     * @param pic_byte
     */
    public FaceInfoBean inserFaceInfo(byte[] pic_byte) {
        // Registers the picture bytes with FaceServer under a fresh random UUID, saves the bitmap
        // the SDK returns as a JPEG named after the face id, then inserts a TB_FACE row with count
        // 1 and the current time. Returns the new bean, or null when no face is detected or an
        // exception occurs. TB_PICTURE_INFO and TB_USER_FACE are not written here;
        // insertUrlReflectInfo and insertUserFace write them.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
                //step1.从App层提供的人脸注册方法
                String face_id = UUID.randomUUID().toString();
                FaceModule.FaceDetectionInfo detectionInfo = FaceServer.getInstance().registerByPic(pic_byte, -1, -1, face_id);
                // Covers both no result at all and a result without a face id; db is closed here
                // by hand because this path returns inside the try and there is no finally.
                if (detectionInfo == null || detectionInfo.faceId[0] == null) {
                    db.close();
                    LogUtil.i(TAG, "检测不到人脸...");
                    return null;
                }
                //step2.存储到本地人脸库
                String face_pic_path = saveRegisterPicture(detectionInfo.faceId[0], detectionInfo.pic);

                //step3.更新数据库
                String time = TimeUtil.getDateTimeFromMillisecond(System.currentTimeMillis());
                FaceInfoBean faceInfoBean = new FaceInfoBean(detectionInfo.faceId[0], 1, face_pic_path, time);
                ContentValues values = new ContentValues();
                values.put("faceid", faceInfoBean.getFaceid());
                values.put("count", faceInfoBean.getCount());
                values.put("images", faceInfoBean.getImages());
                values.put("time", faceInfoBean.getTime());
                db.insert("TB_FACE", null, values);
                // The bitmap is recycled only after it has been written to disk, and the
                // isRecycled check keeps it from being recycled twice.
                if (detectionInfo.pic != null && !detectionInfo.pic.isRecycled()) {
                    detectionInfo.pic.recycle();
                }
                db.close();
                LogUtil.i(TAG, "人脸信息添加成功...");
                return faceInfoBean;
            } catch (Exception e) {
                e.printStackTrace();
                if (db != null) {
                    db.close();
                }
            }
            return null;
        }
    }


    /**
     * 存储人脸图片到手机本地
     *
     * @param faceId
     * @param bitmap
     * @return
     */
    private String saveRegisterPicture(String faceId, Bitmap bitmap) {
        //保存图片
        String path = "/mnt/sdcard/face";
        // A face id "abc" becomes the file name "abc.jpg" in the directory above; whatever string
        // BitmapUtil.saveFile returns is stored as the face's images path.
        String fullName = faceId + ".jpg";
        return BitmapUtil.saveFile(path, bitmap, fullName);
    }


    /**
     * 插入图片远程下载地址与本地路径关系
     *
     * @param picture
     * @param local_save_id
     */
    public boolean insertUrlReflectInfo(FaceOperationBean.Picture picture, String local_save_id) {
        // Records which remote URL a local picture came from, with its width and height, format
        // ".jpeg" and sync_flags 4; returns true when insert gives a row id above 0 and false when
        // it gives -1.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("local_path", local_save_id);
            values.put("remote_url", picture.getUrl());
            values.put("width", picture.getWidth());
            values.put("height", picture.getHeight());
            values.put("format", ".jpeg");
            // Flag 4 is the value that cleanSyncFaceFlag later resets to 0.
            values.put("sync_flags", 4);
            int id = (int) db.insert("TB_PICTURE_INFO", null, values);
            db.close();
            if (id > 0) {
                return true;
            }
            return false;
        }
    }


    /**
     * 检查URL是否已存在本地
     *
     * @param urlStr
     * @return
     */
    public String checkRemoteUrlExist(String urlStr) {
        // Returns the local_path of the first picture row whose remote_url equals urlStr, or null
        // when that URL has no row yet, so a caller can skip a download that already exists.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
            Cursor cursor = db.query("TB_PICTURE_INFO", null, "remote_url=?", new String[]{urlStr}, null, null, null);
            String filePath = null;
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndex("local_path"));
            }
            cursor.close();
            db.close();
            return filePath;
        }
    }


    /**
     * 通过本地图片路径获取远程地址
     *
     * @param filepath
     * @return
     */
    public String getRemoteUrlByLocalPath(String filepath) {
        // Reverse of checkRemoteUrlExist: returns the remote_url of the first picture row with
        // this local path, or null when none matches or the row has no remote URL.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
            Cursor cursor = db.query("TB_PICTURE_INFO", null, "local_path=?", new String[]{filepath}, null, null, null);
            String remote_path = null;
            if (cursor.moveToFirst()) {
                remote_path = cursor.getString(cursor.getColumnIndex("remote_url"));
            }
            cursor.close();
            db.close();
            return remote_path;
        }

    }


    /**
     * 删除人脸特征
     * 也删除了FaceTable表，UserAndFaceTable表以及本地的人脸特征库FaceServer
     */
    public String deleteFaceIdInfoByPath(String url) {
        // Resolves the face id from the TB_FACE row whose images equals url, removes it from the
        // SDK gallery, the link table and the face table, and returns it, or null when no face row
        // matched.
        synchronized (DataSyncDao.class){
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
            //step1.查询本地路径所对应的faceid
            String faceid = null;
            Cursor cursor = db.query("TB_FACE", new String[]{"faceid", "count", "images"},
                    "images=?", new String[]{url}, null, null, "faceid");
            if (cursor.moveToFirst()) {
                faceid = cursor.getString(cursor.getColumnIndex("faceid"));
                cursor.close();
            }
            //step2.删除远程图片对应的人脸库信息
            if (faceid != null) {
                FaceServer.getInstance().deleteFaceByFaceId(faceid);
                //step3.删除用户和人脸关系表的该faceid字段所在那行数据
                db.delete("TB_USER_FACE", "faceid=?", new String[]{faceid});
                //step4. 删除人脸表属于该faceid的字段
                db.delete("TB_FACE", "faceid=?", new String[]{faceid});
                LogUtil.i(TAG, "删除成功...." + faceid + "--->url:" + url);
            } else {
                LogUtil.i(TAG, "删除失败，faceId is null" + "--->url:" + url);
            }
            //step5，最后删除图片表中对应的URL
            db.delete("TB_PICTURE_INFO", "local_path=?", new String[]{url});
            db.close();
            return faceid;
        }
    }


    /**
     * 删除人脸特征
     * 也删除了FaceTable表，UserAndFaceTable表以及本地的人脸特征库FaceServer
     *
     * @param face_id
     */
    public void deleteFaceIdInfoByFaceId(String face_id) {
        // The face row is read first because its images value is the only key to the picture row,
        // and that value is gone once the face row is deleted. A null face_id only logs and closes
        // the database.
        synchronized (DataSyncDao.class){
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
            if (face_id != null) {
                //step1.获取该faceid的FaceInfoBean对象
                FaceInfoBean faceInfoBean = null;
                Cursor cursor = db.query("TB_FACE", new String[]{"faceid", "count", "images"},
                        "faceid=?", new String[]{face_id}, null, null, "faceid");
                if (cursor != null && cursor.moveToFirst()) {
                    faceInfoBean = new FaceInfoBean();
                    faceInfoBean.setFaceid(cursor.getString(0));
                    faceInfoBean.setCount(cursor.getInt(1));
                    faceInfoBean.setImages(cursor.getString(2));
                    cursor.close();
                }
                //step2.删除远程图片对应的人脸库信息
                FaceServer.getInstance().deleteFaceByFaceId(face_id);
                //step3. 删除人脸表属于该faceid的字段
                db.delete("TB_FACE", "faceid=?", new String[]{face_id});
                //step4.删除用户和人脸关系表的该faceid字段所在那行数据
                db.delete("TB_USER_FACE","faceid=?", new String[]{face_id});
                //step5，最后删除图片表中对应的URL
                if (faceInfoBean != null) {
                    db.delete("TB_PICTURE_INFO", "local_path=?", new String[]{faceInfoBean.getImages()});
                }
            } else {
                LogUtil.i(TAG, "删除失败，faceId is null" + "--->");
            }
            db.close();
        }
    }

    /**
     * 删除一条sync_flags=0;同步失败的图片信息
     * 删除FaceTable中以及SDK人脸库,和与user绑定关系表中对应的faceid
     *
     * @return 1 没有可删除的记录，0 已删除一条，-1 出错
     */
    public int deleteSyncFaceFailInfo() {
        // Picks the first picture row with sync_flags 0, finds the face row whose images equals
        // its local_path, deletes that face's link row, face row and SDK entry, then the picture
        // row. Returns 0 after a deletion, 1 when no such row exists and -1 on exception. Unlike
        // deleteSyncUserFailInfo, it leaves TB_USERINFO and TB_USER_ROOM alone.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
                int result = 1;
                FaceInfoBean faceInfoBean = null;
                Cursor cursor = db.query("TB_PICTURE_INFO", new String[]{"local_path"},
                        "sync_flags=?", new String[]{"0"}, null, null, null);
                if (cursor.moveToNext()) {
                    String url = cursor.getString(cursor.getColumnIndex("local_path"));
                    //step1.查找url所对应的faceInfo
                    Cursor faceCursor = db.query("TB_FACE", null, "images=?", new String[]{url}, null, null, null);
                    if (faceCursor.moveToNext()) {
                        String faceID = faceCursor.getString(faceCursor.getColumnIndex("faceid"));
                        String time = faceCursor.getString(faceCursor.getColumnIndex("time"));
                        int count = faceCursor.getInt(faceCursor.getColumnIndex("count"));
                        String images = faceCursor.getString(faceCursor.getColumnIndex("images"));
                        faceInfoBean = new FaceInfoBean(faceID, count, images, time);
                        faceCursor.close();
                    }
                    //step2。删除关系表对应的faceid,faceTable以及sdk库中的faceid 对应的人脸
                    if (faceInfoBean != null) {
                        LogUtil.i(TAG, "被删除的faceId:" + faceInfoBean.getFaceid());
                        db.delete("TB_USER_FACE", "faceid=?", new String[]{faceInfoBean.getFaceid()});
                        db.delete("TB_FACE", "faceid=?", new String[]{faceInfoBean.getFaceid()});
                        FaceServer.getInstance().deleteFaceByFaceId(faceInfoBean.getFaceid());
                    }
                    // The picture row is deleted even when no face row matched, so every call that
                    // returns 0 removes one flag-0 row and a loop that runs until 1 comes to an
                    // end.
                    db.delete("TB_PICTURE_INFO", "local_path=?", new String[]{url});
                    result = 0;
                }
                cursor.close();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        // Returned only after an exception was caught, when the try has not already returned a
        // value.
        return -1;
    }

    /**
     * 将同步失败的上一次数据清空
     */
    public void cleanSyncFaceFlag() {
        // Picture-table counterpart of cleanSyncUserFlag: turns sync_flags 4 into 0 on every
        // picture row so that deleteSyncFaceFailInfo can remove them one per call.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("sync_flags", 0);
            db.update("TB_PICTURE_INFO", values, "sync_flags=?", new String[]{"4"});
            db.close();
        }
    }


    /**
     * 设置图片信息的同步状标志
     *
     * @param localPath
     * @param flag
     */
    public void setPicSyncFlag(String localPath, int flag) {
        // Sets the flag on every picture row with this local path; a path with no row changes
        // nothing. A flag of 1 makes the row visible to findToCommitFaceid and 2 to
        // findToCommitDeleteFaceid.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("sync_flags", flag);
            db.update("TB_PICTURE_INFO", values, "local_path=?", new String[]{localPath});
            db.close();
        }
    }


    /**
     * 插入用户与人脸关系表
     *
     * @param userID
     * @param faceId
     */
    public void insertUserFace(String userID, String faceId) {
        // Adds a user-to-face link without a duplicate check; a repeated call adds a second row,
        // which getAllFaceIds and getAllFaceIdsList then count twice.
        synchronized (DataSyncDao.class) {
            ContentValues values = new ContentValues();
            values.put("userid", userID);
            values.put("faceid", faceId);
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
            db.insert("TB_USER_FACE", null, values);
            db.close();
        }
    }

    /**
     * 更新图片表数据信息
     *
     * @param localPath
     * @param remotePath
     */
    public void updatePicInfo(String localPath, String remotePath) {
        // local_path is written with the same value the where clause matched on, so only
        // remote_url really changes, on every row with that path.
        synchronized (DataSyncDao.class) {
            ContentValues values = new ContentValues();
            values.put("local_path", localPath);
            values.put("remote_url", remotePath);
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
            db.update("TB_PICTURE_INFO", values, "local_path=?", new String[]{localPath});
            db.close();
        }
    }

    /**
     * 更新图片表数据信息
     *
     * @param remotePath
     * @param flag
     */
    public void updateSyncPicFlag(String remotePath, int flag) {
        // The argument is matched against local_path, so it has to be a local file path; the
        // update is the same as setPicSyncFlag's.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("sync_flags", flag);
            db.update("TB_PICTURE_INFO", values, "local_path=?", new String[]{remotePath});
            db.close();
        }
    }

    /**
     * 通过faceId获取user对象
     *
     * @param faceid
     * @return
     */
    public UserInfo findUserInfoByFaceid(String faceid) {
        // Two-step lookup: the first link row for the face gives userid, then the user row with
        // that id gives the fields. Returns a UserInfo carrying the local id, remote id, person
        // type and certificate type, or null when either row is missing.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
            Cursor cursor = db.query("TB_USER_FACE", null,
                    "faceid=?", new String[]{faceid}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int userid = cursor.getInt(cursor.getColumnIndex("userid"));
                    Cursor userCursor = db.query("TB_USERINFO", null,
                            "id=?", new String[]{userid + ""}, null, null, null);
                    if (userCursor != null) {
                        if (userCursor.moveToFirst()) {
                            String name = userCursor.getString(userCursor.getColumnIndex("name"));
                            int age = userCursor.getInt(userCursor.getColumnIndex("age"));
                            String genderStr = userCursor.getString(userCursor.getColumnIndex("gender"));
                            // A null gender column gives 0; otherwise getInt reads the stored
                            // text, for example "1" gives 1.
                            int gender = genderStr == null ? 0 : userCursor.getInt(userCursor.getColumnIndex("gender"));
                            String cid = userCursor.getString(userCursor.getColumnIndex("cid"));
                            int ctype = userCursor.getInt(userCursor.getColumnIndex("ctype"));
                            int personType = userCursor.getInt(userCursor.getColumnIndex("person_type"));
                            int remote_userid = userCursor.getInt(userCursor.getColumnIndex("remote_userid"));
                            UserInfo info = new UserInfo(name, age, gender, cid);
                            info.setRemote_userid(remote_userid);
                            info.setPersonType(personType);
                            info.setcType(ctype);
                            info.setId(userid);
                            userCursor.close();
                            db.close();
                            return info;
                        }
                    }
                    cursor.close();
                }
            }
            db.close();
            return null;
        }
    }

    /**
     * 通过Faceid获取人脸信息
     *
     * @param face_id
     */
    public FaceInfoBean findFaceInfoByFaceid(String face_id) {
        // Only faceid, count and images are selected, so the returned bean's time is left unset;
        // returns null when no face row has this id.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
            Cursor cursor = db.query("TB_FACE", new String[]{"faceid", "count", "images"},
                    "faceid=?", new String[]{face_id}, null, null, "faceid");
            FaceInfoBean faceInfoBean = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    faceInfoBean = new FaceInfoBean();
                    faceInfoBean.setFaceid(cursor.getString(0));
                    faceInfoBean.setCount(cursor.getInt(1));
                    faceInfoBean.setImages(cursor.getString(2));
                    cursor.close();
                    db.close();
                    return faceInfoBean;
                }
            }
            db.close();
            return null;

        }
    }


    /**
     * 通过usrid获取所属的房间
     *
     * @param userid
     * @return
     */
    public String findRoomByUserid(String userid) {
        // Returns the room of the first binding row, or "" rather than null when the user has no
        // binding; getRoomByFaceId returns null in that case.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
            Cursor cursor = db.query("TB_USER_ROOM", null, "userid=?", new String[]{userid}, null, null, null);
            String room = "";
            if (cursor != null && cursor.moveToFirst()) {
                room = cursor.getString(cursor.getColumnIndex("room"));
            }
            db.close();
            return room;
        }
    }

    /**
     * 通过人脸路径获取faceInfo
     *
     * @param url
     */
    public FaceInfoBean findFaceInfoByPath(String url) {
        // Unlike findFaceInfoByFaceid this fills the bean's time as well, taken from the first
        // TB_FACE row whose images equals url; returns null when none matches.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
            //step1.获取facetable表所对应URL的faceInfoBean对象
            Cursor cursor = db.query("TB_FACE", null, "images=?", new String[]{url}, null, null, null);
            if (cursor.moveToNext()) {
                String faceID = cursor.getString(cursor.getColumnIndex("faceid"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                String images = cursor.getString(cursor.getColumnIndex("images"));
                FaceInfoBean faceInfoBean = new FaceInfoBean(faceID, count, images, time);
                cursor.close();
                db.close();
                return faceInfoBean;
            }
            cursor.close();
            db.close();
            return null;
        }
    }

    /**
     * Looks up the first user row with this remote id and returns a UserInfo with name, age,
     * gender, cid and local id only; remote id, person type and certificate type are not copied. A
     * null argument becomes the text "null" in the query.
     */
    public UserInfo findUserInfoByRemoteUserId(String remoteUserId) {
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
            Cursor cursor = db.query("TB_USERINFO", null, "remote_userid=?",
                    new String[]{remoteUserId + ""}, null, null, null);
            if (cursor.moveToFirst()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int age = cursor.getInt(cursor.getColumnIndex("age"));
                String genderStr = cursor.getString(cursor.getColumnIndex("gender"));
                int gender = genderStr == null ? 0 : cursor.getInt(cursor.getColumnIndex("gender"));
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                UserInfo info = new UserInfo(name, age, gender, cid);
                int userID = cursor.getInt(cursor.getColumnIndex("id"));
                info.setId(userID);
                cursor.close();
                db.close();
                return info;
            }
            cursor.close();
            db.close();
            return null;
        }
    }


    /**
     * 更新用户信息
     *
     * @param info
     */
    public void updateUserInfo(UserInfo info) {
        // Overwrites all listed columns on the row whose id equals info.getId(); an id with no row
        // updates nothing, and an exception is only printed before the database is closed.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("name", info.getName());//姓名
                values.put("age", info.getAge());//年龄
                values.put("gender", info.getGender() + "");//性别
                values.put("cid", info.getCid());//身份证
                values.put("ctype", info.getcType());//证件类型
                values.put("person_type", info.getPersonType());//人员类型
                values.put("remote_userid", info.getRemote_userid());//服务器下发的用户id
                values.put("sync_flags", info.getSync());//同步并到服务器标志
                db.update("TB_USERINFO", values, "id=?", new String[]{info.getId() + ""});
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (db != null) {
                    db.close();
                }
            }
        }
    }


    /**
     * 通过数据库获取提交服务器faceid的数据
     * 从图片表中，获取第一条sync_flags=1的数据
     */
    public String findToCommitFaceid() {
        // Takes the first picture row with sync_flags 1, which addFaceInfo writes, and maps its
        // local_path through TB_FACE.images to a face id; returns null when there is no such row
        // or no matching face row.
        synchronized (DataSyncDao.class) {
            String face_id = null;
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
            Cursor cursor = db.query("TB_PICTURE_INFO", null, "sync_flags=1", null, null, null, null);
            if (cursor.moveToFirst()) {
                String url = cursor.getString(cursor.getColumnIndex("local_path"));
                //查询facetable
                Cursor cursor2 = db.query("TB_FACE", null, "images=?", new String[]{url}, null, null, null);
                if (cursor2 != null && cursor2.moveToNext()) {
                    face_id = cursor2.getString(cursor2.getColumnIndex("faceid"));
                    cursor2.close();
                }
            }
            cursor.close();
            db.close();
            return face_id;
        }
    }

    /**
     * 查找提交服务器需要删除的faceid
     *
     * @return
     */
    public String findToCommitDeleteFaceid() {
        // Same lookup as findToCommitFaceid but for sync_flags 2, a value this class writes only
        // through setPicSyncFlag or updateSyncPicFlag with a value from the caller.
        synchronized (DataSyncDao.class) {
            String face_id = null;
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
            Cursor cursor = db.query("TB_PICTURE_INFO", null, "sync_flags=2", null, null, null, null);
            if (cursor.moveToFirst()) {
                String url = cursor.getString(cursor.getColumnIndex("local_path"));
                //查询facetable
                Cursor cursor2 = db.query("TB_FACE", null, "images=?", new String[]{url}, null, null, null);
                if (cursor2 != null && cursor2.moveToNext()) {
                    face_id = cursor2.getString(cursor2.getColumnIndex("faceid"));
                    cursor2.close();
                }
            }
            cursor.close();
            db.close();
            return face_id;
        }
    }


    /**
     * 根据房间查找该房间所有人脸信息
     *
     * @return
     */
    public List<FaceIdBean> findFaceIdBeansByRoom(String room) {
        // Walks room to bound users in binding id order, each user to its link rows, each face id
        // to its face row, and that face's path to its picture row. One FaceIdBean with flag, face
        // id and path is added only when both the face row and the picture row exist; other faces
        // are skipped without notice, and a room with no match gives an empty list.
        synchronized (DataSyncDao.class) {
            List<FaceIdBean> list = new ArrayList<>();
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
            Cursor cursor = db.query("TB_USER_ROOM", new String[]{"userid"}, "room=?", new String[]{String.valueOf(room)}, null, null, "id");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int userID = cursor.getInt(cursor.getColumnIndex("userid"));
                    Cursor cursor2 = db.query("TB_USER_FACE", null, "userid=?", new String[]{userID + ""}, null, null, null);
                    while (cursor2.moveToNext()) {
                        String faceId = cursor2.getString(cursor2.getColumnIndex("faceid"));
                        Cursor cursor3 = db.query("TB_FACE", null, "faceid=?", new String[]{faceId}, null, null, null);
                        if (cursor3 != null) {
                            if (cursor3.moveToFirst()) {
                                String filepath = cursor3.getString(cursor3.getColumnIndex("images"));
                                Cursor cursor4 = db.query("TB_PICTURE_INFO", null, "local_path=?", new String[]{filepath}, null, null, null);
                                if (cursor4 != null && cursor4.moveToFirst()) {
                                    int flags = cursor4.getInt(cursor4.getColumnIndex("sync_flags"));
                                    list.add(new FaceIdBean(flags, faceId, filepath));
                                    cursor4.close();
                                }
                                cursor3.close();
                            }
                        }
                    }
                    cursor2.close();
                }
                cursor.close();
            }
            db.close();
            return list;
        }
    }


    /**
     * 分步查询，快速得到相应人脸表信息
     *
     * @return
     */
    public List<String> getAllFaceIdsList() {
        // Returns the face id of every link row in link id order, so a face linked twice appears
        // twice; returns null only when the query gives a null cursor.
        synchronized (DataSyncDao.class) {
            List<String> list = new ArrayList<>();
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
            Cursor cursor = db.query("TB_USER_FACE", new String[]{"id", "userid", "faceid"}, null, null, null, null, "id");
            if (cursor == null) {
                db.close();
                return null;
            }
            while (cursor.moveToNext()) {
                // Index 2 is faceid, the third column of the projection above.
                list.add(cursor.getString(2));
            }
            cursor.close();
            db.close();
            return list;
        }
    }


    /**
     * 获取整个数据库的人脸特征总数量
     *
     * @return
     */
    public int getAllFaceIds() {
        // Counts link rows in TB_USER_FACE, not TB_FACE rows or SDK entries, so duplicate links
        // raise the number; checkFaceIdCounts counts TB_FACE instead.
        synchronized (DataSyncDao.class) {
            int faceNums = 0;
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
            Cursor cursor = db.query("TB_USER_FACE", new String[]{"id"}, null, null, null, null, "id");
            faceNums = cursor.getCount();
            cursor.close();
            db.close();
            return faceNums;
        }
    }


    /**
     * 到关系表查找每条人脸对应的userId,在通过user表查找到对应的room
     *
     * @param faceId
     * @return
     */
    public String getRoomByFaceId(String faceId) {
        // Goes from the face id to its first link row by link id, then to the first room binding
        // of that user; returns null for a null face id, a face with no link or a user with no
        // binding.
        synchronized (DataSyncDao.class) {
            if (faceId == null) {
                return null;
            }
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
            Cursor cursor = db.query("TB_USER_FACE", null, "faceid=?", new String[]{String.valueOf(faceId)}, null, null, "id");
            if (cursor == null || !cursor.moveToNext()) {
                db.close();
                return null;
            }
            int userId = cursor.getInt(cursor.getColumnIndex("userid"));
            Cursor cursor2 = db.query("TB_USER_ROOM", new String[]{"room"}, "userid=?", new String[]{userId + ""}, null, null, null);
            String room = null;
            if (cursor2 != null && cursor2.moveToFirst()) {
                room = cursor2.getString(cursor2.getColumnIndex("room"));
                cursor2.close();
            }
            cursor.close();
            db.close();
            return room;
        }

    }

    /**
     * 添加房间所对应的人脸信息
     *
     * @param room
     * @param faceId
     * @return
     */
    public int addUserFaceInfo(String room, String faceId) {
        // Creates a placeholder user named "user" with age "18", binds it to the room and links it
        // to faceId, then returns the new user id; a null room only logs and returns -1 without
        // writing. faceId itself is not checked.
        synchronized (DataSyncDao.class) {
            int userId = -1;
            LogUtil.i(TAG, "registerFaceID:" + room);
            if (room != null) {
                SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
                try {
                    // The three inserts form one transaction: endTransaction without a prior
                    // setTransactionSuccessful rolls all of them back.
                    db.beginTransaction();
                    /**
                     * 修改三步
                     * 1.插入userinfo表，返回userId
                     * 2.插入user与room表所对应的字段
                     * 3.插入user与face表所对应的字段
                     */
                    //1.
                    ContentValues values = new ContentValues();
                    values.put("name", "user");
                    values.put("age", "18");
                    // The new row id from this insert is the userid used in the next two inserts.
                    userId = (int) db.insert("TB_USERINFO", null, values);
                    //2.
                    values = new ContentValues();
                    values.put("userid", userId);
                    values.put("room", room);
                    db.insert("TB_USER_ROOM", null, values);
                    //3.
                    values = new ContentValues();
                    values.put("userid", userId);
                    values.put("faceid", faceId);
                    db.insert("TB_USER_FACE", null, values);
                    LogUtil.i(TAG, "增加用户与人脸的关系userid:" + userId + "---faceid:" + faceId);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    db.close();
                }
                return userId;
            } else {
                LogUtil.e(TAG, "user is not exist");
                return -1;
            }
        }
    }

    /**
     * faceTable新增人脸信息
     *
     * @param bean
     * @return
     */
    public int addFaceInfo(FaceInfoBean bean) {
        // Inserts the face row and a picture row whose local_path equals the face's images value
        // with sync_flags 1, the value findToCommitFaceid looks for. Always returns 1, since
        // insert failures are not checked.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("faceid", bean.getFaceid());
            values.put("count", bean.getCount());
            values.put("images", bean.getImages());
            values.put("time", bean.getTime());
            db.insert("TB_FACE", null, values);
            //插入图片表
            values = new ContentValues();
            values.put("local_path", bean.getImages());
            values.put("sync_flags", 1);
            db.insert("TB_PICTURE_INFO", null, values);
            db.close();
            return 1;
        }
    }

    /**
     * 统计人脸库的faceid数量
     *
     * @return
     */
    public int checkFaceIdCounts() {
        // Counts TB_FACE rows by stepping through the cursor; returns -1 only when the query gives
        // a null cursor, and 0 for an empty table.
        synchronized (DataSyncDao.class) {
            SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
            Cursor cursor = db.query("TB_FACE", new String[]{"faceid", "count", "images"}, null, null, null, null, null);
            int count = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    count++;
                }
                cursor.close();
                db.close();
                return count;
            }
            db.close();
            return -1;
        }
    }
}
