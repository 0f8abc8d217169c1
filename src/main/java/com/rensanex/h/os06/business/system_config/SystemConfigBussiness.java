/*
 * Handles system-configuration frames for the door device. messageDeal reads a module byte and a
 * control byte from the frame data, acts on them, and answers the sender through GVS_Protocol with
 * a frame that echoes the request's header fields. Module 0 stores one resident name per broadcast
 * write, and module 2 wipes all stored names. Module 3 lets a peer read names back: it first asks
 * for the count, which snapshots the table into tempList, then fetches records one at a time by
 * 1-based sequence number. The singleton is registered on EventBus so that address changes refresh
 * the cached device type and door number.
 */
package com.rensanex.h.os06.business.system_config;

import android.os.Message;

import com.rensanex.general.toolutil.CRC8;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.business.BaseBusiness;
import com.rensanex.h.os06.business.event_manage.EventBean;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.system_config.data.NameBean;
import com.rensanex.www.systemservera.SystemConfigHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * 系统配置
 *
 * 系统配置：
 * 0：广播消息,1:网络协议2:设备信息配置参数 3:业务信息数据
 */
public class SystemConfigBussiness extends BaseBusiness {
    private final static String TAG = SystemConfigBussiness.class.getSimpleName();
    /**
     * Read in getInstance and again on each address event; decides whether incoming names are
     * stored.
     */
    private static  String devType;//设备类型
    /**
     * Snapshot taken by the count request (module 3, control 18) and indexed by later single-name
     * reads; set back to null once the last sequence number has been answered.
     */
    private List<NameBean> tempList;//用于管理室内机名称的 全局list。

    /**
     * Building part of doorNumber, the text before the first '-', left-padded to two characters;
     * set only on an outdoor station, as is uno.
     */
    private static String  rno;//楼号
    private static String uno;//单元号

    private static SystemConfigBussiness instance = null;

    private SystemConfigBussiness() {
    }

    /**
     * Lazily creates the single instance, subscribes it to EventBus and reads the device settings.
     * On an outdoor station doorNumber is split on '-', so "3-2" gives rno "03" and uno "2"; the
     * value must contain a '-' or split[1] fails.
     */
    public static SystemConfigBussiness getInstance() {
        if (instance == null) {
            instance = new SystemConfigBussiness();
            EventBus.getDefault().register(instance);
            devType = MyApp.getSettingBusiness().readSettingItem("doortype");
            if(devType.equals("OUTDOORSTATION")){
                String readSettingItem = SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("doorNumber");
                String[] split = readSettingItem.split("-");
                rno = split[0];
                if (split[0].length() < 2) {
                    rno="0"+rno;
                }
                uno = split[1];
            }
        }
        return instance;
    }

    /**
     * Expects msg.obj to be a ConfigDataBean whose data begins with the module byte and the
     * control byte. Any exception, such as a short frame or a failed cast, is printed, and the
     * frame then gets no reply.
     */
    @Override
    protected void messageDeal(Message msg) {
        try {


        ConfigDataBean dataBean = (ConfigDataBean) msg.obj;
        byte[] data = dataBean.getData();
        byte inModle = data[0];
        byte control = data[1];
        switch (inModle) {
            case 0://广播消息
                switch (control) {
                    case 1://0x01:编程指令
                        break;
                    case 16://0x10:广播写数据
                        byte[] bytes = data;
                        // Payload layout from data[2]: a length byte, a 2-byte sequence at 3..4,
                        // floor, unit and two room bytes at 5..8, then the name from 9. The length
                        // counts the sequence, the room fields and the name, so a length of 10
                        // leaves a 4-byte name.
                        int zhData = bytes[2]-6;//名称长度：数据长度减去序号和房号共6个字节
                        byte[] dataTemp = new byte[zhData];
                        System.arraycopy(bytes,9,dataTemp,0,dataTemp.length);

                        // Decoded with Java's UTF-16 ('unicode') charset, which reads a leading
                        // byte-order mark if present and otherwise assumes big-endian.
                        String zh = new String(dataTemp, "unicode");
                        byte[] bSeq = new byte[2];
                        System.arraycopy(bytes,3,bSeq,0,2);

                        // Each address byte becomes unsigned hex text. Floor and both room bytes
                        // are padded to two digits and unit is not, so bytes 03 0A 01 02 give
                        // "03-a-0102".
                        String ceng = Integer.toHexString(bytes[2 + 3]&0xff);
                        String yuan = Integer.toHexString(bytes[2 + 4]&0xff);
                        String shi1 = Integer.toHexString(bytes[2 + 5]&0xff);
                        String shi2 = Integer.toHexString(bytes[2 + 6]&0xff);
                        if(ceng.length()<2){
                            ceng="0"+ceng;
                        }
                        if(shi1.length()<2){
                            shi1="0"+shi1;
                        }
                        if(shi2.length()<2){
                            shi2="0"+shi2;
                        }
                        if (devType.equals("OUTDOORSTATION")) {//只有室外机保存名称
                            // Once 10000 records exist, nothing more is stored and the frame is
                            // dropped without an acknowledgement.
                            if(LitePal.count(NameBean.class) >= 10000){
                                break;
                            }
                            String numStr = ceng+"-"+yuan+"-"+shi1+shi2;
                            // Only the apartment number and name are filled, and duplicates are
                            // not checked, so sending the same room again adds another record.
                            NameBean bean = new NameBean(null, numStr, zh, null, null, null);
                            bean.save();
                            // The acknowledgement reuses the request's frame head, data length,
                            // source, addr, frame id and flag. It answers module 0, command 1,
                            // subcommand 3, with the echoed sequence and status 0.
                            byte [] buffer = new byte[dataBean.getBuffLength()];

                            System.arraycopy(dataBean.getFrameHead(),0,buffer,0,dataBean.getFrameHead().length);//帧头
                            int pos = dataBean.getFrameHead().length;
                            buffer[pos + 0] = dataBean.getDataLength();//数据长度
                            buffer[pos + 1] = (byte) 0xD0;//版本协议号
                            System.arraycopy(dataBean.getSource(), 0, buffer, pos + 2, dataBean.getSource().length);
                            System.arraycopy(dataBean.getAddr(), 0, buffer, pos + 2+ dataBean.getSource().length, dataBean.getAddr().length);
                            buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length] = (byte)dataBean.getFrameId();
                            buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length+1] = dataBean.getFlag();
                            buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 2] = 0;//模组
                            buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 3] = 1;//控制命令
                            buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 4] = 3;//子命令 参数
                            System.arraycopy(bSeq, 0, buffer, pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 4+1, 2);
                            buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 7] =(byte)0;//状态


                            // The CRC is calculated over the whole buffer while its last slot is
                            // still zero, then stored in that slot.
                            buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 8] = CRC8.calcCrc8(buffer);//crc
                            GVS_Protocol.sendBuff(dataBean.getRemoteIp(), GVS_Protocol.SYSTEM_CONFIG, buffer);
                        }
                        break;
                }
                break;
            case 1://网络协议
                break;
            case 2://设备信息配置参数
                switch (control) {
                    case 1://0x01:编程指令
                        break;
                    case 16://0x10:广播写数据
                        // Wipes every stored name before acknowledging; this runs whatever the
                        // device type, unlike the save path.
                        int deleteAll = LitePal.deleteAll(NameBean.class);
                        LogUtil.i(TAG,"删除条目数:"+deleteAll);

                        byte [] buffer = new byte[15];

                        System.arraycopy(dataBean.getFrameHead(),0,buffer,0,dataBean.getFrameHead().length);//帧头
                        int pos = dataBean.getFrameHead().length;
                        buffer[pos + 0] = dataBean.getDataLength();//数据长度
                        buffer[pos + 1] = (byte) 0xD0;//版本协议号
                        System.arraycopy(dataBean.getSource(), 0, buffer, pos + 2, dataBean.getSource().length);
                        System.arraycopy(dataBean.getAddr(), 0, buffer, pos + 2+ dataBean.getSource().length, dataBean.getAddr().length);
                        buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length] = (byte)dataBean.getFrameId();
                        buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length+1] = dataBean.getFlag();
                        buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 2] = 0x02;//模组
                        buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 3] = 0x10;//控制命令

                        buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 4] = CRC8.calcCrc8(buffer);//crc
                        GVS_Protocol.sendBuff(dataBean.getRemoteIp(), GVS_Protocol.SYSTEM_CONFIG, buffer);

                        break;
                }
                break;
            case 3://业务信息数据
                switch (control){
                    case 1:
                        break;
                    case 16: {//读取单条名称
                        byte[] bSeq = new byte[2];
                        System.arraycopy(data,3,bSeq,0,2);
                        int seq = ChangNumUtils.bytes2Int(bSeq, 0, 2);
                        LogUtil.i(TAG,"读取收到的序号"+seq);
                        // tempList must already have been loaded by a count request. Sequence
                        // numbers are 1-based, so seq 1 reads index 0, and a seq above the
                        // snapshot size sends nothing.
                        if (!tempList.isEmpty() && tempList.size() >= seq) {
                            NameBean bean = tempList.get(seq - 1);
                            String name = bean.getUserName();
                            // Splits the apartment number back into the three hex fields stored by
                            // module 0. Only the first byte of floor and unit and the first two
                            // room bytes are copied into the frame.
                            String[] numStr = bean.getApartMentNo().split("-");
                            byte[] ceng = ChangNumUtils.hexStr2Bytes(numStr[0]);
                            byte[] yuan = ChangNumUtils.hexStr2Bytes(numStr[1]);
                            byte[] shi = ChangNumUtils.hexStr2Bytes(numStr[2]);
                            // The 'unicode' encoder emits a two-byte byte-order mark followed by
                            // big-endian UTF-16. The mark is stripped and each pair is then
                            // swapped to little-endian, so U+674E encodes as FE FF 67 4E and goes
                            // out as 4E 67.
                            byte[] nameBytes = name.getBytes("unicode");
                            int nameLen = nameBytes.length - 2;
                            byte[] nameTemp = new byte[nameLen];
                            System.arraycopy(nameBytes, 2, nameTemp, 0, nameLen);//去掉字节序标记
                            byte[] nameSwap = new byte[nameLen];
                            //每两个字节高低位互换
                            for (int k = 0; k < nameLen; k++) {
                                if (k != 0 && k % 2 != 0) {
                                    nameSwap[k - 1] = nameTemp[k];
                                } else {
                                    nameSwap[k + 1] = nameTemp[k];
                                }
                            }
                            // Data length is 2 sequence bytes, floor, unit and 2 room bytes, plus
                            // the name. It is sent as one byte, so names up to 249 bytes fit. The
                            // 16 extra frame bytes hold the header fields, module, command, length
                            // byte and CRC.
                            int dataLen = nameLen + 6;
                            byte [] buffer = new byte[dataLen + 16];

                            System.arraycopy(dataBean.getFrameHead(),0,buffer,0,dataBean.getFrameHead().length);//帧头
                            int pos = dataBean.getFrameHead().length;
                            buffer[pos + 0] = dataBean.getDataLength();//数据长度
                            buffer[pos + 1] = (byte) 0xD0;//版本协议号
                            System.arraycopy(dataBean.getSource(), 0, buffer, pos + 2, dataBean.getSource().length);
                            System.arraycopy(dataBean.getAddr(), 0, buffer, pos + 2+ dataBean.getSource().length, dataBean.getAddr().length);
                            buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length] = (byte)dataBean.getFrameId();
                            buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length+1] = dataBean.getFlag();
                            buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 2] = 3;//模组
                            buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 3] = 16;//控制命令
                            buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 4] = (byte) dataLen;//data长度
                            System.arraycopy(bSeq, 0, buffer, pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 5, 2);
                            buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 7] = ceng[0];
                            buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 8] = yuan[0];
                            System.arraycopy(shi, 0, buffer, pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 9, 2);
                            System.arraycopy(nameSwap, 0, buffer, pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 11, nameLen);
                            buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 11 + nameLen] = CRC8.calcCrc8(buffer);//crc
                            GVS_Protocol.sendBuff(dataBean.getRemoteIp(), GVS_Protocol.SYSTEM_CONFIG, buffer);
                            // After the last record is served the snapshot is dropped, so the next
                            // read cycle must start with a count request.
                            if (tempList.size() == seq) {
                                tempList = null;
                            }
                        }

                        break;
                    }
                    case 18: {//读取名称条数
                        // Snapshots the whole table, so later single reads keep a stable order
                        // even if names are saved or deleted in between.
                        tempList = LitePal.findAll(NameBean.class);
                        byte [] buffer = new byte[18];

                        System.arraycopy(dataBean.getFrameHead(),0,buffer,0,dataBean.getFrameHead().length);//帧头
                        int pos = dataBean.getFrameHead().length;
                        buffer[pos + 0] = dataBean.getDataLength();//数据长度
                        buffer[pos + 1] = (byte) 0xD0;//版本协议号
                        System.arraycopy(dataBean.getSource(), 0, buffer, pos + 2, dataBean.getSource().length);
                        System.arraycopy(dataBean.getAddr(), 0, buffer, pos + 2+ dataBean.getSource().length, dataBean.getAddr().length);
                        buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length] = (byte)dataBean.getFrameId();
                        buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length+1] = dataBean.getFlag();
                        buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 2] = 3;//模组
                        buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 3] = 18;//控制命令
                        buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 4] = 2;//data长度
                        // The count is sent big-endian in two bytes: 300 records give 0x01, 0x2C.
                        int size = tempList.size();
                        buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 5] = (byte) (size >> 8);
                        buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 6] = (byte) size;

                        buffer[pos + 2 + dataBean.getSource().length + dataBean.getAddr().length + 7] = CRC8.calcCrc8(buffer);//crc
                        GVS_Protocol.sendBuff(dataBean.getRemoteIp(), GVS_Protocol.SYSTEM_CONFIG, buffer);

                        break;
                    }
                }
                break;
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs off the posting thread. On an address-change event it repeats getInstance's setting
     * reads, so that devType, rno and uno follow the new configuration; other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventDeal(EventBean eventBean){
        switch (eventBean.getEvent()){
            case "CUSTOM_DEVICE_ADDR_EVENT":
                devType = MyApp.getSettingBusiness().readSettingItem("doortype");
                if(devType.equals("OUTDOORSTATION")){
                    String readSettingItem = SystemConfigHelper.getInstance(MyApp.getAppContext()).readSettingItem("doorNumber");
                    String[] split = readSettingItem.split("-");
                    rno = split[0];
                    if (split[0].length() < 2) {
                        rno="0"+rno;
                    }
                    uno = split[1];
                }
                break;
            default:

                break;
        }
    }
}
