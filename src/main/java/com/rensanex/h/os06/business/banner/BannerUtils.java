/*
 * Builds the banner model list from the files in a banner folder on external storage, with one
 * ready-made ImageView or VideoView per model. When that folder is missing or empty it falls back
 * to three built-in grey pictures. The getNetVideoBitmap helpers take one frame from a video file
 * to use as its still preview.
 */
package com.rensanex.h.os06.business.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.VideoView;

import com.rensanex.h.os06.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BannerUtils {
    /**
     * Fallback pictures, used only when the banner folder has no entries.
     */
    private static int[] images = {R.drawable.grey1,R.drawable.grey2,R.drawable.grey3};
    /**
     * Play time in seconds given to every picture; the countdown in BannerManager advances after
     * it.
     */
    private static long period = 3;
    public static List<BannerModel> getBannerList(Context context) {
        List<BannerModel> bannerModelList = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory().toString(), "banner");
        // listFiles returns null when the folder does not exist or is not a directory, which sends
        // control to the fallback branch.
        File[] fileList = file.listFiles();
        if (fileList != null && fileList.length > 0) {
            // A single file is listed twice so the pager gets two pages; each entry still gets its
            // own model and view.
            if (fileList.length == 1) {
                fileList = new File[]{fileList[0], fileList[0]};
            }
            for (int i = 0; i < fileList.length; i++) {
                // Subdirectories are skipped, and so are files whose names do not end in jpg, png
                // or mp4. The suffix test is case-sensitive, so a folder holding only such files
                // gives an empty list, not the fallback.
                if (fileList[i].exists() && fileList[i].isFile()) {
                    String fileUrl = fileList[i].getAbsolutePath();
                    BannerModel bannerModel = new BannerModel();
                    if (fileUrl.endsWith("jpg") || fileUrl.endsWith("png")) {
                        bannerModel.setBannerName("图片");
                        bannerModel.setUrlType(0);
                        bannerModel.setPlayTime((int) period);
                        ImageView imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Bitmap mBitmap = BitmapFactory.decodeFile(fileUrl);
                        imageView.setImageBitmap(mBitmap);
                        bannerModel.setImageView(imageView);
                        bannerModelList.add(bannerModel);
                    } else if (fileUrl.endsWith("mp4")) {
                        bannerModel.setBannerName("视频");
                        bannerModel.setBannerUrl(fileUrl);
                        bannerModel.setUrlType(1);
                        VideoView mVideoView = new VideoView(context);
                        mVideoView.setBackground(new BitmapDrawable(getNetVideoBitmap(fileUrl)));
                        mVideoView.setVideoURI(Uri.parse(fileUrl));
                        bannerModel.setVideoView(mVideoView);
                        bannerModelList.add(bannerModel);
                    }
                }
            }
        } else {
            for (int i = 0; i < images.length; i++) {
                BannerModel bannerModel = new BannerModel();
                bannerModel.setBannerName("图片");
                bannerModel.setUrlType(0);
                bannerModel.setPlayTime((int) period);
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(images[i]);
                bannerModel.setImageView(imageView);
                bannerModelList.add(bannerModel);
            }

        }
        return bannerModelList;
    }
    /**
     * Returns a representative frame of the video, or null when the source cannot be read; the
     * finally block releases the retriever on both paths.
     */
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl);
            bitmap = retriever.getFrameAtTime();
            retriever.release();
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }
        return bitmap;
    }
    /**
     * Same as the overload above, but takes the frame near offset, which MediaMetadataRetriever
     * reads in microseconds.
     */
    public static Bitmap getNetVideoBitmap(String videoUrl, long offset) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl);
            bitmap = retriever.getFrameAtTime(offset);
            retriever.release();
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }
        return bitmap;
    }
}
