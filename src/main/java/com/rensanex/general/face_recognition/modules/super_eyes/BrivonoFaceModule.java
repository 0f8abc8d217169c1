package com.rensanex.general.face_recognition.modules.super_eyes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.SparseArray;

import com.brivono.commsdk.FaceCompInfo;
import com.brivono.commsdk.SDKManager;
import com.rensanex.general.face_recognition.data.Face;
import com.rensanex.general.face_recognition.modules.FaceModule;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.video.codecs.VideoProcessing;
import com.rensanex.h.os06.MyApp;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Brivono 人脸算法模块（com.brivono.commsdk.SDKManager）
 * 人脸特征保存在 LitePal 的 Face 表中，打开模块时载入 SDK 的特征缓存，以表的行 id 作为 SDK 的 fid；
 * SDK 初始化失败（无授权）时模块为未授权状态，不做任何人脸运算。
 */
public class BrivonoFaceModule extends FaceModule {
    private static final String TAG = BrivonoFaceModule.class.getSimpleName();

    /** 识别阈值等级（设置项 thresholdset）对应的相似度 */
    private static final float[] THRESHOLDS = {0.70f, 0.75f, 0.80f};
    /** 活体得分阈值 */
    private static final float LIVENESS_THRESHOLD = 0.5f;
    /** 注册照片在人脸框外多留的比例 */
    private static final float PIC_MARGIN = 0.2f;

    private final Object lock = new Object();
    private Context context;
    private SDKManager sdkManager;
    private BrivonoAuthorization authorization;
    private volatile int sdkStatus = -1;                   // SDK 初始化结果，0 为已授权
    private boolean antiSpoofing = false;          // 活体检测开关
    private boolean livingReady = false;
    private float threshold = THRESHOLDS[1];
    private FaceDinates validArea = null;          // 有效识别区域，null 为整个画面
    private final SparseArray<String> faceIds = new SparseArray<>(); // fid -> 人脸 id

    public BrivonoFaceModule() {
        moduleName = "Brivono Face Module";
    }

    @Override
    public int faceModuleOpen() {
        synchronized (lock) {
            context = MyApp.getAppContext();
            authorization = new BrivonoAuthorization(context);
            sdkManager = SDKManager.newInstant();
            return initSdk();
        }
    }

    /** 初始化 SDK 并载入人脸特征，返回 SDK 初始化结果 */
    private int initSdk() {
        sdkStatus = sdkManager.init(context, false, false);
        if (sdkStatus != 0) {
            LogUtil.e(TAG, "face sdk unauthorized! code=" + sdkStatus);
            return sdkStatus;
        }
        sdkManager.clearCache();
        faceIds.clear();
        for (Face face : LitePal.findAll(Face.class)) {
            sdkManager.add_feature_cache((int) face.getId(), face.getFeature());
            faceIds.put((int) face.getId(), face.getUniqueFaceId());
        }
        LogUtil.d(TAG, "face sdk ready, " + faceIds.size() + " faces loaded");
        return 0;
    }

    @Override
    public int faceModuleClose() {
        synchronized (lock) {
            if (sdkStatus == 0) {
                sdkManager.clearCache();
            }
            faceIds.clear();
            return 0;
        }
    }

    @Override
    public boolean checkAuthorization() {
        return sdkStatus == 0;
    }

    /**
     * 拷贝授权文件后重新初始化 SDK
     */
    @Override
    public boolean doAuthorization() {
        synchronized (lock) {
            if (authorization == null || !authorization.doAuthorization()) {
                LogUtil.e(TAG, "copy license fail!");
                return false;
            }
            return initSdk() == 0;
        }
    }

    @Override
    public boolean cancelAuthorization() {
        LogUtil.w(TAG, "brivono license can not be cancelled");
        return false;
    }

    @Override
    public boolean setReconigtionThredshold(int thredshold) {
        if (thredshold < 0 || thredshold >= THRESHOLDS.length) {
            LogUtil.e(TAG, "invalid threshold level:" + thredshold);
            return false;
        }
        threshold = THRESHOLDS[thredshold];
        return true;
    }

    @Override
    public float getReconitionThredshold() {
        return threshold;
    }

    @Override
    public int faceEnableAntiSpoofing(int enable) {
        synchronized (lock) {
            antiSpoofing = enable > 0;
            if (antiSpoofing && !livingReady && sdkStatus == 0) {
                livingReady = sdkManager.living_init(context) == 0;
            }
            return 0;
        }
    }

    @Override
    public FeatureInfo faceModuleFeature() {
        FeatureInfo info = new FeatureInfo();
        info.antiSpoofingSupport = true;
        return info;
    }

    @Override
    public int faceSetValidArea(FaceDinates faceRect16) {
        validArea = faceRect16;
        return 0;
    }

    @Override
    public FaceInfo faceReadUserInfo(String faceId) {
        return null; // SDK 只保存人脸特征，不保存用户图片
    }

    @Override
    public int faceDeleteUser(String faceId) {
        synchronized (lock) {
            int count = 0;
            for (int i = faceIds.size() - 1; i >= 0; i--) {
                if (faceIds.valueAt(i).equals(faceId)) {
                    int fid = faceIds.keyAt(i);
                    if (sdkStatus == 0) {
                        sdkManager.remove_feature(fid);
                    }
                    LitePal.delete(Face.class, fid);
                    faceIds.removeAt(i);
                    count++;
                }
            }
            return count;
        }
    }

    @Override
    public boolean clearFaceData() {
        synchronized (lock) {
            if (sdkStatus == 0) {
                sdkManager.clearCache();
            }
            LitePal.deleteAll(Face.class);
            faceIds.clear();
            return true;
        }
    }

    @Override
    public FaceDetectionInfo faceDetect(byte[] yuv, int yuvWidth, int yuvheight) {
        synchronized (lock) {
            com.brivono.commsdk.FaceInfo face = detectNv21(yuv, yuvWidth, yuvheight);
            return face == null ? null : detectionInfo(face);
        }
    }

    @Override
    public FaceDetectionInfo registerByYuv(byte[] yuv, int yuvWidth, int yuvHeight) {
        return registerByYuv(yuv, yuvWidth, yuvHeight, null);
    }

    @Override
    public FaceDetectionInfo registerByYuv(byte[] yuv, int yuvWidth, int yuvHeight, String name) {
        synchronized (lock) {
            com.brivono.commsdk.FaceInfo face = detectNv21(yuv, yuvWidth, yuvHeight);
            if (face == null) {
                return null;
            }
            return register(VideoProcessing.yuv2Bitmap(yuv, yuvWidth, yuvHeight), face, name);
        }
    }

    @Override
    public FaceDetectionInfo registerByjpeg(byte[] jpeg, int jpegLen, int bytesPerline) {
        return registerByjpeg(jpeg, jpegLen, bytesPerline, null);
    }

    /**
     * @param jpegLen JPEG 数据长度，<= 0 时为整个数组
     */
    @Override
    public FaceDetectionInfo registerByjpeg(byte[] jpeg, int jpegLen, int bytesPerline, String name) {
        return registerBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpegLen > 0 ? jpegLen : jpeg.length), name);
    }

    @Override
    public FaceDetectionInfo registerFromFile(String filepath, String name) {
        return registerBitmap(BitmapFactory.decodeFile(filepath), name);
    }

    private FaceDetectionInfo registerBitmap(Bitmap bitmap, String name) {
        synchronized (lock) {
            com.brivono.commsdk.FaceInfo face = detectBitmap(bitmap);
            return face == null ? null : register(bitmap, face, name);
        }
    }

    /** 检测图片中最大的人脸，图片解码失败、未授权或没有人脸时为 null */
    private com.brivono.commsdk.FaceInfo detectBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            LogUtil.e(TAG, "picture decode fail!");
            return null;
        }
        return sdkStatus != 0 ? null : sdkManager.face_detect(bitmap);
    }

    /**
     * 提取人脸特征并保存，返回的 pic 为截取的人脸照片
     */
    private FaceDetectionInfo register(Bitmap bitmap, com.brivono.commsdk.FaceInfo face, String name) {
        String feature = sdkManager.face_feature(bitmap, face);
        if (feature == null) {
            LogUtil.e(TAG, "face feature fail!");
            return null;
        }
        Face data = new Face();
        data.setUniqueFaceId(name != null ? name : UUID.randomUUID().toString());
        data.setFeature(feature);
        if (!data.save()) {
            return null;
        }
        sdkManager.add_feature_cache((int) data.getId(), feature);
        faceIds.put((int) data.getId(), data.getUniqueFaceId());
        LogUtil.d(TAG, "face registered:" + data.getUniqueFaceId());

        FaceDetectionInfo info = detectionInfo(face);
        info.faceId = new String[]{data.getUniqueFaceId()};
        info.confidence = new float[]{1f};
        info.pic = cropFace(bitmap, face.getRectFace());
        return info;
    }

    @Override
    public FaceDetectionInfo recognizeByYuv(byte[] yuv, int yuvWidth, int yuvHeight) {
        synchronized (lock) {
            com.brivono.commsdk.FaceInfo face = detectNv21(yuv, yuvWidth, yuvHeight);
            if (face == null) {
                return null;
            }
            FaceDetectionInfo info = detectionInfo(face);
            if (antiSpoofing) {
                if (!livingReady) {
                    livingReady = sdkManager.living_init(context) == 0;
                }
                float score = livingReady
                        ? sdkManager.generalLivenessNv21(yuv, yuvWidth, yuvHeight, 0, face, true) : 0;
                info.antiSpoofingSupport = score >= LIVENESS_THRESHOLD;
                if (!info.antiSpoofingSupport) {
                    LogUtil.d(TAG, "liveness fail, score=" + score);
                    info.faceId = new String[]{null};
                    info.confidence = new float[]{-1};
                    return info;
                }
            }
            return identify(VideoProcessing.yuv2Bitmap(yuv, yuvWidth, yuvHeight), face, info);
        }
    }

    @Override
    public FaceDetectionInfo recognizeByJpeg(byte[] jpeg, int jpegLen, int bytesPerline, String path) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpegLen > 0 ? jpegLen : jpeg.length);
        synchronized (lock) {
            com.brivono.commsdk.FaceInfo face = detectBitmap(bitmap);
            return face == null ? null : identify(bitmap, face, detectionInfo(face));
        }
    }

    /**
     * 与已注册的人脸比对：faceId[0] 为最相似的人脸 id，confidence[0] 为相似度 0 ~ 1（比对失败为 -1）
     */
    private FaceDetectionInfo identify(Bitmap bitmap, com.brivono.commsdk.FaceInfo face, FaceDetectionInfo info) {
        String feature = sdkManager.face_feature(bitmap, face);
        bitmap.recycle();
        if (feature == null) {
            return info; // faceId 为 null：只显示人脸框
        }
        info.faceId = new String[]{null};
        info.confidence = new float[]{0};   // 没有注册的人脸：相似度 0
        if (faceIds.size() > 0) {
            FaceCompInfo compInfo = new FaceCompInfo();
            if (sdkManager.comparsion_mul(feature, compInfo) < 0) {
                info.confidence[0] = -1;
            } else if (faceIds.get(compInfo.getIdx()) != null) {
                info.faceId[0] = faceIds.get(compInfo.getIdx());
                info.confidence[0] = compInfo.getScore();
            }
        }
        return info;
    }

    /** 检测 NV21 帧中的人脸，返回有效区域内最大的人脸 */
    private com.brivono.commsdk.FaceInfo detectNv21(byte[] yuv, int width, int height) {
        if (sdkStatus != 0) {
            return null;
        }
        ArrayList<com.brivono.commsdk.FaceInfo> faces = new ArrayList<>();
        sdkManager.face_detect_nv21(yuv, width, height, 0, 0, 1.0f, faces);
        return largestFace(faces);
    }

    private com.brivono.commsdk.FaceInfo largestFace(List<com.brivono.commsdk.FaceInfo> faces) {
        com.brivono.commsdk.FaceInfo result = null;
        float maxArea = 0;
        for (com.brivono.commsdk.FaceInfo face : faces) {
            RectF rect = face.getRectFace();
            if (validArea != null && !new RectF(validArea.left, validArea.top, validArea.left + validArea.width,
                    validArea.top + validArea.height).contains(rect.centerX(), rect.centerY())) {
                continue;
            }
            float area = rect.width() * rect.height();
            if (area > maxArea) {
                maxArea = area;
                result = face;
            }
        }
        return result;
    }

    private FaceDetectionInfo detectionInfo(com.brivono.commsdk.FaceInfo face) {
        RectF rect = face.getRectFace();
        FaceDetectionInfo info = new FaceDetectionInfo();
        info.faceCount = 1;
        info.blur = face.getBlur();
        FaceDinates dinates = new FaceDinates();
        dinates.left = rect.left;
        dinates.top = rect.top;
        dinates.width = rect.width();
        dinates.height = rect.height();
        info.dinates = new FaceDinates[]{dinates};
        return info;
    }

    /** 截取人脸照片（四周多留 PIC_MARGIN） */
    private Bitmap cropFace(Bitmap bitmap, RectF rect) {
        float mx = rect.width() * PIC_MARGIN;
        float my = rect.height() * PIC_MARGIN;
        int left = (int) Math.max(0, rect.left - mx);
        int top = (int) Math.max(0, rect.top - my);
        int right = (int) Math.min(bitmap.getWidth(), rect.right + mx);
        int bottom = (int) Math.min(bitmap.getHeight(), rect.bottom + my);
        if (right <= left || bottom <= top) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    @Override
    public int faceModuleIoctl(int cmd, Object pParam) {
        LogUtil.w(TAG, "unsupported ioctl cmd:" + cmd);
        return -1;
    }

    @Override
    public int activeLiveness(Activity activity) {
        LogUtil.w(TAG, "action liveness is not supported");
        return -1;
    }

    @Override
    public void faceInit() {
        LogUtil.d(TAG, "face init, " + faceIds.size() + " faces");
    }

    @Override
    public boolean release() {
        return true;
    }

    @Override
    public boolean startReconition() {
        return checkAuthorization();
    }

    @Override
    public void startFaceRegister() {
        LogUtil.d(TAG, "start face register");
    }
}
