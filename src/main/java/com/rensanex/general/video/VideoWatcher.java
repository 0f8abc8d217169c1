/*
 * Base class for a video subscriber. It holds the format, size and fill-light wish that
 * VideoServer reads when deciding how to open the camera, how to crop or encode each frame, and
 * whether to run the fill light. Subclasses get frames through update. The fields are public and
 * VideoServer reads videoWidth and videoHeight directly, so the setters and direct writes change
 * the same state.
 */
package com.rensanex.general.video;

/** 视频变化的观察者
 */
public abstract class VideoWatcher {
	
	/** 视频的格式 */
	public String videoFormat ;
	public String getVideoFormat() {
		return videoFormat;
	}
	/**
	 * Must be VideoServer.VIDEO_JPEG or VIDEO_YUV420SP; addObserver rejects any other format.
	 */
	public void setVideoFormat(String videoFormat) {
		this.videoFormat = videoFormat;
	}

	
	/** 视频的宽度 */
	public int videoWidth ;

	public int getVideoWidth() {
		return videoWidth;
	}

	/**
	 * For JPEG watchers this is the output width; the first watcher added also sets the camera
	 * preview width.
	 */
	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	/** 视频的高度 */
	public int videoHeight ;
	
	public int getVideoHeight() {
		return videoHeight;
	}
	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}
	
    /** 视频的补光 */
    public boolean fillLight = false;

    public boolean isFillLight() {
        return fillLight;
    }
    /**
     * Read only when a watcher is added or removed, so changing it afterwards takes effect at the
     * next add or remove.
     */
    public void setFillLight(boolean fillLight) {
        this.fillLight = fillLight;
    }

    /**
     * 构造函数
     * @param videoFormat
     */
    public VideoWatcher (String videoFormat, int videoWidth, int videoHeight)
    {
        this.videoFormat = videoFormat;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.fillLight = false;
    }

    /**
     * 构造函数
     * @param videoFormat
     * @param fillLight 是否补光
     */
    public VideoWatcher (String videoFormat, int videoWidth, int videoHeight, boolean fillLight)
    {
        this.videoFormat = videoFormat;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.fillLight = fillLight;
    }


	/** 视频的格式发生变化后, 子类收到消息, 需要做出相应的处理
	 * @param frameData
	 */
	public abstract void update(VideoFrameData frameData);
	
	
}
