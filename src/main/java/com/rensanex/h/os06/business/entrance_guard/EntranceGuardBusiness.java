/*
 * Handles access-control protocol messages passed to messageDeal, switching on the operation code.
 * Depending on the code it refreshes name lists, opens locks by broadcast, direct or remote
 * request, registers, deletes, queries and exports cards, takes remote snapshots, forwards card
 * and password unlocks over EventBus, or receives a room number. Most branches read the
 * BaseCommonData payload, act through CardManager, UnlockBusiness or SnapPicBusiness, and answer
 * through GVS_Protocol to the sender's address and IP. The singleton keeps state between messages:
 * per-lock busy flags, last remote snapshot and unlock serials, and a room string with a ready
 * flag that getRoomNameByCardId polls.
 */
package com.rensanex.h.os06.business.entrance_guard;

import android.os.Message;

import com.rensanex.general.card.CardManager;
import com.rensanex.general.card.model.CardInfoBean;
import com.rensanex.general.encrypt.GVS_Encrypt;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.PrintUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.toolutil.TimeUtil;
import com.rensanex.general.upload.FileDataBean;
import com.rensanex.general.upload.UploadFileManager;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.general.utils.Constants;
import com.rensanex.general.utils.NameListUtils;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.base.UiEventBean;
import com.rensanex.h.os06.base.UiEventDefine;
import com.rensanex.h.os06.base.UiEventManage;
import com.rensanex.h.os06.business.BaseBusiness;
import com.rensanex.h.os06.business.protocol.BaseCommonData;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.snappic.ISnapPicCallBack;
import com.rensanex.h.os06.business.snappic.SnapPicBusiness;
import com.rensanex.h.os06.business.snappic.SnapPicRequestBean;
import com.rensanex.h.os06.business.unlock.UnlockBusiness;
import com.rensanex.h.os06.business.unlock.UnlockInfoBean;
import com.rensanex.h.os06.presenter.EntranceGuardEvent;
import com.rensanex.h.os06.presenter.TalkBackPresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; each Message handed to messageDeal must carry a
 * BaseCommonData in obj.
 */
public class EntranceGuardBusiness extends BaseBusiness {

    private static final String TAG = EntranceGuardBusiness.class.getSimpleName();

    /**
     * Expected leading payload bytes of a broadcast unlock request, compared over its full
     * eight-byte length.
     */
    private static final byte[] unlockPasswd = { 0x00 , 0x00 , 0x00 , 0x00 , 0x00 , 0x00 , 0x00 , 0x00 };
    private static EntranceGuardBusiness entranceGuardBusiness = null;

    /**
     * Static map from lock number to busy flag: set true when a directed unlock is forwarded, set
     * back to false by a timer 1200 ms after each request that reaches the unlock step.
     */
    private static HashMap<Integer,Boolean> lockState = new HashMap();
    /**
     * Room text built by case 146 and emptied at the start of getRoomNameByCardId.
     */
    private String room = "";
    /**
     * Set when a room-number reply has been parsed; getRoomNameByCardId polls it and clears it.
     */
    private boolean mCardAskFlag = false;

    /**
     * Serial of the last remote snapshot request acted on; a request repeating it is skipped.
     * Starting at 65535 means a first request with serial 65535 is skipped too.
     */
    private int remoteSnapNo = 65535;
    /**
     * Serial of the last remote unlock acted on; a repeat is still acknowledged but does not open
     * the lock again.
     */
    private int remoteUnlockNo = 65535;

    /**
     * Locking on the class object means concurrent first calls create only one instance.
     */
    public static EntranceGuardBusiness getInstance(){
        synchronized (EntranceGuardBusiness.class){
            if(entranceGuardBusiness == null){
                entranceGuardBusiness = new EntranceGuardBusiness();
            }
        }
        return entranceGuardBusiness;
    }

    /**
     * arg1 is fixed at 2 and arg3 carries the open flag; the callers here always pass true.
     */
    private void postDoorOpenUiEvent(boolean isOpen) {
        UiEventBean uiEventBean = new UiEventBean(UiEventDefine.UI_EVENT_DOOR_OPENED);
        uiEventBean.setSource(TAG);
        uiEventBean.setArg1(2);
        uiEventBean.setArg3(isOpen);
        UiEventManage.getInsatnce().sendUiEventMessage(uiEventBean);
    }

    private void postCardReigsterStartUiEvent() {
        UiEventBean uiEventBean = new UiEventBean(UiEventDefine.UI_EVENT_CARD_REGISTER_START);
        uiEventBean.setSource(TAG);
        UiEventManage.getInsatnce().sendUiEventMessage(uiEventBean);
    }

    private void postCardReigsterStoptUiEvent() {
        UiEventBean uiEventBean = new UiEventBean(UiEventDefine.UI_EVENT_CARD_REGISTER_FINISH);
        uiEventBean.setSource(TAG);
        UiEventManage.getInsatnce().sendUiEventMessage(uiEventBean);
    }

    @Override
    protected void messageDeal(Message msg) {
        byte[] data = null;
        byte[] temp = null;
        byte[] reportData = null;
        // The cast fails with ClassCastException if obj is anything other than BaseCommonData.
        BaseCommonData protocolParser = (BaseCommonData) msg.obj;
        // Codes with no case fall through and do nothing; note that 0x11 (17) below is separate
        // from decimal 11.
        switch(protocolParser.getOperationCode()){
            case 19:{//刷新名单
                NameListUtils.uploadNameList(protocolParser);
                break;
            }
            case 11: { //远程开锁
                // Remote unlock: verification, acknowledgement and duplicate handling all happen
                // in unlockASK.
                unlockASK(protocolParser);
                break;
            }
            case 9: { //开锁请求
                // A destination address of six 0xFF bytes marks the request as a broadcast.
                byte[] broadcastAddr = {(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
                byte state = 0x00;
                LogUtil.d(TAG, "Unlock ask...");
                boolean flag = false;
                // Tracing the loop: flag becomes true at the first entry whose value is false and
                // stays true for every entry after that, so the request proceeds unless every
                // known lock is busy. Example: {0:true, 1:false} gives true, {0:true} gives false,
                // and an empty map proceeds.
                if (lockState.size() == 0) {
                    flag = true;
                } else {
                    for (Map.Entry<Integer, Boolean> entry : lockState.entrySet()) {
                        if (!flag && entry.getValue()) {
                            flag = false;
                        } else {
                            flag = true;
                        }
                    }
                }
                // When every lock is busy the request is dropped with no reply and no reset timer.
                if (flag) {
                    // Broadcast path: on a password match it opens lock 0 with type 0x88 and posts
                    // the UI event. On a mismatch it returns at once, so no reset timer is
                    // scheduled.
                    if (ChangNumUtils.bytesCompare(broadcastAddr, 0, protocolParser.getDes_address(), 0, 6)) {
                        if (ChangNumUtils.bytesCompare(unlockPasswd, 0, protocolParser.getData(), 0, unlockPasswd.length)) {
                            LogUtil.d(TAG, "brocast unlock success!");
                            UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
                            unlockInfoBean.setLockNo((byte)0x00);
                            unlockInfoBean.setIsOpen((byte)0x01);
                            unlockInfoBean.setType((byte)0x88);
                            UnlockBusiness.getInstance().unlock((byte)0x88, unlockInfoBean);
                            postDoorOpenUiEvent(true);
                        } else {
                            LogUtil.w(TAG, "brocast unlock check erro!");
                            return;
                        }
                    } else {
                        // Directed path: with at least 9 payload bytes the last byte selects the
                        // lock, otherwise lock 0 is used. Example: length 9 reads data[8]. The
                        // byte is signed, so values above 127 become negative map keys.
                        int l = ChangNumUtils.changeBytesToInt(protocolParser.getDataLength());
                        if (l >= 9) {
                            state = protocolParser.getData()[l - 1];
                        }
                        // The unlock is forwarded only when this lock is absent or not busy, and
                        // the lock is marked busy first so repeats inside the 1200 ms window are
                        // ignored.
                        Boolean value = lockState.get(Integer.valueOf(state));
                        if (value == null || value.equals(Boolean.FALSE)) {
                            lockState.put(Integer.valueOf(state), Boolean.TRUE);
                            LogUtil.d("UNLOCK_TAG", "unlock num:" + state);
                            TalkBackPresenter.getInstance().unlock(protocolParser.getDestIp(), protocolParser.getSour_address(), state);
                        }
                    }
                    // Every request that gets here schedules its own reset on a new Timer thread,
                    // including requests skipped as busy and broadcast unlocks (which always use
                    // lock 0).
                    final int lockNum = state;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            lockState.put(lockNum, false);
                        }

                    }, 1200);

                }
                break;
            }
            case 2:{//扫卡登记
                LogUtil.d(TAG, "pc \u6216\u8005\u7ba1\u7406\u673a\u6ce8\u518c\u666e\u901a\u5361!");
                // Payload layout: [2] card type, [3] record mode, [4] card count, then records
                // from offset 5. Mode 1 records take 13 bytes (4-byte id and 9-byte password); any
                // other mode takes 4 bytes (id only). Example: in mode 1 the second record's id is
                // at 18 and its password at 22.
                temp = protocolParser.getData();
                // Holds one result byte per card, sent back in the reply.
                byte[] cardSn = new byte[temp[4]];
                for (int i=0; i<temp[4]; i++) {
                    byte[] cid = new byte[4];
                    byte[] password = new byte[9];
                    int resultCode = 0;
                    if (temp[3] == 1) {
                        System.arraycopy(temp, 5 + i * 13, cid, 0, 4);
                        System.arraycopy(temp, 9 + i * 13, password, 0, 9);
                        // The id is written as decimal and left-padded with zeros to ten digits,
                        // e.g. 12345 becomes "0000012345".
                        String cardIdTmp =  "" + ChangNumUtils.bytes2Long(cid);
                        int len = cardIdTmp.length();
                        for(int j=len;j<10;j++){
                            cardIdTmp = "0" + cardIdTmp;
                        }
                        resultCode = CardManager.registerCard(cardIdTmp, temp[2], "", "", "", ChangNumUtils.my_itoa(password, true),  TimeUtil.getDate(), "1970-01-01", "not set");
                    } else {
                        System.arraycopy(temp, 5 + i * 4, cid, 0, 4);
                        String cardIdTmp =  "" + ChangNumUtils.bytes2Long(cid);
                        int len = cardIdTmp.length();
                        for(int j=len;j<10;j++){
                            cardIdTmp = "0" + cardIdTmp;
                        }
                        // In this mode no password is read, so the zero-filled 9-byte array is
                        // passed with the false flag.
                        resultCode = CardManager.registerCard(cardIdTmp, temp[2], "", "", "", ChangNumUtils.my_itoa(password, false),  TimeUtil.getDate(), "1970-01-01", "not set");
                    }
                    // Maps the CardManager result to a reply byte: -1 gives 0xF2, 0 gives 0x01, 1
                    // gives 0x02, 2 gives 0x03, and any other value gives 0x01.
                    switch (resultCode) {
                        case -1:
                            resultCode = 0xF2;
                            break;
                        case 0:
                            resultCode = 0x01;
                            break;
                        case 1:
                            resultCode = 0x02;
                            break;
                        case 2:
                            resultCode = 0x03;
                            break;
                        default:
                            resultCode = 0x01;
                            break;
                    }
                    cardSn[i] = (byte) resultCode;
                }
                // Only when the sender's first address byte is 49 or 18 is a report sent, and it
                // carries just the first record from offset 5 even if several cards were
                // registered.
                if(protocolParser.getSour_address()[0] == 49 || protocolParser.getSour_address()[0] == 18){
                    if(temp[3] == 1){
                        reportData = new byte[13];
                        System.arraycopy(temp, 5, reportData, 0, 13);
                    }else{
                        reportData = new byte[4];
                        System.arraycopy(temp, 5, reportData, 0, 4);
                    }
                    GVS_Protocol.cardRegisterReported(temp[2], temp[3], reportData);
                }
                // The reply is sent on every call, echoing the request payload with the per-card
                // results.
                GVS_Protocol.cardRegisterReplay_No(temp,cardSn, protocolParser.getSour_address(), protocolParser.getDestIp());
                break;
            }
            case 34:{//扫卡登记
               LogUtil.d(TAG, "pc \u6216\u8005\u7ba1\u7406\u673a\u6ce8\u518c\u52a0\u5bc6\u5361!");
                // Same flow as case 2, but each record has one extra trailing byte that is passed
                // as decimal text as the last registerCard argument. Mode 1 records are 14 bytes
                // with the extra byte at 18 + i*14. Other records are 5 bytes with the extra byte
                // at 9 + i*5.
                temp = protocolParser.getData();
                byte[] cardSn = new byte[temp[4]];
                for (int i=0; i<temp[4]; i++) {
                    byte[] cid = new byte[4];
                    byte[] password = new byte[9];
                    int resultCode = 0;
                    if (temp[3] == 1) {
                        System.arraycopy(temp, 5 + i * 14, cid, 0, 4);
                        System.arraycopy(temp, 9 + i * 14, password, 0, 9);
                        String cardIdTmp =  "" + ChangNumUtils.bytes2Long(cid);
                        int len = cardIdTmp.length();
                        for(int j=len;j<10;j++){
                            cardIdTmp = "0" + cardIdTmp;
                        }
                        resultCode = CardManager.registerCard(cardIdTmp, temp[2], "", "", "",  ChangNumUtils.my_itoa(password, true),  TimeUtil.getDate(), "1970-01-01", temp[18 + i * 14]+"");
                    } else {
                        System.arraycopy(temp, 5 + i * 5, cid, 0, 4);
                        String cardIdTmp =  "" + ChangNumUtils.bytes2Long(cid);
                        int len = cardIdTmp.length();
                        for(int j=len;j<10;j++){
                            cardIdTmp = "0" + cardIdTmp;
                        }
                        resultCode = CardManager.registerCard(cardIdTmp, temp[2], "", "", "",  ChangNumUtils.my_itoa(password, false),  TimeUtil.getDate(), "1970-01-01",temp[9 + i * 5]+"");
                    }
                    switch (resultCode) {
                        case -1:
                            resultCode = 0xF2;
                            break;
                        case 0:
                            resultCode = 0x01;
                            break;
                        case 1:
                            resultCode = 0x02;
                            break;
                        case 2:
                            resultCode = 0x03;
                            break;
                        default:
                            resultCode = 0x01;
                            break;
                    }
                    cardSn[i] = (byte) resultCode;
                }
                if(protocolParser.getSour_address()[0] == 49 || protocolParser.getSour_address()[0] == 18){
                    if(temp[3] == 1){
                        // The report buffer is one byte longer than the copied record, so its last
                        // byte stays zero.
                        reportData = new byte[14];
                        System.arraycopy(temp, 5, reportData, 0, 13);
                    }else{
                        reportData = new byte[5];
                        System.arraycopy(temp, 5, reportData, 0, 4);
                    }
                    GVS_Protocol.cardRegisterReported(temp[2], temp[3], reportData);
                }
                // Unlike case 2, this reply goes through cardRegisterReplay rather than
                // cardRegisterReplay_No.
                GVS_Protocol.cardRegisterReplay(temp,cardSn, protocolParser.getSour_address(), protocolParser.getDestIp());
                break;
            }
            case 3:{//删除指定卡号
                // Payload layout: [2] card type, [3] count, then 4-byte card ids from offset 4.
                // Each result byte is 0x01 if the delete succeeded and 0x02 if it did not.
                data = protocolParser.getData();
                byte[] respData = new byte[data[3]];
                byte[] numBt = new byte[4];
                for(int i=0;i<data[3];i++) {
                    System.arraycopy(data, 4 + i * 4, numBt, 0, 4);
                    if(CardManager.deleteTypeCardInfo(""+ChangNumUtils.bytes2Long(numBt), data[2])) {
                        respData[i] = 0x01;
                    }else{
                        respData[i] = 0x02;
                    }
                }
                // As with registration, the report for senders whose first address byte is 49 or
                // 18 carries only the first card id.
                if(protocolParser.getSour_address()[0] == 49 || protocolParser.getSour_address()[0] == 18) {

                    byte[] card = new byte[4];
                    System.arraycopy(data, 4, card, 0, 4);
                    GVS_Protocol.cardDeleteReported(data[2], card);
                }
                GVS_Protocol.cardDeleteReplay(data, respData, protocolParser.getSour_address(), protocolParser.getDestIp());
                break;
            }
            case 4:{//删除整个类型的卡
                // Type 1 or 2 deletes every card of that type; any other value calls deleteAllCard
                // with "0". For type 1 or 2 the report is sent before the deletion runs.
                data = protocolParser.getData();
                // The reply is the first three payload bytes followed by a status byte: 0x01 on
                // success, 0x0A on failure.
                byte[] dataTmp = new byte[4];
                System.arraycopy(data, 0, dataTmp, 0, 3);
                boolean bl = false;
                if(data[2] == 1){
                    if(protocolParser.getSour_address()[0] == 49  || protocolParser.getSour_address()[0] == 18) {
                        GVS_Protocol.cardDeleteTypeReported((byte)1);
                    }
                    bl = CardManager.deleteAllCard("" + 1);
                }else if(data[2] == 2){
                    if(protocolParser.getSour_address()[0] == 49 || protocolParser.getSour_address()[0] == 18) {
                        GVS_Protocol.cardDeleteTypeReported((byte)2);
                    }
                    bl = CardManager.deleteAllCard(""+2);
                }else{
                    bl = CardManager.deleteAllCard(""+0);
                }
                if(bl) {
                    dataTmp[3] = 0x01;
                }else{
                    dataTmp[3] = 0x0A;
                }
                GVS_Protocol.cardDeleteTypeReplay(dataTmp, protocolParser.getSour_address(), protocolParser.getDestIp());
                break;
            }
            case 16:{//上传门禁卡名单
                // Exports the cards of type data[0]. The requester IP is stored for the uploader,
                // each card is written to cardlist.bin in the app files directory as a 13-byte
                // record (4-byte id and 9-byte password), the file is read back, and it is
                // uploaded in 1024-byte packets.
                data = protocolParser.getData();
                SharedPreferencesTool.putString(Constants.UPLOAD_ACCESS_CONTROL_FILE_IP, protocolParser.getDestIp());
                List<CardInfoBean> beanList = CardManager.quaryCard(""+data[0]);
                LogUtil.d(TAG, data[0]+"\u5361\u7c7b\u578b");
                String path = MyApp.mContext.getFilesDir().toString();
                File saveFile = new File(path, "cardlist.bin");
                try {
                    // Opening without append truncates any earlier export. A write failure is only
                    // printed, and the reply and upload below still run.
                    FileOutputStream fos = new FileOutputStream(saveFile, false);
                    for(int i=0; i<beanList.size(); i++) {
                        byte[] cardItem = new byte[13];
                        byte[] password = new byte[9];
                        // Long.parseLong throws on a non-numeric stored id, which stops the loop
                        // and leaves only the records written so far.
                        byte[] cidTmp = ChangNumUtils.longToByte4(Long.parseLong(beanList.get(i).getId()));
                        String pasKey = beanList.get(i).getAuth();
                        // The password is decoded only when the stored auth text is exactly 19
                        // characters long; otherwise the record gets nine zero bytes.
                        if(pasKey != null && pasKey.length() > 0  && pasKey.length() == 19) {
                            password = ChangNumUtils.my_atoi(pasKey);
                        }
                        System.arraycopy(cidTmp, 0, cardItem, 0, 4);
                        System.arraycopy(password, 0, cardItem, 4, 9);
                        fos.write(cardItem);
                    }
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GVS_Protocol.getCardFileReplay(data, protocolParser.getDestIp(), protocolParser.getSour_address());
                byte[] fileData = new byte[0];
                try
                {
                    //读取文件内容，流程为new File->new FileInputStream->new byte[]
                    File file = new File(path + "/cardlist.bin");
                    //获取文件长度
                    FileInputStream in = new FileInputStream(file);
                    // The buffer is sized from available() and filled with one read; if the file
                    // cannot be opened the upload carries an empty array.
                    fileData = new byte[in.available()];
                    in.read(fileData);
                    in.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                int length = fileData.length;
                int packCount = 0;
                // Packet count rounds up: 2600 bytes gives 3 packets, 2048 gives 2, and an empty
                // file gives 0.
                if(length > 0) {
                    if (length % 1024 != 0) {
                        packCount = length / 1024 + 1;
                    } else {
                        packCount = length / 1024;
                    }
                }

                // The stored serial defaults to 10, restarts at 10 after reaching 0xFFFF, and is
                // incremented before use, so the first upload uses 11 and the one after 65535 also
                // uses 11.
                int serialNo = SharedPreferencesTool.getInt("file_serial_no",10);
                if(serialNo == 0xFFFF){
                    serialNo = 10;
                }
                serialNo++;
                SharedPreferencesTool.putInt("file_serial_no",serialNo);
                FileDataBean fileDataBean = new FileDataBean.Builder()
                        .setFileSerialNO(serialNo)
                        .setFileType(7)
                        .setTotalPack(packCount)
                        .setPackLen(1024)
                        .setData(fileData)
                        .setFileLen(length)
                        .build();
                UploadFileManager.getInstance().uploadFile(fileDataBean);
                break;
            }

            case 7:{//查询卡类型
                byte[] cardNumber = new byte[4];
                data = protocolParser.getData();
                // The reply is 14 bytes: byte 0 is 1 for a type-1 card, 2 for a card of any other
                // type, and 0 if the card is not found. Bytes 1-4 echo the card number and the
                // rest stay zero.
                System.arraycopy(data, 0, cardNumber, 0, 4);
                CardInfoBean cardInfoBean =  CardManager.quaryCardIsSaveBean(""+ChangNumUtils.bytes2Long(cardNumber));
                byte[] result = new byte[14];
                if(cardInfoBean != null){
                    if(cardInfoBean.getType()==1){
                        result[0]=0x01;
                    }else result[0] = 0x02;
                }else result[0] = 0x00;
                System.arraycopy(data, 0, result, 1, 4);
                GVS_Protocol.cardCheckTypeReplay(protocolParser.getSour_address(), protocolParser.getDestIp(), result);
                break;
            }

            // Code 0x11 only reads the payload and takes no other action.
            case 0x11:{
                data = protocolParser.getData();
                break;
            }
            case 12:{//远程抓拍
                // Payload layout: [0..1] little-endian serial, [2..9] encryption input, [10..17]
                // expected output. The request is honoured only if udpEecrypt of the input matches
                // the expected bytes.
                data = protocolParser.getData();
                byte[] numBt = Arrays.copyOfRange(data, 2, 10);
                byte[] key = new byte[8];
                GVS_Encrypt.udpEecrypt(numBt, key);
                if(ChangNumUtils.bytesCompare(key, 0, data, 10, 8)) {
                    // Example: bytes 0x34, 0x12 give serial 0x1234, which is 4660.
                    int snapNo = ((0xFF00&(data[1] << 8)) | (0x00FF&data[0]));
                    LogUtil.d(TAG, "remote snap ask-->"+snapNo);
                    // Reply address, IP and port are captured as finals because the snapshot
                    // callback may run later.
                    final byte[] desAddress = protocolParser.getDes_address();
                    final String destIp = protocolParser.getDestIp();
                    final int destPort = protocolParser.getDestPort();
                    // A repeated serial gets no snapshot and no reply; a new serial replies 1 with
                    // the picture path on success or 0 with an empty path on failure.
                    if(snapNo != remoteSnapNo){
                        remoteSnapNo = snapNo;
                        SnapPicBusiness.getInstance().snapPic(new SnapPicRequestBean(remoteSnapNo, new ISnapPicCallBack() {
                            @Override
                            public void onSnapPicResult(boolean success, String picPath, Object snapNoTag) {
                                LogUtil.d(TAG, "remote snap--->"+success+","+picPath);
                                if(success){
                                    GVS_Protocol.sendRemoteSnapReply(desAddress, destIp, destPort, (Integer) snapNoTag, 1, picPath);
                                }else{
                                    GVS_Protocol.sendRemoteSnapReply(desAddress, destIp, destPort, (Integer) snapNoTag, 0, "");
                                }
                            }
                        }));
                    }
                }else{
                    LogUtil.e(TAG,"remote snap check encrypt result error!");
                }
                break;
            }
            case 0x81:
            case 0x8A:{//刷卡开锁
                // Card unlocks (0x81 and 0x8A) post the whole payload array under CARD_UNLOCK for
                // EventBus subscribers.
                data = protocolParser.getData();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("CARD_UNLOCK", data);
                    EntranceGuardEvent event = new EntranceGuardEvent(jsonObject);
                    EventBus.getDefault().post(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 0x88:{//密码开锁
                // Password unlock posts only the first payload byte under USERPW_UNLOCK.
                data = protocolParser.getData();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("USERPW_UNLOCK", data[0]);
                    EntranceGuardEvent event = new EntranceGuardEvent(jsonObject);
                    EventBus.getDefault().post(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 146 : { //获取房号
                PrintUtil.printBuffer(TAG, protocolParser.getData());
                // An empty reply is ignored, so a waiting getRoomNameByCardId keeps polling until
                // it times out.
                if (ChangNumUtils.bytes2Int(protocolParser.getDataLength(), 0, 2) == 0)
                    break;
                temp = protocolParser.getData();
                byte[] roomNumber = new byte[4];
                System.arraycopy(temp, 0, roomNumber, 0, 4);

                // The four bytes are appended to room as two digits, dash, number, dash, two
                // digits, then two digits. Example: 3, 12, 5, 7 gives "03-12-0507". The bytes are
                // signed, so values above 127 print as negatives.
                if (roomNumber[0] < 10)
                    room += "0"+roomNumber[0];
                else
                    room += roomNumber[0];
                room += "-"+roomNumber[1];
                if (roomNumber[2] < 10)
                    room += "-0"+roomNumber[2];
                else
                    room += "-"+roomNumber[2];
                if (roomNumber[3] < 10)
                    room += "0"+roomNumber[3];
                else
                    room += roomNumber[3];
                // The ready flag is set only after room is complete, so a poller that sees it
                // reads the full text.
                if (!mCardAskFlag)
                    mCardAskFlag = true;
                break;
            }
        }
    }

    /**
     * 远程开锁
     * @param protocolParser
     */
    private void unlockASK(BaseCommonData protocolParser) {
        // Payload layout: [0..1] little-endian serial, [2] unlock type, [3] lock number, [4..11]
        // encryption input, [12..19] expected output, then ASCII JSON from offset 20. A failed
        // check sends no reply at all. Types 0x89 and 0x8A are acknowledged with 1 before the
        // duplicate check; any other type is answered with 2 and nothing opens.
        byte[] data;
        byte[] key = new byte[8];
        data = protocolParser.getData();
        byte[] numBt = Arrays.copyOfRange(data, 4, 12);
        GVS_Encrypt.udpEecrypt(numBt, key);
        if(ChangNumUtils.bytesCompare(key, 0, data, 4+8, 8)) {
            int remoteNo = ((0xFF00&(data[1] << 8)) | (0x00FF&data[0]));
            byte type = data[2];
            byte lockNo = data[3];
            LogUtil.d(TAG, "remote unlock ask-->"+remoteNo+",type="+type);
            if(type == (byte)0x89 || type == (byte)0x8A){
                GVS_Protocol.sendRemoteUnlockReply(protocolParser.getDes_address(),protocolParser.getDestIp(),protocolParser.getDestPort(),remoteNo,1);
                if(remoteNo != remoteUnlockNo){
                    remoteUnlockNo = remoteNo;
                    // The length is read little-endian from the header's two length bytes.
                    int remoteUnlockDataLenth = ((0xFF00&(protocolParser.getDataLength()[1] << 8)) | (0x00FF&protocolParser.getDataLength()[0]));
                    if(remoteUnlockDataLenth > 0 && remoteUnlockDataLenth <= data.length - 20){
                        // Bytes from offset 20 up to, but not including, the header length are
                        // decoded. Example: length 60 gives bytes 20 to 59.
                        byte[] remoteUnlockData = Arrays.copyOfRange(data,20,remoteUnlockDataLenth);
                        try {
                            String roomMessage = new String(remoteUnlockData,"US-ASCII");
                            JSONObject jsonObject = new JSONObject(roomMessage);
                            String sourceAddr = jsonObject.getString("sourceAddr");
                            // Only the part before the first comma is kept, and "-1" is appended
                            // below. Example: "0101,0102" becomes "0101-1".
                            String roomNumber = jsonObject.getString("roomNumber").split(",")[0];

                            UnlockInfoBean unlockInfoBean = new UnlockInfoBean();
                            unlockInfoBean.setType(type);
                            unlockInfoBean.setIsOpen((byte) 0x01);
                            unlockInfoBean.setLockNo((byte)lockNo);
                            unlockInfoBean.setSourceAddr(sourceAddr);
                            unlockInfoBean.setRoomNumber(roomNumber+"-"+1);
                            UnlockBusiness.getInstance().unlock(type, unlockInfoBean);
                            postDoorOpenUiEvent(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else{
                GVS_Protocol.sendRemoteUnlockReply(protocolParser.getDes_address(),protocolParser.getDestIp(),protocolParser.getDestPort(),remoteNo,2);
            }

        }
    }

    /**
     * 门禁卡获得房号
     * @param cardType
     * @param carNum
     * @return 房号
     */
    public String getRoomNameByCardId(byte cardType,byte[] carNum) {
        // Blocks the caller, sleeping about 5 ms per pass for up to 400 passes. It sends the room
        // request on passes 0 and 200, so at most two requests go out. It returns room once case
        // 146 has set mCardAskFlag, or null after roughly two seconds plus sleep overhead.
        int number = 0;
        // Cleared first because case 146 appends to room rather than replacing it.
        room = "";
        do {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (number % 200 == 0) {
                GVS_Protocol.getRoomNameByCardId(cardType, carNum);
                LogUtil.i(TAG, "\u8bf7\u6c42\u623f\u53f7...");
            }
            number++;
            if (mCardAskFlag) {
                LogUtil.i(TAG, "\u83b7\u53d6\u623f\u53f7\u6210\u529f...");
                mCardAskFlag = false;
                return room;
            }
        }while (number < 400);

        // Clearing on timeout means a later reply only sets the flag and does not return anything
        // to this call.
        mCardAskFlag = false;
        return null;
    }
}
