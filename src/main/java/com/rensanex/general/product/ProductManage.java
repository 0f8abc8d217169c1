/*
 * Runs a UDP production-control service: a worker thread with its own Looper receives datagrams,
 * and messageDeal decodes each one by the opcode in byte 4. A peer first connects with a security
 * code. That records its IP, port and 4-byte ID in static fields and starts a handshake timer,
 * which drops the link after missed handshake replies. Most commands are then accepted only from
 * that peer. Search and batch packets need no connection: a batch packet stores an 8-byte code
 * that later batch commands must repeat. Device work goes to the IProductCallBack the product
 * sets, and named custom commands go to registered CustomCmd handlers.
 */
package com.rensanex.general.product;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.PrintUtil;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.general.udp.UDPRegisterBean;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.mcu.mcu_version.MCUVersionControll;
import com.rensanex.www.systemservera.SystemConfigHelper;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 产品设置调度处理器
 *
 * 将对当前的一些相关的产品操作进行打包进行型的开发处理
 * 使所有的设备统一进行处理
 *
 */
public class ProductManage {
    /**
     * Used as the key when registering with the UDP service in the constructor.
     */
    public final static String MODULE_NAME = ProductManage.class.getSimpleName();
    private final static String TAG = ProductManage.class.getSimpleName();
    private final static String SECURITYCODE_DEFAULT = "ALL";   //通用安全码，任何设备都接受

    /**
     * Lazily created instance handed out by getInstance.
     */
    private static ProductManage productManage = null;
    /**
     * Created on mMessageDealThread inside run(), so it stays null until that thread has started,
     * and messages sent to it are handled on that thread.
     */
    private Handler mHandler = null;
    private Thread mMessageDealThread = null;
    /**
     * Static, so every ProductManage shares one registry, and the constructor replaces it with an
     * empty list. Entries have unique, non-empty command words.
     */
    private static List<CustomCmd> customCmdList = null;
    private static IProductCallBack productCallBack = null;

    /**
     * Static: setSecurityCode changes it for all callers. Connect, search and batch packets must
     * carry this code or SECURITYCODE_DEFAULT.
     */
    protected static String securityCode = "H-GVS";  //校验码
    /**
     * Holds one of the STA_ constants; while it is STA_DISCONNECT no peer is recorded and a
     * connect packet is accepted.
     */
    protected static int currentState = 0; //当前的状态
    protected static String currentDestIp = null;  //当前对端的IP
    protected static int currentPort;      //对端的端口
    /**
     * Copied from bytes 0–3 of the accepted connect packet; later commands must carry the same 4
     * bytes. Null while disconnected.
     */
    protected static byte[] currentCid = null;     //当前的通信ID
    /**
     * Bytes 7–14 of the last accepted batch packet; cleared by the batch timer.
     */
    protected static byte[] batchCode = null;      //批号码
    /**
     * Counts handshake ticks since the peer last answered; reaching 3 disconnects.
     */
    protected static int handCount = 0;

    protected static final int STA_DISCONNECT=0;    //没有连接，需要连接
    protected static final int STA_IDEL=1;          //已经连接，处于空闲模式
    protected static final int STA_BUSY=2;          //进行数据传输模式

    /**
     * 构造函数
     */
    public ProductManage(){
        customCmdList = new ArrayList<>();
        currentState = STA_DISCONNECT;

        // The Handler must be built after Looper.prepare() on the same thread, and Looper.loop()
        // then blocks there dispatching packets to messageDeal, so the UDP registration sits
        // between the two.
        mMessageDealThread=new Thread(new Runnable() { //建立线程后，创建handler并开始监听
            @Override
            public void run() {
                Looper.prepare();
                mHandler = new Handler(){
                    public void handleMessage(Message msg) {
                        messageDeal(msg);
                    }
                };

                // Registers for datagrams under MODULE_NAME with the address from the "ip"
                // setting; packets arrive as Message objects on mHandler.
                UDPRegisterBean b = new UDPRegisterBean(MODULE_NAME,
                        MyApp.settingBusiness.readSettingItem("ip"),
                        10000,
                        5, mHandler);
                MyApp.getUdpService().register(b);
                Looper.loop();
            }
        });

        mMessageDealThread.start();
    }

    /**
     * The lock is taken on every call; the first call creates the instance, which starts the
     * worker thread, and later calls return that same object.
     */
    public static ProductManage getInstance() {

        synchronized (ProductManage.class) {
            if (productManage == null) {
                productManage = new ProductManage();
            }
        }

        return productManage;
    }

    /**
     * 设置安全码，作为连接及批号时的安全码效验
     * @param securityCode
     */
    public void setSecurityCode(String securityCode){
        // this.securityCode refers to the static field, so the new code applies to every later
        // connect, search and batch check.
        this.securityCode = securityCode;
    }

    /**
     * 设置产品回调处理程序，所有的设置程序都需要由产品定义实现处理
     * @param callBack 产测数据处理程序接口类，将使用统一回调的方式进行处理数据
     */
    public void setProductCallBack(IProductCallBack callBack){
        productCallBack = callBack;
    }

    /**
     * 功能注册程序
     * @param customCmd 工程命令
     * @return
     */
    public boolean registerCustomCmd(CustomCmd customCmd){
        // Rejects a null or empty command word or a missing handler. The loop below then rejects a
        // word already registered (exact, case-sensitive match), so each word maps to one handler.
        if(customCmd.getCmd()==null || customCmd.getCmd().equals("") || customCmd.getHandler()==null)
            return false;
        int i;
        for(i=0; i<customCmdList.size(); i++){
            //保证数据不能同名
            if(customCmdList.get(i).getCmd().equals(customCmd.getCmd()))
                return false;
        }
        customCmdList.add(customCmd);
        return true;
    }

    /**
     * 功能移除
     * @param cmd 命令
     * @return
     */
    public boolean removeCustomCmd(String cmd){
        int i;
        // Command words are unique, so stopping at the first match removes the only entry for cmd;
        // a null cmd matches nothing and returns false.
        for(i=0; i<customCmdList.size(); i++){
            if(customCmdList.get(i).getCmd().equals(cmd)){
                customCmdList.remove(i);
                return true;
            }
        }
        return false;
    }

    //查找CMD，有相同的就进行处理，没有就返回null
    protected static CustomCmd findCustomCmd(String cmd){
        // Only the text before the first ':' is compared, so arguments after it are ignored.
        // Splitting strips colons that some registered words contain, and the checks below rebuild
        // those words: "Relay:5" splits to "Relay" and "5", and "Relay" becomes "Relay:" to match
        // the registry.
        String subCmdStr[] = cmd.split(":");
        //按':'分割后，还原注册时带':'的命令字
        if(subCmdStr[0].equals("ID(xxx-xx)")) subCmdStr[0] = "ID(xxx-xx):";
        if(subCmdStr[0].equals("ID(xx)")) subCmdStr[0] = "ID(xx):";
        // This registered word has a ':' in its middle, so "Mode(x :1=OS/2=GS):3" splits after
        // "Mode(x ", and that fragment is mapped back to the whole word.
        if(subCmdStr[0].equals("Mode(x ")) subCmdStr[0] = "Mode(x :1=OS/2=GS):";
        if(subCmdStr[0].equals("Relay")) subCmdStr[0] = "Relay:";
        for(int i=0; i<customCmdList.size(); i++){
            if(subCmdStr[0].equals(customCmdList.get(i).getCmd()))
                return customCmdList.get(i);
        }
        return null;
    }

    /*****************************************
     *************连接控制及定时处理**************
     *****************************************/

    protected static void startHand(){
        // Any earlier handshake timer is destroyed first so a reconnect never leaves two timers
        // counting, and the miss counter restarts at zero.
        ExTimerManage.destoryExTimer("Product_Hand");
        handCount = 0;
        ExTimerManage.registerExTimer("Product_Hand", 0, 2000, 2000, new ExTimerManage.TimerRun() {
            @Override
            public void run(String key, int repeatCount) {
                // Each tick counts one miss until a handshake reply (opcode 16 in messageDeal)
                // resets handCount. With a silent peer: tick 1 count 1 sends, tick 2 count 2
                // sends, tick 3 count 3 disconnects.
                handCount++;
                if(handCount>=3){
                    LogUtil.w(TAG, "Product hand timeout...");
                    disconnected();
                }
                else {
                    //发送握手包
                    ProductProtocol.sendProductCommon(currentDestIp, currentPort,
                            currentCid, (byte) 16);
                }
            }
        });
    }

    protected static void stopHand(){
        ExTimerManage.destoryExTimer("Product_Hand");
    }

    /**
     * 断开连接有很多原因，需要进行统一处理，不能断开不干净
     */
    protected static void disconnected(){
        // Clearing the peer ID and address along with the state makes every connected-only command
        // fail its checks until a new connect packet is accepted.
        LogUtil.d(TAG, "Product disconnected!");
        stopHand();     //停止握手计时
        currentCid = null;
        currentDestIp = null;

        currentState = STA_DISCONNECT;  //没有连接进行等待
    }

    private void messageDeal(Message msg){
        // msg.obj is the DatagramPacket from the UDP service. Header: bytes 0–3 client ID, byte 4
        // opcode, bytes 5–6 length little-endian, payload from byte 7; the length counts the whole
        // packet, header included.
        DatagramPacket datagramPacket = (DatagramPacket) msg.obj;
        byte[] srcBuff = datagramPacket.getData();
        int srcLen = datagramPacket.getLength();
        // Anything shorter than the 7-byte header is dropped before any field is read.
        if(srcLen < 7)
            return;
        // Copying only getLength() bytes keeps leftover buffer bytes out of the parsing below.
        byte[] desBuff = Arrays.copyOfRange(srcBuff, 0, srcLen);
        String srcIp = datagramPacket.getAddress().getHostAddress();
        int srcPort = datagramPacket.getPort();
        int timeOut=0;
        byte cmd = desBuff[4];  //CMD的操作码
        byte[] cid = Arrays.copyOfRange(desBuff, 0, 4);  //取客户端的数据ID
        // Example: byte 5 = 0x0D and byte 6 = 0x00 give len 13.
        int len = ((desBuff[6] & 0xFF)<<8 | (desBuff[5] & 0xFF));        //校验长度


        LogUtil.d(TAG, String.format("recv cmd: 0x%x", cmd));

        // Opcodes are signed Java bytes, so values from 0x80 upward appear as negative cases such
        // as -128.
        switch(cmd){
            case 0: //连接/断开
                //格式如下 [1-连接标志(连接:0x01/断开:0x00)][2-...校验码]
                if(len < 8 || len > desBuff.length)
                    break;
                // Payload: byte 7 is the connect flag and bytes 8 to len-1 the security code, and
                // len must fit inside the received bytes. Example: len 13 gives a 5-byte code.
                byte[] isConnect = new byte[1];
                isConnect[0] = desBuff[7];
                byte[] securityC = new byte[len-8];
                System.arraycopy(desBuff, 8, securityC, 0, len-8);
                String securityCodeTemp = StringUtil.asciiByteToString(securityC, securityC.length);
                LogUtil.d(TAG, "connect securityCode:"+securityCodeTemp);
                // Either the configured code or the shared default is accepted; any other code is
                // ignored without a reply.
                if(!securityCodeTemp.equals(securityCode) && !securityCodeTemp.equals(SECURITYCODE_DEFAULT))
                    break;
                if(isConnect[0] == 1) {         //连接包处理
                    // Only one peer at a time: the first accepted connect records its ID, address
                    // and port and starts the handshake timer.
                    if(currentState == STA_DISCONNECT){ //空闲才允许连接
                        currentCid = cid;
                        currentDestIp = srcIp;
                        currentPort = srcPort;
                        currentState = STA_IDEL;

                        ProductProtocol.sendProductConnectReply(srcIp, srcPort, cid, isConnect[0], securityCodeTemp);
                        startHand();    //开始握手处理
                    }else{
                        // A repeated connect from the current ID is answered again without
                        // resetting anything; any other ID is refused silently while the link is
                        // up.
                        if(ChangNumUtils.bytesCompare(cid, 0, currentCid, 0, 4)) {
                            ProductProtocol.sendProductConnectReply(srcIp, srcPort, cid, isConnect[0], securityCodeTemp); //回复内容
                        }else{
                            LogUtil.d(TAG, "Product Module is connecting!");
                        }
                    }
                }else{  //断开包处理
                    // A disconnect must come from the current ID and IP; state is cleared before
                    // the reply is sent.
                    if((currentState != STA_DISCONNECT) && ChangNumUtils.bytesCompare(cid, 0, currentCid, 0, 4) && currentDestIp.equals(srcIp)){
                        disconnected();     //断开连接，进行等待处理
                        ProductProtocol.sendProductConnectReply(srcIp, srcPort, cid, isConnect[0], securityCodeTemp);
                    }
                }
                break;

            case 16: //握手
                // Only the connected peer's handshake counts; it restarts the miss count used by
                // the Product_Hand timer.
                if(currentState!=STA_DISCONNECT && srcIp.equals(currentDestIp) && ChangNumUtils.bytesCompare(cid, 0, currentCid, 0, 4))
                    handCount = 0; //握手成功后，重置握手次数
                break;

                //产测模式统一功能进行控制命令
            case 2:       //硬件版本号写
                // Guard shared by every connected-only command: a link must be up, and both the
                // source IP and the 4-byte ID must match the recorded peer.
                if(currentState!=STA_DISCONNECT && srcIp.equals(currentDestIp) && ChangNumUtils.bytesCompare(cid, 0, currentCid, 0, 4)) {
                    // The payload runs from byte 7 to len-1, and the string conversion drops its
                    // last byte. Success needs the write to return true and the read-back to equal
                    // the written text. The reply (opcode 3) echoes the raw payload with status 1
                    // or 0, and none is sent without a callback.
                    int lengthTemp = len - 7;
                    byte[] hdVersion = new byte[lengthTemp];
                    System.arraycopy(desBuff, 7, hdVersion, 0, lengthTemp);
                    String hardwareVersion = StringUtil.asciiByteToString(hdVersion, lengthTemp-1);
                    LogUtil.d(TAG, "write hardwareVersion:" + hardwareVersion);
                    if (productCallBack != null) {
                        if ((productCallBack.writeHardwareVersion(hardwareVersion) && productCallBack.readHardwareVersion().equals(hardwareVersion) )) {
                            ProductProtocol.sendProductCommonReply(srcIp, srcPort, cid, (byte) 3,
                                    (byte) 1, hdVersion, lengthTemp);
                        } else {
                            ProductProtocol.sendProductCommonReply(srcIp, srcPort, cid, (byte) 3,
                                    (byte) 0, hdVersion, lengthTemp);
                        }
                    }
                }
                break;
            case 4:     //MAC地址写
                //格式:[ 6字节 MAC ]进行命令设置
                if(currentState!=STA_DISCONNECT && srcIp.equals(currentDestIp) && ChangNumUtils.bytesCompare(cid, 0, currentCid, 0, 4)) {
                    // The MAC comes from bytes 7–12. The write counts as done only if readMacAddr
                    // returns the same 6 bytes, and reply opcode 5 echoes the MAC.
                    byte mac[] = new byte[6];
                    System.arraycopy(desBuff, 7, mac, 0, 6);
                    PrintUtil.printBufferHex(TAG, mac, 6);

                    if (productCallBack != null) {
                        if (productCallBack.writeMacAddr(mac) && ChangNumUtils.bytesCompare(mac, 0, productCallBack.readMacAddr(), 0, 6)) {
                            ProductProtocol.sendProductCommonReply(srcIp, srcPort, cid,
                                    (byte) 5, (byte) 1, mac, 6);
                        } else {
                            ProductProtocol.sendProductCommonReply(srcIp, srcPort, cid,
                                    (byte) 5, (byte) 0, mac, 6);
                        }
                    }
                }
                break;

                //产测模式恢复出来设置
            case 17:
                //格式:[ 0 固定值 0 ]固定值
                if(currentState!=STA_DISCONNECT && srcIp.equals(currentDestIp) && ChangNumUtils.bytesCompare(cid, 0, currentCid, 0, 4)) {
                    // The acknowledgement (opcode 18) is sent before preset() runs, whatever the
                    // callback then does.
                    ProductProtocol.sendProductCommonReply(srcIp, srcPort, cid,
                            (byte) 18, (byte) 1, null, 0);
                    if(productCallBack!=null)
                        productCallBack.preset();
                }
                break;
            case 10:     //产品恢复出厂设置
                if(currentState!=STA_DISCONNECT && srcIp.equals(currentDestIp) && ChangNumUtils.bytesCompare(cid, 0, currentCid, 0, 4)) {
                    //返回客户端
                    ProductProtocol.sendProductCommonReply(srcIp, srcPort, cid,
                            (byte) 11, (byte) 1, null, 0);
                    // Reply 11 has already been sent before reset() starts, so the peer is
                    // answered before any reset work happens.
                    if(productCallBack!=null)
                        productCallBack.reset();
                }
                break;
            case 12:    //产品重启设置
                if(currentState!=STA_DISCONNECT && srcIp.equals(currentDestIp) && ChangNumUtils.bytesCompare(cid, 0, currentCid, 0, 4)) {
                    //返回客户端
                    ProductProtocol.sendProductCommonReply(srcIp, srcPort, cid,
                            (byte) 13, (byte) 1, null, 0);
                    // As with reset, opcode 13 is sent first, then reboot() is called.
                    if(productCallBack!=null)
                        productCallBack.reboot();
                }
                break;

            case 8:     //版本号读取
                if(currentState!=STA_DISCONNECT && srcIp.equals(currentDestIp) && ChangNumUtils.bytesCompare(cid, 0, currentCid, 0, 4)) {
                    String hwVersion = null;
                    String swVersion = null;
                    if(productCallBack != null) {
                        hwVersion = productCallBack.readHardwareVersion();
                        swVersion = productCallBack.readSoftwareVersion();
                    }
                    // Missing versions are sent as the text "null", so the reply always carries
                    // three strings, the third read from MCUVersionControll.
                    if(swVersion == null)
                        swVersion = "null";
                    if(hwVersion == null)
                        hwVersion = "null";
                    String mcuVersion = MCUVersionControll.getInstance().readMcu();
                    LogUtil.d(TAG, "search hwVersion:" + hwVersion + "===softwareVersion:" + swVersion + "===readMcu:" + mcuVersion);
                    ProductProtocol.sendProductVersionReadReply(srcIp, srcPort, cid, swVersion, hwVersion, mcuVersion);
                }
                break;

            case 6:   //MAC读取设置
                if(currentState!=STA_DISCONNECT && srcIp.equals(currentDestIp) && ChangNumUtils.bytesCompare(cid, 0, currentCid, 0, 4)){
                    //返回用户6个字节，格式请参考ProductProtocol.sendProductMacReadReply
                    byte macInfo[] = null;
                    if(productCallBack != null)
                        macInfo = productCallBack.readMacAddr();
                    // With no callback or no readable MAC, the reply carries six 0xFF bytes
                    // instead.
                    if(macInfo == null) {
                        macInfo = new byte[6];
                        for (int k=0; k<6; k++) {
                            macInfo[k] = (byte) 0xFF;
                        }
                    }
                    //返回客户端
                    ProductProtocol.sendProductMacReadReply(srcIp, srcPort, cid, macInfo);
                }
                break;

            case 26:  //当前头配置模式的进行设置
                if(currentState!=STA_DISCONNECT && srcIp.equals(currentDestIp) && ChangNumUtils.bytesCompare(cid, 0, currentCid, 0, 4)){
                    //格式:[6个字节的头配置][6个字节的新头配置]
                    byte head[] = new byte[6];
                    // The current head is bytes 7–12 and the requested head bytes 13–18. Status is
                    // 1 only when a callback exists and configHead returns true. The reply echoes
                    // newHead and uses currentCid, which the guard has matched to cid.
                    System.arraycopy(desBuff, 7, head, 0, 6);
                    byte newHead[] = new byte[6];
                    System.arraycopy(desBuff, 13, newHead, 0, 6);
                    if(productCallBack != null && productCallBack.configHead(head, newHead)){
                        ProductProtocol.sendProductHeadConfigReply(srcIp, srcPort, currentCid, (byte) 1, newHead);

                    }else{
                        ProductProtocol.sendProductHeadConfigReply(srcIp, srcPort, currentCid, (byte) 0, newHead);
                    }
                }
                break;
            case 28:  //获取当前头配置模式的进行设置
                if(currentState!=STA_DISCONNECT && srcIp.equals(currentDestIp) && ChangNumUtils.bytesCompare(cid, 0, currentCid, 0, 4)){
                    byte head[] = null;
                    if(productCallBack != null)
                        head = productCallBack.readHead();
                    // A head that cannot be read is answered with the head-config reply, status 0
                    // and six zero bytes, instead of the head-read reply.
                    if(head != null){
                        //发送头格式提供给客户端
                        ProductProtocol.sendProductHeadReadReply(srcIp, srcPort, currentCid, (byte) 1, head);
                    }else{
                        byte nullHead[] = new byte[6];
                        ProductProtocol.sendProductHeadConfigReply(srcIp, srcPort, currentCid, (byte) 0, nullHead);
                    }
                }
                break;

            case 19:    //产品搜索处理
                // Search is answered without a connection to any sender with the right code; the
                // code fills the payload from byte 7. Example: len 12 gives a 5-byte code.
                if(len < 7 || len > desBuff.length)
                    break;
                int lengthTemp = len - 7;
                byte[] accept = new byte[lengthTemp];
                System.arraycopy(desBuff, 7, accept, 0, lengthTemp);
                String accessStr = StringUtil.asciiByteToString(accept, lengthTemp);
                LogUtil.d(TAG, "search securityCode:" + accessStr);
                if (!accessStr.equals(securityCode) &&
                        !accessStr.equals(SECURITYCODE_DEFAULT))
                    break;

                // The description is the model line, then CRLF, then a JSON object holding IP,
                // device ID, versions, MAC and relay settings.
                String desStr = null;
                if(productCallBack != null) {
                    try {
                        String doorNumber = SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("doorNumber");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ip", SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("ip"));
                        // Outdoor stations need a door number with at least three '-' separated
                        // parts. The ID is "50" + area (width 2) + building (2) + unit (4) + "00",
                        // widths as passed to getStringByLength. Other types use "19" + door
                        // number (4) + "000000".
                        if (MyApp.getSettingBusiness().readSettingItem("doortype").equals("OUTDOORSTATION")) {
                            String[] numbers = doorNumber.split("-");
                            String area = numbers[0];
                            String build = numbers[1];
                            String unit = numbers[2];
                            jsonObject.put("deviceId", "50" + StringUtil.getStringByLength(area, 2) + StringUtil.getStringByLength(build, 2) + StringUtil.getStringByLength(unit, 4) + "00");
                        } else {
                            jsonObject.put("deviceId", "19" + StringUtil.getStringByLength(doorNumber, 4) + "000000");
                        }
                        jsonObject.put("software", productCallBack.readSoftwareVersion());
                        jsonObject.put("hardware", productCallBack.readHardwareVersion());
                        jsonObject.put("mcu", MCUVersionControll.getInstance().readMcu());
                        jsonObject.put("mac", SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("mac"));
                        jsonObject.put("Relay1", SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("RELAY_1_NUMBER"));
                        jsonObject.put("Relay2", SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("RELAY_2_NUMBER"));
                        desStr = "VIIP-PE7T\r\n" + jsonObject.toString();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // A missing callback, or any exception while building the JSON (such as a door
                // number with fewer than three parts), leaves desStr null, so the fixed name is
                // sent instead.
                if(desStr==null){
                    desStr = "android设备";
                }
                LogUtil.d(TAG, "search devicesName:" + desStr);
                ProductProtocol.sendProductSearchReply(srcIp, srcPort, cid, desStr);
                break;

            case 21:  //读取自定义命令列表
                if(currentState!=STA_DISCONNECT && srcIp.equals(currentDestIp) && ChangNumUtils.bytesCompare(cid, 0, currentCid, 0, 4)){
                    // Sends the whole registry built by registerCustomCmd.
                    ProductProtocol.sendProductCustomCmdReply(srcIp, srcPort, cid, customCmdList);
                }
                break;
            case 23:  //自定义命令处理
                if(currentState!=STA_DISCONNECT && srcIp.equals(currentDestIp) && ChangNumUtils.bytesCompare(cid, 0, currentCid, 0, 4)){
                    // Parsed like the hardware-version write: payload from byte 7, last byte
                    // dropped. Status is 1 only when a handler is registered for the first ':'
                    // segment and returns 0, and unknown commands get status 0. The command text
                    // is echoed either way.
                    int length = len - 7;
                    byte[] comData = new byte[length];
                    System.arraycopy(desBuff, 7, comData, 0, length);
                    String comDataStr = StringUtil.asciiByteToString(comData, length-1);
                    LogUtil.d(TAG, "Custom Cmd:" + comDataStr);
                    CustomCmd customCmd = findCustomCmd(comDataStr);
                    if(customCmd!=null){
                        // registerCustomCmd refuses entries without a handler, so getHandler() was
                        // non-null when the entry was added.
                        int retCode = customCmd.getHandler().handler(srcIp, comDataStr);
                        if(retCode == 0){
                            ProductProtocol.sendProductCoustomDealReply(srcIp, srcPort, cid, (byte) 1, comDataStr);
                        }else{
                            ProductProtocol.sendProductCoustomDealReply(srcIp, srcPort, cid, (byte) 0, comDataStr);
                        }
                    }else{
                        ProductProtocol.sendProductCoustomDealReply(srcIp, srcPort, cid, (byte) 0, comDataStr);
                    }
                }
                break;

            case -128: //进行BATCH连接批号处理
                // Batch packet: bytes 7–14 are the 8-byte batch code and bytes 15 to len-1 the
                // security code. Example: len 20 gives a 5-byte security code, len 15 an empty
                // one. No connection is needed and no reply is sent.
                if(len < 15 || len > desBuff.length)
                    break;
                timeOut = 90000;
                int length = len - 7 - 8;
                byte[] accessStrTemp = new byte[length];
                System.arraycopy(desBuff, 15, accessStrTemp, 0, length);
                String accessStrT = StringUtil.asciiByteToString(accessStrTemp, length);
                LogUtil.d(TAG, "batch securityCode:" + accessStrT);
                if(!accessStrT.equals(securityCode) && !accessStrT.equals(SECURITYCODE_DEFAULT))
                    break;

                // The batch code is stored only after the security check passes, and later batch
                // opcodes must repeat these 8 bytes at offsets 7–14.
                batchCode = Arrays.copyOfRange(desBuff, 7, 15);
                PrintUtil.printBufferHex("BatchCode:", batchCode, 8);


                // A repeated batch packet refreshes the existing timer instead of registering a
                // second one, which extends batch mode. The callback ends batch mode by clearing
                // batchCode when it runs with repeatCount 1.
                if(ExTimerManage.exTimers_find("Product Batch Code")!=null) {
                    ExTimerManage.refreshExTimer("Product Batch Code");
                }else{
                    ExTimerManage.registerExTimer("Product Batch Code", 1, timeOut, timeOut, new ExTimerManage.TimerRun() {
                        @Override
                        public void run(String key, int repeatCount) {
                            if (repeatCount == 1) {
                                batchCode = null;
                                LogUtil.d(TAG, "exit batch model!");
                            }
                        }
                    });
                }
                break;

            case -127: //进行对设备房号的自动设置
                // Batch commands skip the connection check and are allowed only by matching the
                // stored 8-byte batch code; none of them sends a reply.
                if(ChangNumUtils.bytesCompare(batchCode, 0, desBuff, 7, 8)) {
                    if(productCallBack!=null)
                        productCallBack.batchAutoSetRoomNumber();
                }
                break;
            case -125:  //批号模式，恢复参数设置
                if(ChangNumUtils.bytesCompare(batchCode, 0, desBuff, 7, 8)) {
                    if(productCallBack!=null)
                        productCallBack.preset();
                }
                break;

            case -126:   //批号模式，恢复出厂设置
                if(ChangNumUtils.bytesCompare(batchCode, 0, desBuff, 7, 8)) {
                    if(productCallBack!=null)
                        productCallBack.reset();
                }
                break;

            case -123: //批号模式，硬件版本号写
                if(ChangNumUtils.bytesCompare(batchCode, 0, desBuff, 7, 8)){
                    // No security code here: the version text starts at byte 15 with its last byte
                    // dropped, and it is written without opcode 2's read-back check.
                    int lenth = len - 7 - 8;
                    byte[] hdVersion = new byte[lenth];
                    System.arraycopy(desBuff, 15, hdVersion, 0, lenth);
                    String hardwareVersion = StringUtil.asciiByteToString(hdVersion, lenth-1);
                    LogUtil.d(TAG, "batch write hardwareVersion:" + hardwareVersion);
                    if(productCallBack!=null){
                        productCallBack.writeHardwareVersion(hardwareVersion);
                    }
                }
                break;

            case -124:  //批号模式，设备进入重启
                if(ChangNumUtils.bytesCompare(batchCode, 0, desBuff, 7, 8)) {
                    if(productCallBack!=null)
                        productCallBack.reboot();
                }
                break;

            case -122:  //批号模式，自定义命令处理
                if(ChangNumUtils.bytesCompare(batchCode, 0, desBuff, 7, 8)) {
                    if(productCallBack!=null) {
                        // The text goes to batchCustomCmdDeal, not to the customCmdList registry,
                        // and its result is not reported back.
                        int lenthl = len - 7 - 8;
                        byte[] comData = new byte[lenthl];
                        System.arraycopy(desBuff, 15, comData, 0, lenthl);
                        String comDataStr = StringUtil.asciiByteToString(comData, lenthl-1);
                        LogUtil.d(TAG, "batch custom cmd:" + comDataStr);
                        productCallBack.batchCustomCmdDeal(comDataStr);
                    }
                }
                break;

            default:
                break;
        }
    }
}
