/*
 * Handles file-transfer and banner-update protocol frames that reach messageDeal as BaseCommonData
 * with what 0, choosing a path by operation code. Codes 2 and 3 answer the peer's file start and
 * end requests by echoing the file type and serial number. Codes 130 and 131 are replies to this
 * device's own uploads: they destroy the named start or finish timer, send the current
 * UploadFileManager file in packets, or move on to the next file. Code 4 carries a JSON resource
 * list; for type 6 it clears the banner folder and downloads each listed file in turn through
 * bannerCallBack. It saves each file by index, then reports the result with sendFilesReplay and a
 * BANNER_DATA_UPDATE event. The banner fields hold the state of that single sequential download.
 */
package com.rensanex.h.os06.business.networkupdate;

import android.os.Environment;
import android.os.Message;

import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.transfer.BaseRequestCallback;
import com.rensanex.general.transfer.HttpManager;
import com.rensanex.general.upload.FileDataBean;
import com.rensanex.general.upload.UploadFileManager;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.business.BaseBusiness;
import com.rensanex.h.os06.business.banner.BannerManager;
import com.rensanex.h.os06.business.event_manage.EventBean;
import com.rensanex.h.os06.business.event_manage.EventManage;
import com.rensanex.h.os06.business.protocol.BaseCommonData;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetWorkUpdateBusiness extends BaseBusiness {

    public static final String UPLOAD_FILE_START_TIMER = "upload_file_start_timer";
    public static final String UPLOAD_FILE_FINISH_TIMER = "upload_file_finish_timer";

    private static final String TAG = "NetWorkUpdateBusiness";
    /**
     * Being volatile lets the double-checked locking in getInstance publish a fully built instance
     * to other threads.
     */
    private static volatile NetWorkUpdateBusiness upLoadFileBusiness;
    /**
     * Serial number taken from the latest start reply. The packet timer's failure tick passes it
     * to nextFile.
     */
    private int fileSerialNo;

    /**
     * Two-byte request id taken from the first two data bytes of a code-4 frame, and echoed in
     * every sendFilesReplay for that banner update.
     */
    private byte[] bannerNo = new byte[2];
    private boolean bannerFlag = false;
    private boolean bannerResult = false;
    private List<String> bannerFileList = new ArrayList<String>();
    /**
     * Index of the banner file now downloading. It also becomes the saved file's name, such as
     * 0.jpg or 1.mp4.
     */
    private int bannerFilePos = 0;
    private int bannerPak = 0;

    public static NetWorkUpdateBusiness getInstance(){

        if (upLoadFileBusiness == null){
            synchronized (NetWorkUpdateBusiness.class){
                if (upLoadFileBusiness == null){
                    upLoadFileBusiness = new NetWorkUpdateBusiness();
                }
            }
        }


        return upLoadFileBusiness;

    }

    @Override
    protected void messageDeal(Message msg) {
        if (msg.what == 0) {
            BaseCommonData baseCommonData = (BaseCommonData) msg.obj;
            switch (baseCommonData.getOperationCode()) {
                case 2:
                    getFileRequest(baseCommonData);
                    break;
                case 3:
                    getEndRequest(baseCommonData);
                    break;
                case 4:
                    getHttpRequest(baseCommonData);
                    break;
                case 130:
                    getFileStartReply(baseCommonData);
                    break;
                case 131:
                    getFileFinishReply(baseCommonData);
                    break;
                default:
                    break;

            }
        }
    }

    private void getFileRequest(BaseCommonData baseCommonData){
        byte[] dataLength = baseCommonData.getDataLength();
        byte fileType = baseCommonData.getData()[0];
        // Data byte 0 is the file type, and bytes 1 to 4 (copyOfRange end is exclusive) hold the
        // serial number that is echoed in the start reply.
        byte[] serialNo = Arrays.copyOfRange(baseCommonData.getData(), 1, 5);
        byte[] length = Arrays.copyOfRange(baseCommonData.getData(), 5, 9);

        GVS_Protocol.sendFileStartReplay(new FileDataBean.Builder()
                .setFileType(fileType)
                .setFileSerialNO(ChangNumUtils.changeBytesToInt(serialNo))
                .build());
    }

    private void getFileStartReply(BaseCommonData baseCommonData){

        // The start reply has arrived, so the timer registered under UPLOAD_FILE_START_TIMER is
        // destroyed before the data transfer begins.
        ExTimerManage.destoryExTimer(UPLOAD_FILE_START_TIMER);

        byte[] serialNo = Arrays.copyOfRange(baseCommonData.getData(), 1, 5);
        fileSerialNo = ChangNumUtils.changeBytesToInt(serialNo);

        //开始发送数据，第一包
        UploadFileManager.getInstance().getCurrentFile().setCurrentPackNO(1);
        // Each transfer restarts at packet 1 and byte offset 0 of the current file.
        UploadFileManager.getInstance().getCurrentFile().setOffset(0);
        //如果文件小于一包，包长即为文件长度
        if (UploadFileManager.getInstance().getCurrentFile().getFileLen() < 1024) {
            // A file under 1024 bytes goes as one packet sized to the whole file; for example, a
            // 300-byte file gets packLen 300. Larger files keep whatever packLen they already
            // have.
            UploadFileManager.getInstance().getCurrentFile().setPackLen(UploadFileManager.getInstance().getCurrentFile().getFileLen());
        }
        ExTimerManage.registerExTimer("upload_file_pack_timer", 4, 0, 500, new ExTimerManage.TimerRun() {
            @Override
            public void run(String s, int i) {
                // Values 1 to 3 of the tick argument send the current packet again. Value 4 treats
                // the upload as failed and moves UploadFileManager on, using the stored
                // fileSerialNo.
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                        //发送数据到服务端
                        GVS_Protocol.sendFileData(UploadFileManager.getInstance().getCurrentFile());
                        break;
                    case 4:
                        //上传失败
                        UploadFileManager.getInstance().nextFile(fileSerialNo);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void getFileFinishReply(BaseCommonData baseCommonData){
        // The finish reply carries the serial number at data bytes 1 to 4, and that number tells
        // UploadFileManager which file is done.
        ExTimerManage.destoryExTimer(UPLOAD_FILE_FINISH_TIMER);
        byte[] serialNo = Arrays.copyOfRange(baseCommonData.getData(), 1, 5);
        UploadFileManager.getInstance().nextFile(ChangNumUtils.changeBytesToInt(serialNo));
        LogUtil.d(TAG, "send file finish");
    }

    private void getHttpRequest(BaseCommonData baseCommonData) {

        // The first three data bytes are the request id (two bytes) and a type byte; the rest is
        // JSON. For example, a header length of 53 gives 50 JSON bytes, copied from offset 3.
        int dataLength = ChangNumUtils.changeBytesToInt(baseCommonData.getDataLength()) - 3;
        byte[] data = new byte[dataLength];
        byte[] clientNO = baseCommonData.getData();

        byte[] resultJosnByte = new byte[2];
        System.arraycopy(clientNO, 0, resultJosnByte, 0, 2);

        System.arraycopy(clientNO, 3, data, 0, dataLength);

        try {
            String head = "";
            String reciveStr = new String(data, "US-ASCII");

            JSONObject result = new JSONObject(reciveStr);
            // A missing "resourcesList" or bad JSON throws here and is caught below, so no reply
            // is sent.
            JSONArray resourcesList = result.getJSONArray("resourcesList");

            // Only type 6 (banner) is acted on, and only while bannerFlag is false. Other types
            // are parsed and then ignored.
            if ((clientNO[2] == 6) && !bannerFlag) {
                bannerNo = resultJosnByte;
                bannerFileList.clear();
                bannerResult = false;
                bannerFilePos = 0;

                for (int i = 0; i < resourcesList.length(); i++) {
                    String fileName = ((JSONObject) resourcesList.get(i)).getString("fileName");
                    bannerFileList.add(fileName);
                }

                // Old banner files are removed first, so files left from a longer earlier list
                // cannot stay mixed with new ones. For example, after 5 files, a new list of 3
                // would otherwise leave 3.jpg and 4.jpg behind.
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/banner");
                if ((file.exists()) && (file.listFiles().length > 0)) {
                    File[] files = file.listFiles();
                    int length = files.length;
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            files[i].delete();
                        }
                    }
                }

                if (bannerFileList.isEmpty()) {
                    bannerResult = true;
                    // An empty list counts as success at once (last byte 1), and the update flag
                    // is never set.
                    GVS_Protocol.sendFilesReplay(bannerNo, (byte) 6, (byte) 1);
                    postBannerDataUpdateEvent();
                } else {
                    BannerManager.getInstance().setUpdateFlag();
                    // Only the first download starts here; bannerCallBack chains the rest, so one
                    // request is outstanding at a time.
                    HttpManager.getInstance().sendGetRequest(bannerFileList.get(bannerFilePos), head, bannerCallBack);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getEndRequest(BaseCommonData baseCommonData){
        byte fileType = baseCommonData.getData()[0];
        byte[] serialNo = Arrays.copyOfRange(baseCommonData.getData(), 1, 5);
        int fileNo = ChangNumUtils.changeBytesToInt(serialNo);

        GVS_Protocol.sendFileFinishReplay(new FileDataBean.Builder()
                .setFileType(fileType)
                .setFileSerialNO(fileNo)
                .build());
    }

    BaseRequestCallback bannerCallBack = new BaseRequestCallback() {
        @Override
        protected void hadleHttpBuffer(int code, byte[] buf) {
            // Code 0 is treated as failure, and any other code as success with buf holding the
            // body.
            if (code == 0) {
                LogUtil.e(TAG,"banner download file " + bannerFileList.get(bannerFilePos) + " fail");
                // A failure ends the chain and reports result byte 0. Files already saved in this
                // round stay on disk.
                bannerResult = false;
                GVS_Protocol.sendFilesReplay(bannerNo, (byte) 6, (byte) 0);
                BannerManager.getInstance().clearUpdateFlag();
                postBannerDataUpdateEvent();
            }
            else {
                LogUtil.d(TAG,"banner download file " + bannerFileList.get(bannerFilePos) + " success!");
                // Names ending in jpg or bmp are both saved with a .jpg extension; for example,
                // entry 1 named "a.bmp" becomes banner/1.jpg. Other extensions are not saved but
                // still count toward the list position.
                if (bannerFileList.get(bannerFilePos).endsWith("jpg") || bannerFileList.get(bannerFilePos).endsWith("bmp")) {
                    saveFile(buf, Environment.getExternalStorageDirectory().toString() + "/banner/"
                            + bannerFilePos + ".jpg");
                }
                else if (bannerFileList.get(bannerFilePos).endsWith("mp4")) {
                    saveFile(buf, Environment.getExternalStorageDirectory().toString() + "/banner/"
                            + bannerFilePos + ".mp4");
                }

                bannerFilePos++;
                // The index goes past the last entry once every file is done; for example, with 3
                // files, bannerFilePos reaches 3, and the code reports success and clears the
                // flag.
                if (bannerFilePos >= bannerFileList.size()) {
                    bannerResult = true;
                    GVS_Protocol.sendFilesReplay(bannerNo, (byte) 6, (byte) 1);
                    BannerManager.getInstance().clearUpdateFlag();
                    postBannerDataUpdateEvent();
                }
                else {
                    String head = "";
                    HttpManager.getInstance().sendGetRequest(bannerFileList.get(bannerFilePos), head, bannerCallBack);
                }
            }
        }
    };

    private void postBannerDataUpdateEvent() {
        // Listeners can recognise banner changes by the event name and by the source, which is set
        // to this class's simple name.
        EventBean eventBean = new EventBean("BANNER_DATA_UPDATE");
        eventBean.setSource(NetWorkUpdateBusiness.class.getSimpleName());
        EventManage.getInstance().sendEvent(eventBean);
    }

    public static void saveFile(byte[] bfile, String filePath) {

        try {
            File file = new File(filePath);
            // Parent directories are created only when the file does not exist yet. An existing
            // file is overwritten from the start, and any error is only printed.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bfile);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
