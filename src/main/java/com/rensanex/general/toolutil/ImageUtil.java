package com.rensanex.general.toolutil;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片显示: 用Universal-Image-Loader(InitService中初始化)加载本地图片
 */
public class ImageUtil {

    private static ImageUtil instance;

    public static ImageUtil getInstance() {
        synchronized (ImageUtil.class) {
            if (instance == null) {
                instance = new ImageUtil();
            }
        }
        return instance;
    }

    /**
     * 显示SD卡上的图片(默认选项不缓存, 重新注册覆盖的人脸图片能及时显示)
     *
     * @param path 图片的绝对路径
     */
    public void displayFromSDCard(String path, ImageView imageView) {
        ImageLoader.getInstance().displayImage("file://" + path, imageView);
    }
}
