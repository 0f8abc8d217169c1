/*
 * Moves a device's name list in both directions. resolveGeneralConfiguration reads a packed file
 * under /sdcard, checks its header and parses a JSON index of embedded payloads. For command 1 it
 * unzips the payload into /sdcard/name_list, replaces the NameBean rows of that version in
 * LitePal, and posts an event. uploadNameList goes the other way: it merges stored NameBeans with
 * the card list, writes conf.json, zips that folder, sends a length reply and hands the zip to
 * UploadFileManager in 1024-byte packets. The file helpers other than UnZipFolder print I/O errors
 * and return null or partial data instead of throwing.
 */
package com.rensanex.general.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.rensanex.general.card.CardManager;
import com.rensanex.general.card.model.CardInfoBean;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.upload.FileDataBean;
import com.rensanex.general.upload.UploadFileManager;
import com.rensanex.h.os06.bean.NameResultBean;
import com.rensanex.h.os06.bean.ResultBean;
import com.rensanex.h.os06.business.event_manage.EventBean;
import com.rensanex.h.os06.business.protocol.BaseCommonData;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.h.os06.business.system_config.data.NameBean;
import com.rensanex.h.os06.viewutils.GsonUtil;
import com.yzxtcp.tools.StringUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bouncycastle.util.encoders.Hex;
import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class NameListUtils {

	public static final String TAG = "NameListUtils";
	private static final String SDCARD = "/sdcard";
	private static final String FILEURL = "nameList.zip";
	/**
	 * conf.json is written inside the folder that ZipFolder packs into the .cnf file.
	 */
	private static final String uploadNameListPath = "/sdcard/name_list/conf.json";
	private static final String uploadNameListZipPath = "/sdcard/nameListUpload.cnf";
	private static final String uploadNameListUnzipPath = "/sdcard/name_list/";

	/**
	 * Expects this layout: a 36-byte header (2-byte magic, then 3 version bytes), a 2-byte
	 * big-endian JSON length at offset 36, the JSON index from offset 38, and then payloads
	 * addressed from the end of that index.
	 */
	public static void resolveGeneralConfiguration(String path) {

		byte[] bytes = readFileFromSdcard(path);

		// A file shorter than 38 bytes cannot hold the header and length field. A missing file
		// also ends here, because the read returns null.
		if (bytes == null || bytes.length < 38)
			return;
		byte buff[] = new byte[36];

		System.arraycopy(bytes, 0, buff, 0, 36);

		String buffStr = encodeHexStr(buff);
		System.out.println("NameListUtils------------头部检验值----------"
				+ buffStr);

		byte flag[] = new byte[2];

		System.arraycopy(buff, 0, flag, 0, 2);

		// The first two bytes must be 0xD4 0xDA; the comparison is made on the uppercased hex.
		if (!"D4DA".equals(encodeHexStr(flag).toUpperCase())) {
			return;
		}

		byte version[] = new byte[3];
		System.arraycopy(buff, 2, version, 0, version.length);

		StringBuilder ver = new StringBuilder("");
		for (int i = 0; i < version.length; i++) {
			byte b = version[i];
			if (!StringUtils.isEmpty(ver.toString()))
				ver.append(".");
			// Each byte's decimal text is parsed as hex, so bytes 0 to 9 map to themselves while a
			// byte of 10 yields 16. The parts are joined with dots, so bytes 1, 2, 3 give "1.2.3".
			String s = Byte.valueOf(b).toString();
			ver.append(Integer.parseInt(s, 16));
		}
		System.out.println("NameListUtils------------配置文件版本----------" + ver);
		byte jsonlength[] = new byte[2];
		System.arraycopy(bytes, 36, jsonlength, 0, 2);
		// Uppercase hex is needed because covert maps only 0-9 and A-F. For example, bytes 0x01
		// 0x2C give "012C", which is a 300-byte index.
		String jsonLengthString = bytes2HexString(jsonlength);
		System.out.println("NameListUtils------------数据长度----------"
				+ jsonLengthString);

		int jlength = covert(jsonLengthString);

		byte jsonByte[] = new byte[jlength];

		System.arraycopy(bytes, 38, jsonByte, 0, jlength);
		// The hex round trip returns the same bytes, which are then decoded as UTF-8.
		String json = new String(Hex.decode(encodeHexStr(jsonByte)),
				Charset.forName("UTF-8"));
		System.out.println("NameListUtils------------配置json----------" + json);

		// The index is a bare JSON array, so it is wrapped to let Gson fill ResultBean's result
		// list.
		String resultJson = "{\"result\":" + json + "}";

		ResultBean resultBean = GsonUtil.getInstance().fromJson(resultJson,
				ResultBean.class);
		List<ResultBean.ListBean> result = resultBean.getResult();

		for (int i = 0; i < result.size(); i++) {
			int cmd = result.get(i).getCmd();
			int startIdx = result.get(i).getStartIdx();
			int flen = result.get(i).getLength();
			byte[] fileByte = new byte[flen];
			String reduceMethod = result.get(i).getReduceMethod();
			// startIdx counts from the end of the JSON index. With a 300-byte index, startIdx 0
			// starts at offset 338. Offsets past the data make arraycopy throw.
			System.arraycopy(bytes, jlength + 38 + startIdx, fileByte, 0, flen);
			System.out.println("NameListUtils----------文件长度--------" + flen);
			// Only "GZ" is gunzipped; any other reduceMethod leaves the payload raw.
			if ("GZ".equals(reduceMethod)) {
				fileByte = uncompress(fileByte);
				System.out.println("NameListUtils----------解压后的文件长度--------"
						+ fileByte.length);
			}

			// Only command 1 is acted on; entries with other commands are read and then dropped.
			if (cmd == 1) {
				saveBytesToFile(fileByte, SDCARD, FILEURL);
				try {
					// Emptying the folder first stops leftover files from an earlier list from
					// mixing with the new unzip.
					FileUtils.deleteDir(new File(SDCARD + "/name_list"));
					UnZipFolder(SDCARD + "/" + FILEURL, SDCARD + "/name_list");

					String jsonBeanList = "{\"result\":"
							+ getJson(SDCARD + "/name_list/conf.json") + "}";

					NameResultBean nameResultBean = GsonUtil.getInstance()
							.fromJson(jsonBeanList, NameResultBean.class);

					List<NameResultBean.NameListBean> result2 = nameResultBean.getResult();
					// Rows of the same version are removed first, so importing a version again
					// replaces it instead of duplicating it. Rows of other versions stay.
					int delete = LitePal.deleteAll(NameBean.class,
							"version = ?", ver.toString());
					
					System.out.println("NameListUtils导入配置时删除条目数:"+delete);

					for (int j = 0; j < result2.size(); j++) {
						NameResultBean.NameListBean nameListBean = result2.get(j);
						NameBean nameBean = new NameBean();
						nameBean.setIndex(nameListBean.getIndex());
						nameBean.setDevType(nameListBean.getDevType());
						String roomString = getApartmentNo(nameListBean
								.getRoom());
						nameBean.setApartMentNo(roomString);
						nameBean.setUserName(nameListBean.getName());
						// img is stored as logicAddress; createNameListBeanFromNameBean maps it
						// back the same way.
						nameBean.setLogicAddress(nameListBean.getImg());
						nameBean.setLogicalAddress(nameListBean
								.getLogicalAddress());
						nameBean.setCardNo(nameListBean.getUserCard());
						nameBean.setUserPassword(nameListBean.getUserPassword());
						nameBean.setVersion(ver.toString());
						nameBean.save();
					}

					// The event is posted only after every row is saved. Any exception in this
					// block skips it and is printed, not rethrown.
					EventBean nameListProgress = new EventBean("FTP_UPDATE_NAME_LIST");
					EventBus.getDefault().post(nameListProgress);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * With three parts, the first is padded to 2 digits, the middle is kept and the last is padded
	 * to 4, so "1-2-3" gives "01-2-0003". With two parts, they are padded to 3 and 4 digits, so
	 * "5-12" gives "005-0012". Any other shape, or parts already long enough, are left unchanged.
	 */
	private static String getApartmentNo(String room) {
		String[] split = room.split("-");
		String roomString = null;
		if (split.length == 3) {
			String str1 = split[0];
			if (str1.length() < 2) {
				str1 = "0" + str1;
			}
			
			String str2 = split[1];
			
			String str3 = split[2];
			if (str3.length() == 1) {
				str3 = "000" + str3;
			}
			if (str3.length() == 2) {
				str3 = "00" + str3;
			}
			if (str3.length() == 3) {
				str3 = "0" + str3;
			}

			roomString = str1 + "-" + str2 + "-" + str3;
		} else if (split.length == 2) {
			
			String str1 = split[0];
			if (str1.length() == 1) {
				str1 = "00" + str1;
			} else if (str1.length() == 2) {
				str1 = "0" + str1;
			}
			
			String str2 = split[1];

			if (str2.length() == 1) {
				str2 = "000" + str2;
			} else if (str2.length() == 2) {
				str2 = "00" + str2;
			} else if (str2.length() == 3) {
				str2 = "0" + str2;
			}
			
			roomString = str1 + "-" + str2;
		}else{
			roomString = room;
		}
		return roomString;
	}

	/**
	 * Writes two uppercase hex digits per byte. The 0xFF mask makes negative bytes print as 80 to
	 * FF instead of with a sign.
	 */
	public static String bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	/**
	 * Does the same as bytes2HexString but with lowercase digits.
	 */
	public static String encodeHexStr(byte[] data) {
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < data.length; i++) {
			byte b = data[i];
			String str = Integer.toHexString(b & 0xFF);
			if (str.length() == 1)
				str = "0" + str;
			sb.append(str);
		}
		return sb.toString().trim();
	}

	/**
	 * Returns null for null or empty input. On a corrupt stream it prints the error and returns
	 * whatever was decompressed before the failure.
	 */
	public static byte[] uncompress(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		try {
			GZIPInputStream gunzip = new GZIPInputStream(in);
			byte[] buffer = new byte[256];
			int offset = -1;
			while ((offset = gunzip.read(buffer)) >= 0) {
				out.write(buffer, 0, offset);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * Parses an unsigned uppercase hex string by place value, so "012C" = 1*256 + 2*16 + 12 = 300,
	 * and an empty string gives 0. Lowercase or any other character has no map entry, so the
	 * unboxing throws NullPointerException.
	 */
	public static int covert(String s) {
		// 16进制的字符
		String str16[] = new String[] { "A", "B", "C", "D", "E", "F" };
		// 保存字符与数字的映射
		Map<String, Integer> stringIntegerMap = new HashMap<String, Integer>();
		// 先将数字放入Map中
		for (int i = 0; i <= 9; i++) {
			stringIntegerMap.put(i + "", i);
		}
		// 再将16进制字符放入Map中
		for (int i = 10; i < 16; i++) {
			stringIntegerMap.put(str16[i - 10], i);
		}
		// 取得输入字符的长度，并分割保存在数组中
		int len = s.length();
		String sarray[] = new String[len];
		for (int i = 0; i < len; i++) {
			sarray[i] = s.substring(i, i + 1);
		}
		int count = 0;
		for (int i = 0; i < len; i++) {
			// 调用Math.pow方法计算
			count += stringIntegerMap.get(sarray[i]) * Math.pow(16, len - 1 - i);
		}
		return count;
	}

	/**
	 * Reads a whole asset into an array sized by available(). A non-null path is used as a folder
	 * prefix. Returns null only if the open fails.
	 */
	public static byte[] readFileFromAssets(Context context, String path,
			String url) {
		AssetManager assets = context.getAssets();
		byte[] buffer = null;
		try {
			InputStream in = null;
			if (path != null) {
				in = assets.open(path + "/" + url);
			} else {
				in = assets.open(url);
			}
			int length = in.available();
			Log.d(TAG, "readFileFromAssets length:" + length);
			buffer = new byte[length];
			in.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	public static void saveBytesToFile(byte[] bytes, String filePath,
			String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			File dir = new File(filePath);
			if (!dir.exists() && dir.isDirectory()) {
				dir.mkdirs();
			}
			File file = new File(filePath + "/" + fileName);
			if (!dir.exists()) {
				file.mkdirs();
			}
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// bos is closed first so its buffered bytes are flushed into fos before fos closes.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Extracts each zip entry under outPathString and creates folders as needed. I/O errors
	 * propagate to the caller, which in resolveGeneralConfiguration catches them.
	 */
	public static void UnZipFolder(String zipFileString,String outPathString) throws Exception {  
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));  
		ZipEntry zipEntry;
		String szName = "";

		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				// Zip directory names end in a separator, which is trimmed before mkdirs.
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(outPathString + File.separator+ szName);
				folder.mkdirs();
			} else {
				File file = new File(outPathString + File.separator + szName);
				// skip entries that would be written outside the target folder
				if (!file.getCanonicalPath().startsWith(new File(outPathString).getCanonicalPath() + File.separator)) {
					continue;
				}
				if (!file.exists()) {
					// Parent folders are created here because a file entry may come without a
					// separate directory entry before it.
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				// read returns -1 at the end of the current entry, not of the whole archive.
				while ((len = inZip.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		inZip.close();  
	}  
	
	

	/**
	 * Reads a text file line by line and adds "\n" after every line, including the last. Returns
	 * null on an I/O error such as a missing file.
	 */
	public static String getJson(String path) {
		String jsonStr = "";
		FileReader fileReader = null;
		BufferedReader reader = null;
		try {
			fileReader = new FileReader(path);
			reader = new BufferedReader(fileReader);
			String line = "";
			StringBuffer sb = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			jsonStr = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fileReader != null) {
					fileReader.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}

	/**
	 * Reads the whole of /sdcard/<url>. Returns null if the file cannot be opened.
	 */
	public static byte[] readFileFromSdcard(String url) {
		byte[] buffer = null;
		try {
			FileInputStream in = new FileInputStream(SDCARD + "/" + url);
			int length = in.available();
			buffer = new byte[length];
			in.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Answers a name-list request. data[0] selects the card group, and the requester's IP is saved
	 * under UPLOAD_ACCESS_CONTROL_FILE_IP.
	 */
	public static void uploadNameList(BaseCommonData baseCommonData) {
		byte[] data = baseCommonData.getData();
		SharedPreferencesTool.putString(Constants.UPLOAD_ACCESS_CONTROL_FILE_IP,baseCommonData.getDestIp());
		List<CardInfoBean> cardList = CardManager.quaryCard(""+data[0]);
		List<NameBean> all = LitePal.findAll(NameBean.class);
		List<NameResultBean.NameListBean> nameListBeans = new ArrayList<>();
		for (NameBean nameBean:all
			 ) {
			boolean isExistNo = false;
			// A matched card is removed, so after the outer loop cardList holds only cards bound
			// to no name. i-- revisits the index that the next card shifted into. If two names
			// share a card number, only the first one matches.
			for (int i = 0; i < cardList.size(); i++) {
				if (!TextUtils.isEmpty(nameBean.getCardNo())){
					if (cardList.get(i).getId().equals(nameBean.getCardNo())){
						cardList.remove(i);
						i--;
						//空卡单独遍历不加在此处
						isExistNo = true;
					}
				}
			}
			NameResultBean.NameListBean nameListBean = createNameListBeanFromNameBean(nameBean);
			// A name keeps its card number only if it matched a card still in the list; otherwise
			// the card number is blank.
			if (isExistNo){
				nameListBean.setUserCard(nameBean.getCardNo());
			}else {
				nameListBean.setUserCard("");
			}
			nameListBeans.add(nameListBean);
		}

		// Cards left over are exported as entries that carry only the card number.
		for (CardInfoBean cardInfoBean:cardList
			 ) {
			NameResultBean.NameListBean bean = new NameResultBean.NameListBean();
			bean.setUserCard(cardInfoBean.getId());
			nameListBeans.add(bean);
		}

		String json = GsonUtil.getInstance().toJson(nameListBeans);
		Log.d(TAG, "uploadNameList: "+json);
		// The old JSON and zip are deleted before they are rewritten.
		FileUtil.delete(uploadNameListPath);
		FileUtil.saveString(json,uploadNameListPath);

		FileUtil.delete(uploadNameListZipPath);
		try {
			ZipUtil.ZipFolder(uploadNameListUnzipPath,uploadNameListZipPath);
			Log.d(TAG, "uploadNameList: 文件压缩成功");
			byte[] buffer = new byte[0];
			try {
				File file = new File(uploadNameListZipPath);
				FileInputStream in = new FileInputStream(file);
				buffer = new byte[in.available()];
				in.read(buffer);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			int fileLen = buffer.length;
			int total = 0;
			// The packet count is fileLen/1024 rounded up: 2500 bytes give 3 packets, 2048 give 2,
			// and 0 gives 0.
			if (fileLen > 0){
				if ((fileLen % 1024) != 0){
					total = (fileLen / 1024) + 1;
				}else {
					total = fileLen / 1024;
				}
			}
			
			Log.d(TAG, "uploadNameList: fileLen "+fileLen);
			
			// The reply carrying the 4-byte file length is sent before the upload starts.
			GVS_Protocol.getNameListReplay(
					ChangNumUtils.longToByte4(fileLen), 
					baseCommonData.getDestIp(), 
					baseCommonData.getSour_address());
			
			// Sent serial numbers run from 11 (the default 10 plus one) up to 0xFFFF. The call
			// after 0xFFFF is stored resets to 10 and sends 11.
			int fileSerialNum = SharedPreferencesTool.getInt("file_serial_no",10);
			if (fileSerialNum == 0xFFFF){
				fileSerialNum = 10;
			}
			fileSerialNum++;
			SharedPreferencesTool.putInt("file_serial_no",fileSerialNum);

			FileDataBean fileDataBean = new FileDataBean.Builder()
					.setFileSerialNO(fileSerialNum)
					.setFileType(8)
					.setTotalPack(total)
					.setPackLen(1024)
					.setData(buffer)
					.setFileLen(fileLen)
					.build();
			Log.d(TAG, "uploadNameList: 开始上传文件");
			UploadFileManager.getInstance().uploadFile(fileDataBean);
		} catch (Exception e) {
			// This catch also covers failures in the reply and upload calls, not only in
			// compression.
			Log.w(TAG, "uploadNameList: 文件压缩失败");
			e.printStackTrace();
		}
	}

	/**
	 * Reverses the import field mapping in resolveGeneralConfiguration. uploadNameList overwrites
	 * the card number set here.
	 */
	private static NameResultBean.NameListBean createNameListBeanFromNameBean(NameBean nameBean) {
		NameResultBean.NameListBean nameListBean = new NameResultBean.NameListBean();
		nameListBean.setIndex(nameBean.getIndex());
		nameListBean.setDevType(nameBean.getDevType());
		nameListBean.setName(nameBean.getUserName());
		nameListBean.setRoom(nameBean.getApartMentNo());
		nameListBean.setImg(nameBean.getLogicAddress());
		nameListBean.setLogicalAddress(nameBean.getLogicalAddress());
		nameListBean.setUserCard(nameBean.getCardNo());
		nameListBean.setUserPassword(nameBean.getUserPassword());
		return nameListBean;
	}
}
