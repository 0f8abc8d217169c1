package com.rensanex.general.card.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rensanex.general.card.database.SQLiteCardHelper;
import com.rensanex.general.toolutil.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡数据库操作，子类指定表名与数据库(本机卡库/复制来的卡库)
 */
public class CardDaoBase {
    private static final String TAG = "CardDaoBase";

    protected String CARD_TABLE;
    protected SQLiteCardHelper sqLiteHelper;

    /**
     * 添加一张卡
     *
     * @return 新记录的行号，失败返回-1
     */
    public long addCardInfo(CardInfoBean info) {
        synchronized (CardDaoBase.class) {
            SQLiteDatabase db = null;
            try {
                db = sqLiteHelper.getWritableDatabase();
                return db.insert(CARD_TABLE, null, toValues(info));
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
     * 保存一组卡(卡复制)，已有的卡号更新，没有的新增
     *
     * @return 1成功，-1失败
     */
    public int addCardlist(List<CardInfoBean> cardList) {
        synchronized (CardDaoBase.class) {
            SQLiteDatabase db = null;
            try {
                db = sqLiteHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    for (CardInfoBean info : cardList) {
                        ContentValues values = toValues(info);
                        if (db.update(CARD_TABLE, values, "cardnum=?", new String[]{info.getId()}) == 0) {
                            db.insert(CARD_TABLE, null, values);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                LogUtil.d(TAG, "save card list:" + cardList.size());
                return 1;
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
     * 删除一张卡
     *
     * @return 删除的条数，出错返回0
     */
    public int deleteCardInfo(String cardNumber) {
        synchronized (CardDaoBase.class) {
            SQLiteDatabase db = null;
            try {
                db = sqLiteHelper.getWritableDatabase();
                return db.delete(CARD_TABLE, "cardnum=?", new String[]{cardNumber});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return 0;
        }
    }

    /**
     * 删除某一类型的所有卡
     *
     * @return 删除的条数，出错返回-1
     */
    public int deleteAllCardInfo(String cardType) {
        synchronized (CardDaoBase.class) {
            SQLiteDatabase db = null;
            try {
                db = sqLiteHelper.getWritableDatabase();
                return db.delete(CARD_TABLE, "type=?", new String[]{cardType});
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
     * 修改一张卡的信息(按卡号)
     *
     * @return 修改的条数，出错返回-1
     */
    public int editCardInfo(CardInfoBean info) {
        synchronized (CardDaoBase.class) {
            SQLiteDatabase db = null;
            try {
                db = sqLiteHelper.getWritableDatabase();
                return db.update(CARD_TABLE, toValues(info), "cardnum=?", new String[]{info.getId()});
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
     * 按卡号查询
     *
     * @return 未保存时返回null
     */
    public CardInfoBean queryCardInfo(String cardNumber) {
        List<CardInfoBean> list = query("cardnum=?", new String[]{cardNumber});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 查询某一类型的所有卡
     */
    public List<CardInfoBean> queryAllCardInfo(String cardType) {
        return query("type=?", new String[]{cardType});
    }

    public List<CardInfoBean> queryAllCardInfos() {
        return query(null, null);
    }

    private List<CardInfoBean> query(String selection, String[] args) {
        synchronized (CardDaoBase.class) {
            List<CardInfoBean> list = new ArrayList<CardInfoBean>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = sqLiteHelper.getReadableDatabase();
                cursor = db.query(CARD_TABLE, null, selection, args, null, null, "id");
                while (cursor.moveToNext()) {
                    list.add(new CardInfoBean(
                            cursor.getString(cursor.getColumnIndex("cardnum")),
                            cursor.getInt(cursor.getColumnIndex("type")),
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("paper_sn")),
                            cursor.getString(cursor.getColumnIndex("floor")),
                            cursor.getString(cursor.getColumnIndex("auth")),
                            cursor.getString(cursor.getColumnIndex("date")),
                            cursor.getString(cursor.getColumnIndex("valid_date")),
                            cursor.getString(cursor.getColumnIndex("ref"))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return list;
        }
    }

    private ContentValues toValues(CardInfoBean info) {
        ContentValues values = new ContentValues();
        values.put("cardnum", info.getId());
        values.put("type", info.getType());
        values.put("name", info.getName());
        values.put("paper_sn", info.getPaperSn());
        values.put("floor", info.getFloor());
        values.put("auth", info.getAuth());
        values.put("date", info.getDate());
        values.put("valid_date", info.getValidDate());
        values.put("ref", info.getRef());
        return values;
    }
}
