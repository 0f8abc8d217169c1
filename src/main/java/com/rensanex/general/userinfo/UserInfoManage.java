/*
 * Keeps users, face ids and room names in SQLite tables reached through SQLiteHelper. TB_USERINFO
 * holds user rows, TB_USER_FACE and TB_USER_ROOM link a user id to face ids and rooms, and
 * TB_ROOM_FACE and TB_FACE hold face ids registered directly against a room. Lookups chain through
 * the link tables, for example from face id to user id to a user row or a room. The methods that
 * take a lock all use the UserInfoManage.class monitor shared with getInstance, so those calls run
 * one at a time; the others open the database without it.
 */
package com.rensanex.general.userinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rensanex.general.database.SQLiteHelper;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserInfoManage {
    private final String TAG = "UserInfoManage";
    private static String FACE_TABLE ="TB_FACE";
    private static String TB_ROOM_FACE = "TB_ROOM_FACE";
    private static String TB_USER_INFO = "TB_USERINFO";
    private static String TB_USER_FACE = "TB_USER_FACE";
    private static String TB_USER_ROOM  = "TB_USER_ROOM";
    private static UserInfoManage userInfoManage;
    private SQLiteHelper sqLiteHelper=null;
    public UserInfoManage(){
        sqLiteHelper = SQLiteHelper.getInstance(MyApp.getAppContext());
    }
    /**
     * Creates the shared instance lazily under the class lock; every call takes that lock, even
     * once the instance exists.
     */
    public static UserInfoManage getInstance(){
        synchronized (UserInfoManage.class){
            if (userInfoManage ==null)
                userInfoManage = new UserInfoManage();
            return userInfoManage;
        }
    }
    /**
     * Links the room to the face id in TB_ROOM_FACE, then adds a TB_FACE row only when that face
     * id has none yet. That row's count is the number of entries File.list finds in imagePath.
     * Returns 0 on success, or -1 for a null room or any exception. File.list gives null when
     * imagePath is not a readable directory, so a new face id then fails on list.length. Because
     * setTransactionSuccessful is never reached in that case, endTransaction rolls back the room
     * link too.
     */
    public int registerFaceId(String remoteUserId,String faceId,String imagePath,String createTime){
        synchronized (UserInfoManage.class) {
            SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
            LogUtil.i(TAG,"registerFaceID:"+remoteUserId);
            if (remoteUserId ==null) {
                LogUtil.e(TAG, "user is not exist");
                return -1;
            }
            try {
                db = sqLiteHelper.getWritableDatabase();
                db.beginTransaction();
                ContentValues userContentValues = new ContentValues();
                userContentValues.put("room",remoteUserId);
                userContentValues.put("faceid",faceId);
                db.insert(TB_ROOM_FACE,null,userContentValues);
                ContentValues personInfoValues = null;
                personInfoValues = new ContentValues();
                File file = new File(imagePath);
                String[] list = file.list();
                Cursor   cursor=db.query(FACE_TABLE,new String[]{"faceid"},"faceid=?",new String[]{faceId},null,null,null);
                if (!cursor.moveToNext()) {
                    personInfoValues.put("faceid", faceId);
                    personInfoValues.put("time", createTime);
                    personInfoValues.put("count", list.length);
                    personInfoValues.put("images", imagePath);
                    db.insert(FACE_TABLE, null, personInfoValues);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            } finally {
                // Runs after both the return in the catch and a normal finish; the inserts are
                // committed only if setTransactionSuccessful was reached.
                db.endTransaction();
            }
            return 0;

        }
    }

    /**
     * Creates a user row with a fixed placeholder name and age and sync_flags 1, all in one
     * transaction. The row id returned by insert becomes the userid in a TB_USER_ROOM link to the
     * room and a TB_USER_FACE link to the face id. Returns that row id, or -1 for a null room or
     * when an exception rolls all three inserts back.
     */
    public int registerFaceId(String remoteUserId, String faceId){
        synchronized (UserInfoManage.class) {
            SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
            LogUtil.i(TAG,"registerFaceID:"+remoteUserId);
            if (remoteUserId ==null) {
                LogUtil.e(TAG, "user is not exist");
                return -1;
            }
            int userId = -1;
            try{
                db = sqLiteHelper.getWritableDatabase();
                db.beginTransaction();
                ContentValues userInfoValues = new ContentValues();
                userInfoValues.put("name","user");
                userInfoValues.put("age", "18");
                userInfoValues.put("sync_flags", 1);
                userId = (int) db.insert(TB_USER_INFO,null,userInfoValues);
                ContentValues userRoomContentValues = new ContentValues();
                userRoomContentValues.put("userid", userId);
                userRoomContentValues.put("room", remoteUserId);
                db.insert(TB_USER_ROOM,null, userRoomContentValues);
                ContentValues userFaceValues = new ContentValues();
                userFaceValues.put("userid", userId);
                userFaceValues.put("faceid", faceId);
                db.insert(TB_USER_FACE, null, userFaceValues);
                LogUtil.i(TAG,"增加用户与人脸的关系"+"userid:"+userId+"---faceid:"+faceId);
                db.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
                return -1;
            }finally {
                db.endTransaction();
            }
            return userId;
        }
    }
    /**
     * Matches on remote_userid and fills only name, age, gender, cid and id from the first row;
     * unlike findUserIdByUserId, it leaves ctype, person_type and remote_userid unset. A null
     * argument becomes the text null through the concatenation.
     */
    public UserInfo findUserIdByRemoteUserId(String remote_user_id) {
        synchronized (UserInfoManage.class) {
            SQLiteDatabase sql = sqLiteHelper.getReadableDatabase();
            Cursor cursor = sql.query(TB_USER_INFO, null, "remote_userid=?", new String[]{remote_user_id+""}, null, null, null);
            if (cursor.moveToFirst()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int age = cursor.getInt(cursor.getColumnIndex("age"));
                String gender = cursor.getString(cursor.getColumnIndex("gender"));
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                // A NULL gender maps to 0; otherwise the column is read as an int, so a stored
                // text 2 yields 2.
                int genderInt = gender == null ? 0 : cursor.getInt(cursor.getColumnIndex("gender"));
                UserInfo userInfo = new UserInfo(name, age, genderInt, cid);
                userInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                cursor.close();
                return userInfo;
            } else {
                cursor.close();
                return null;
            }
        }
    }
    /**
     * Overwrites every listed column of the row whose id equals userInfo.getId(). Returns the
     * number of rows changed, which is 0 when no row has that id, or -1 after an exception. Gender
     * is stored as its decimal text, and this runs without the class lock.
     */
    public int updateUser(UserInfo userInfo) {
        try {
            SQLiteDatabase sqLiteDatabase = sqLiteHelper.getWritableDatabase();
            ContentValues personInfoValues = new ContentValues();
            personInfoValues.put("name", userInfo.getName());
            personInfoValues.put("age", userInfo.getAge());
            personInfoValues.put("gender", userInfo.getGender() + "");
            personInfoValues.put("cid", userInfo.getCid());
            personInfoValues.put("ctype", userInfo.getcType());
            personInfoValues.put("person_type",userInfo.getPersonType());
            personInfoValues.put("remote_userid", userInfo.getRemote_userid());
            personInfoValues.put("sync_flags", userInfo.getSync());
            return sqLiteDatabase.update(TB_USER_INFO, personInfoValues, "id=?", new String[]{userInfo.getId()+""});
            }catch (Exception e){
            e.printStackTrace();
        }
            return -1;
    }
    /**
     * Takes the first TB_USER_FACE link for the face id and loads that user. The nested
     * findUserIdByUserId takes the same monitor again, which works because Java monitors are
     * reentrant. Returns null when there is no link or the linked user row is gone.
     */
    public UserInfo findUserByFaceId(String faceId) {
        synchronized (UserInfoManage.class) {

            Cursor cursor = sqLiteHelper.getReadableDatabase().query(TB_USER_FACE, null, "faceid=?",  new String[]{faceId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int userid = cursor.getInt(cursor.getColumnIndex("userid"));
                UserInfo user = findUserIdByUserId(userid);
                cursor.close();
                return user;
            } else
                return null;

        }
    }
    /**
     * Builds the full record, including ctype, person_type and remote_userid read as an int, and
     * sets the id from the argument rather than from the row.
     */
    public UserInfo findUserIdByUserId(int userId) {
        synchronized (UserInfoManage.class) {
            SQLiteDatabase sql = sqLiteHelper.getReadableDatabase();
            Cursor cursor = sql.query(TB_USER_INFO, null, "id=?", new String[]{userId+""}, null, null, null);
            if (cursor.moveToFirst()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int age = cursor.getInt(cursor.getColumnIndex("age"));
                String gender = cursor.getString(cursor.getColumnIndex("gender"));
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                int cType = cursor.getInt(cursor.getColumnIndex("ctype"));
                int personType = cursor.getInt(cursor.getColumnIndex("person_type"));
                int remoteUserId = cursor.getInt(cursor.getColumnIndex("remote_userid"));
                int genderInt = gender == null ? 0 : cursor.getInt(cursor.getColumnIndex("gender"));
                UserInfo userInfo = new UserInfo(name, age, genderInt, cid);
                userInfo.setRemote_userid(remoteUserId);
                userInfo.setPersonType(personType);
                userInfo.setcType(cType);
                userInfo.setId(userId);
                cursor.close();
                return userInfo;
            } else {
                cursor.close();
                return null;
            }
        }
    }
    /**
     * Inserts a new TB_USERINFO row and returns its row id. SQLiteDatabase.insert returns -1 on
     * failure, and an exception also gives -1. The second put of cid replaces the first with the
     * same value.
     */
    public int addUerInfo(UserInfo userInfo) {
        try {
            SQLiteDatabase sqLiteDatabase = sqLiteHelper.getWritableDatabase();
            ContentValues personInfoValues = new ContentValues();
            personInfoValues.put("name", userInfo.getName());
            personInfoValues.put("age", userInfo.getAge());
            personInfoValues.put("gender", userInfo.getGender() + "");
            personInfoValues.put("person_type",userInfo.getPersonType());
            personInfoValues.put("cid", userInfo.getCid());
            personInfoValues.put("ctype",userInfo.getcType());
            personInfoValues.put("cid",userInfo.getCid());
            personInfoValues.put("remote_userid",userInfo.getRemote_userid());
            personInfoValues.put("sync_flags",userInfo.getSync());
            return  (int) sqLiteDatabase.insert(TB_USER_INFO,null,personInfoValues);
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * The query matches the untrimmed argument exactly. Each returned row is then compared again
     * after trimming both sides, and the method returns true on the first equal one. A null faceId
     * throws on trim before any query runs.
     */
    public boolean checkFaceIdExist(String faceId) {
        synchronized (UserInfoManage.class) {
            String tempId = faceId.trim();
            Cursor cursor = sqLiteHelper.getReadableDatabase().query(TB_USER_FACE, null, "faceid=?",  new String[]{faceId}, null, null, null);
            while (cursor.moveToNext()) {
                if (tempId.equals(cursor.getString(cursor.getColumnIndex("faceid")).trim())) {
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
            return false;
        }
    }
    /**
     * Returns the face ids linked to the room in TB_ROOM_FACE in id order, read from column 2 of
     * the id, room, faceid projection. A null room gives null, and a room with no rows gives an
     * empty array.
     */
    public String[] getFaceIdsByRoomName(String roomName) {
        String[] faceIds = null;
        if (roomName != null) {
            SQLiteDatabase sql = sqLiteHelper.getReadableDatabase();
            Cursor cursor = sql.query(TB_ROOM_FACE, new String[]{"id", "room", "faceid"}, "room=?", new String[]{roomName + ""}, null, null, "id");
            if (cursor != null) {
                faceIds = new String[cursor.getCount()];
                int i = 0;
                while (cursor != null && cursor.moveToNext()) {
                    faceIds[i] = cursor.getString(2);
                    i++;
                }
                cursor.close();
            }
        }
        return faceIds;
    }
    /**
     * Counts the rows of TB_ROOM_FACE rather than returning ids; an empty table gives 0.
     */
    public int getAllFaceIds() {
        SQLiteDatabase sql = sqLiteHelper.getReadableDatabase();
        Cursor cursor = sql.query(TB_ROOM_FACE, new String[]{"id"}, null, null, null, null, "id");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    /**
     * Gathers faces through users: it takes each user linked to the room in TB_USER_ROOM, then
     * every face id linked to that user in TB_USER_FACE, grouped by user and keeping duplicates.
     * For users 3 and 5, where 3 has faces a and b and 5 has c, the list holds a, b and c, with
     * each user's faces together. A null room gives null, and a room with no users gives an empty
     * list.
     */
    public List<String> getFaceIdsListByRoomName(String roomName) {
        List<String> faceIds = new ArrayList<String>();
        String strFaceId;
        if (roomName != null) {
            SQLiteDatabase sql = sqLiteHelper.getReadableDatabase();
            Cursor cursorUserId = sql.query(TB_USER_ROOM, new String[]{"userid"}, "room=?", new String[]{roomName + ""}, null, null, null);
            if (cursorUserId!= null) {
                while (cursorUserId.moveToNext()) {
                    int userId =cursorUserId.getInt(0);
                    Cursor  cursorFaceId =  sql.query(TB_USER_FACE,null,"userid=?",new String[]{userId+""},null,null,null);
                    while (cursorFaceId.moveToNext()){
                        strFaceId=  cursorFaceId.getString(cursorFaceId.getColumnIndex("faceid"));
                         faceIds.add(strFaceId);
                    }
                }
                cursorUserId.close();
                return faceIds;
            }
        }
        return null;
    }
    /**
     * Returns the userid of the first TB_USER_FACE row for the face id, or -1 when none exists.
     */
    public  int findUserIdByFaceId(String faceId) {
        synchronized (UserInfoManage.class) {
            SQLiteDatabase sql = sqLiteHelper.getReadableDatabase();
            Cursor cursor = sql.query(TB_USER_FACE, null, "faceid=?", new String[]{faceId}, null, null, null);
            if (cursor.moveToFirst()) {
                int userId = cursor.getInt(cursor.getColumnIndex("userid"));
                cursor.close();
                return userId;
            }
            else{
                cursor.close();
                return -1;
            }
        }
    }
    /**
     * Deletes every TB_USER_FACE link for the face id and nothing else; the user row, its room
     * link and any TB_ROOM_FACE or TB_FACE rows stay. Exceptions are printed and swallowed.
     */
    public void deleteFaceId(String faceId) {
       try {
           SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
           db.delete(TB_USER_FACE, "faceid=?", new String[]{faceId});
       }catch (Exception e){
           e.printStackTrace();
       }
    }
    /**
     * Removes only the TB_USERINFO row, leaving any TB_USER_ROOM and TB_USER_FACE rows that name
     * this id. Exceptions reach the caller.
     */
    public void deleteUserInfo(int userId){
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        db.delete(TB_USER_INFO, "id=?", new String[]{userId+""});
    }

    /**
     * Follows the lowest-id face link to its user, then returns that user's first TB_USER_ROOM
     * room. Returns null for a null face id, a face with no link, or a user with no room.
     */
    public String getRoomByFaceId(String faceId) {
       String room=null;
       int userid;
        if (faceId != null) {
            SQLiteDatabase sql = sqLiteHelper.getReadableDatabase();
            Cursor cursor = sql.query(TB_USER_FACE, null, "faceid=?", new String[]{faceId+""}, null, null, "id");
            if(cursor!=null &&cursor.moveToNext()){
                userid=cursor.getInt(cursor.getColumnIndex("userid"));
                Cursor   cursor_room = sql.query(TB_USER_ROOM,new String[]{"room"}, "userid=?", new String[]{userid+""}, null, null, null);
               if(cursor_room!=null && cursor_room.moveToFirst()){
                   room = cursor_room.getString(cursor_room.getColumnIndex("room"));
                   cursor_room.close();
               }
                cursor.close();
            }
        }
        return room;
    }
}
