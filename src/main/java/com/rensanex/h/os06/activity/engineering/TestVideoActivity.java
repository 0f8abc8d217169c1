/*
 * Full-screen landscape screen that shows the live camera stream: it registers a frame observer
 * with the shared video server and hands each frame to the surface view for drawing. The observer
 * is built only while the field is null, and it is removed and cleared both on stop and on
 * destroy, so the null guard turns the second removal into a no-op. Tapping the video view closes
 * the screen.
 */
package com.rensanex.h.os06.activity.engineering;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;

import com.rensanex.general.face_recognition.view.FaceGLSurfaceView;
import com.rensanex.general.face_recognition.view.FaceVideoBean;
import com.rensanex.general.video.VideoFrameData;
import com.rensanex.general.video.VideoServer;
import com.rensanex.general.video.VideoWatcher;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;

public class TestVideoActivity extends BaseActivity {
	private FaceGLSurfaceView mTest_video;
	private VideoWatcher videoWatcher=null;


	@Override
	protected void setWindowStyle() {
		// Full screen, keep-screen-on and landscape are set together so the test picture fills the
		// display without the screen blanking.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 屏幕长亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_test_video;
	}

	@Override
	protected void initView() {
		mTest_video = this.findViewById(R.id.test_video);
		mTest_video.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if(videoWatcher==null) {
			// The watcher is built with the format name YUV420SP and size 640x480. Each frame's
			// bean reuses that format string but takes its width, height, buffer and buffer length
			// from the frame itself.
			videoWatcher = new VideoWatcher("YUV420SP", 640, 480) {
				@Override
				public void update(VideoFrameData data) {
					mTest_video.refreshView(new FaceVideoBean("YUV420SP", data.getWidth(),
							data.getHeight(),data.getBuff(),data.getBuff().length));
				}
			};
			VideoServer.getInstance().addObserver(videoWatcher);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		//暂停超时跳转
		MyActivityManager.setTimmerSwich(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the field after removal lets onDestroy skip a second removal and lets initData
		// build a fresh watcher if it runs again.
		if(videoWatcher!=null) {
			VideoServer.getInstance().removeObserver(videoWatcher);
			videoWatcher=null;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.test_video:
				this.finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(videoWatcher!=null) {
			VideoServer.getInstance().removeObserver(videoWatcher);
			videoWatcher=null;
		}
	}
}
