/*
 * Shows all stored NameBean entries ten per page, with search filtering, adding, clearing,
 * deleting and opening an entry for editing. onResume reads every entry from LitePal on a
 * background thread and posts message 1000, whose handler builds a fresh adapter. showPage cuts
 * the adapter's selected list into the page the adapter displays. Deletion confirmed in a dialog
 * posts message 1001, which removes the entry from the selected list and the database. An EventBus
 * "select" string re-pages from the first page; the subscription is registered in onResume and
 * removed in onStop.
 */
package com.rensanex.h.os06.activity.system;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.adapter.NameListManageAdapter;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.system_config.data.NameBean;
import com.rensanex.h.os06.viewutils.CustomDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class NameListManage extends BaseActivity implements NameListManageAdapter.IitemListener{

    private EditText mSearchEditText;

    private          ListView                 lListView;
    private          NameListManageAdapter    mAdapter;
    private          TextView mPageText;
    /**
     * Zero-based index of the shown page, and the page count from the last showPage call; the
     * prev/next buttons wrap around using both.
     */
    private          int      cunrrentPage = 0;
    private          int      totalPage    = 0;


    @Override
    protected void initView() {
        super.initView();
        mSearchEditText = findViewById(R.id.et_search);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                MyActivityManager.setLeftTime(30);
                // Every text change reruns the adapter filter, with an empty string when the box
                // is cleared.
                if(editable.toString().length()>0){
                    mAdapter.getFilter().filter(editable.toString());
                }else{
                    mAdapter.getFilter().filter("");
                }

            }
        });
        lListView = findViewById(R.id.lv_namelist);
        mPageText = findViewById(R.id.pagetips);
        lListView.setTextFilterEnabled(true);//文字快速过滤
    }
    @Override
    protected void handleUiEventMessage(Message msg) {
        super.handleUiEventMessage(msg);
        switch (msg.what) {
            // Message 1000 replaces the adapter with one over a copy of the loaded list and
            // redraws the page that was current, so coming back from the detail screen keeps the
            // page.
            case  1000:
                List<NameBean> allNameList = (List<NameBean>) msg.obj;
                mAdapter = new NameListManageAdapter(this,new ArrayList(allNameList),this);
                lListView.setAdapter(mAdapter);
                showPage(cunrrentPage,mAdapter.getSelectBeanList(),10);
                break;
            case  1001:
                // arg1 is a position within the shown page, not the full list. The entry's id is
                // used to drop the first matching entry from the selected list, delete its row,
                // and then redraw from page 0.
                int position = msg.arg1;
                NameBean name =(NameBean)  mAdapter.getShowList().get(position);
                long id = name.getId();
                Iterator<NameBean> iterator = mAdapter.getSelectBeanList().iterator();
                while (iterator.hasNext()) {
                    NameBean nameBean = iterator.next();
                    if (id == nameBean.getId()) {
                        iterator.remove();
                        break;
                    }
                }
                LitePal.delete(NameBean.class,id);
                showPage(0,mAdapter.getSelectBeanList(),10);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // All entries are read off the UI thread, and the list is handed back to the handler as
        // message 1000 for the view work.
        Thread thread = new Thread() {
            @Override
            public void run() {
                final List<NameBean> allNameList = LitePal.findAll(NameBean.class);
                handler.obtainMessage(1000,allNameList).sendToTarget();
            }
        };
        thread.start();
    }
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
            case R.id.add_name:
                // New entries are capped at 10000 stored rows; at or above that a dialog is shown
                // instead of opening AddNameActivity.
                long count  = LitePal.count(NameBean.class);
                LogUtil.i("NAME","名字列表数目:"+count);
                if(count>=10000){
                    showDialog(getResources().getString(R.string.out10000), 2000,null);
                }else{
                    startActivity(AddNameActivity.class);
                }
                break;
            case R.id.cleanName:
                showDialog(getResources().getString(R.string.cleanallName), 3000, new CustomDialog.DialogDismissCallback() {
                    @Override
                    public void dismissDeal(int param) {
                        // After deleting all rows, an empty list is posted as message 1000 so the
                        // adapter is rebuilt empty and the label reads "0/0".
                        if (param == 1) { // Yes
                            LitePal.deleteAll(NameBean.class);
                            List<NameBean> allNameList = new ArrayList<>();
                            handler.obtainMessage( 1000,allNameList).sendToTarget();
                        }
                    }
                });
                break;
            case R.id.last_page:
                // With no pages the button does nothing. Otherwise stepping back from page 0 wraps
                // to the last page, for example page 0 of 3 goes to page 2.
                if(totalPage<=0){
                    return;
                }
                cunrrentPage --;
                if(cunrrentPage<0){
                    cunrrentPage=totalPage-1;
                }
                showPage(cunrrentPage,mAdapter.getSelectBeanList(),10);
                break;
            case R.id.next_paget:
                if(totalPage<=0){
                    return;
                }
                // Stepping past the last page wraps to page 0.
                cunrrentPage ++;
                if(cunrrentPage>(totalPage-1)){
                    cunrrentPage=0;
                }
                showPage(cunrrentPage,mAdapter.getSelectBeanList(),10);
                break;
            default:
                break;
        }

    }
    /**
     * Only the string "select" re-pages, always from page 0; any other posted string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Eventcard(String mag) {
       if(mag.equals("select")){
           showPage(0,mAdapter.getSelectBeanList(), 10);
       }
    }
    /**
     * The page count is ceil(num/10), with 10 fixed even though the slice uses pages; every caller
     * passes 10. For example, with 23 entries u is 3 and k is 2, which rises to 3 pages. Page 2
     * then covers start 20 to end 30, clamped to 23, so it shows 3 items and the label reads
     * "3/3". A null list leaves the view unchanged, and an empty list shows "0/0" with no items.
     */
    private void showPage(int cunrrent, List<NameBean> usinfos, int pages) {
        if (usinfos != null) {
            int num = usinfos.size();
            int u = num % 10;
            int k = num / 10;
            if (u > 0)
                k++;
            int start = cunrrent * pages;
            int end = start + pages;
            if (end > num)
                end = num;
            cunrrentPage = cunrrent;
            LogUtil.i("select","查询条数:"+usinfos.size()+"--->页数:"+k);
            totalPage = k;
            if (totalPage <= 0) {
                mPageText.setText("0/" + totalPage);
            } else {
                mPageText.setText((cunrrentPage + 1) + "/" + totalPage);
            }
            List<NameBean> tList = new ArrayList<>();
            for (int i = start; i < end; i++) {
                tList.add(usinfos.get(i));
            }
            mAdapter.setShowList(tList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume, so events are only received while the screen is
        // visible.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_namelist_manage;
    }


    @Override
    public void checkItem(int position) {
        LogUtil.i("ITEM","查看某一条:"+position);
        // The tapped position indexes the current page. The bean goes to NameListDetail under the
        // keys "bundle" and "nameBean", which that screen reads.
        NameBean nameBean =(NameBean) mAdapter.getShowList().get(position);
        Intent intent = new Intent();
        intent.setClass(MyApp.getAppContext(), NameListDetail.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("nameBean",nameBean);
        intent.putExtra("bundle",bundle);
        startActivity(intent);

    }

    @Override
    public void deleteItem(final int position) {
        MediaBusiness.playKeySound(14);
        LogUtil.i("ITEM","删除某一条:"+position);
        showDialog(getResources().getString(R.string.confirm_delete), 3000, new CustomDialog.DialogDismissCallback() {
            @Override
            public void dismissDeal(int param) {
                if (param == 1) { // Yes
                    // The delete runs on the handler as message 1001 with the page position in
                    // arg1, and only when the dialog returns 1.
                    handler.obtainMessage( 1001,position,-1).sendToTarget();
                }

            }
        });

    }
}
