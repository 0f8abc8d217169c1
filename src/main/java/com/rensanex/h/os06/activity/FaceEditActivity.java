/*
 * Shows the faces registered to one room in a looping image pager that zooms its pages, and lets
 * the user mark the face on screen for deletion. initData reads the room from the intent and loads
 * face ids into mFaceIdBeans on a background thread. It then sends message 1000, which
 * handleUiEventMessage turns into updateUI to set up the adapter and fill the four tip labels. A
 * confirmed delete sets the entry's state to 2 and passes its faceId to FaceSyncCommitModule. The
 * entry leaves the list only when a FACE_SYNC_COMMIT_DEL_FINISH SyncEvent with that faceId arrives
 * through EventBus, which is registered only between onStart and onStop.
 */
package com.rensanex.h.os06.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rensanex.general.database.SQLiteHelper;
import com.rensanex.general.face_recognition.data.FaceInfoBean;
import com.rensanex.general.toolutil.ImageUtil;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.userinfo.UserInfo;
import com.rensanex.general.userinfo.UserInfoManage;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.business.sync.DataSyncDao;
import com.rensanex.h.os06.business.sync.face.event.SyncEvent;
import com.rensanex.h.os06.business.sync.face.modules.FaceSyncCommitModule;
import com.rensanex.h.os06.viewutils.CallUtils;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FaceEditActivity extends BaseActivity {
    private long tick;
    /**
     * Index into mFaceIdBeans of the page now on screen, reduced modulo the list size; the delete
     * dialog acts on this entry.
     */
    private int currentPicIndex = 0;
    private FaceAdapter mAdapter;
    private TextView textViewTotalFace;
    private String totalFace;
    private boolean initFlag = false;
    private ViewPager mViewPager;
    private String room;
    private ProgressDialog progressDialog;
    private ImageView faceImageView;
    private TextView tips1;//显示当前人脸是第几张
    private TextView tips2;//人脸姓名
    private TextView tips3;//人脸所在房间名字
    private TextView tips4;//表示本张人脸是否被删除,只是标记
    /**
     * Filled by the background thread in getAllFaceIdBeans and read on the UI thread after message
     * 1000; each adapter position maps into it as position % size.
     */
    private List<FaceIdBean> mFaceIdBeans = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_edit;
    }

    @Override
    protected void initData() {
        room = getIntent().getStringExtra("roomNumber");
        mViewPager = findViewById(R.id.recycler_view);
        progressDialog = new ProgressDialog(FaceEditActivity.this);
        faceImageView = findViewById(R.id.iv_face);
        tips1 = findViewById(R.id.faca_manage_tip1);
        tips2 = findViewById(R.id.faca_manage_tip2);
        tips3 = findViewById(R.id.faca_manage_tip3);
        tips4 = findViewById(R.id.faca_manage_tip4);
        // The scan runs off the UI thread because it makes several database queries per face.
        // Message 1000 is sent only after the list is complete, so updateUI sees the final
        // contents.
        new Thread() {
            @Override
            public void run() {
                getAllFaceIdBeans();
                handler.sendEmptyMessage(1000);
                initFlag = true;
            }
        }.start();

    }

    /**
     * Builds one FaceIdBean per face id of the room. An id is kept only if it has both face info
     * and a user, TB_USER_ROOM has a row for that user id, and TB_PICTURE_INFO has a row whose
     * local_path equals the face's image path. The bean takes sync_flags as its state and the room
     * column from the first matching rows; an empty id list leaves mFaceIdBeans empty.
     */
    private void getAllFaceIdBeans() {
        //根据房间号获取到此房间的所有人脸
        synchronized (DataSyncDao.class) {
            List<String> allFaceIdByRoom = UserInfoManage.getInstance().getFaceIdsListByRoomName(room);
            if (allFaceIdByRoom.isEmpty()) {
                return;
            }

            for (int i = 0; i < allFaceIdByRoom.size(); i++) {
                //根据faceid找到对应的附属信息
                FaceInfoBean faceInfoByFaceid = new DataSyncDao().findFaceInfoByFaceid(allFaceIdByRoom.get(i));
                UserInfo userInfo = UserInfoManage.getInstance().findUserByFaceId(allFaceIdByRoom.get(i));
                if (faceInfoByFaceid != null && userInfo != null) {
                    String images = faceInfoByFaceid.getImages();//每一张人脸的地址
                    SQLiteDatabase db = SQLiteHelper.getInstance(MyApp.getAppContext()).getReadableDatabase();
                    Cursor mCursorUserRoom = null;
                    mCursorUserRoom = db.query("TB_USER_ROOM", null, "userid=?", new String[]{userInfo.getId() + ""}, null, null, null);
                    Cursor cursor = null;
                    cursor = db.query("TB_PICTURE_INFO", null, "local_path=?", new String[]{images}, null, null, null);
                    // An id with either query empty is dropped, and both cursors are closed before
                    // continue so a skipped id leaves no cursor open.
                    if (!cursor.moveToFirst() || !mCursorUserRoom.moveToFirst()) {
                        mCursorUserRoom.close();
                        cursor.close();
                        continue;
                    }
                    int state = cursor.getInt(cursor.getColumnIndex("sync_flags"));
                    // This local room is the user's room from TB_USER_ROOM and hides the
                    // activity's room field inside this block.
                    String room = mCursorUserRoom.getString(mCursorUserRoom.getColumnIndex("room"));
                    FaceIdBean faceIdBean = new FaceIdBean(state, allFaceIdByRoom.get(i), images, room, userInfo.getName());
                    mFaceIdBeans.add(faceIdBean);
                    mCursorUserRoom.close();
                    cursor.close();
                }
            }
        }
    }

    /**
     * Runs on the UI thread once loading is done. The adapter reports Integer.MAX_VALUE pages, so
     * starting at size * 10000 lets the user swipe far in either direction while position % size
     * cycles through the faces. With three faces the start item 30000 maps to index 0, which is
     * why the tips below are filled from entry 0.
     */
    private void updateUI() {
        mAdapter = new FaceAdapter(this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.i("pager", "current pos :" + position);
                if (mFaceIdBeans.isEmpty()) {
                    tips1.setText("0/0");
                    tips2.setText(null);
                    tips3.setText(null);
                    tips4.setText(null);
                } else {
                    // Maps the virtual page to a real entry; for example, position 30004 with
                    // three faces gives index 1 and the label 2/3.
                    int index = position % mFaceIdBeans.size();
                    currentPicIndex = index;
                    FaceIdBean face = mFaceIdBeans.get(currentPicIndex);
                    String finalStr = (currentPicIndex + 1) + "/" + mFaceIdBeans.size();
                    // State 2 is the value the delete dialog sets, and it is shown as the
                    // to_delete label.
                    if (face.getState() == 2) {
                        tips4.setText(getResources().getString(R.string.to_delete));
                    } else {
                        tips4.setText(null);
                    }
                    tips1.setText(finalStr);
                    tips2.setText(getResources().getString(R.string.name) + face.getName());
                    tips3.setText(getResources().getString(R.string.rno) + CallUtils.standardToShort(face.getRoom(), false));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setPageMargin(10);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewPager.setCurrentItem(mFaceIdBeans.size() * 10000, true);
        // With no faces the start item is 0 and every label is cleared, showing 0/0.
        if (mFaceIdBeans.isEmpty()) {
            tips1.setText("0/0");
            tips2.setText(null);
            tips3.setText(null);
            tips4.setText(null);
        } else {
            FaceIdBean face = mFaceIdBeans.get(0);
            String finalStr = (currentPicIndex + 1) + "/" + mFaceIdBeans.size();
            if (face.getState() == 2) {
                tips4.setText(getResources().getString(R.string.to_delete));
            } else {
                tips4.setText(null);
            }
            tips1.setText(finalStr);
            tips2.setText(getResources().getString(R.string.name) + face.getName());
            tips3.setText(getResources().getString(R.string.rno) + CallUtils.standardToShort(face.getRoom(), false));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void handleUiEventMessage(Message message) {
        super.handleUiEventMessage(message);
        // Message 1000 is the one the loading thread in initData sends once mFaceIdBeans is
        // filled.
        switch (message.what) {
            case 1000:
                updateUI();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because the activity subscribes only while started, deletion-finished events that arrive
        // while it is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.confirm:
                // The confirmation opens only when there is a face. The callback checks the size
                // again because onMoonEvent can remove entries while the dialog is open.
                if (mFaceIdBeans.size() > 0 && mFaceIdBeans.get(currentPicIndex) != null) {
                    showDialog(getResources().getString(R.string.confirm_delete_face), false, 1000, new CustomDialog.DialogDismissCallback() {
                        @Override
                        public void dismissDeal(int paramInt) {
                            // paramInt 1 is the confirm result. Here the face is only marked with
                            // state 2 and its label updated; commitDelete starts the sync
                            // deletion, and removal from the list waits for onMoonEvent.
                            if (paramInt == 1) {
                                if (mFaceIdBeans.size() > 0) {
                                    FaceIdBean faceIdBean = mFaceIdBeans.get(currentPicIndex);
                                    faceIdBean.setState(2);
                                    tips4.setText(getResources().getString(R.string.to_delete));
                                    String faceId = faceIdBean.getFaceId();
                                    Toast.makeText(FaceEditActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                                    FaceSyncCommitModule.getInstance().commitDelete(faceId);
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Pager adapter over mFaceIdBeans that reports Integer.MAX_VALUE pages and wraps each position
     * with % size, giving an endless carousel.
     */
    class FaceAdapter extends PagerAdapter {
        // 上下文
        private Context context;

        public FaceAdapter(Context context) {
            this.context = context;
        }

        /**
         * 将要显示的view加入到container中，并返回当前视图
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.item, container, false);
            container.addView(view);
            ImageView iv = view.findViewById(R.id.iv);
            // With an empty list the page is added without an image, which also keeps the modulo
            // from dividing by zero.
            if(mFaceIdBeans.size() > 0) {
                int index = position % (mFaceIdBeans.size());
                ImageUtil.getInstance().displayFromSDCard(mFaceIdBeans.get(index).getFacePath(), iv);
            }
            return view;
        }

        /**
         * 从ViewGroup中移除page
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * @return 返回要滑动的VIew的个数
         */
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        /**
         * 来判断显示的是否是同一张图片,这里返回view == object即可
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // check is enough.
            return view == object;
        }
    }

    /**
     * Deletes a file or a directory tree depth first and returns false at the first child that
     * cannot be deleted. A directory is deleted only after all its children are gone, because
     * File.delete fails on a non-empty directory.
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }

    /**
     * Runs on the main thread, so it can change the list and the views directly. Only
     * FACE_SYNC_COMMIT_DEL_FINISH is handled: the first entry whose faceId matches the event's
     * faceId is removed, the pager gets a fresh adapter, and the tips show entry 0. A missing
     * faceId or any other exception is only printed, and the reset still happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(SyncEvent event) {

        if (event.getType().equals("FACE_SYNC_COMMIT_DEL_FINISH")) {
            JSONObject message = event.getMessage();
            String faceId = null;
            try {
                faceId = message.getString("faceId");
                if (!mFaceIdBeans.isEmpty()) {
                    for (int i = 0; i < mFaceIdBeans.size(); i++) {
                        if (faceId.equals(mFaceIdBeans.get(i).getFaceId())) {
                            mFaceIdBeans.remove(i);
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Setting a new adapter starts the pager again at item 0, so currentPicIndex is reset
            // to 0 to match the page now shown.
            mAdapter = new FaceAdapter(MyApp.getContext());
            mViewPager.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            currentPicIndex = 0;
            if (mFaceIdBeans.isEmpty()) {
                tips1.setText("0/0");
                tips2.setText(null);
                tips3.setText(null);
                tips4.setText(null);
            } else {
                FaceIdBean face = mFaceIdBeans.get(0);
                String finalStr = (currentPicIndex + 1) + "/" + mFaceIdBeans.size();
                if (face.getState() == 2) {
                    tips4.setText(getResources().getString(R.string.to_delete));
                } else {
                    tips4.setText(null);
                }
                tips1.setText(finalStr);
                tips2.setText(getResources().getString(R.string.name) + face.getName());
                tips3.setText(getResources().getString(R.string.rno) + CallUtils.standardToShort(face.getRoom(), false));
            }
        }
    }

    /**
     * Scales each page by its distance from the centre: for a position p up to 1, scale = 0.85 +
     * (1 - |p|) * 0.15. The centred page gets 1.0 and a page at 0.5 gets 0.925. Side pages are
     * moved about 2 px toward the centre. Pages past 1 on the right are fixed at 0.85, while left
     * pages beyond -1 still use the formula, so -2 gives 0.7.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MAX_SCALE = 1.0f;

        public void transformPage(View view, float position) {
            if (position <= MAX_SCALE) {
                float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);
                view.setScaleX(scaleFactor);
                if (position > 0) {
                    view.setTranslationX(-scaleFactor * 2);
                } else if (position < 0) {
                    view.setTranslationX(scaleFactor * 2);
                }
                view.setScaleY(scaleFactor);
            } else {
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
    }

    /**
     * One face to display: its id, image path, user name, user room and sync state, where state 2
     * marks a face waiting for deletion.
     */
    class FaceIdBean {
        private String room;
        private String name;
        private int state = 0;
        private String faceId;
        private String facePath;

        public String getRoom() {
            return room;
        }

        public void setRoom(String room) {
            this.room = room;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public FaceIdBean(int state, String faceId, String facePath, String room, String name) {
            this.state = state;
            this.faceId = faceId;
            this.facePath = facePath;
            this.room = room;
            this.name = name;
        }

        public int getState() {
            return state;
        }

        public String getFacePath() {
            return facePath;
        }

        public void setFacePath(String facePath) {
            this.facePath = facePath;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getFaceId() {
            return faceId;
        }

        public void setFaceId(String faceId) {
            this.faceId = faceId;
        }
    }
}
