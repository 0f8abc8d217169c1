/*
 * Drives a pack-by-pack file upload from acknowledgements. Each 0x81 reply carries the file
 * serial, the total pack count and the acknowledged pack number. messageDeal answers by preparing
 * the next 1024-byte pack on UploadFileManager's current file and starting a retry timer that
 * sends it through GVS_Protocol. Once the last pack is acknowledged, a second timer sends the
 * finish message and then moves UploadFileManager on to the next file. The fields carry state
 * between consecutive acknowledgements and the timer callbacks.
 */
package com.rensanex.h.os06.business.fileupload;

import android.os.Message;

import com.rensanex.general.timer.ExTimerManage;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.upload.UploadFileManager;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.business.BaseBusiness;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;

public class UploadFileBusiness extends BaseBusiness {

    private static final String TAG = "UploadFileBusiness";

    private static volatile UploadFileBusiness uploadFileBusiness;
    private int filePackNO;//文件包号
    private int totalPackNum;//文件总包号
    private int fileSerialNo;//文件序列号
    /**
     * Number of the pack most recently prepared for sending. It starts at 1 so the first pack's
     * acknowledgement cancels the retry timer, and it is reset to 1 after a file's last pack.
     */
    private int sendedPackNO = 1;
    private int filePackLen;//文件包大小
    public static final String UPLOAD_FILE_PACK_TIMER = "upload_file_pack_timer";

    public static UploadFileBusiness getInstance() {

        if (uploadFileBusiness == null) {

            synchronized (UploadFileBusiness.class) {

                if (uploadFileBusiness == null) {

                    uploadFileBusiness = new UploadFileBusiness();
                }
            }

        }

        return uploadFileBusiness;
    }


    @Override
    protected void messageDeal(Message msg) {

        if (msg.what == 0) {

            byte[] buffer = (byte[]) msg.obj;
            // Byte 22 holds the command; only 0x81 is handled, and any other command or message
            // code is dropped.
            int command = ChangNumUtils.changeBytesToInt(new byte[]{buffer[22]});
            if (command == 0x81) {

                // Header fields are read at fixed offsets, each converted by ChangNumUtils: serial
                // in bytes 23–26, total packs in 31–32 and acknowledged pack in 33–34.
                filePackNO = ChangNumUtils.changeBytesToInt(new byte[]{buffer[33], buffer[34]});
                totalPackNum = ChangNumUtils.changeBytesToInt(new byte[]{buffer[31], buffer[32]});
                fileSerialNo = ChangNumUtils.changeBytesToInt(new byte[]{buffer[23], buffer[24], buffer[25], buffer[26]});
                LogUtil.d(TAG, totalPackNum + "-1-" + filePackNO);


                // A reply for the pack just sent stops its retries; a reply for any other pack
                // leaves that timer running but is still acted on below.
                if (filePackNO == sendedPackNO) {

                    ExTimerManage.destoryExTimer(UPLOAD_FILE_PACK_TIMER);
                }

                if (totalPackNum == 0) {
                    //总包数为0，跳过此文件
                    UploadFileManager.getInstance().nextFile(fileSerialNo);
                    return;
                }

                if (filePackNO == totalPackNum) {
                    ExTimerManage.destoryExTimer(UPLOAD_FILE_PACK_TIMER);
                    // The switch resends the finish message on callback counts 1 to 3, and at
                    // count 4 moves to the next file and drops the saved upload IP; fileSerialNo
                    // is read when the callback runs, not when it is registered.
                    ExTimerManage.registerExTimer("upload_file_finish_timer", 4, 0, 500, new ExTimerManage.TimerRun() {
                        @Override
                        public void run(String timer_name, int nCount) {
                            switch (nCount) {
                                case 1:
                                case 2:
                                case 3:
                                    GVS_Protocol.sendFileFinish(UploadFileManager.getInstance().getCurrentFile());
                                    break;

                                case 4:

                                    UploadFileManager.getInstance().nextFile(fileSerialNo);
                                    //上传完成，清除保存的上传IP
                                    SharedPreferencesTool.removeString(Constants.UPLOAD_ACCESS_CONTROL_FILE_IP);
                                    break;
                            }


                        }
                    });
                    sendedPackNO = 1;
                } else {
                    // filePackNO now names the pack to send next, and its offset is (n-1)*1024, so
                    // acknowledging pack 2 prepares pack 3 at offset 2048.
                    filePackNO += 1;
                    LogUtil.d(TAG, totalPackNum + "-2-" + filePackNO);
                    UploadFileManager.getInstance().getCurrentFile().setCurrentPackNO(filePackNO);
                    sendedPackNO = filePackNO;
                    UploadFileManager.getInstance().getCurrentFile().setOffset((filePackNO - 1) * 1024);
                    // Only the last pack may be short: a 4500-byte file has 5 packs and the fifth
                    // is 4500 % 1024 = 404 bytes, while a 5120-byte file ends with a full
                    // 1024-byte pack.
                    if (filePackNO == totalPackNum) {
                        if (UploadFileManager.getInstance().getCurrentFile().getData().length % 1024 == 0) {
                            filePackLen = 1024;
                        } else {
                            filePackLen = (UploadFileManager.getInstance().getCurrentFile().getData().length % 1024);
                        }
                    } else {
                        filePackLen = 1024;
                    }
                    UploadFileManager.getInstance().getCurrentFile().setPackLen(filePackLen);

                    // Counts 1 to 3 send the prepared pack, and count 4 moves on to the next file
                    // via nextFile, keeping the saved upload IP.
                    ExTimerManage.registerExTimer(UPLOAD_FILE_PACK_TIMER, 4, 0, 500, new ExTimerManage.TimerRun() {
                        @Override
                        public void run(String timer_name, int nCount) {
                            switch (nCount) {
                                case 1:
                                case 2:
                                case 3:
                                    GVS_Protocol.sendFileData(UploadFileManager.getInstance().getCurrentFile());
                                    break;

                                case 4:
                                    UploadFileManager.getInstance().nextFile(fileSerialNo);
                                    break;
                            }


                        }
                    });
                }
            }

        }
    }


}
