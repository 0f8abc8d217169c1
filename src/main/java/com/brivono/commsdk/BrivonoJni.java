package com.brivono.commsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 人脸识别SDK本地接口
 * <p>
 * 封装人脸检测、活体检测和1:N识别相关算法
 */

public class BrivonoJni {

    public BrivonoJni() {
        try {
            System.loadLibrary("brivono_face_recognize");
            System.loadLibrary("brivono_face_jni");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context
     * @param asset                         放置所需的Model数据到 main/assets/models
     * @param metaData                      mete读取
     * @param isOpenCache                   是否开启人脸数据持久化
     * @param disk
     * @param deepMod
     * @param isPBOC
     * @return
     */
    protected native int native_init(Context context, AssetManager asset, String metaData, boolean isOpenCache, int disk,
                                     int deepMod, boolean isPBOC);

    /**
     * 保存人脸到内存
     *
     * @param faceCompInfo
     * @return
     */
    protected native int native_add_face_memory(FaceCompInfo faceCompInfo);

    /**
     * 检测人脸
     *
     * @param bitmap       检测的人脸bitmap
     * @param faceList     人脸信息集合
     * @return
     */
    protected native int native_face_detect(Bitmap bitmap, int cropFactor, float largeFactor, ArrayList<FaceInfo> faceList);

    /**
     * 提取人脸特征值
     *
     * @param bitmap 学习和对比的人脸bitmap
     * @param bbox   人脸区块数据
     * @return 返回人脸的特征值（feature）
     */
    protected native String native_face_feature(Bitmap bitmap, FaceInfo bbox);

    /**
     * 人脸比对，比较两个人脸feature的相似度
     *
     * @param feature1 人脸特征值1
     * @param feature2 人脸特征值2
     * @return 返回人脸feature1与feature2的相似度
     */
    protected native float native_comparsion(String feature1, String feature2);


    /**
     * 活体算法初始化
     *
     * @param context
     * @param mgr
     * @param path
     * @return
     */
    protected native int native_living_init(Context context, AssetManager mgr, String path);


    /**
     * 图片活体检测
     *
     * @param bitmap 原始bitmap
     * @param bbox   人脸区块的信息
     * @return
     */
    protected native float native_living(Bitmap bitmap, FaceInfo bbox);

    /**
     * @param bitmap
     * @param bbox
     * @param living
     * @return
     */
    protected native float native_General_living_nv21(byte[] bitmap, int imgWidth, int imgHeight, int type, FaceInfo bbox,
                                                      boolean living);


    /**
     * @param bitmap
     * @param bbox
     * @param living
     * @return
     */
    protected native float native_liveness_detect_nv21_track(byte[] bitmap, int imgWidth, int imgHeight,
                                                             float cropFactor, int cropLevel, int type, ArrayList<FaceInfo> bbox, boolean living, int light,
                                                             int blur);

    /**
     * 读取第三方的视频图片flow数据, 只支持N21格式
     *
     * @param bitmap
     * @param bbox
     * @param living
     * @param type
     * @return
     */
    protected native float native_living_nv21(byte[] bitmap, int imgWidth, int imgHeight, int type, FaceInfo bbox,
                                              boolean living, int light, int blur);

    /**
     * debug模式验证,返回人脸特征值相关信息
     *
     * @param bitmap
     * @return
     */
    protected native String native_face_feature_debug(Bitmap bitmap);

    /**
     * 获取设备的mac
     *
     * @return
     */
    protected native String native_getMac(boolean isFast);

    /***
     *@param frame 第三方的视频图片数据
     *@param faceList 人脸信息集合
     ***/
    protected native int detect_face_nv21(byte[] frame, int type, int imgWidth, int imgHeight, int cropFactor,
                                          float largeFactor, ArrayList<FaceInfo> faceList);

    /**
     * 眼睛状态检测
     *
     * @param frame 人脸图片
     * @param bbox  原始图片识别的人脸区块数据
     * @return
     */
    protected native int native_eye_state(Bitmap frame, FaceInfo bbox, int type, int w);

    /**
     * 人脸遮挡检测
     *
     * @param frame 人脸图片
     * @param bbox  原始图片识别的人脸区块数据
     * @return
     */
    protected native int native_face_cover(Bitmap frame, FaceInfo bbox);

    /**
     * 运动检测
     *
     * @param type
     * @return
     */
    protected native int native_motion_detect_nv21(byte[] frame, int imgWidth, int imgHeight, int type,
                                                   int motionDegree);

    /**
     * 获取SubBitmap中的人脸特征
     *
     * @param subBitmap 第三方裁切好的人脸
     * @param bbox      原始图片识别的人脸区块数据
     * @return 人脸特征
     */
    protected native String native_mobile_face_feature(Bitmap subBitmap, FaceInfo bbox);


    /**
     * 红外活体算法
     *
     * @param subBitmap SubBitmap
     * @param bbox      原始图片识别的人脸区块数据
     * @return 返回红外活体的检测得分
     */
    protected native float native_ir_lives(Bitmap subBitmap, FaceInfo bbox);

    /**
     * 删除指定fid的人脸特征
     *
     * @return
     */
    protected native boolean native_remove_feature(int fid);

    protected native int native_load_cache_memory(String diskPath, boolean keepDisk);

    protected native int native_remove_cache_features();

    protected native int native_query(int start, int nTop, int sdkType, ArrayList<FaceCompInfo> returnFeatures);

    protected native int native_add_feature_cache(int fid, String featureChar);

    protected native int native_comparsion_mul(String sourceFeature, FaceCompInfo featureCompInfo);

    protected native int native_remove_disk(String path);

    protected native int native_search(int start, int nTop, int sdkType, String targetFeautre,
                                       ArrayList<FaceCompInfo> returnFeatures);

    protected native int native_search_blur(int start, int nTop, int sdkType, String targetFeautre,
                                            ArrayList<FaceCompInfo> returnFeatures);
}
