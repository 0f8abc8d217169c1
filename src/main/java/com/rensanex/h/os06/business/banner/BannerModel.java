package com.rensanex.h.os06.business.banner;

import android.widget.ImageView;
import android.widget.VideoView;

/**
 * 待机广告的一页：图片（urlType 0，显示 playTime 秒）或视频（urlType 1，播放完切换）
 */
public class BannerModel {
    private String bannerName; //名称（图片/视频）
    private String bannerUrl; //视频文件路径
    private int urlType; //0：图片，1：视频
    private int playTime; //图片显示时长（秒）
    private ImageView imageView;
    private VideoView videoView;

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getUrlType() {
        return urlType;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }
}
