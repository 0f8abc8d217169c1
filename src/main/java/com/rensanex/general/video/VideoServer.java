/*
 * Shares one camera among any number of VideoWatcher subscribers and drives a fill light from
 * frame brightness. addObserver and removeObserver keep the watcher list; the first watcher added
 * and the last one removed post open and close messages to a private looper thread. Each preview
 * frame from the camera callback is sent to every watcher, either as raw YUV420SP or as a centered
 * JPEG crop. Every 200 ms at most, a frame is handed to a fill-light thread that compares its
 * brightness with a threshold. An optional monitor thread polls brightness and the frame counter
 * to raise or clear the camera reset flag through IVideoControl.
 */
package com.rensanex.general.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rensanex.general.hardware.HardwareSetConfig;
import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.video.camera.CameraDataBean;
import com.rensanex.general.video.camera.CameraModule;
import com.rensanex.general.video.camera.CameraParameters;
import com.rensanex.general.video.camera.ICameraCallBack;
import com.rensanex.general.video.camera.local_camera.LocalCamera;
import com.rensanex.general.video.camera.usb_camera.USB_Camera;
import com.rensanex.general.video.codecs.VideoProcessing;
import com.rensanex.h.os06.MyApp;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/** 视频服务
 * 
 */
public class VideoServer implements ICameraCallBack{
	
	private final String TAG = "VideoServer";
	
	private static VideoServer videoServer = null;
	
	public static  final String VIDEO_YUV420P = "YUV420P" ;
	public static  final String VIDEO_YUV420SP = "YUV420SP" ;
	public static  final String VIDEO_JPEG = "JPEG" ;
	public static  final String VIDEO_H264 = "H.264" ;
	
	private Object videoServerLock = new Object();
	
	/**
	 * Copy-on-write list, so the loops in checkFillLight and onPreviewFrame never see the list
	 * change under them; adding the same watcher twice stores it twice.
	 */
	private CopyOnWriteArrayList<VideoWatcher> observers;
	
	private IVideoControl iVideoControl = null;

	private CameraModule cameraModule = null;
	
    private boolean fillLightFlag = false;
    
    /**
     * Set to 1 once this class has switched the light on; it goes back to 0 when no watcher asks
     * for fill light or the last watcher leaves.
     */
    private int flashLightStat = 0;
    
    /**
     * Brightness above this value counts toward switching the light on; it stays at 50 until
     * setVideoBrightnessRef runs.
     */
    private int videoBrightnessRef = 50;
    
    private int brightnessSensitivity = 1;

    /**
     * Counts sampled frames above the threshold. It is not cleared by a darker frame, so with
     * sensitivity 3 the samples above, below, above, above turn the light on at the fourth sample.
     */
    private int videoBrightnessCount = 0;

    /**
     * Consecutive monitor polls that read a brightness of 0.
     */
    private int videoBrightnessErrorCount = 0;
    
    private int brightnessRefLow;
    private int brightnessRefMid;
    private int brightnessRefHight;
    
    /**
     * Raised once per non-null preview frame and cleared when the first watcher is added; the
     * monitor thread compares it across polls to see whether frames still arrive.
     */
    private int videoFrameNo = 0;
    
    private String mVideoFormat;

    private int mVideoHeight;

    private int mVideoWidth;

    private boolean useInternalBrightness = true;

    private Thread fillLightThread = null;
    
    private Object fillLightLock = new Object();
	
	/**
	 * The frame handed to the fill-light thread. While it is non-null, onPreviewFrame hands over
	 * no new frame; the fill-light thread sets it back to null before it waits.
	 */
	private byte[] videoFrame;
	
	/**
	 * Time of the last handoff to the fill-light thread, in milliseconds.
	 */
	private long brightnessTimemap = 0;
	
	private int videoJpegQuality = 70;
	
	public void setiVideoControl(IVideoControl iVideoControl) {
		this.iVideoControl = iVideoControl;
	}
    
    public void setVideoBrightnessRef(int brightnessRef) {
    	// The threshold level comes from the "lightthresholdset" preference, default "1", and not
    	// from the argument. For example, "2" selects brightnessRefMid and "0" gives -1. Any other
    	// number leaves the current value in place but still pushes it. Text that is not a number
    	// makes parseInt throw NumberFormatException.
    	String str = SharedPreferencesTool.getString("lightthresholdset",
	            "1");
    	int value = Integer.parseInt(str);
    	switch (value) {
    	case 0:
    		videoBrightnessRef = -1;
    		break;
    	case 1:
    		videoBrightnessRef = brightnessRefLow;
    		break;
    	case 2:
    		videoBrightnessRef = brightnessRefMid;
    		break;
    	case 3:
    		videoBrightnessRef = brightnessRefHight;
    		break;
    	}
    	LogUtil.d(TAG, "setVideoBrightnessRef " + videoBrightnessRef);
    	setVideoNightThreshold(videoBrightnessRef);
    }
    
    public int getVideoBrightnessRef() {
        return videoBrightnessRef;
    }
    
	public static VideoServer getInstance() {
		// Creates the instance lazily under the class lock, so concurrent first calls share one
		// server.
		synchronized (VideoServer.class) {
			if (videoServer == null) {
				videoServer = new VideoServer();
			}
		}
		return videoServer;
	}
	
	public static final String CAMERA_TYPE = "gc2053";
	public static final String CAMERA_ATTRIBUTE = "camera.id";
	
	public VideoServer() {
	    observers = new CopyOnWriteArrayList<VideoWatcher>();
		// Tries the local camera first and falls back to USB_Camera when checkCamera fails,
		// destroying the local module before the swap.
		cameraModule = new LocalCamera();
		if(!cameraModule.checkCamera()){
			cameraModule.destory();
			LogUtil.d(TAG, "Local camera open fail, use usb camera...");
			cameraModule = new USB_Camera();
		}
		cameraModule.setiCameraCallBack( VideoServer.this);
		// The looper thread creates the Handler inside its own Looper and then signals; the
		// constructor blocks below until handler is set, so the open and close messages always
		// have a target.
		messageHandlerThread = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				synchronized (videoServerLock) {
					handler = new Handler() {
						public void handleMessage(Message msg) {
							handleVideoMessage(msg);
						}
					};
					videoServerLock.notifyAll();
				}
				Looper.loop();
			}
		});
		messageHandlerThread.start();
		synchronized (videoServerLock) {
			// Waits in a loop on handler, so a notify that came before the wait, or a spurious
			// wakeup, cannot let the constructor go on with a null handler.
			while (handler == null) {
				try {
					videoServerLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		creatFillLightThread();
		String camera = SuperServer.getSystemProperty(CAMERA_ATTRIBUTE);
		// When the camera.id system property equals CAMERA_TYPE, fixed thresholds are used.
		// Otherwise the three levels are read from HardwareSetConfig.
		if(!TextUtils.isEmpty(camera) && 
			CAMERA_TYPE.equals(camera)) {
			brightnessRefLow = 17200;
			brightnessRefMid = 29080;
			brightnessRefHight = 40960;
		} else {
			brightnessRefLow = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.getAppContext(),
					"VideoBrightnessRefLow");
			brightnessRefMid = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.getAppContext(),
					"VideoBrightnessRefMid");
			brightnessRefHight = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.getAppContext(),
					"VideoBrightnessRefHigh");
		}
	}

	private Handler handler = null;
	private Thread messageHandlerThread = null;
	private static final int VIDEO_MSG_OPEN_CAMERA =  0;
	private static final int VIDEO_MSG_CLOSE_CAMERA =  1;

	/**
	 * Runs on the looper thread, so addObserver and removeObserver return before the camera is
	 * actually opened or closed.
	 */
	private void handleVideoMessage(Message msg) {
		switch( msg.what ){
		case VIDEO_MSG_OPEN_CAMERA:
			if( cameraModule != null ){
				VideoWatcher videoWatcher = (VideoWatcher)msg.obj;
				// The camera is set up at 25 frames per second, using the size of the watcher that
				// triggered the open.
				CameraParameters temp = new CameraParameters();
				temp.setPreviewFrameRate( 25 );
				temp.setPreViewWidth( videoWatcher.getVideoWidth() );
				temp.setPreViewHeigh( videoWatcher.getVideoHeight() );	
				cameraModule.setCameraParameters(temp);
				
				int tryCount = 0;
				// After the first failure it retries three times, 100 ms apart, giving at most
				// four attempts. After the fourth failure tryCount is 3, the loop breaks and the
				// camera stays closed with no further report.
				while( ! cameraModule.openCamera() ){
					if( tryCount >=3 ){
						break;
					}
					tryCount++;
					LogUtil.w(TAG, "Open Camera fail. tryCount=" + tryCount);
					//尝试重新打开摄像头
					try {
						Thread.sleep(100 );
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case VIDEO_MSG_CLOSE_CAMERA://关闭摄像头
			if( cameraModule != null ){
				cameraModule.closeCamera();				
			}
			break;
		}
	}
	
	public void setBrightnessSensitivity(int brightnessSensitivity) {
		this.brightnessSensitivity = brightnessSensitivity;
	}

    public void setUseInternalBrightness(boolean flag) {
		this.useInternalBrightness = flag;
	}

    public void setVideoJpegQuality(int value) {
		this.videoJpegQuality = value;
	}
    
    public int getVideoJpegQuality() {
		return this.videoJpegQuality;
	}
    
	/** 设置视频模式
	 */
	public void setVideoModel( int vdieoModel ){
		if( iVideoControl != null ){
			iVideoControl.setVideoModel(vdieoModel);
		}
	}
	
	/** 查询视频控制模式
	 * @return
	 */
	public int getVideoModel(  ){
		// This getter and the ones below return 0 when no IVideoControl has been set; the setters
		// then do nothing.
		if( iVideoControl != null ){
			return iVideoControl.getVideoModel();
		}
		return 0;
	}
	
	/** 设置视频角度
	 */
	public void setVideoAngle(int videoAngle ){
		if( iVideoControl != null ){
			iVideoControl.setVideoAngle(videoAngle);
		}
	}
	
	/** 查询视频角度
	 * @return
	 */
	public int getVideoAngle(  ){
		if( iVideoControl != null ){
			return iVideoControl.getVideoAngle();
		}
		return 0;
	}
	
	public void setVideoNightThreshold(int videoBrightness ){
		if( iVideoControl != null ){
			iVideoControl.setVideoNightThreshold(videoBrightness);
		}

	}
	
	
	public int getVideoNightThreshold(  ){
		if( iVideoControl != null ){
			return iVideoControl.getVideoNightThreshold();
		}
		return 0;
	}
		
	/**
	 * @param cameraModule 注册摄像头
	 * @return -1 表示注册失败
	 */
	public int installCameraModule( CameraModule cameraModule ) {
        // A module can be swapped only while no watcher is subscribed, and it is registered for
        // frame callbacks in the same step. It returns 0 on success and -1 when busy.
        synchronized (videoServerLock) {
        	if( observers.size() == 0 ) {
	        	this.cameraModule = cameraModule;
	        	cameraModule.setiCameraCallBack( VideoServer.this);
	        	return 0;
        	}
        	LogUtil.w(TAG, "install camera module fail, videoServer is busy now!");
        	return -1;
        }
	}
	
	
	private void creatFillLightThread() {
		// Each loop checks the state once under fillLightLock, then clears videoFrame and waits on
		// the thread object until onPreviewFrame notifies it.
		fillLightThread = new Thread(new Runnable() {
			public void run() {
				while(true) {
					synchronized (fillLightLock) {
						if (fillLightFlag == true) {
							if ((videoFrame != null) && (iVideoControl != null)) {
								System.currentTimeMillis();
								int bright = 0;
								// The reading comes from the handed-over frame when
								// useInternalBrightness is set, and from the hardware otherwise.
								if (useInternalBrightness) {
									bright = VideoProcessing.getBright(videoFrame, mVideoWidth, mVideoHeight);
								} else {
									bright = iVideoControl.getBrightness();
								}
								
								// The light is only ever switched on here. It goes off in the else
								// branch below once fillLightFlag is false, or in removeObserver.
								if (flashLightStat != 1) {
									if (bright > videoBrightnessRef) {
										videoBrightnessCount++;
										if (videoBrightnessCount >= brightnessSensitivity) {
											flashLightStat = 1;
											videoBrightnessCount = 0;
											iVideoControl.flashLightControl(true);
										}
									}
								}
							}
						} else {
							flashLightStat = 0;
							videoBrightnessCount = 0;
							if (iVideoControl != null) {
								iVideoControl.flashLightControl(false);
							}
						}
					}
					try {
						synchronized (fillLightThread) {
							videoFrame = null;
							fillLightThread.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		fillLightThread.start();
	}
	
	/**
	 * Returns true if any subscribed watcher asked for fill light, and false for an empty list.
	 */
	private boolean checkFillLight() {
		VideoWatcher videoWatcher = null;
		Iterator<VideoWatcher> iterator = observers.iterator();
		while(iterator.hasNext()) {
			videoWatcher = iterator.next();
			if(videoWatcher.isFillLight()) {
				return true;
			}
		}
		return false;
	}
	
	/** 检查视频是否满足条件
	 * @param videoWatcher
	 */
	private boolean checkVideoSupport( VideoWatcher videoWatcher ){
		// Accepts a watcher only when its format is the VIDEO_JPEG or VIDEO_YUV420SP constant
		// itself, compared by reference.
		if( videoWatcher.getVideoFormat() == VIDEO_JPEG  
				|| videoWatcher.getVideoFormat() == VIDEO_YUV420SP){
			return true;
		}
		return false;
	}
	
	/** 添加视频监视器
	 * @param videoWatcher 视频监视器
	 * @return 成功与否
	 */
	public boolean addObserver( VideoWatcher videoWatcher  ) {
		Log.d(TAG,"addObserver: observers.size = "+observers.size());
		synchronized (videoServerLock) {
            if(!checkVideoSupport(videoWatcher)){
            	LogUtil.w(TAG, "observer ask video format is unsupport!");
            	return false;
            }
            // Only the first watcher triggers the open and resets the frame counter and handoff
            // time; later watchers get frames at whatever size the camera was opened with.
            observers.add(videoWatcher);
            if( observers.size() == 1 ){
        		//异步打开摄像头
        		if( handler != null ){
            		Message message = handler.obtainMessage(VIDEO_MSG_OPEN_CAMERA, videoWatcher );
            		handler.sendMessage(message);
        		}
        		videoFrameNo = 0;
        		brightnessTimemap = 0;
        	} 
            // Fill light is re-evaluated on every add and remove, so a watcher that changes its
            // fillLight flag later has no effect until the next add or remove.
            fillLightFlag = checkFillLight();
            return true;
        }        
	}
	/** 移除视频监视器
	 * @param videoWatcher 视频监视器
	 */
	public void removeObserver( VideoWatcher videoWatcher  ) {
        synchronized (videoServerLock) {
        	Log.v(TAG,"got lock1...");
            // A null watcher or an empty list returns early. Removing a watcher that is not in the
            // list leaves the size unchanged, so the camera stays open.
            if(videoWatcher == null || observers.size() == 0 )
            	return;
            observers.remove(videoWatcher);
            fillLightFlag = checkFillLight();
            if( observers.size() == 0 ){
        		if( handler != null ){
            		Message message = handler.obtainMessage(VIDEO_MSG_CLOSE_CAMERA  );
            		handler.sendMessage(message);
        		}
        		// Takes fillLightLock so the light-off and counter reset cannot interleave with a
        		// pass of the fill-light thread.
        		synchronized (fillLightLock) {
					Log.v(TAG,"got lock2...");
	        		flashLightStat = 0;
	        		videoBrightnessCount = 0;
	        		if (iVideoControl != null) {
	    				iVideoControl.flashLightControl(false);
	    			}
        		}
        		setVideoModel(0);
        	}
        }
	}
	
	private void notifyObserver(VideoWatcher videoWatcher, VideoFrameData videoFram) {
		videoWatcher.update(videoFram);
	}

	/**
	 * 是否继续监听图像亮度情况
	 */
	private boolean monitorFlag = false;
	/**
	 * 视频监视线程
	 */
	private Thread monitoringThread = null;
	
	/** 启动视频监控
	 */
	public void startVideoMonitor() {
		synchronized ( videoServerLock ) {
			
			// At most one monitor thread is started; a second call only logs a warning.
			if (monitoringThread == null)
			{
				LogUtil.d(TAG, "video monitor thread start...");
				monitorFlag = true;
				monitoringThread = new Thread (new Runnable() {
					public void run() {
						boolean resetFlag = false;
						boolean frameResetFlag = false;
						long frameNo = 0;
						int brightness = 0;

						while ( monitorFlag )
						{
							synchronized ( videoServerLock ) {
								if( observers.size() > 0 )
								{
									// Polls every 500 ms while watchers exist. Ten zero readings
									// in a row, about five seconds, set the reset flag once, and
									// the first non-zero reading clears it.
									brightness = iVideoControl.getBrightness();
									if ( 0 == brightness )
									{
										videoBrightnessErrorCount++;
										if (videoBrightnessErrorCount >= 10 && !resetFlag)
										{
											LogUtil.e( TAG, "camera is error , brightness always 0 , set reset flag!");
											if (iVideoControl != null)
											{
												iVideoControl.setCameraRestFlag( 1 );
											}
											resetFlag = true;
										}
									}
									else
									{
										videoBrightnessErrorCount = 0;
										if( resetFlag )
										{
											LogUtil.e( TAG, "camera is ok, clear reset flag!");
											if (iVideoControl != null)
											{
												iVideoControl.setCameraRestFlag( 0 );
											}
											resetFlag = false;
										}
									}
									
									// A frameNo of -1 means no baseline yet, so the current
									// counter is taken. An unchanged counter since the last poll
									// means frames stopped and the reset flag is set once; any
									// progress clears it.
									if( ( -1 == frameNo )  )
									{
										frameNo = videoFrameNo;
									}
									else if( frameNo == videoFrameNo )
									{
										if( !frameResetFlag )
										{
											LogUtil.e( TAG, "camera is error, set reset flag!");
											if (iVideoControl != null)
											{
												iVideoControl.setCameraRestFlag( 1 );
											}
											frameResetFlag = true; 
										}
									}
									else
									{
										frameNo = videoFrameNo;
										if( frameResetFlag )
										{
											LogUtil.e( TAG, "camera is ok, clear reset flag!");
											if (iVideoControl != null)
											{
												iVideoControl.setCameraRestFlag( 0 );
											}
											frameResetFlag = false;
										}
									}
									
								}
								else
								{
									// With no watchers the baseline is dropped, so the first poll
									// after a new subscribe only records the counter.
									frameNo = -1;
									frameResetFlag = false;
								}								
							}
							
							try
							{
								Thread.sleep( 500 );
							}
							catch ( InterruptedException e )
							{
								e.printStackTrace();
							}
						}
					}
				});
				monitoringThread.start();
			}
			else{
				LogUtil.w(TAG, "video monitor thread is running!");
			}
		}
	}
	
	public void stoptVideoMonitor() {
		synchronized ( videoServerLock ) {
			if (monitoringThread != null)
			{
				LogUtil.d(TAG, "video monitor thread stop...");
				// The thread sees the cleared flag and ends after its current sleep of up to 500
				// ms.
				monitorFlag = false;
				monitoringThread = null;
			}
			else{
				LogUtil.w(TAG, "video monitor thread is not running!");
			}
		}
	}
	
	/** 处理预览帧
	 * @param cameraDataBean
	 */
	@Override
	public void onPreviewFrame(CameraDataBean cameraDataBean) {
		// Runs under videoServerLock, so each watcher's update is called while that lock is held.
		synchronized (videoServerLock) {
			byte[] data = cameraDataBean.getData();
			int dataLen = cameraDataBean.getDataLen();
			mVideoFormat = cameraDataBean.getFormat();
			mVideoHeight = cameraDataBean.getHeight();
			mVideoWidth = cameraDataBean.getWidth();
			if( data == null ){
				return;
			}
			videoFrameNo++;
			VideoWatcher videoWatcher;
			//对当前一帧进行分发处理
			Iterator<VideoWatcher> iteratorWatchers = observers.iterator();
			while (iteratorWatchers.hasNext()) {
				videoWatcher = iteratorWatchers.next();
				//如果是YUV420SP, 且与原始数据格式一致
				if( videoWatcher.getVideoFormat() == VIDEO_YUV420SP ){		
					VideoFrameData videoFrame = new VideoFrameData(
							VIDEO_YUV420SP, mVideoWidth, mVideoHeight, data, dataLen);	
					notifyObserver( videoWatcher, videoFrame);
					continue;
				}
			    System.currentTimeMillis();
				//是jpeg格式
				int offsetX = 0;
				int offsetY = 0;
				int width = videoWatcher.videoWidth;
				int high = videoWatcher.videoHeight;
				// A larger camera frame is cut to a centered window; width and high become its
				// right and bottom edges. For example, a 1920x1080 frame for a 1280x720 watcher
				// gives offsetX 320, width 1600, offsetY 180 and high 900. A smaller frame keeps
				// offset 0 and the watcher's own size.
				if( mVideoWidth > videoWatcher.videoWidth ){
					offsetX = ( mVideoWidth - videoWatcher.videoWidth ) / 2; 
					width = offsetX + videoWatcher.videoWidth;
				} 
				if( mVideoHeight > videoWatcher.videoHeight ){
					offsetY = ( mVideoHeight - videoWatcher.videoHeight ) / 2; 
					high = offsetY + videoWatcher.videoHeight;
				} 
				byte[] jpgImage = VideoProcessing.Yuv2Jpeg(data,
						mVideoWidth, mVideoHeight, offsetX, offsetY, width * 1, high * 1, videoJpegQuality);
				// An empty or null JPEG result is dropped, and that watcher gets no frame for this
				// camera frame.
				if( jpgImage != null && jpgImage.length > 0 ){
					VideoFrameData videoFrame  = new VideoFrameData(VIDEO_JPEG,
									videoWatcher.videoWidth, videoWatcher.videoHeight, jpgImage,
									jpgImage.length);
					notifyObserver( videoWatcher, videoFrame );
				}
			}
			
			// The first nine frames after a subscribe are never used for fill light.
			if (videoFrameNo < 10)
			{
				return;
			}
			// If the clock has moved back behind the last handoff time, the time is reset to 0 so
			// the 200 ms test below does not stall.
			if( System.currentTimeMillis() < brightnessTimemap ){
				brightnessTimemap = 0;
			}
			if ((fillLightFlag == true) && (System.currentTimeMillis() - brightnessTimemap >= 200) && (videoFrame == null)) {
				brightnessTimemap = System.currentTimeMillis();
				// Only the array reference is stored. The frame is handed over only when fill
				// light is wanted, 200 ms have passed and the previous frame has been taken.
				videoFrame = data;
				synchronized (fillLightThread) {
					if (fillLightThread != null) {
						fillLightThread.notify();
					}
				}
			}
		}
	}
	public int getBrightness() {
		return iVideoControl.getBrightness();
	}

}
