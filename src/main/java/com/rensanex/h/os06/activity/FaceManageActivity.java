/*
 * Lists the faces of one room as a vertical column of pictures in which one row is drawn large and
 * the rest small. showPicture reads the room's face ids on an IO thread and uses the first file in
 * each id's folder under /mnt/sdcard/face as its picture. It then sets a new PictureAdapter over
 * listData on the main thread. When scrolling stops, the row picked during onScroll is switched to
 * the big type and every other row to small, and the adapter redraws each row with the matching
 * layout. deleteFace removes a face from FaceServer and UserInfoManage and then reloads through
 * showPicture, which also hides the progress dialog.
 */
package com.rensanex.h.os06.activity;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rensanex.general.face_recognition.FaceServer;
import com.rensanex.general.toolutil.ImageUtil;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.userinfo.UserInfoManage;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.bean.FaceUserInfoBean;
import com.rensanex.h.os06.bean.PictureBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FaceManageActivity extends BaseActivity implements View.OnClickListener{
    private LayoutInflater inflater;
	private  PictureAdapter adapter;
	private ListView pictureList;
	private  int mSelect = 0;
	/**
	 * Row type values returned by getItemViewType; they also serve as the ListView view-type ids,
	 * so they must stay below the adapter's type count.
	 */
	private final int PIC_BIG=1;
	private final int PIC_SMALL=0;
	private List<PictureBean> listData = new ArrayList<PictureBean>();
    private ProgressDialog progressDialog;
    private String room;
    private FaceUserInfoBean faceUserInfoBean;
    private LinearLayout titleView, footView;
    /**
     * Index into listData of the picture to draw large. showPicture sets it to 1 when the room has
     * several faces and 0 when it has one, and while it is 0 onScroll leaves it unchanged.
     */
    private int selectItem;//标识放大那张图片

    @Override
    protected void initView() {
        super.initView();
        progressDialog = new ProgressDialog(this);
        View view = findViewById(R.id.layout_manager);
        Button confirm = view.findViewById(R.id.confirm);
        Button back = view.findViewById(R.id.back);
        pictureList = findViewById(R.id.picListView);
        inflater = LayoutInflater.from(this);
        // The header and footer reuse the small item layout as spacer rows around the pictures,
        // and they are removed when loading finds no faces.
        titleView = (LinearLayout) inflater.inflate(R.layout.item_small_layout, null);
        footView = (LinearLayout) inflater.inflate(R.layout.item_small_layout, null);
        pictureList.addHeaderView(titleView);
        pictureList.addFooterView(footView);
        pictureList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Row types are reassigned only once scrolling stops, so rows do not switch
                // between the big and small layouts during a fling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    for (int i = 0; i < listData.size(); i++) {
                        if (i == selectItem) {
                            listData.get(i).setType(PIC_BIG);
                            LogUtil.i("xby","selectItem:"+i);
                        } else {
                            listData.get(i).setType(PIC_SMALL);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    Log.i("xby","listView:"+pictureList.getHeight());
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i("xby", "first:" + firstVisibleItem + "--->visible:" + visibleItemCount + "--->total:" + totalItemCount);
                // Tracks the row after the first visible one; for example, a first visible
                // position of 3 sets selectItem to 4, and listData[4] becomes big at the next
                // idle. A value of 0 is never changed here, which keeps a single face large.
                if (selectItem != 0) {
                    selectItem = firstVisibleItem + 1;
                }
            }
        });
        confirm.setOnClickListener(this);
        back.setOnClickListener(this);
        confirm.setBackgroundResource(R.drawable.btn_delete_num);
    }

    @Override
    protected void initData() {
        room = getIntent().getStringExtra("roomNumber");
        showPicture();
    }


    /**
     * The two empty subclasses exist so that getView can tell, by cast, which layout a recycled
     * view carries.
     */
    private class SmallPicViewHolder extends ViewHolder{

	}
	
	
	private class BigPicViewHolder extends ViewHolder{

	}
	
	private class ViewHolder {
		public ImageView icon;
	}
	
	
	
	
	
	
	
	
	private class PictureAdapter extends BaseAdapter {
		private final int VIWE_TYPE_COUNT = 3;

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return listData.get(position).getType();
		}

		@Override
		public int getViewTypeCount() {
			return VIWE_TYPE_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("xby", "first item:" + pictureList.getFirstVisiblePosition());
			int type = getItemViewType(position);
			SmallPicViewHolder holder = null;
			BigPicViewHolder vHolder = null;
			// ListView hands back only a convertView created for the same view type, so the tag
			// cast in the else branch matches the holder class created here.
			if (convertView == null) {
				switch (type) {
				case PIC_SMALL:
					holder = new SmallPicViewHolder();
					getLayoutInflater();
					convertView = LayoutInflater.from(MyApp.getAppContext())
							.inflate(R.layout.item_small_layout, parent, false);
					holder.icon = (ImageView) convertView
							.findViewById(R.id.user_pic);
					convertView.setTag(holder);
					break;
				case PIC_BIG:
					vHolder = new BigPicViewHolder();
					getLayoutInflater();
					convertView = LayoutInflater.from(MyApp.getAppContext())
							.inflate(R.layout.item_big_layout, parent, false);
					vHolder.icon =  (ImageView) convertView
							.findViewById(R.id.user_pic);
					convertView.setTag(vHolder);
					break;
				}
			} else {
				switch (type) {
				case PIC_SMALL:
					holder = (SmallPicViewHolder) convertView.getTag();
					break;
				case PIC_BIG:
					vHolder = (BigPicViewHolder) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case PIC_SMALL:
				setItemValue(holder,
						listData.get(position).getShowPicturePath());
				break;
			case PIC_BIG:
				setItemValue(vHolder,
                        listData.get(position).getShowPicturePath());
				break;
			}
			return convertView;
		}

		private void setItemValue(ViewHolder holder, String path) {
            ImageUtil.getInstance().displayFromSDCard(path, holder.icon);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_manager;
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.confirm:
                showDialog(getResources().getString(R.string.confirm_delete_face),2000,null);
                break;

        }
    }

    /**
     * Rebuilds listData from scratch on an IO thread and delivers one boolean to the main thread.
     * It is true when the room has any face ids, even if every folder was empty, and false when
     * there are none or an exception occurs. Missing or empty folders are skipped, so listData can
     * be shorter than ids. Both results set a new adapter, and false also drops the header and
     * footer rows.
     */
    private void showPicture(){
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try{
                    listData = new ArrayList<PictureBean>();
                    String[] ids = UserInfoManage.getInstance().getFaceIdsByRoomName(room);
                    if(ids != null && ids.length > 0){
                        if(ids.length > 1){
                            selectItem = 1;
                        }else if(ids.length == 1){
                            selectItem = 0;
                        }
                        for(int i=0;i < ids.length;i++){
                            PictureBean pictureBean = new PictureBean();
                            File file = new File("/mnt/sdcard/face/"+ids[i]);//该人脸的图片文件夹
                            File[] faceFiles = file.listFiles();
                            if (faceFiles == null || faceFiles.length == 0) {
                                continue;
                            }
                            pictureBean.setPictureRootPath("/mnt/sdcard/face/"+ids[i]);
                            pictureBean.setShowPicturePath(faceFiles[0].getAbsolutePath());
                            pictureBean.setFaceId(ids[i]);
                            // The entry that lands at index selectItem becomes big; for example,
                            // with three non-empty folders and selectItem 1, the second picture is
                            // large.
                            if (listData.size() == selectItem) {
                                pictureBean.setType(PIC_BIG);
                            } else {
                                pictureBean.setType(PIC_SMALL);
                            }
                            listData.add(pictureBean);
                        }
                        subscriber.onNext(true);
                    }else {
                        subscriber.onNext(false);
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onNext(false);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean success) {
                if(success){
                    adapter = new PictureAdapter();
                    pictureList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }else {
                    pictureList.removeFooterView(footView);
                    pictureList.removeHeaderView(titleView);
                    adapter = new PictureAdapter();
                    pictureList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                // Closes the dialog that deleteFace opened once the reload has delivered its
                // result.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }


        });
    }

    /**
     * The id is trimmed before both deletions, and the reload afterwards shows the remaining
     * faces.
     */
    protected void deleteFace(PictureBean pictureBean) {
        progressDialog.show();
        if(pictureBean != null && pictureBean.getFaceId() != null){
            FaceServer.getInstance().deleteFaceByFaceId(pictureBean.getFaceId().trim());
            UserInfoManage.getInstance().deleteFaceId(pictureBean.getFaceId().trim());
        }
        showPicture();
    }
}
