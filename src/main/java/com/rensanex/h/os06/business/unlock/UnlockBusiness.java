/*
 * Turns an unlock request into door, sound, alarm-timer, lift and report actions, with one branch
 * for each unlock type byte. Callers pass a type and a bean. The branch stamps the type on the
 * bean and, when isOpen is 1, opens a lock through DoorControl, plays the open sound and arms the
 * DoorStateBusiness alarm timer. It may then send a lift link built from the room number, and
 * finally reports the attempt to GVS_Protocol.getPCAddress(), usually only after SnapPicBusiness
 * returns a snapshot. Card unlocks first check the saved card list and the copy-prevention
 * setting. All reports draw from one running sequence number held by the singleton.
 */
package com.rensanex.h.os06.business.unlock;

import com.rensanex.general.card.CardManager;
import com.rensanex.general.card.model.CardInfoBean;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.base.UiEventDefine;
import com.rensanex.h.os06.business.cloud.talkback.CloudTalkBackBusiness;
import com.rensanex.h.os06.business.doorstate.DoorStateBusiness;
import com.rensanex.h.os06.business.lift.LiftBusiness;
import com.rensanex.h.os06.business.mcu.door.DoorControl;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.business.snappic.ISnapPicCallBack;
import com.rensanex.h.os06.business.snappic.SnapPicBusiness;
import com.rensanex.h.os06.business.snappic.SnapPicRequestBean;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockBusiness
{
    private static final String TAG = UnlockBusiness.class.getSimpleName();

    /**
     * These type codes are copied into each bean with setType, so the report carries the same byte
     * the caller passed; their values are not in declaration order.
     */
    public final static byte CARD_UNLOCK = (byte) 0x81; // IC卡开锁
    public final static byte USER_PASSWORD_UNLOCK = (byte) 0x82; // 用户密码开锁
    public final static byte TALKING_UNLOCK = (byte) 0x84; // 通话开锁
    public final static byte BLUETOOTH_UNLOCK = (byte) 0x8B; // 蓝牙开锁
    public final static byte APP_UNLOCK = (byte) 0x8A; // APP开锁
    public final static byte FACE_UNLOCK = (byte) 0x8C; // APP人脸开锁
    public final static byte MANAGER_UNLOCK = (byte) 0x88; // 管理开锁
    public final static byte RANDOM_PASSWORD_UNLOCK = (byte) 0x87; // 用户随机密码开锁
    public final static byte PUBLIC_PASSWORD_UNLOCK = (byte) 0x83; // 公共密码开锁
    public final static byte INDOOR_UNLOCK = (byte) 0x85; // 室内开锁
    public final static byte QRCODE_UNLOCK = (byte) 0x86; // 二维码开锁
    public final static byte WECHAT_UNLOCK = (byte) 0x89; // 微信开锁

    /**
     * Sequence number for unlock reports, shared by every branch and every snapshot callback of
     * the singleton.
     */
    private short unLockNo = 0;

    private static UnlockBusiness mUnlockBusiness;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so unLockNo
     * keeps counting across all callers.
     */
    public static UnlockBusiness getInstance()
    {
        if (mUnlockBusiness == null)
        {
            mUnlockBusiness = new UnlockBusiness();
        }
        return mUnlockBusiness;
    }

    /**
     * Pre-increments, so the first report gets 1 and the next gets 2; after 32767 the short wraps
     * to -32768. Most branches call this inside snapshot callbacks, so numbers follow the order in
     * which reports are sent, not the order in which unlocks arrive.
     */
    private short getUnLockNo()
    {
        return ++unLockNo;
    }

    /**
     * 开锁接口
     */
    public void unlock(byte type, Object unLockInfo)
    {
        // unLockInfo must be an UnlockCardInfoBean for CARD_UNLOCK and an UnlockInfoBean for every
        // other handled type, or the cast throws ClassCastException; unknown types do nothing.
        switch (type)
        {
            // These six types share one path: open lock 0, an optional lift link, a snapshot, then
            // a report carrying source and room as JSON.
            case USER_PASSWORD_UNLOCK:
            case QRCODE_UNLOCK:
            case RANDOM_PASSWORD_UNLOCK:
            case WECHAT_UNLOCK:
            case BLUETOOTH_UNLOCK:
            case FACE_UNLOCK:
                final UnlockInfoBean bean = (UnlockInfoBean) unLockInfo;
                // Stamped on the bean because the snapshot callback reads the type back from the
                // bean, not from this call.
                bean.setType(type);
                if (bean.getIsOpen() == 1)
                {
                    // Lock 0 is opened whatever lockNo the bean holds, yet the report still sends
                    // the bean's lockNo.
                    DoorControl.getInstance().openDoor(0);
                    LogUtil.d("UNLOCK_TAG", "more unlock:0");
                    MediaBusiness.playDoorOpen();

                    // 开门报警计时
                    DoorStateBusiness.getInstance().setAlarmTime(120);
                }
                // Only a null room number skips this block; the bean's default empty string
                // passes, but split then yields one part, so the lift steps below are skipped.
                if ((bean.getIsOpen() == 1) && (bean.getRoomNumber() != null))// 开锁的时候启动断电器联动接口
                {
                    byte[] id = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, bean.getRoomNumber());
                    // Lift linkage runs only when the stored setting liftlinkswich is exactly "1";
                    // the default "0" keeps it off.
                    if (SharedPreferencesTool.getString("liftlinkswich", "0").equals("1"))// 电梯联动开启
                    {
                        LogUtil.i(TAG, "开启电梯联动:" + bean.getRoomNumber());
                        // Only the text before the first colon is compared below; an address with
                        // no colon is compared as a whole.
                        String[] sourceStr = bean.getSourceAddr().split(":");// 获取开锁的源地址
                        String[] roomNoStr = bean.getRoomNumber().split("-");// 获取开锁的位置,格式是(群组号-组号-房号)
                        // With fewer than three dash-separated parts no floor can be read, so no
                        // lift action is taken.
                        if (roomNoStr.length > 2)
                        {
                            // The floor is the third part with its last two characters dropped:
                            // room 1-2-0503 gives "05", so floor 5. A third part of two characters
                            // or fewer, or one that is not numeric, makes this line throw.
                            int floor = Integer.parseInt(roomNoStr[2].substring(0, roomNoStr[2].length() - 2));
                            // A source tagged IS also asks LiftBusiness for the lift floor, on top
                            // of the link sent below.
                            if (sourceStr[0].equals("IS"))
                            {
                                LiftBusiness.getInstance().liftFloorAsk(ConvertIP.change_IDToIP(id)); // 获取电梯的楼层
                            }
                            // For the five non-face types floor 0 sends no link. A face unlock on
                            // floor 0 sends PRATROL_CARD_LIFT instead of a floor byte.
                            if (type != FACE_UNLOCK)
                            {
                                if (floor != 0)
                                {
                                    GVS_Protocol.linkLift((byte) 1, ChangNumUtils.intToByteLift(floor), id);
                                }
                            }
                            else
                            {
                                if (floor == 0)
                                { //FACE_UNLOCK操作时,楼层为0 则走巡更卡的模式
                                    GVS_Protocol.linkLift((byte) 1, Constants.PRATROL_CARD_LIFT, id);
                                }
                                else
                                    GVS_Protocol.linkLift((byte) 1, ChangNumUtils.intToByteLift(floor), id);
                            }
                        }
                    }
                }
                // The report waits for the snapshot. The callback casts obj to UnlockInfoBean and
                // reads type, lock and open state from it, together with whether a picture was
                // taken and its URL.
                SnapPicBusiness.getInstance().snapPic(new SnapPicRequestBean(bean, new ISnapPicCallBack()
                {
                    @Override
                    public void onSnapPicResult(boolean result, String picUrl, Object obj)
                    {
                        UnlockInfoBean bean = (UnlockInfoBean) obj;
                        try
                        {
                            JSONObject jo = new JSONObject();
                            jo.put("sourceAddr", bean.getSourceAddr());
                            jo.put("roomNumber", bean.getRoomNumber());
                            // The report carries a fresh sequence number, the open flag, the type,
                            // the lock number, 1 if the snapshot succeeded or 0 otherwise, the
                            // picture URL and the JSON text.
                            GVS_Protocol.sendUnlockReportAsk(GVS_Protocol.getPCAddress(), Constants.PCIP,
                                    getUnLockNo(), bean.getIsOpen(), bean.getType(), bean.getLockNo(), result ? (byte) 1 : (byte) 0, picUrl,
                                    jo.toString());
                        }
                        catch (JSONException e)
                        {
                            // A JSON failure only prints the stack trace, so no report goes out
                            // for that unlock.
                            e.printStackTrace();
                        }
                    }
                }));
                break;
            // Indoor unlock plays the sound and arms the alarm timer whenever isOpen is 1, but it
            // drives the lock only when lockNo is 1.
            case INDOOR_UNLOCK:
                final UnlockInfoBean bean1 = (UnlockInfoBean) unLockInfo;
                bean1.setType(type);
                if (bean1.getIsOpen() == 1)
                {
                    if (1 == bean1.getLockNo())
                    {
                        DoorControl.getInstance().openDoor(bean1.getLockNo());
                    }
                    LogUtil.d("UNLOCK_TAG", "INDOOR_UNLOCK:" + bean1.getLockNo());
                    MediaBusiness.playDoorOpen();

                    // 开门报警计时
                    DoorStateBusiness.getInstance().setAlarmTime(120);
                }
                SnapPicBusiness.getInstance().snapPic(new SnapPicRequestBean(bean1, new ISnapPicCallBack()
                {

                    @Override
                    public void onSnapPicResult(boolean result, String picUrl, Object obj)
                    {
                        UnlockInfoBean bean = (UnlockInfoBean) obj;
                        // The extra report field is empty here, unlike the JSON the shared and
                        // talk branches send.
                        GVS_Protocol.sendUnlockReportAsk(GVS_Protocol.getPCAddress(), Constants.PCIP,
                                getUnLockNo(), bean.getIsOpen(), bean.getType(), bean.getLockNo(), result ? (byte) 1 : (byte) 0, picUrl,
                                "");
                    }
                }));
                break;
            // lockNo is forced to 1 for the report while the door actually opened is 0; the extra
            // report field is empty.
            case PUBLIC_PASSWORD_UNLOCK:
                final UnlockInfoBean bean3 = (UnlockInfoBean) unLockInfo;
                bean3.setType(type);
                bean3.setLockNo((byte) 1);
                if (bean3.getIsOpen() == 1)
                {
                    LogUtil.d("UNLOCK_TAG", "PUBLIC_PASSWORD_UNLOCK openDoor:0");
                    DoorControl.getInstance().openDoor(0);
                    MediaBusiness.playDoorOpen();
                    // 开门报警计时
                    DoorStateBusiness.getInstance().setAlarmTime(120);
                }
                SnapPicBusiness.getInstance().snapPic(new SnapPicRequestBean(bean3, new ISnapPicCallBack()
                    {

                        @Override
                        public void onSnapPicResult(boolean result, String picUrl, Object obj)
                        {
                            UnlockInfoBean bean = (UnlockInfoBean) obj;
                            GVS_Protocol.sendUnlockReportAsk(GVS_Protocol.getPCAddress(), Constants.PCIP,
                                    getUnLockNo(), bean.getIsOpen(), bean.getType(), bean.getLockNo(), result ? (byte) 1 : (byte) 0, picUrl,
                                    "");
                        }
                    }));
                break;
            // Talk unlock opens the bean's own lockNo, so a caller that sets lock 1 opens lock 1.
            case TALKING_UNLOCK:
                final UnlockInfoBean bean2 = (UnlockInfoBean) unLockInfo;
                bean2.setType(type);
                if (bean2.getIsOpen() == 1)
                {
                    DoorControl.getInstance().openDoor(bean2.getLockNo());
                    LogUtil.d("UNLOCK_TAG", "TALKING_UNLOCK:" + bean2.getLockNo());
                    MediaBusiness.playDoorOpen();

                    // 开门报警计时
                    DoorStateBusiness.getInstance().setAlarmTime(120);
                }
                if ((bean2.getIsOpen() == 1) && (bean2.getRoomNumber() != null))// 开锁的时候启动断电器联动接口
                {
                    // The split runs before the lift-setting check, so sourceAddr must be non-null
                    // even when lift linkage is off.
                    String[] sourceStr = bean2.getSourceAddr().split(":");// 获取开锁的源地址
                    byte[] id = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, bean2.getRoomNumber());
                    if (SharedPreferencesTool.getString("liftlinkswich", "0").equals("1"))// 电梯联动开启
                    {
                        String[] roomNoStr = bean2.getRoomNumber().split("-");// 获取开锁的位置,格式是(群组号-组号-房号)
                        // Unlike the shared branch, IS only asks for the floor and APP sends a
                        // mode-0 link. Other sources get no lift action, and floor 0 is not
                        // filtered out here.
                        if ((roomNoStr.length > 2) && sourceStr[0].equals("IS"))
                        {
                            LiftBusiness.getInstance().liftFloorAsk(ConvertIP.change_IDToIP(id)); // 获取电梯的楼层
                        }
                        if ((roomNoStr.length > 2) && sourceStr[0].equals("APP"))
                            GVS_Protocol.linkLift((byte) 0,
                                    ChangNumUtils.intToByteLift(Integer.parseInt(roomNoStr[2].substring(0, roomNoStr[2].length() - 2))), id);
                    }
                }
                SnapPicBusiness.getInstance().snapPic(new SnapPicRequestBean(bean2, new ISnapPicCallBack()
                {
                    @Override
                    public void onSnapPicResult(boolean result, String picUrl, Object obj)
                    {
                        UnlockInfoBean bean = (UnlockInfoBean) obj;
                        try
                        {
                            JSONObject jo = new JSONObject();
                            jo.put("sourceAddr", bean.getSourceAddr());
                            jo.put("roomNumber", bean.getRoomNumber());
                            GVS_Protocol.sendUnlockReportAsk(GVS_Protocol.getPCAddress(), Constants.PCIP,
                                    getUnLockNo(), bean.getIsOpen(), bean.getType(), bean.getLockNo(), result ? (byte) 1 : (byte) 0, picUrl,
                                    jo.toString());
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }));
                break;
            // Manager unlock passes 3600 to openDoor on lock 0 and sets the alarm timer to 3720,
            // which is that 3600 plus the 120 used elsewhere; it takes no snapshot and sends no
            // report.
            case MANAGER_UNLOCK:
                final UnlockInfoBean bean4 = (UnlockInfoBean) unLockInfo;
                bean4.setType(type);
                if (bean4.getIsOpen() == 1)
                {
                    DoorControl.getInstance().openDoor(0, 3600);
                    LogUtil.d("UNLOCK_TAG", "MANAGER_UNLOCK:" + 0);
                    MediaBusiness.playDoorOpen();

                    // 开门报警计时
                    DoorStateBusiness.getInstance().setAlarmTime(3720);
                }
                break;
            // App unlock handles the lift the same way as the talk branch but reports at once,
            // with snapshot flag 0 and an empty picture URL.
            case APP_UNLOCK:
                final UnlockInfoBean bean5 = (UnlockInfoBean) unLockInfo;
                bean5.setType(type);
                if (bean5.getIsOpen() == 1)
                {
                    DoorControl.getInstance().openDoor(0);
                    LogUtil.d("UNLOCK_TAG", "APP_UNLOCK:0");
                    MediaBusiness.playDoorOpen();

                    // 开门报警计时
                    DoorStateBusiness.getInstance().setAlarmTime(120);
                }
                if ((bean5.getIsOpen() == 1) && (bean5.getRoomNumber() != null))
                {
                    String[] sourceStr = bean5.getSourceAddr().split(":");// 获取开锁的源地址
                    byte[] id = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, bean5.getRoomNumber());
                    if (SharedPreferencesTool.getString("liftlinkswich", "0").equals("1"))// 电梯联动开启
                    {
                        String[] roomNoStr = bean5.getRoomNumber().split("-");// 获取开锁的位置,格式是(群组号-组号-房号)
                        if ((roomNoStr.length > 2) && sourceStr[0].equals("IS"))
                        {
                            LiftBusiness.getInstance().liftFloorAsk(ConvertIP.change_IDToIP(id)); // 获取电梯的楼层
                        }
                        if ((roomNoStr.length > 2) && sourceStr[0].equals("APP"))
                            GVS_Protocol.linkLift((byte) 0,
                                    ChangNumUtils.intToByteLift(Integer.parseInt(roomNoStr[2].substring(0, roomNoStr[2].length() - 2))), id);
                    }
                }
                // 不抓拍, 直接上报
                try
                {
                    JSONObject jo = new JSONObject();
                    jo.put("sourceAddr", bean5.getSourceAddr());
                    jo.put("roomNumber", bean5.getRoomNumber());
                    GVS_Protocol.sendUnlockReportAsk(GVS_Protocol.getPCAddress(), Constants.PCIP, getUnLockNo(),
                            bean5.getIsOpen(), bean5.getType(), bean5.getLockNo(), (byte) 0, "", jo.toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            // Card unlock looks up the saved card, applies copy prevention, decides open or deny
            // from cardType, and every path then ends in cardUnlockReport.
            case CARD_UNLOCK:
                final UnlockCardInfoBean cardInfo = (UnlockCardInfoBean) unLockInfo;
                cardInfo.setType(type);
                // A card that is not in the saved list skips copy prevention entirely.
                CardInfoBean quaryCardIsSaveBean = CardManager.quaryCardIsSaveBean(cardInfo.getCardNumber());
                if (quaryCardIsSaveBean != null)
                {
                    // Only a cardcopyprevention setting of "1" turns copy prevention on. Besides
                    // the two cases below, an unmarked card read with encrypt 0 is sent to the MCU
                    // for encryption and then continues to the open decision.
                    if ("1".equals(SettingBusiness.getInstance(MyApp.mContext).readSettingItem("cardcopyprevention")))
                    {
                        // A card already marked with ref "1" that arrives with encrypt 0 is
                        // rejected: deny sound, illegal-card UI event, encrypt set to 2 for the
                        // report, and a return without opening.
                        if (quaryCardIsSaveBean.getRef().equals("1") && cardInfo.getEncrypt() == 0)
                        {
                            MediaBusiness.doorOpenCard(false);
                            CardManager.postCardUiEvent(UiEventDefine.UI_EVENT_CARD, UiEventDefine.UI_CARD_ILLEGAL);

                            cardInfo.setEncrypt(2);
                            cardUnlockReport(cardInfo);
                            return;
                        }
                        else if (!quaryCardIsSaveBean.getRef().equals("1") && cardInfo.getEncrypt() == 1)
                        {
                            quaryCardIsSaveBean.setRef("1");
                            CardManager.editCardMessage(quaryCardIsSaveBean);
                            String authTemp = quaryCardIsSaveBean.getAuth();
                            // An empty auth, or one starting with 0, is sent with flag 0x00 as 5
                            // bytes: 4 card-number bytes, then 0x01.
                            if (authTemp.length() == 0 || authTemp.substring(0, 1).equals("0"))// 非加密卡
                            {
                                byte[] data_back = new byte[5];
                                data_back[4] = 0x01;
                                System.arraycopy(ChangNumUtils.longToByte4(Long.parseLong(cardInfo.getCardNumber())), 0, data_back, 0, 4);
                                GVS_Protocol.cardRegisterReported((byte) quaryCardIsSaveBean.getType(), (byte) 0x00, data_back);
                            }
                            else
                            // 加密卡
                            {
                                // Otherwise the record is 14 bytes with flag 0x01: 4 card-number
                                // bytes, 9 bytes converted from auth, then 0x01. In both forms the
                                // card number must be decimal digits for Long.parseLong.
                                byte[] data_back = new byte[14];
                                System.arraycopy(ChangNumUtils.longToByte4(Long.parseLong(cardInfo.getCardNumber())), 0, data_back, 0, 4);
                                System.arraycopy(ChangNumUtils.my_atoi(authTemp), 0, data_back, 4, 9);
                                data_back[13] = 0x01;
                                GVS_Protocol.cardRegisterReported((byte) quaryCardIsSaveBean.getType(), (byte) 0x01, data_back);
                            }
                        }
                        else if (!quaryCardIsSaveBean.getRef().equals("1") && cardInfo.getEncrypt() == 0)
                        {
                            // 该卡没有被标记过且是非加密卡
                            MCU_Protocol.sendCardEncryptAsk(ChangNumUtils.longToByte4(Long.parseLong(cardInfo.getCardNumber())));
                        }
                    }
                }
                // cardType 2 opens unless the cardulockset setting is "0", cardType 1 always
                // opens, and any other type is denied; both opening types use lock 0.
                if (cardInfo.getCardType() == 2)
                {
                    // With the default "0", type-2 cards are denied with the patrol UI event and
                    // are still reported.
                    String isopen = SharedPreferencesTool.getString("cardulockset", "0");
                    if (isopen.equals("0"))
                    {
                        cardInfo.setIsOpen((byte) 0);

                        MediaBusiness.doorOpenCard(false);
                        CardManager.postCardUiEvent(UiEventDefine.UI_EVENT_CARD, UiEventDefine.UI_TYPE_CARD_PATROL);

                        cardUnlockReport(cardInfo);
                        return;
                    }
                    else
                    {
                        cardInfo.setIsOpen((byte) 1);
                        cardInfo.setLockNo((byte) 0);

                        if (SharedPreferencesTool.getString("liftlinkswich", "0").equals("1"))// 电梯联动开启
                        {
                            // With lift linkage on, an auth of 19 characters starting with 1 is
                            // converted and sent as the lift data; any other auth sends
                            // PRATROL_CARD_LIFT. The address is six zero bytes. This reads the
                            // saved card, so quaryCardIsSaveBean must be non-null here.
                            String authTemp = quaryCardIsSaveBean.getAuth();

                            if (!authTemp.equals("") && authTemp.length() == 19 && authTemp.substring(0, 1).equals("1"))
                            {
                                byte ip[] = new byte[6];
                                GVS_Protocol.linkLift((byte) 2, ChangNumUtils.my_atoi(authTemp), ip);
                            }
                            else
                            {
                                GVS_Protocol.linkLift((byte) 2, Constants.PRATROL_CARD_LIFT, new byte[6]);
                            }
                        }
                    }
                }
                else if (cardInfo.getCardType() == 1)
                {
                    // Same auth rule as the type-2 branch, but the fallback is NO_CARD_LIFT, and
                    // the saved card must likewise be non-null.
                    String authTemp = quaryCardIsSaveBean.getAuth();
                    if (SharedPreferencesTool.getString("liftlinkswich", "0").equals("1"))// 电梯联动开启
                    {
                        if (!authTemp.equals("") && authTemp.length() == 19 && authTemp.substring(0, 1).equals("1"))
                        {
                            byte ip[] = new byte[6];
                            GVS_Protocol.linkLift((byte) 2, ChangNumUtils.my_atoi(authTemp), ip);
                        }
                        else
                        {
                            GVS_Protocol.linkLift((byte) 2, Constants.NO_CARD_LIFT, new byte[6]);
                        }
                    }
                    cardInfo.setLockNo((byte) 0);
                    cardInfo.setIsOpen((byte) 1);
                }
                else
                {
                    // Unknown card types are denied, and lockNo keeps whatever value the bean
                    // already held.
                    cardInfo.setIsOpen((byte) 0);
                }
                // Success plays the card-accepted sound and the door-open sound, arms the alarm
                // timer and posts UI_CARD_YES; failure plays only the card-denied sound.
                if (cardInfo.getIsOpen() == 1)
                {
                    DoorControl.getInstance().openDoor(cardInfo.getLockNo());
                    MediaBusiness.doorOpenCard(true);

                    LogUtil.d("UNLOCK_TAG", "CARD_UNLOCK:" + cardInfo.getLockNo());
                    MediaBusiness.playDoorOpen();

                    // 开门报警计时
                    DoorStateBusiness.getInstance().setAlarmTime(120);

                    CardManager.postCardUiEvent(UiEventDefine.UI_EVENT_CARD, UiEventDefine.UI_CARD_YES);
                }
                else
                {
                    MediaBusiness.doorOpenCard(false);
                }
                cardUnlockReport(cardInfo);
                break;
            default:
                break;
        }
    }

    /**
     * 开锁接口 人脸识别使用
     */
    public void unlock(byte type, Object unLockInfo, final String faceId)
    {
        // Only FACE_UNLOCK is handled; any other type does nothing here, even types the
        // two-argument overload handles.
        switch (type)
        {
            case FACE_UNLOCK:
                final UnlockInfoBean bean = (UnlockInfoBean) unLockInfo;
                bean.setType(type);
                if (bean.getIsOpen() == 1)
                {
                    DoorControl.getInstance().openDoor(0);
                    LogUtil.d("UNLOCK_TAG", "FACE_UNLOCK:" + 0);
                    MediaBusiness.playDoorOpen();
                    // 开门报警计时
                    DoorStateBusiness.getInstance().setAlarmTime(120);
                }
                // isNotEmpty is used, so an empty room number skips lift linkage, whereas the
                // two-argument form checks only for null.
                if ((bean.getIsOpen() == 1) && StringUtil.isNotEmpty(bean.getRoomNumber()))// 开锁的时候启动断电器联动接口
                {
                    byte[] id = GVS_Protocol.strToAddr(GVS_Protocol.DEV_INDOORPHONE, bean.getRoomNumber());
                    if (SharedPreferencesTool.getString("liftlinkswich", "0").equals("1"))// 电梯联动开启
                    {
                        String[] roomNoStr = bean.getRoomNumber().split("-");// 获取开锁的位置,格式是(群组号-组号-房号)
                        if (roomNoStr.length > 2)
                        {
                            int floor = Integer.parseInt(roomNoStr[2].substring(0, roomNoStr[2].length() - 2));
                            if (type != FACE_UNLOCK)
                            {
                                if (floor != 0)
                                {
                                    GVS_Protocol.linkLift((byte) 1, ChangNumUtils.intToByteLift(floor), id);
                                }
                            }
                            else
                            {
                                // Floor 0 or any floor of 64 and up sends PRATROL_CARD_LIFT.
                                // Floors 1 to 63 send the floor itself, e.g. room 1-2-1201 gives
                                // floor 12. The two-argument path has no upper limit.
                                if (floor == 0 || floor >= 64)
                                    GVS_Protocol.linkLift((byte) 1, Constants.PRATROL_CARD_LIFT, id);
                                else
                                    GVS_Protocol.linkLift((byte) 1, ChangNumUtils.intToByteLift(floor), id);
                            }
                        }
                    }
                }
                SnapPicBusiness.getInstance().snapPic(new SnapPicRequestBean(bean, new ISnapPicCallBack()
                {
                    @Override
                    public void onSnapPicResult(boolean result, String picUrl, Object obj)
                    {
                        UnlockInfoBean bean = (UnlockInfoBean) obj;
                        try
                        {
                            JSONObject jo = new JSONObject();
                            jo.put("sourceAddr", bean.getSourceAddr());
                            jo.put("roomNumber", bean.getRoomNumber());
                            // faceId is added to the report JSON alongside source and room; it is
                            // captured from the enclosing call, which is why the parameter is
                            // final.
                            jo.put("faceId", faceId);
                            GVS_Protocol.sendUnlockReportAsk(GVS_Protocol.getPCAddress(), Constants.PCIP,
                                    getUnLockNo(), bean.getIsOpen(), bean.getType(), bean.getLockNo(), result ? (byte) 1 : (byte) 0,
                                    picUrl, jo.toString());
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                }));
                break;
            default:
                break;
        }
    }

    /**
     * Sends a mode-0 lift link for the given floor to the given address, the same call the talk
     * and app branches build from the room number.
     */
    public void linkLift(int floor, byte[] ip)
    {
        GVS_Protocol.linkLift((byte) 0, ChangNumUtils.intToByteLift(floor), ip);
    }

    /**************************************** 私有方法 ************************************************************************************/

    private void cardUnlockReport(final UnlockCardInfoBean cardInfo)
    {
        // A cloud talk-back state of 1 or 4 skips the snapshot and reports at once, with flag 0
        // and an empty URL; any other state waits for the snapshot callback.
        int cloud_status = CloudTalkBackBusiness.getInstance().getCloudTalkBackState();
        if (cloud_status != 1 &&
                cloud_status != 4)
        {
            SnapPicBusiness.getInstance().snapPic(new SnapPicRequestBean(cardInfo, new ISnapPicCallBack()
            {

                @Override
                public void onSnapPicResult(boolean result, String picUrl, Object obj)
                {
                    UnlockCardInfoBean cardInfo = (UnlockCardInfoBean) obj;
                    try
                    {
                        JSONObject jo = new JSONObject();
                        // Card reports carry cardType, cardNo and encrypt, so a rejected copy
                        // shows encrypt 2.
                        jo.put("cardType", cardInfo.getCardType());
                        jo.put("cardNo", cardInfo.getCardNumber());
                        jo.put("encrypt", cardInfo.getEncrypt());
                        GVS_Protocol.sendUnlockReportAsk(GVS_Protocol.getPCAddress(), Constants.PCIP,
                                getUnLockNo(), cardInfo.getIsOpen(), cardInfo.getType(), cardInfo.getLockNo(),
                                result ? (byte) 1 : (byte) 0, picUrl, jo.toString());
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            }));
        }
        else
        {
            try
            {
                JSONObject jo = new JSONObject();
                jo.put("cardType", cardInfo.getCardType());
                jo.put("cardNo", cardInfo.getCardNumber());
                jo.put("encrypt", cardInfo.getEncrypt());
                GVS_Protocol.sendUnlockReportAsk(GVS_Protocol.getPCAddress(), Constants.PCIP, getUnLockNo(),
                        cardInfo.getIsOpen(), cardInfo.getType(), cardInfo.getLockNo(), (byte) 0, "", jo.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
