package com.rensanex.general.face_recognition.modules;

import android.app.Activity;
import android.graphics.Bitmap;

public abstract class FaceModule {
    public String moduleName = "Face Moudle";
    private IFaceModule faceModuleInterface = null;
    static public final int RES_SUCCESS = 0;
    static public final int RES_NOFACE = 1;
    static public final int RES_NOMATCH = 2;
    static public final int FACE_ID_LEN = 8;

    public void setInterface(IFaceModule cb) {
        faceModuleInterface = cb;
    }

    static public class FeatureInfo {
        public boolean antiSpoofingSupport = false;
    }

    static public class FaceInfo {
        int count;
        String faceId;
        byte[][] image;
    }

    static public class FaceDinates {
        public float left, top, width, height;
    }

    static public class FaceDetectionInfo {
        public float blur;
        public int faceCount = 0;
        public String[] faceId;
        public float[] confidence;
        public FaceDinates[] dinates;
        public boolean antiSpoofingSupport = true;
        public Bitmap pic = null;
    }

    abstract public boolean setReconigtionThredshold(int thredshold);

    abstract public float getReconitionThredshold();

    abstract public FaceInfo faceReadUserInfo(String faceId);

    abstract public int faceSetValidArea(FaceDinates faceRect16);

    abstract public int faceDeleteUser(String faceId);

    abstract public FaceDetectionInfo registerByYuv(byte[] yuv, int yuvWidth, int yuvHeight);

    abstract public FaceDetectionInfo registerByjpeg(byte[] jpeg, int jpegLen, int bytesPerline);

    abstract public FaceDetectionInfo registerByjpeg(byte[] jpeg, int jpegLen, int bytesPerline, String name);

    abstract public FaceDetectionInfo registerByYuv(byte[] yuv, int yuvWidth, int yuvHeight, String name);

    abstract public FaceDetectionInfo registerFromFile(String filepath, String name);

    abstract public FaceDetectionInfo faceDetect(byte[] yuv, int yuvWidth, int yuvheight);

    abstract public int faceEnableAntiSpoofing(int enable);

    abstract public FeatureInfo faceModuleFeature();

    abstract public FaceDetectionInfo recognizeByYuv(byte[] yuv, int yuvWidth, int yuvHeight);
    abstract public FaceDetectionInfo recognizeByJpeg(byte[] jpeg, int jpegLen, int bytesPerline, String path);

    abstract public int faceModuleIoctl(int cmd, Object pParam);

    abstract public int faceModuleOpen();

    abstract public void faceInit();

    abstract public int faceModuleClose();

    abstract public int activeLiveness(Activity activity);

    abstract public boolean clearFaceData();

    abstract public boolean checkAuthorization();

    abstract public boolean doAuthorization();

    abstract public boolean cancelAuthorization();

    abstract public boolean release();

    abstract public boolean startReconition();

    abstract public void startFaceRegister();

}
