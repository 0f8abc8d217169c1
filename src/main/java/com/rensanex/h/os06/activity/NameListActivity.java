/*
 * Searchable, paged list of NameBean records loaded from LitePal; picking a row returns its
 * apartment number to the caller with result code 3. Loading runs on a background thread, and
 * message 1000 hands the list to handleUiEventMessage, which builds the adapter. Typed text goes
 * to the adapter's filter, and a "select" String event resets to page 0. Pages hold 10 entries and
 * wrap around at both ends.
 */
package com.rensanex.h.os06.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.adapter.NameListAdapter;
import com.rensanex.h.os06.base.BaseActivity;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.media.MediaBusiness;
import com.rensanex.h.os06.business.system_config.data.NameBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class NameListActivity extends BaseActivity {
    private ListView lListView;
    private EditText mSearchEditText;
    private NameListAdapter mAdapter;
    private TextView mPageText;
    /**
     * Zero-based index of the page being shown.
     */
    private int cunrrentPage = 0;//当前页，默认0
    /**
     * Recomputed by every showPage call; 0 means there is no data, and the page buttons then do
     * nothing.
     */
    private int totalPage = 0;//总页数

    @Override
    protected void initView() {
        super.initView();
        mSearchEditText = findViewById(R.id.et_search);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.i("search", "输入内容发生改变...");
                // Each edit resets the idle timer to 30 seconds.
                MyActivityManager.setLeftTime(30);//默认30秒无操作
                // Text typed before the background load finishes is applied later, in
                // handleUiEventMessage.
                if (mAdapter == null) {
                    return;
                }

                if (s.toString().length() > 0) {
                    mAdapter.getFilter().filter(s.toString());
                } else {
                    mAdapter.getFilter().filter("");
                }
            }
        });
        lListView = findViewById(R.id.lv_namelist);
        mPageText = findViewById(R.id.pagetips);
        // Reads every NameBean off the UI thread; the result is delivered as message 1000.
        new Thread()
        {
            @Override
            public void run()
            {
                //初始化列表

                List<NameBean> list = LitePal.findAll(NameBean.class);
                handler.obtainMessage(1000, list).sendToTarget();
            }
        }.start();

        lListView.setTextFilterEnabled(true);//设置ListView 是否支持 过滤  true 为支持


        lListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                LogUtil.i("name", "被点击:" + position);
                MediaBusiness.playKeySound(14);
                Intent intent = new Intent();
                // The position indexes the adapter's show list, which holds only the visible page,
                // not the full list.
                String room = mAdapter.getShowList().get(position).getApartMentNo();
                intent.putExtra("room", room);
                // Returns the selected apartment number under the "room" extra with result code 3.
                setResult(3, intent);
                finish();
            }
        });

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_namelist;
    }

    /**
     * Registration here is paired with the unregister in onStop.
     */
    @Override
    protected void initData() {
        //register EventBus
        EventBus.getDefault().register(this);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.last_page://点击上页
                if (totalPage <= 0) {//大于0页 有数据
                    break;
                }
                // Going back from the first page wraps to the last: with 3 pages, page 0 becomes
                // -1 and is reset to 2.
                cunrrentPage--;
                if (cunrrentPage < 0) {
                    cunrrentPage = totalPage - 1;//回到最后一页
                }
                // Pages come from the adapter's filtered selection, so paging follows the current
                // search.
                showPage(cunrrentPage, mAdapter.getSelectBeanList(), 10);
                break;
            case R.id.next_paget://点击下页
                if (totalPage <= 0) {//大于0页 有数据
                    break;
                }
                // Going forward from the last page wraps to the first: with 3 pages, page 2
                // becomes 3 and is reset to 0.
                cunrrentPage++;
                if (cunrrentPage > totalPage - 1) {//totalPage-1为末页
                    cunrrentPage = 0;//回到第一页
                }
                showPage(cunrrentPage, mAdapter.getSelectBeanList(), 10);
                break;
        }
    }

    @Override
    protected void handleUiEventMessage(Message msg) {
        super.handleUiEventMessage(msg);
        if (msg.what==1000){
            List<NameBean> list = (List<NameBean>) msg.obj;
            // The adapter gets its own ArrayList copy of the query result.
            mAdapter= new NameListAdapter(this, new ArrayList<NameBean>(list));
            lListView.setAdapter(mAdapter);
            showPage(cunrrentPage, mAdapter.getSelectBeanList(), 10);
            if (mSearchEditText.getText().length() > 0) {
                mAdapter.getFilter().filter(mSearchEditText.getText().toString());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Eventcard(String event){
        if (event.equals("select")){
            cunrrentPage = 0;
            showPage(cunrrentPage,mAdapter.getSelectBeanList(),10);
        }
    }
    /**
     * 分页 显示指定页卡片
     * <p>
     * 每页10条
     * </p>
     *
     * @param page     页数
     * @param nameList 卡片信息
     * @param num      每页显示数
     */
    private void showPage(int page, List<NameBean> nameList, int num) {
        if (nameList != null) {
            // The slice covers startIndex up to endIndex, exclusive, clamped to the list size.
            // Example: 23 entries, page 2, num 10 gives start 20, end 23, 3 rows; the page count
            // is 23/10 = 2 plus 1 for the remainder, so the label reads "3/3".
            int startIndex = page * num;
            int totalNum = nameList.size();
            int endIndex = totalNum < startIndex + num ? totalNum : startIndex + num;
            int remainder = nameList.size() % 10;
            int pagetotal = nameList.size() / 10;//页数
            if (remainder > 0) {//卡片数量不是10的整数倍 +1
                pagetotal++;
            }
            LogUtil.i("select", "查询条数:" + nameList.size() + "--->页数:" + pagetotal);
            totalPage = pagetotal;//刷新总页数
            // An empty list shows "0/0" and an empty page.
            if (pagetotal <= 0) {
                mPageText.setText("0/" + totalPage);
            } else {
                mPageText.setText(page+1 + "/" + totalPage);
            }

            List<NameBean> listshow = new ArrayList<NameBean>();
            for (int i = startIndex; i < endIndex; i++) {//创建十条显示数据
                listshow.add(nameList.get(i));
            }
            // Only the current slice is handed to the adapter, then the list is redrawn.
            mAdapter.setShowList(listshow);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //unregister EventBus
        EventBus.getDefault().unregister(this);
    }
}
