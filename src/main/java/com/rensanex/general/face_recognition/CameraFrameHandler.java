/*
 * Runs face work for camera frames on the face thread's looper, driven by messages that FaceServer
 * posts. Start messages reset the counters and reinitialize the module. Frame messages run
 * detection, registration or recognition on the attached FaceVideoBean and report through
 * FaceServer's callbacks. Frames are paced: after handling one, the handler calls requstCalFrame
 * so FaceServer forwards the next frame. A path that skips that call stops the flow until a new
 * start.
 */
package com.rensanex.general.face_recognition;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rensanex.general.face_recognition.modules.FaceModule;
import com.rensanex.general.face_recognition.view.FaceVideoBean;
import com.rensanex.h.os06.R;

public class CameraFrameHandler extends Handler {

    private static final String TAG = CameraFrameHandler.class.getSimpleName();

    private FaceModule          mFaceModule = null;
    private FaceVideoBean       mEnrollBuffer;
    /**
     * Highest blur score seen in the current registration run; mEnrollBuffer holds the frame that
     * produced it.
     */
    private float               mMaxBlur = 0;
    private int                 mRegisterCount = 0;
    /**
     * Set after the first below-threshold recognition notice so that notice is sent once per
     * identify session; cleared by start_identify.
     */
    private boolean             isTips = false;


    public CameraFrameHandler(Looper player){
        super(player);

        // Captures the module once, at construction, so FaceServer must install its module before
        // creating this handler; a later setFaceModule is not seen here.
        mFaceModule = FaceServer.getInstance().getFaceModule();
    }

    @Override
    public void handleMessage(Message msg) {
        // Start messages carry no object, so faceVideoBean is null for them and only the frame
        // cases read it.
        FaceVideoBean faceVideoBean      = (FaceVideoBean) msg.obj;
        FaceModule.FaceDetectionInfo faceinfo;

        switch (msg.what){
            case R.id.start_register:
                mRegisterCount = 0;
                mMaxBlur = 0;
                FaceServer.getInstance().startFaceRegister();
                mFaceModule.faceInit();
                break;
            case R.id.register_face:
                faceinfo = mFaceModule.faceDetect(faceVideoBean.data, faceVideoBean.width, faceVideoBean.height);
                FaceServer.getInstance().faceDetection(faceinfo);

                if (faceinfo != null) {
                    if(faceinfo.blur >= mMaxBlur) {
                        mMaxBlur = faceinfo.blur;
                        mEnrollBuffer = faceVideoBean;
                    }
                    // Progress rises by 10 for each consecutive frame with a face: the 10th such
                    // frame reports 100 and triggers registration.
                    mRegisterCount++;
                    FaceServer.getInstance().faceRegProgressCallback(mRegisterCount * 10);
                    if(mRegisterCount == 10){
                        mRegisterCount = 0;
                        // Registers from the current frame. Success reports faceId[0] and the
                        // module's picture; failure reports -1 with null id and picture.
                        faceinfo = mFaceModule.registerByYuv(faceVideoBean.data, faceVideoBean.width, faceVideoBean.height, null);
                        if (faceinfo != null) {
                            FaceServer.getInstance().faceRegCallBack(1, faceinfo.faceId[0], faceinfo.pic);
                        } else {
                            FaceServer.getInstance().faceRegCallBack(-1, null, null);
                        }
                    } else {
                        FaceServer.getInstance().requstCalFrame();
                    }
                } else {
                    // A frame without a face restarts the run. For example, a miss on frame 7
                    // drops progress from 60 to 0, and ten new consecutive detections are needed.
                    mRegisterCount = 0;
                    FaceServer.getInstance().faceRegProgressCallback(mRegisterCount);
                    FaceServer.getInstance().requstCalFrame();
                }

                break;
            case R.id.recongnition_face:
                faceinfo = mFaceModule.recognizeByYuv(faceVideoBean.data, faceVideoBean.width, faceVideoBean.height);
                if (faceinfo != null && faceinfo.faceId != null) {
                    // A match needs the top candidate's confidence to reach the server threshold.
                    // Without anti-spoofing support, the frame is skipped silently and the next
                    // one is requested.
                    if (faceinfo.confidence[0] >= FaceServer.getInstance().getReconitionThredshold()) {
                        if (faceinfo.antiSpoofingSupport) {
                            FaceServer.getInstance().faceDetection(faceinfo);
                            FaceServer.getInstance().faceIdentifyCallBack(1, faceinfo, true);
                            // threshold reached: no further frames are requested
                            break;
                        } else {
                            FaceServer.getInstance().requstCalFrame();
                            return;
                        }
                    } else {
                        if (faceinfo.antiSpoofingSupport) {
                            FaceServer.getInstance().faceDetection(faceinfo);
                            // A confidence of -1 gets no notice; otherwise result 0 is sent only
                            // the first time in a session.
                            if (faceinfo.confidence[0] != -1 && !isTips) {
                                isTips = true;
                                FaceServer.getInstance().faceIdentifyCallBack(0, faceinfo, true);
                            }
                        } else {
                            FaceServer.getInstance().requstCalFrame();
                            return;
                        }
                    }
                } else {
                    // With no face or no id, faceinfo is forwarded as is, so listeners may receive
                    // null.
                    FaceServer.getInstance().faceDetection(faceinfo);
                }
                FaceServer.getInstance().requstCalFrame();
                break;
            case R.id.start_identify:
                isTips = false;
                mRegisterCount = 0;
                mMaxBlur = 0;
                FaceServer.getInstance().startReconition();
                mFaceModule.faceInit();
                break;
            case R.id.face_detect:
                faceinfo = mFaceModule.faceDetect(faceVideoBean.data, faceVideoBean.width, faceVideoBean.height);
                FaceServer.getInstance().faceDetection(faceinfo);
                FaceServer.getInstance().requstCalFrame();
                break;
            default:
                break;
        }
    }
}
