/*
 * Runs the device side of a UDP-driven update session. A single shared instance listens on
 * COMMON_PORT, and recvPackDeal sorts each datagram by its function byte (offset 4) and command
 * byte (offset 5) into management, protocol-negotiation and file-transfer handlers. An accepted
 * update ask moves state from idle to updating and records the peer's cid and IP. Negotiation
 * fills the peer descriptor whose timeout, resend delay and pack size feed each file task, and
 * each file ask starts an UpdateTcpFileTask on its own local port. Tasks report back through the
 * IUpdateTaskCallBack methods under lock, and an end request or a timer returns state to idle and
 * reports through iUpdateCallback.
 */
package com.rensanex.general.update;

import android.text.TextUtils;

import com.rensanex.general.encrypt.GVS_Encrypt;
import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.PrintUtil;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.general.update.UpdateSdpParser.SDP_Info;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.business.event_manage.EventBean;

import java.io.File;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManage implements IUpdateConnect,IUpdateTaskCallBack{
	private static final String TAG = UpdateManage.class.getSimpleName();
	/**
	 * Every constructor call reassigns these static fields, so they hold whatever the most
	 * recently built instance created.
	 */
	private static UpdateManage updateManage = null;
	private static UpdateConnect connect = null;
	private static UpdateProtocol updateProtocol = null;
	private static UpdateDevInfo updateDevInfo;
	/**
	 * Filled by updateProtocolDeal from the peer's negotiation SDP; its timeout, resend time and
	 * pack size are copied into every new file task.
	 */
	private UpdateDestDescriptor updateDestDescriptor;//对方的描述符
	public final static int COMMON_PORT = 16802;
	/**
	 * Cleared when an update ask is accepted, and set as the file path of every file task.
	 */
	public final static String UPDATE_FILE_TEMP = "/mnt/sdcard/app_update/";
	
	private int process;
	
	/**
	 * In the shown code, state moves from idle to updating on an accepted ask, from updating to
	 * waiting for the end reply in stopUpdate, and back to idle on an end request, an end reply, a
	 * rejected ask or a timer.
	 */
	public final int STA_IDEL = 0;//空闲
	public final int STA_WAIT_START_REPLY = 1;//等待更新开始回应
	public final int STA_UPDATING = 2;//升级中...
	public final int STA_WAIT_END_REPLY = 3;//等待更新结束的应答
	
	private int state;//升级状态
	/**
	 * Set together when an ask is accepted and nulled by updateStop; end messages must match both,
	 * file asks only the 4-byte cid.
	 */
	private byte[] currentCid;
	private String currentIp;
	private boolean updateResult;
	private String newVersion;
	private IUpdateCallback iUpdateCallback = null;
	
	/**
	 * Guards fileTaskList; it is also held while transfer packets are dispatched and inside the
	 * task callbacks.
	 */
	private Object lock = new Object();
	private List<UpdateTcpFileTask> fileTaskList = new ArrayList<UpdateTcpFileTask>();
	
    public static UpdateManage getInstance(){
    	// Locking on the class makes concurrent first calls share one instance.
    	synchronized(UpdateManage.class){
	   	     if(updateManage == null){
	   	    	updateManage = new UpdateManage();	   		
	   	     }
    	}
   	     
   	     return updateManage;
    }
	
	public UpdateManage(){
		updateDevInfo = new UpdateDevInfo();
		updateDestDescriptor = new UpdateDestDescriptor();
		state = STA_IDEL;
		// A failure opening the connection is only printed, so construction continues and
		// updateProtocol is built with whatever connect then holds.
		try {
			connect = new UpdateConnect(COMMON_PORT);
			connect.setRecvCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateProtocol = new UpdateProtocol(connect,updateDevInfo);
		// Registration is what routes EventBus events to onEventDeal.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Runs on an EventBus background thread and copies network settings or the device address into
	 * updateDevInfo, which search and ask filtering read. A missing key throws JSONException,
	 * which is printed; keys read before it stay applied, so a missing "MAC" still leaves IP, mask
	 * and gateway updated.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventDeal(EventBean eventBean){
		JSONObject jsonObject = eventBean.arg;
		try {
			switch (eventBean.getEvent()) {
			case "CUSTOM_NETWORK_EVENT":
				updateDevInfo.setIp(jsonObject.getString("IP"));
				updateDevInfo.setMask(jsonObject.getString("NetMask"));
				updateDevInfo.setGateWay(jsonObject.getString("GateWay"));
				updateDevInfo.setMac(jsonObject.getString("MAC"));
				break;
			case "CUSTOM_DEVICE_ADDR_EVENT":
				// DEV_ID must be stored as a byte[]; any other type throws ClassCastException,
				// which this catch does not handle.
				byte[] addr = (byte[]) jsonObject.get("DEV_ID");
				updateDevInfo.setAddr(addr);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static UpdateDevInfo getUpdateDevInfo(){
		return updateDevInfo;
	}
	
	/**
	 * Passes the same object to updateProtocol so both read identical device data.
	 */
	public void setDevInfoBean(UpdateDevInfo devInfoBean) {
		LogUtil.d(TAG, "setDevInfoBean");
		updateDevInfo = devInfoBean;
		updateProtocol.setUpdateDevInfo(devInfoBean);
	}
	
	public void setiUpdateCallback(IUpdateCallback iUpdateCallback) {
		this.iUpdateCallback = iUpdateCallback;
	}
	
	//地址过滤
	private boolean addrFilter(byte[] searchAddr,byte[] devAddr){
		for(int i = 0;i < 6;i++){
			if(searchAddr[i] != (byte)0xFF){//0xFF广播地址
				if(searchAddr[i] != devAddr[i])
					return false;
			}
		}
		return true;
	}
	
	//根据文件唯一标识符查找文件任务
	private UpdateTcpFileTask findFileTask(byte[] fileId){
		synchronized (lock) {
			Iterator<UpdateTcpFileTask> it = fileTaskList.iterator();
			while(it.hasNext()){
				UpdateTcpFileTask task = it.next();
				if(ChangNumUtils.bytesCompare(fileId, 0, task.taskBean.fileId, 0, 2))
					return task;
			}
		}
		
		return null;
	}
	
	//构造设备的SDP信息
	public String buildDevSdpInfo(){
		// Keys and values pair by index, so the two arrays must keep equal length and matching
		// order.
		String[] sdpFile = {"SOFTWAREVER","HARDWAREVER","MCUVER","MACADDR","PROTOCOL"};
		String[] sdpValue = {updateDevInfo.getSoftwareVersion(),updateDevInfo.getHardwareVersion(),updateDevInfo.getMcuVersion(),updateDevInfo.getMac(),"V1.4_20171011"};
		List<SDP_Info> sdpItems = new ArrayList<SDP_Info>();
		for(int i = 0;i < sdpFile.length;i++)
			sdpItems.add(new SDP_Info(sdpFile[i], sdpValue[i]));
		return UpdateSdpParser.buildSdpInfo(sdpItems);
	}
	/**
	 * Produces the random UUID string stored in taskBean.taskId, while holding lock.
	 */
	private String getTaskId(){
		synchronized (lock) {
			String taskId = null;
			while(true){
				taskId = UUID.randomUUID().toString();
				boolean isExist = false;
				Iterator<UpdateTcpFileTask> it = fileTaskList.iterator();
				while(it.hasNext()){
					UpdateTcpFileTask task = it.next();
					if(task.equals(task.taskBean.taskId)){
						isExist = true;
					}
				}
				if(!isExist)
					break;
			}
			return taskId;
		}
	}
	/**
	 * Scans upward from 10008 until no listed task uses the port: with tasks on 10008 and 10009 it
	 * returns 10010. Ports of removed tasks become free again. Only ports recorded in fileTaskList
	 * are considered.
	 */
	private int getTaskLocalPort(){
		synchronized (lock) {
			int localPort = 10008;
			while(true){
				boolean isExist = false;
				Iterator<UpdateTcpFileTask> it = fileTaskList.iterator();
				while(it.hasNext()){
					UpdateTcpFileTask task = it.next();
					if(localPort == task.taskBean.localPort)
						isExist = true;
				}
				if(isExist == false)
					break;
				localPort++;
			}
			return localPort;
		}	
	}
	
	//构造协议的SDP信息
	public String buildProtocolSdpInfo(){
		String[] sdpFile = {"TRANSPORT","TRANS_PROTOCOL","PACKSIZE","TIMEOUT","CONCURRENCY","RESENDTIME"};
		String[] sdpValue = {"TCP","Custom","1024","10000","1","1000"};
		List<SDP_Info> sdpItems = new ArrayList<SDP_Info>();
		for(int i = 0;i < sdpFile.length;i++)
			sdpItems.add(new SDP_Info(sdpFile[i], sdpValue[i]));
		return UpdateSdpParser.buildSdpInfo(sdpItems);
	}
	
	/**
	 * Deletes children first so a directory is empty when its own turn comes. With deleteThisPath
	 * false the root directory itself stays. A child that fails to delete keeps its parent
	 * non-empty, so the parent stays too. Any exception, including a null listFiles result, is
	 * printed and ends that branch.
	 */
	public void deleteFolderFile(String filePath,boolean deleteThisPath){  
		if (!TextUtils.isEmpty(filePath)) {  
			  
			try {  
					File file = new File(filePath);  
					if (file.isDirectory()) {// 如果下面还有文件    
						File files[] = file.listFiles();    
						for (int i = 0; i < files.length; i++) {    
                        	deleteFolderFile(files[i].getAbsolutePath(), true);    
                    	}    
                }    
                if (deleteThisPath) {    
                    if (!file.isDirectory()) {// 如果是文件，删除  
                        file.delete();    
                    } else {// 目录    
                        if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除    
                            file.delete();    
                        }    
                    }    
                }    
            } catch (Exception e) {    
                e.printStackTrace();    
            }    
        }    
    }
	
	/**
	 * Shared exit for the timer paths and the end reply: it cancels the exit timer, forgets the
	 * session peer, returns to idle, and always reports false to the callback.
	 */
	private void updateStop(){
		ExTimerManage.destoryExTimer("Update_Exit");
		currentCid = null;
		currentIp = null;
		state = STA_IDEL;
		
		if(iUpdateCallback != null)
			iUpdateCallback.updateFinish(newVersion, false);
	}
	
	@Override
	public void recvPackDeal(DatagramPacket recvPack) {
		byte[] recvData = recvPack.getData();
		int packLen = recvPack.getLength();
		int destPort = recvPack.getPort();
		String destIp = recvPack.getAddress().getHostAddress();
		byte[] cId = Arrays.copyOfRange(recvData, 0, 4);
		int mainCommand = ChangNumUtils.changeBytesToInt((new byte[]{recvData[4]}));
		int subCommand = ChangNumUtils.changeBytesToInt((new byte[]{recvData[5]}));
	
		LogUtil.d(TAG, "update recv from " + destIp + ", funcCode:" + Integer.toHexString(mainCommand) + " cmd:" + Integer.toHexString(subCommand));
		
		switch (mainCommand) {
		case UpdateProtocol.FUN_UPDATE_MANAGE://升级管理
			updateManageDeal(destIp,destPort,cId,subCommand,recvData,packLen);
			break;
		case UpdateProtocol.FUN_UPDATE_PROTOCOL://协议协商
			updateProtocolDeal(destIp,destPort,cId,subCommand,recvData,packLen);
			break;
		case UpdateProtocol.FUN_UPDATE_FILE://文件管理
			updateFileManageDeal(destIp,destPort,cId,subCommand,recvData,packLen);
			break;
		case UpdateProtocol.FUN_UPDATE_TRANSFER://文件传输
			synchronized(lock){
				updateTransferDeal(destIp,destPort,cId,subCommand,recvData,packLen);
			}
		default:
			break;
		}
	}
	
	public int getUpdateState(){
		return state;
	}
	
	/**
	 * Only acts while updating. It drops all file tasks and moves to waiting for the end reply. On
	 * timer steps 1 to 3 it resends the end ask with result byte 1; on step 4 it gives up through
	 * updateStop. A matching end reply destroys this timer first.
	 */
	public void stopUpdate(){
		if(state != STA_UPDATING){
			return;
		}
		ExTimerManage.destoryExTimer("Update_Exit");//停止该定时器
		updateResult = false;
		removeAllFileTask();
		state = STA_WAIT_END_REPLY;
		ExTimerManage.registerExTimer("Update_End_Ask", 4, 0, 1000, new ExTimerManage.TimerRun(){
			@Override
			public void run(String timerName,int step) {
				if(step == 1 || step == 2 || step == 3){
					updateProtocol.sendUpdateEndAsk(currentIp, COMMON_PORT, currentCid, (byte)1, newVersion);
				}else if(step == 4){
					LogUtil.e(TAG, "update end ask timeout!");
					updateStop();
				}
			}
		});
	}
	
	/**
	 * Destroys the head of fileTaskList while the list is non-empty, each with a false result and
	 * reason "dest cancel", holding lock throughout.
	 */
	private void removeAllFileTask(){
		synchronized (lock) {
			while(fileTaskList.size() > 0){
				UpdateTcpFileTask task = fileTaskList.get(0);
				task.destory(false,"dest cancel");
			}
			fileTaskList.clear();
		}
	}
	
	private void updateManageDeal(String destIp,int destPort,byte[] cId,int subCommand,byte[] recvData,int packLen){
		// Nine bytes are copied, but only the first eight are compared with the key computed from
		// the packet, and every management command must pass this check.
		byte[] card = Arrays.copyOfRange(recvData, 6, 15);
		byte[] encrypt = new byte[8];
		updateProtocol.keyEncrypt(recvData, 0, encrypt);
		if(!ChangNumUtils.bytesCompare(card, 0, encrypt, 0, 8)){
			LogUtil.e(TAG, "update key check erro!");
			return;
		}
		switch (subCommand) {
		// A reply is sent only when the model, the address wildcard filter and the identify code
		// all match. The software version is checked only when the search carries that key.
		case UpdateProtocol.CMD_UPDATE_SEARCH://搜索设备
			byte[] searchAddr = Arrays.copyOfRange(recvData, 16, 22);
			String devModel = StringUtil.asciiByteToString(recvData, 22, 72);
			PrintUtil.printBufferHex(TAG, searchAddr, searchAddr.length);
			LogUtil.d(TAG, "update search dev model:" + devModel);
			if(!devModel.equals(updateDevInfo.getDevModel()) && !devModel.equals("ALLOF")){
				LogUtil.d(TAG, "dev model not match!");
				return;
			}
			if(addrFilter(searchAddr, updateDevInfo.getAddr()) == false){
				LogUtil.d(TAG, "dev addr not match!");
				return;
			}
			String sdpInfo = StringUtil.asciiByteToString(recvData, 72, packLen - 73);
			LogUtil.d(TAG, "sdpStr:" + sdpInfo);
			List<SDP_Info> sdpItems = UpdateSdpParser.parsingSdpInfo(sdpInfo);
			String identifyCode = UpdateSdpParser.getSdpValue(sdpItems, "IDENTIFYCODE");
			// && binds tighter than ||, so the search is rejected when the code is absent, or when
			// it equals neither the device's secCode nor "ALLOF".
			if(identifyCode == null || !identifyCode.equals(updateDevInfo.getSecCode()) && !identifyCode.equals("ALLOF")){
				LogUtil.d(TAG, "identify code not match!");
				return;
			}
			String softwareVer = UpdateSdpParser.getSdpValue(sdpItems, "SOFTWAREVER");
			if(softwareVer != null && !softwareVer.equals(updateDevInfo.getSoftwareVersion())){
				LogUtil.d(TAG, "software version is not match!");
				return;
			}
			String devSdpInfo = buildDevSdpInfo();
			LogUtil.d(TAG, "devSdpInfo:" + devSdpInfo);
			updateProtocol.sendUpdateSearchReply(destIp, destPort, cId, devSdpInfo);
			break;
		case UpdateProtocol.CMD_UPDATE_ASK://升级请求
			byte[] askEncrypt = new byte[8];
			// The eight bytes computed from offset 16 must equal bytes 24–31 of the packet.
			GVS_Encrypt.UDP_Encrypt(recvData, 16, askEncrypt, 0);
			if(!ChangNumUtils.bytesCompare(askEncrypt, 0, recvData, 24, 8)){
				LogUtil.w(TAG, "UPDATE_ASK encrypt check erro!");
				return;
			}
			byte[] devIdent = Arrays.copyOfRange(recvData, 32, 38);
			if(!addrFilter(devIdent, updateDevInfo.getAddr())){
				LogUtil.w(TAG, "UPDATE_ASK addr check erro!");
				return;
			}
			String devModel1 = StringUtil.asciiByteToString(recvData, 38, 50);
			LogUtil.d(TAG, "update ask dev model:" + devModel1);
			if(!devModel1.equals(updateDevInfo.getDevModel()) && !devModel1.equals("ALLOF")){
				LogUtil.d(TAG, "dev model not match!");
				return;
			}
			// State becomes updating before the callback runs. A callback result of -1 puts it
			// back to idle and answers "ERRO" instead of "OK".
			if(state == STA_IDEL){//当前设备空闲
				currentCid = cId;
				currentIp = destIp;
				newVersion = StringUtil.asciiByteToString(recvData, 88, packLen - 89);
				LogUtil.d(TAG, "update ask-->" + newVersion);
				state = STA_UPDATING;
				// Empties the temporary directory so files from an earlier session do not sit
				// beside the new ones.
				deleteFolderFile(UPDATE_FILE_TEMP,true);//清空临时目录
				if(null != iUpdateCallback)
					if(-1 == iUpdateCallback.updateStart(updateDevInfo.getSoftwareVersion(), newVersion)){
						state = STA_IDEL;
						updateProtocol.sendUpdateReply(destIp, destPort, cId, (byte)0, "ERRO");
						return;
					}
				updateProtocol.sendUpdateReply(destIp, destPort, cId, (byte)1, "OK");
				//升级超时，退出
				ExTimerManage.registerExTimer("Update_Exit", 0, 10000, 10000, new ExTimerManage.TimerRun(){

					@Override
					public void run(String timerName,int step) {
						synchronized (lock) {
							if(fileTaskList.size() == 0){
								LogUtil.d(TAG, "Update timeout, exit...");
								updateResult = false;
								updateStop();
							}							
						}
					}
				});
			}else{//已经在升级
				// The same peer IP gets "OK" again, so a lost reply can be retried; any other IP
				// gets "busy".
				if(destIp.equals(currentIp)){
					LogUtil.d(TAG, "resend update reply...");
					updateProtocol.sendUpdateReply(destIp, destPort, cId, (byte)1, "OK");					
				}else{
					LogUtil.w(TAG, "new update ask, device is busy now!");
					updateProtocol.sendUpdateReply(destIp, destPort, cId, (byte)0, "busy");
				}
			}
			break;
		case UpdateProtocol.CMD_UPDATE_END_R://升级结束应答
			byte[] endReplyEncrypt = new byte[8];
			GVS_Encrypt.UDP_Encrypt(recvData, 16, endReplyEncrypt, 0);
			if(!ChangNumUtils.bytesCompare(endReplyEncrypt, 0, recvData, 24, 8)){
				LogUtil.w(TAG, "UPDATE_ASK encrypt check erro!");
				return;
			}
			// Ignored unless both cid and IP match the session. It only acts while waiting for the
			// end reply.
			if(currentCid == null || currentIp == null || !ChangNumUtils.bytesCompare(cId, 0, currentCid, 0, 4))
				return;
			if(!currentIp.equals(destIp))
				return;
			if(state == STA_WAIT_END_REPLY){
				ExTimerManage.destoryExTimer("Update_End_Ask");
				state = STA_IDEL;
				updateStop();
			}
			break;
		case UpdateProtocol.CMD_UPDATE_END://升级结束请求
			byte[] endAskEncrypt = new byte[8];
			GVS_Encrypt.UDP_Encrypt(recvData, 16, endAskEncrypt, 0);
			if(!ChangNumUtils.bytesCompare(endAskEncrypt, 0, recvData, 24, 8)){
				LogUtil.w(TAG, "UPDATE_ASK encrypt check erro!");
				return;
			}
			if(currentCid == null || currentIp == null || !ChangNumUtils.bytesCompare(cId, 0, currentCid, 0, 4))
				return;
			if(!currentIp.equals(destIp))
				return;
			// The exit timer is cancelled before the state check, so even an idle or waiting
			// session loses it here.
			ExTimerManage.destoryExTimer("Update_Exit");
			if(state == STA_IDEL) return;
			// Only from updating are tasks dropped and a reply sent. Byte 88 equal to 0 means
			// success; in any other state the callback receives the stored updateResult.
			if(state == STA_UPDATING){
				removeAllFileTask();
				state = STA_IDEL;
				if(recvData[88] == 0)
					updateResult = true;
				else
					updateResult = false;
				updateProtocol.sendUpdateEndReply(destIp, destPort, cId, (byte)1, "OK");
			}
			
			LogUtil.d(TAG, "update done!");
			
			if(iUpdateCallback != null)
				iUpdateCallback.updateFinish(newVersion, updateResult);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The cid is checked only while updating; in any other state any peer may negotiate. Missing
	 * keys fall back to pack size 1024, concurrency 1, timeout 5000 and resend 1000. A non-numeric
	 * value throws NumberFormatException, which is not caught here.
	 */
	private void updateProtocolDeal(String destIp,int destPort,byte[] cId,int subCommand,byte[] recvData,int packLen){
		switch (subCommand) {
		case UpdateProtocol.CMD_UPDATE_PROTOCOL://协议协商
			if(state == STA_UPDATING && !ChangNumUtils.bytesCompare(cId, 0, currentCid, 0, 4)){
				LogUtil.e(TAG, "updateProtocolDeal cid erro!");
				return;
			}
			String sdpStr = StringUtil.asciiByteToString(recvData, 16, packLen - 17);
			LogUtil.d(TAG, "sdpStr:" + sdpStr);
			List<SDP_Info> sdpItems = UpdateSdpParser.parsingSdpInfo(sdpStr);
			String transport_mode = UpdateSdpParser.getSdpValue(sdpItems, "TRANSPORT");
			if(transport_mode != null){			
				// Substring matching means a value such as "TCP/UDP" sets both flags.
				if(transport_mode.indexOf("TCP") != -1){
					updateDestDescriptor.setTcpSupport(1);
				}else{
					updateDestDescriptor.setTcpSupport(0);
				}
				if(transport_mode.indexOf("UDP") != -1){
					updateDestDescriptor.setUdpSupport(1);
				}else{
					updateDestDescriptor.setUdpSupport(0);
				}
			}else{
				updateDestDescriptor.setUdpSupport(0);
				updateDestDescriptor.setTcpSupport(0);
			}
			
			transport_mode = UpdateSdpParser.getSdpValue(sdpItems, "PACKSIZE");
			if(transport_mode != null){
				updateDestDescriptor.setPackSize(Integer.parseInt(transport_mode));
			}else{
				updateDestDescriptor.setPackSize(1024);
			}
			
			transport_mode = UpdateSdpParser.getSdpValue(sdpItems, "CONCURRENCY");
			if(transport_mode != null){
				updateDestDescriptor.setConcurrency(Integer.parseInt(transport_mode));
			}else{
				updateDestDescriptor.setConcurrency(1);
			}

			transport_mode = UpdateSdpParser.getSdpValue(sdpItems, "TIMEOUT");
			if(transport_mode != null){
				updateDestDescriptor.setTimeout(Integer.parseInt(transport_mode));
			}else{
				updateDestDescriptor.setTimeout(5000);
			}
			
			transport_mode = UpdateSdpParser.getSdpValue(sdpItems, "RESENDTIME");
			if(transport_mode != null){
				updateDestDescriptor.setResendTime(Integer.parseInt(transport_mode));
			}else{
				updateDestDescriptor.setResendTime(1000);
			}

			updateDestDescriptor.printInfo();
			
			String proInfo = buildProtocolSdpInfo();
			updateProtocol.sendUpdateProtocolReply(destIp, destPort, cId, proInfo);
			break;
		default:
			break;
		}
	}
	
	private void updateFileManageDeal(String destIp,int destPort,byte[] cId,int subCommand,byte[] recvData,int packLen){
		
	}

	/**
	 * File ask layout: bytes 32–33 file id, 34 type, 35–36 peer port little-endian, 37–40 length
	 * little-endian, then the name from 41 with "0:" removed. For example, port bytes 0x10, 0x27
	 * give 0x2710 = 10000.
	 */
	private void  updateTransferDeal(String destIp,int destPort,byte[] cId,int subCommand,byte[] recvData,int packLen){
		byte[] encrypt = null;
		switch (subCommand) {
		case UpdateProtocol.CMD_UPDATE_FILE_ASK://请求传输文件
			encrypt = new byte[8];
			GVS_Encrypt.UDP_Encrypt(recvData, 16, encrypt, 0);
			if(!ChangNumUtils.bytesCompare(encrypt, 0, recvData, 24, 8)){
				LogUtil.w(TAG, "file ask encrypt check erro!");
				return;
			}
			
			byte[] fileId = Arrays.copyOfRange(recvData, 32, 34);
			byte fileType = recvData[34];
			int port = ChangNumUtils.bytes2IntSmallEnd(recvData, 35, 2);
			int fileLen = ChangNumUtils.bytes2IntSmallEnd(recvData, 37, 4);
			String file_name = StringUtil.asciiByteToString(recvData, 41, packLen - 42);
			file_name = file_name.replace("0:", "");
			
			PrintUtil.printBufferHex(TAG, fileId, fileId.length);
			LogUtil.d(TAG,"type:" + fileType);
			LogUtil.d(TAG,"port:" + port);
			LogUtil.d(TAG,"File Len:" + fileLen);
			LogUtil.d(TAG,"File name:" + file_name);
			//请求传输文件
			UpdateTcpFileTask task;
			// Accepted only while updating and only from the session's cid.
			if(state != STA_UPDATING)
				return;
			if(!ChangNumUtils.bytesCompare(cId, 0, currentCid, 0, 4)){
				LogUtil.w(TAG, "file ask cid erro!");
				return;
			}
			
			synchronized (lock) {//多个线程同时操作fileTaskList需要加锁
				// A repeated id is dropped without a reply. A new id gets the lowest free local
				// port and the negotiated settings, and the reply reports that port.
				if(findFileTask(fileId) == null){
					int localPort = getTaskLocalPort();
					UpdateTaskBean taskBean = new UpdateTaskBean();				
					taskBean.cid = cId;
					taskBean.fileId = fileId;
					taskBean.fileLength = fileLen;
					taskBean.type = fileType;
					taskBean.destIp = destIp;
					taskBean.destPort = port;
					taskBean.fileName = file_name;
					taskBean.filePath = UPDATE_FILE_TEMP;
					taskBean.localPort = localPort;
					taskBean.taskId = getTaskId();
					taskBean.timeOutMax = updateDestDescriptor.getTimeout();
					taskBean.resendDelay = updateDestDescriptor.getResendTime();
					taskBean.packSize = updateDestDescriptor.getPackSize();
					task = new UpdateTcpFileTask(taskBean, updateProtocol);
					task.setUpdateTaskCallBack(this);
					fileTaskList.add(task);
					updateProtocol.sendUpdateFileReply(destIp, destPort, cId, fileId, localPort, fileType, fileLen, (byte)1, "OK");
				}else{
					LogUtil.d(TAG, "File is transfering!");
					return;// 正在传送的文件再次请求，丢弃
				}
			}
			break;
		case 130://文件请求已取消
			encrypt = new byte[8];
			GVS_Encrypt.UDP_Encrypt(recvData, 16, encrypt, 0);
			if(!ChangNumUtils.bytesCompare(encrypt, 0, recvData, 24, 8)){
				LogUtil.w(TAG, "file ask encrypt check erro!");
				return;
			}
			
			// Cancel reason byte 1 destroys the task with true; any other value destroys it with
			// false. An unknown id is ignored.
			byte[] fileIdentity = Arrays.copyOfRange(recvData, 32, 34);
			byte cancelReason = recvData[34];
			task = findFileTask(fileIdentity);
			if(task != null){
				if(cancelReason == 1){
					task.destory(true,null);
				}else{
					task.destory(false,null);	
				}					
			}		
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean taskStart(UpdateTaskBean task) {
		LogUtil.d(TAG, task.fileName + " start transfer, size:" + task.fileLength);
		return false;
	}

	@Override
	public void taskFinsh(UpdateTaskBean task,boolean isOK,String reason) {
		synchronized (lock) {
			LogUtil.d(TAG, task.fileName + " transfer done, result:" + isOK + "-->" + reason);
			fileTaskList.remove(findFileTask(task.fileId));
		}	
	}

	@Override
	public void processUpdate(UpdateTaskBean task, float percent) {
		synchronized (lock) {
			LogUtil.d(TAG, task.fileName + " process:" + percent);
			if(iUpdateCallback != null)
				iUpdateCallback.updateProcess("Updating...", Math.round(percent));				
		}		
	}
}
