/*
 * Manages stored access cards through a CardDataDao and a CardCopyDataDao, each held in a static
 * field and created on first use, and links card-copy transfers over sockets. Most lookups first
 * left-pad the card number with zeros to ten digits, so "1234" and "0000001234" reach the same
 * row. registerCard, the query methods and unlockByCard all go through getCardDao. unlockByCard
 * turns a card read from the MCU into an unlock request and returns one of the result codes below.
 * copyCardMess pushes a file to a peer with CardSendTask, and receiveCardMess starts a
 * MyServerSocket that accepts an incoming copy and merges it into the main card table.
 */
package com.rensanex.general.card;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.rensanex.general.card.cardcopy.socket.CardSendTask;
import com.rensanex.general.card.cardcopy.socket.MyServerSocket;
import com.rensanex.general.card.model.CardCopyDataDao;
import com.rensanex.general.card.model.CardDaoBase;
import com.rensanex.general.card.model.CardDataDao;
import com.rensanex.general.card.model.CardInfoBean;
import com.rensanex.general.card.model.SendCardBack;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.base.UiEventBean;
import com.rensanex.h.os06.base.UiEventDefine;
import com.rensanex.h.os06.base.UiEventManage;
import com.rensanex.h.os06.business.mcu.bean.MCUCardBean;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;
import com.rensanex.h.os06.business.unlock.UnlockCardInfoBean;

import java.io.File;
import java.util.List;

public class CardManager {

    /**
     * Shared int codes. unlockByCard returns DEFAULT, DOOR_OPEN or NO_REGISTER, and
     * unlockByCardPCReplay returns DEFAULT, FEE_NOTIFY or FEE_OVERDUE. DOOR_OPEN also serves as a
     * stored card type that unlockByCard tests.
     */
    public static final int DEFAULT = 0;

    public static final int PRATROL_CARD = 1;

    public static final int DOOR_OPEN = 2;

    public static final int NO_REGISTER = 3;

    public static final int FEE_OVERDUE = 4;

    public static final int FEE_NOTIFY = 5;

    /**
     * Created on first use by getCardDao; registerCard sets it to null so that a fresh instance is
     * built.
     */
    private static CardDataDao mCardDataDao;

    private static MyServerSocket myServerSocket;

    /**
     * Created on first use by getCardCopyDao; once it is non-null, the next registerCard call
     * discards it along with the card DAO.
     */
    private static CardCopyDataDao cardCopyDataDao;

    // socket 发送回调
    private static SendCardBack sendCardBack;


    public CardManager() {
    }

    public static CardDataDao getCardDao() {
        if (mCardDataDao == null) {
            mCardDataDao = new CardDataDao();
        }
        return mCardDataDao;
    }

    public static CardCopyDataDao getCardCopyDao() {
        if (cardCopyDataDao == null) {
            cardCopyDataDao = new CardCopyDataDao();
        }
        return cardCopyDataDao;
    }

    /**
     * Stores the listener that copyCardMess notifies; passing null stops the notices, since every
     * use checks for null.
     */
    public static void setSendCardCallback(SendCardBack back) {
        CardManager.sendCardBack = back;
    }

    /**
     * 注册、更新一张卡
     *
     * @param cardNumber    卡号
     * @param cardType      卡类型
     * @return 返回结果 {@link CardManager#DEFAULT}、-1 或已保存卡的类型
     */
    public static int registerCard(String cardNumber, int cardType, String information,
                                   String paper_Card_SN, String testday, String down_time, String cardfloor, String role_id, String part_id) {
        int cardNumberLen = cardNumber.length();
        while (cardNumberLen < 10) {
            cardNumberLen++;
            cardNumber = "0" + cardNumber;
        }
        // This field is set only by getCardCopyDao, so a non-null value means a copy DAO was
        // opened since the last reset; both references are dropped and a new card DAO is built
        // before the lookup.
        if (cardCopyDataDao != null) {
            cardCopyDataDao = null;
            mCardDataDao = null;
            getCardDao();
        }
        // 查询该卡的状态，对之前保存的进行处理
        int resultType = quaryCardIsSave(cardNumber);
        // A result of -1 means no row exists for this number, so a new record is inserted: DEFAULT
        // is returned on success, or -1 when addCardInfo reports -1.
        if (resultType == -1) {
            // 增加
            CardInfoBean card = new CardInfoBean(cardNumber, cardType, information, paper_Card_SN,
                    testday, down_time, cardfloor, role_id, part_id);
            if (getCardDao().addCardInfo(card) != -1) {
                return DEFAULT;
            } else {
                return -1;
            }
        } else {
            // 已经存在了
            if (resultType != cardType) {
                // 类型不同，不允许
                return resultType;
            }
            // For an existing card of the same type, the record is rewritten if the stored auth
            // value (read by quaryCardFloor) differs from down_time. Otherwise only a part_id of
            // "1" forces a rewrite; any other part_id returns the stored type, which equals
            // cardType here. editCardMessage's result is ignored, so every update path returns
            // DEFAULT.
            if (!down_time.equals(quaryCardFloor(cardNumber))) {
                editCardMessage(new CardInfoBean(cardNumber, cardType, information, paper_Card_SN, testday,
                        down_time, cardfloor, role_id, part_id));
            } else {
                // part_id不为1，就不用更新
                if (!part_id.equals("1")) {
                    return resultType;
                }
                editCardMessage(new CardInfoBean(cardNumber, cardType, information, paper_Card_SN, testday,
                        down_time, cardfloor, role_id, part_id));

            }
            return DEFAULT;
        }
    }

    /**
     * 删除一张卡
     *
     * @param cardNumber 卡号
     * @return true删除成功
     */
    public static boolean deleteACard(String cardNumber) {
        int cardNumberLen = cardNumber.length();
        while (cardNumberLen < 10) {
            cardNumberLen++;
            cardNumber = "0" + cardNumber;
        }
        // Returns false when no row exists; otherwise returns true only if deleteCardInfo reports
        // a nonzero count.
        CardInfoBean cardinfoBean = getCardDao().queryCardInfo(cardNumber);
        if (cardinfoBean == null) {
            // 需要删除的对象不存在
            return false;
        }
        return (getCardDao().deleteCardInfo(cardNumber) != 0);
    }

    public static boolean deleteTypeCardInfo(String cardNumber, int cardType) {
        boolean result = false;
        // Only the padding runs under the CardDaoBase lock; the query and the delete below run
        // outside it.
        synchronized (CardDaoBase.class) {
            int cardNumberLen = cardNumber.length();
            while (cardNumberLen < 10) {
                cardNumberLen++;
                cardNumber = "0" + cardNumber;
            }
        }
        CardInfoBean cardinfoBean = getCardDao().queryCardInfo(cardNumber);
        if (cardinfoBean == null) {
            // 需要删除的对象不存在
            return false;
        }
        // A card stored under a different type is left in place, and the method returns false.
        if (cardinfoBean.getType() == cardType) {
            result = (getCardDao().deleteCardInfo(cardNumber) != 0);
        }
        return result;
    }

    /**
     * 删除所有信息
     *
     * @param cardType 卡类型
     * @return true删除成功
     */
    public static boolean deleteAllCard(String cardType) {
        // Returns true unless deleteAllCardInfo reports -1.
        return getCardDao().deleteAllCardInfo(cardType) != -1;
    }

    public static boolean deleteAllCard() {
        // Removes the card database file and its journal from the app's database folder. The
        // results of File.delete are not checked, so this method always returns true.
        File file = new File("/data/data/com.rensanex.h.os06/databases/card.db");
        file.delete();
        file = new File("/data/data/com.rensanex.h.os06/databases/card.db-journal");
        file.delete();
        return true;
    }

    /**
     * 修改某一张卡的信息
     *
     * @return true修改成功
     */
    public static boolean editCardMessage(CardInfoBean info) {
        // Success means editCardInfo did not return -1.
        return getCardDao().editCardInfo(info) != -1;
    }

    /**
     * 查看是否已经保存
     *
     * @return -1：没有保存，否则返回已保存卡的类型
     */
    public static int quaryCardIsSave(String cardNumber) {
        int cardNumberLen = cardNumber.length();
        while (cardNumberLen < 10) {
            cardNumberLen++;
            cardNumber = "0" + cardNumber;
        }
        CardInfoBean info = getCardDao().queryCardInfo(cardNumber);
        if (info != null) {
            return info.getType();
        }
        return -1;
    }

    public static String quaryCardFloor(String cardNumber) {
        int cardNumberLen = cardNumber.length();
        while (cardNumberLen < 10) {
            cardNumberLen++;
            cardNumber = "0" + cardNumber;
        }
        CardInfoBean info = getCardDao().queryCardInfo(cardNumber);
        if (info != null) {
            // Returns the record's auth field, which registerCard compares with down_time; an
            // unknown card yields an empty string.
            return info.getAuth();
        }
        return "";

    }

    /**
     * Uses the same padding and lookup as quaryCardIsSave but returns the whole record, or null
     * when the card is absent.
     */
    public static CardInfoBean quaryCardIsSaveBean(String cardNumber) {
        CardInfoBean info = null;
        int cardNumberLen = cardNumber.length();
        while (cardNumberLen < 10) {
            cardNumberLen++;
            cardNumber = "0" + cardNumber;
        }
        info = getCardDao().queryCardInfo(cardNumber);
        return info;
    }

    /**
     * 保存所有的卡片信息
     *
     * @param cardList 要保存的卡片信息
     */
    public static boolean SaveCopyCard(List<CardInfoBean> cardList) {
        // Returns true only when addCardlist returns exactly 1. After a received transfer,
        // MyServerSocket calls this with every row of the copy database.
        return getCardDao().addCardlist(cardList) == 1;
    }

    /**
     * 查询所的对应类型的卡片信息详情
     *
     * @param cardType 卡类型
     * @return 卡片信息详情
     **/
    public static List<CardInfoBean> quaryCard(String cardType) {
        return getCardDao().queryAllCardInfo(cardType);
    }

    public static List<CardInfoBean> quaryAllCard() {
        return getCardDao().queryAllCardInfos();
    }

    public static List<CardInfoBean> quaryAllCopyCard() {
        return getCardCopyDao().queryAllCardInfos();
    }

    /**
     * Serialises every stored card to a JSON array with Gson and encodes it with the platform
     * default charset.
     */
    public static byte[] readFile() {
        List<CardInfoBean> cardList = quaryAllCard();
        Gson gson = new Gson();
        String gsonString = gson.toJson(cardList);
        byte[] data = gsonString.getBytes();
        return data;
    }


    /**
     * Tells copyCardMess the outcome of a CardSendTask. Because of its flag guard,
     * CardSendTask.destoy invokes this at most once per task.
     */
    public interface TaskFinishCallback {
        void finishDeal(CardSendTask task, boolean result);
    }

    /**
     * Starts a background CardSendTask that sends the file at filePath to ip:port. The finish
     * callback runs on the task thread or a timer thread and maps the result to success or error
     * on the registered SendCardBack. connetting is called right after the thread starts.
     */
    public static void copyCardMess(byte usbNo, String filePath, String ip, int port) {
        CardSendTask task = new CardSendTask(filePath, ip, port,
                new TaskFinishCallback() {
                    @Override
                    public void finishDeal(CardSendTask task, boolean result) {
                        LogUtil.d("CardManager", "card send task finish, result:"
                                + result);
                        if (sendCardBack != null) {
                            if (result) {
                                sendCardBack.success();
                            } else {
                                sendCardBack.error();
                            }
                        }
                    }
                });
        task.start();
        if (sendCardBack != null) {
            sendCardBack.connetting();
        }
    }

    /**
     * Opens a MyServerSocket on port 8000, whose accept thread runs in the background. Each call
     * creates a new server and replaces the stored reference.
     */
    public static void receiveCardMess(Context context) {
        myServerSocket = new MyServerSocket(8000);
    }

    /**
     * 查找名字
     *
     * @param cardNumber 卡号
     * @return 卡对应的名字，未保存时为null
     */
    public static String quaryNameByCard(String cardNumber) {
        int cardNumberLen = cardNumber.length();
        while (cardNumberLen < 10) {
            cardNumberLen++;
            cardNumber = "0" + cardNumber;
        }
        CardInfoBean info = getCardDao().queryCardInfo(cardNumber);
        if (info != null) {
            return info.getName();
        }
        return null;
    }

    /**
     * When the wigenswich preference is "2", the card is not looked up: a key sound plays and
     * DEFAULT is returned. Otherwise the card bytes become a decimal number padded to ten digits,
     * which is then looked up.
     */
    public static int unlockByCard(MCUCardBean card) {
        byte[] cardNumber = card.getCardNumber();
        if (SharedPreferencesTool.getString("wigenswich", "1").equals("2")) {
            // 韦根模式开启
            MediaBusiness.playKeySound(1);
            return DEFAULT;
        }
        String caedNumberString = "" + ChangNumUtils.bytes2Long(cardNumber);
        if (caedNumberString.length() < 10) {
            int cardNumberLen = caedNumberString.length();
            while (cardNumberLen < 10) {
                cardNumberLen++;
                caedNumberString = "0" + caedNumberString;
            }
        }
        int ver;
        ver = quaryCardIsSave(caedNumberString);
        UnlockCardInfoBean unlockCardInfoBean = new UnlockCardInfoBean();
        unlockCardInfoBean.setCardNumber(caedNumberString);
        unlockCardInfoBean.setLockNo((byte) 0);
        unlockCardInfoBean.setEncrypt(card.getIsEncrypt());
        // Any registered type unlocks. DOOR_OPEN cards are sent as card type 2 and every other
        // stored type as 1, and the method then returns DOOR_OPEN whatever the stored type was.
        if (ver != -1) {
            if (ver != DOOR_OPEN) {
                // 巡更卡
                unlockCardInfoBean.setCardType((byte) 1);
            } else {
                // 门卡
                unlockCardInfoBean.setCardType((byte) 2);
            }
            Log.v("main", "playDoorOpen");
            UnlockBusiness.getInstance().unlock((byte) -127, unlockCardInfoBean);
            ver = DOOR_OPEN;
        } else {
            // 此卡不存在
            ver = NO_REGISTER;
            // Unknown cards still reach UnlockBusiness.unlock, with card type 0, after the
            // not-registered UI event is posted; the method returns NO_REGISTER.
            unlockCardInfoBean.setCardType((byte) 0);
            postCardUiEvent(UiEventDefine.UI_EVENT_CARD, UiEventDefine.UI_TYPE_CARD_NOREGISTER);
            UnlockBusiness.getInstance().unlock((byte) -127, unlockCardInfoBean);
        }
        return ver;
    }

    /**
     * Wraps what and data in a UiEventBean, with data as arg1, and hands it to UiEventManage.
     */
    public static void postCardUiEvent(int what, int data) {
        UiEventBean uiEventBean = new UiEventBean(what);
        uiEventBean.setArg1(data);
        UiEventManage.getInsatnce().sendUiEventMessage(uiEventBean);
    }

    /**
     * Reads only byte 3 of the reply, so data must hold at least four bytes: 0x10 gives
     * FEE_NOTIFY, 0x20 gives FEE_OVERDUE, and anything else gives DEFAULT.
     */
    public static int unlockByCardPCReplay(byte[] data) {
        int result = DEFAULT;
        if (data[3] == 0x10) {
            result = FEE_NOTIFY;
        } else if (data[3] == 0x20) {
            result = FEE_OVERDUE;
        }
        return result;
    }

}
