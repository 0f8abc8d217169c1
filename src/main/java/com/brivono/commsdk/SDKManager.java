package com.brivono.commsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class SDKManager {
    private static BrivonoJni brivonoJni;
    private static SDKManager sdkManager;
    private static int status = -1;
    private static int livingSstatus = -1;
    private static String TAG = "SDKManager_LOG";
    /**
     * 为true时face_feature使用native_face_feature
     */
    public static boolean isDrgan;

    public static SDKManager newInstant() {
        if (null == sdkManager) {
            sdkManager = new SDKManager();
        }
        return sdkManager;
    }

    SDKManager() {
        brivonoJni = new BrivonoJni();
    }

    /**
     * 获取设备的mac地址
     *
     * @param isFast
     * @return
     */
    public String getMac(boolean isFast) {
        return brivonoJni.native_getMac(isFast);
    }
    /**
     * 初始化SDK
     *
     * @param context
     * @param isUseCache 是否产生数据持久化
     * @param isCreditCard
     * @return 初始化成功:0
     */
    public int init(Context context, boolean isUseCache, boolean isCreditCard) {
        return init(context, isUseCache, 2, 4, isCreditCard);
    }

    /**
     * 初始化SDK
     *
     * @param context
     * @param isUseCache 是否产生数据持久化
     * @param disk
     * @param deepMod
     * @param isCreditCard
     * @return 初始化成功:0
     */
    public int init(Context context, boolean isUseCache, int disk, int deepMod, boolean isCreditCard) {
        String metaData = PackageUtils.obtainMetaData(context);
        status = brivonoJni.native_init(context, context.getAssets(), metaData, isUseCache, disk, deepMod,
                isCreditCard);
        if (status == 0) {
            Log.i(TAG, "init success");
        } else {
            Log.i(TAG, "init error,Code=" + status);
        }
        return status;
    }
    /**
     * 初始化SDK
     *
     * @param context
     * @param isUseCache 是否产生数据持久化
     * @param disk
     * @param deepMod
     * @return 初始化成功:0
     */
    public int init(Context context, boolean isUseCache, int disk, int deepMod) {
        String metaData = PackageUtils.obtainMetaData(context);
        status = brivonoJni.native_init(context, context.getAssets(), metaData, isUseCache, disk, deepMod,false);
        if (status == 0) {
            Log.i(TAG, "init success");
        } else {
            Log.i(TAG, "init error,Code=" + status);
        }
        return status;
    }

    /**
     * @param bitmap
     * @param cropFactor
     * @param largeFactor
     * @param infos       人脸信息集合
     * @return
     * @brief 人脸检测
     */
    public int face_detect(Bitmap bitmap, int cropFactor, float largeFactor, ArrayList<FaceInfo> infos) {
        int i = 0;
        if (status == 0) {
            return brivonoJni.native_face_detect(bitmap, cropFactor, largeFactor,infos);
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return i;
        }
    }

    /**
     * @param bitmap
     * @param infos  人脸信息集合
     * @return
     */
    public int face_detect(Bitmap bitmap, ArrayList<FaceInfo> infos) {
        int i = 0;
        if (status == 0) {
            return brivonoJni.native_face_detect(bitmap, 0, 1.0f, infos);
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return i;
        }
    }

    /**
     * @param frame       视频流数据
     * @param w           宽
     * @param h           高
     * @param angle       角度
     * @param cropFactor
     * @param largeFactor
     * @param infos       人脸信息集合
     * @return
     * @brief 人脸检测
     */
    public int face_detect_nv21(byte[] frame, int w, int h, int angle, int cropFactor, float largeFactor,
            ArrayList<FaceInfo> infos) {
        int i = 0;
        if (status == 0) {
            return brivonoJni.detect_face_nv21(frame, angle, w, h, cropFactor, largeFactor,infos);
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return i;
        }
    }

    /**
     * @param bitmap
     * @return 返回在debug模式下才能看到的相关人脸信息
     */
    @Deprecated
    public String face_feature_debug(Bitmap bitmap) {
        String res = null;
        if (status == 0) {
            if (isDrgan) {
                return brivonoJni.native_face_feature_debug(bitmap);
            } else {
                return brivonoJni.native_face_feature_debug(bitmap);
            }
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return res;
        }
    }

    /**
     * @param bitmap
     * @param bbox   人脸信息
     * @return 返回 feature 特征值
     */
    public String face_feature(Bitmap bitmap, FaceInfo bbox) {
        String res = null;
        if (status == 0) {
            if (isDrgan) {
                return brivonoJni.native_face_feature(bitmap, bbox);
            } else {
                return brivonoJni.native_mobile_face_feature(bitmap,bbox);
            }
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return res;
        }
    }

    /**
     * 运动检测
     *
     * @return 未初始化时返回-3
     */
    public int motion_detect_nv21(byte[] frame, int w, int h, int angle, int motionDegree) {
        int starFlag = -3;
        if (status == 0) {
            return brivonoJni.native_motion_detect_nv21(frame, w, h, angle, motionDegree);
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return starFlag;
        }
    }

    /**
     * @param subBitmap 第三方裁切好的人脸
     * @param bbox      人脸信息
     * @return 返回 feature 特征值
     */
    public String mobile_face_feature(Bitmap subBitmap, FaceInfo bbox) {
        String res = null;
        if (status == 0) {
            return brivonoJni.native_mobile_face_feature(subBitmap, bbox);
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return res;
        }
    }

    public int living_init(Context context) {
        String metaData = PackageUtils.obtainMetaData(context);
        if (status == 0) {
            livingSstatus = brivonoJni.native_living_init(context, context.getAssets(), metaData);
        } else {
            Log.i(TAG, "init error,Code=" + status);
        }
        return livingSstatus;
    }

    /**
     * 红外活体算法
     *
     * @param subBitmap 人脸区块图片
     * @param bbox      人脸检测的区块参数
     * @return 返回红外活体的检测得分
     */
    public float ir_liveness_detect(Bitmap subBitmap, FaceInfo bbox) {
        float res = -1;
        if (status == 0) {
            return brivonoJni.native_ir_lives(subBitmap, bbox);
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return res;
        }
    }

    /**
     * @param bitmap 人脸图片
     * @return 面积最大的人脸
     */
    public FaceInfo face_detect(Bitmap bitmap) {
        if (status == 0) {
            ArrayList<FaceInfo> list = new ArrayList<>();
            brivonoJni.native_face_detect(bitmap, 0, 1.0f, list);
            if (list.size() > 0) {
                FaceInfo info = new FaceInfo();
                for (FaceInfo f : list) {
                    if (f.getRectFace().width() * f.getRectFace().height()
                            > info.getRectFace().width() * info.getRectFace().height()) {
                        info = f;
                    }
                }
                return info;
            } else {
                return null;
            }
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return null;
        }
    }

    /**
     * @param cropFactor
     * @param largeFactor
     * @return 面积最大的人脸
     */
    public FaceInfo face_detect(Bitmap bitmap, int cropFactor, float largeFactor) {
        if (status == 0) {
            ArrayList<FaceInfo> list = new ArrayList<>();
            brivonoJni.native_face_detect(bitmap, cropFactor, largeFactor,list);
            if (list.size() == 0) {
                return null;
            } else {
                FaceInfo info = new FaceInfo();
                for (FaceInfo f : list) {
                    if (f.getRectFace().width() * f.getRectFace().height()
                            > info.getRectFace().width() * info.getRectFace().height()) {
                        info = f;
                    }
                }
                return info;
            }
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return null;
        }
    }

    public float living(Bitmap bitmap, FaceInfo bbox) {
        float res = -1;
        if (status == 0 || livingSstatus == 0) {
            return brivonoJni.native_living(bitmap, bbox);
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return res;
        }

    }

    public int face_cover(Bitmap subBitmap, FaceInfo bbox) {
        int res = -1;
        if (status == 0) {
            return brivonoJni.native_face_cover(subBitmap, bbox);
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return res;
        }

    }

    /**
     * @param type
     * @param cropFactor
     * @return
     */
    public int eye_state(Bitmap subBitmap, FaceInfo bbox, int type, int cropFactor) {
        int res = -1;
        if (status == 0) {
            return brivonoJni.native_eye_state(subBitmap, bbox, type, cropFactor);
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return res;
        }

    }

    public float comparsion(String faceCode1, String faceCode2) {
        float res = -1;
        if (status == 0) {
            return brivonoJni.native_comparsion(faceCode1, faceCode2);
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return res;
        }
    }


    public int add_feature_cache(int fid, String featureChar) {
        int res = -1;
        if (status == 0) {
            return brivonoJni.native_add_feature_cache(fid, featureChar);
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return res;
        }

    }

    /**
     * 删除指定fid的人脸特征
     *
     * @return
     */
    public boolean remove_feature(int fid) {
        if (status == 0) {
            return brivonoJni.native_remove_feature(fid);
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return false;
        }
    }

    /**
     * @param featureChar   待比对的feature
     * @param featureCompInfo 返回比对结果FaceCompInfo
     * @return
     */
    public int comparsion_mul(String featureChar, FaceCompInfo featureCompInfo) {
        int res = -1;
        if (status == 0) {
            return brivonoJni.native_comparsion_mul(featureChar, featureCompInfo);
        } else {
            Log.i(TAG, "init error,Code=" + status);
            return res;
        }
    }

    public int clearCache() {
        int res = -1;
        if (status == 0) {
            return brivonoJni.native_remove_cache_features();
        } else {
            Log.i(TAG, "clearCache: " + status);
            return res;
        }
    }

    /**
     * 图片活体检测
     *
     * @return 未初始化时返回-4
     */
    public float livenessNv21(byte[] frame, int w, int h, int rotateType, FaceInfo bbox, int cropLevel,
            int cropFactor) {
        float res = -4;
        if (status == 0) {
            return brivonoJni.native_living_nv21(frame, w, h, rotateType, bbox, false, cropLevel, cropFactor);
        } else {
            Log.i(TAG, "livenessNv: " + status);
            return res;
        }
    }

    /**
     * 通用图片活体检测
     *
     * @param generalStatus
     * @return 未初始化时返回-4
     */
    public float generalLivenessNv21(byte[] frame, int w, int h, int rotateType, FaceInfo bbox, boolean generalStatus) {
        float res = -4;
        if (status == 0) {
            return brivonoJni.native_General_living_nv21(frame, w, h, rotateType, bbox, generalStatus);
        } else {
            Log.i(TAG, "livenessNv: " + status);
            return res;
        }
    }

    /**
     * 视频流图片 多人模式活体检测
     *
     * @param cropFactor
     * @return 未初始化时返回-4
     */
    public float livenessDetectNv21(byte[] frame, int h, float cropFactor, int rotateType, int cropLevel, int w,
            ArrayList<FaceInfo> infos, int light, int blur) {
        float res = -4;
        if (status == 0) {
            return brivonoJni.native_liveness_detect_nv21_track(frame, w, h, cropFactor, cropLevel, rotateType, infos,
                    false, light, blur);
        } else {
            Log.i(TAG, "livenessNv: " + status);
            return res;
        }
    }

    /************************************************************
     * 以下是人脸验证和比对功能                                      *
     * 注: 人脸信息持久化的解决方案
     ************************************************************/
    /**
     * 加载磁盘feature数据到内存中
     *
     * @param diskPath 持久化磁盘文件路径，为空时使用默认路径
     * @param keepDisk
     * @return
     */
    public int loadFeatureToMemery(String diskPath, boolean keepDisk) {
        long timerCurrent = System.currentTimeMillis();
        String path = !TextUtils.isEmpty(diskPath) ? diskPath : "sdcard/brivono/data";
        checkFolder(path);
        int res = brivonoJni.native_load_cache_memory(path, keepDisk);
        Log.d(TAG, "loadFeatureToMemery: " + (System.currentTimeMillis() - timerCurrent));
        return res;
    }

    private void checkFolder(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 添加一张人脸数据
     *
     * @param faceCompInfo 人脸数据
     * @return
     */
    public int addFeature(FaceCompInfo faceCompInfo) {
        return brivonoJni.native_add_face_memory(faceCompInfo);
    }

    /**
     * 删除一张人脸数据
     *
     * @param name 删除的人脸信息
     * @return
     */
    public int removeDisk(String name) {
        return brivonoJni.native_remove_disk(name);
    }

    /**
     * 按页返回数据
     *
     * @param start 数据库开始ID
     * @param count 返回条数
     * @param cpuType
     * @param result
     * @return
     */
    public int queryFeatures(int start, int count, int cpuType, ArrayList<FaceCompInfo> result) {
        return brivonoJni.native_query(start, count, cpuType, result);
    }

    /**
     * 对比返回数据
     *
     * @param start         数据库开始ID
     * @param count         返回条数
     * @param cpuType
     * @param targetFeature 对比的特征值
     * @param result        返回比对结果
     * @return
     */
    public int searchFeatures(int start, int count, int cpuType, String targetFeature, ArrayList<FaceCompInfo> result) {
        return brivonoJni.native_search(start, count, cpuType, targetFeature, result);
    }

    /**
     * 模糊对比返回数据
     *
     * @param start 数据库开始ID
     * @param count 比对条数
     * @param cpuType
     * @param targetFeature 对比的特征值
     * @param result 返回比对结果
     * @return
     */
    public int blurSearchFeatures(int start, int count, int cpuType, String targetFeature,
            ArrayList<FaceCompInfo> result) {
        return brivonoJni.native_search_blur(start, count, cpuType, targetFeature, result);
    }

}
