package com.rensanex.general.face_recognition.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rensanex.general.database.SQLiteHelper;
import com.rensanex.h.os06.MyApp;

public class FaceDataManage {
    public final String TAG = FaceDataManage.class.getSimpleName();
    private SQLiteHelper sqLiteHelper = null;
    public final String FACE_TABLE = "TB_FACE";

    public FaceDataManage() {
        sqLiteHelper = SQLiteHelper.getInstance(MyApp.getAppContext());
    }

    public FaceInfoBean queryFaceInfoByPath(String picpath) {
        SQLiteDatabase sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(FACE_TABLE, null, "images=?",
                new String[]{picpath}, null, null, null);
        while (cursor.moveToNext()) {
            String faceid = cursor.getString(cursor.getColumnIndex("faceid"));
            String facename = cursor.getString(cursor.getColumnIndex("time"));
            int facenum = cursor.getInt(cursor.getColumnIndex("count"));
            String images = cursor.getString(cursor.getColumnIndex("images"));
            FaceInfoBean face = new FaceInfoBean(faceid, facenum, images, facename);
            cursor.close();
            sqLiteDatabase.close();
            return face;
        }
        cursor.close();
        sqLiteDatabase.close();
        return null;
    }

}
