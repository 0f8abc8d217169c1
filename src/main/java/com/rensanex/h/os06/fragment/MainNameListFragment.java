/*
 * Shows a paged list of names in a RecyclerView, where the view model serves one page at a time
 * given a page index and a page size. Search text filters the view model's full name list into a
 * new list, recomputes the page count and jumps back to the first page. Display mode, lines per
 * page, alignment and selection mode are re-read from settings on each resume and pushed to the
 * adapter, the layout and the view model. The page buttons move within currentTotalPage, which is
 * set both by search and by the view model's total-page LiveData.
 */
package com.rensanex.h.os06.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.adapter.MainNameListAdapter;
import com.rensanex.h.os06.base.BaseFragment;
import com.rensanex.h.os06.base.MyActivityManager;
import com.rensanex.h.os06.business.setting.SettingBusiness;
import com.rensanex.h.os06.databinding.FragmentMainNameListBinding;
import com.rensanex.h.os06.model.MainModel;
import com.rensanex.h.os06.model.NameItem;
import com.rensanex.h.os06.viewmodel.MainViewModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MainNameListFragment extends BaseFragment<MainViewModel, FragmentMainNameListBinding> {
    private static final String TAG = MainNameListFragment.class.getSimpleName();
    private MainNameListAdapter adapter;
    /**
     * Zero-based page index; the page label shows it plus one.
     */
    private int currentPage = 0;
    private int currentTotalPage = 0;
    /**
     * Rows per page. The 6 holds only until initData reads NAMELIST_DISPLAY_LINE.
     */
    private int pageLine = 6;
    private MainModel mainModel;

    @Override
    protected void initView() {
        dataBinding.ivNextPage.setOnClickListener(this);
        dataBinding.ivPrePage.setOnClickListener(this);
        FragmentActivity activity = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        String readSettingItem = SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("NAMELIST_DISPLAY_MODE");
        // Setting value "0" turns avatars on; any other value, including a missing one, turns them
        // off.
        adapter = new MainNameListAdapter(null, "0".equals(readSettingItem));
        dataBinding.rvNameList.setLayoutManager(layoutManager);
        dataBinding.rvNameList.setAdapter(adapter);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.rv_name_list_divider));
        dataBinding.rvNameList.addItemDecoration(divider);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.ll) {
                    // Converts a row position into an index over the whole list, for example page
                    // 2 with 6 lines and position 3 gives 15.
                    mViewModel.callName(currentPage * pageLine + position);
                }
            }
        });
        dataBinding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // 实时检索
            @Override
            public void afterTextChanged(Editable s) {
                // 重置计时器剩余时间
                LogUtil.i("search", "输入内容发生改变...");
                MyActivityManager.setLeftTime(30);
                if (s.toString().length() > 0) {
                    List<NameItem> nameItemList = new ArrayList<>();
                    int localPage = 0;
                    for (int i = 0; i < mViewModel.getOldNameLiveData().size(); i++) {
                        // A case-sensitive substring match against each name of the full list;
                        // matches keep their original order.
                        if (mViewModel.getOldNameLiveData().get(i).getName().contains(s)) {
                            nameItemList.add(mViewModel.getOldNameLiveData().get(i));
                        }
                    }
                    mViewModel.setNameItemList(nameItemList);

                    // Rounds the page count up, for example 13 matches with 6 lines gives 13 / 6 =
                    // 2 with remainder 1, so 3 pages.
                    int i = nameItemList.size() % pageLine;
                    localPage = nameItemList.size() / pageLine;
                    if (i > 0) localPage += 1;
                    currentTotalPage = localPage;
                    currentPage = 0;
                    // With no matches localPage is 0, but the label still reads 1/1 rather than
                    // 1/0.
                    dataBinding.tvCurrentPage.setText(MessageFormat.format("{0}/{1}", Integer.valueOf(currentPage + 1), Integer.valueOf(localPage == 0 ? 1 : localPage)));
                    mViewModel.getNamePage(currentPage, pageLine);
                } else {
                    // Clearing the search restores the full list and the first page.
                    // currentTotalPage is not recomputed here, so it keeps its last value unless
                    // the total-page LiveData reports one.
                    currentPage = 0;
                    mViewModel.setNameItemList(mViewModel.getOldNameLiveData());
                    mViewModel.getNamePage(currentPage, pageLine);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Integer.parseInt throws NumberFormatException if the stored setting is empty or not a
        // number.
        pageLine = Integer.parseInt(SettingBusiness.getInstance(MyApp.mContext).readSettingItem("NAMELIST_DISPLAY_LINE"));
        // Both observers are tied to this fragment's lifecycle, so updates stop when it is
        // destroyed.
        mViewModel.getNameLiveData().observe(this, new Observer<List<NameItem>>() {
            @Override
            public void onChanged(List<NameItem> nameItems) {
                adapter.setNewData(nameItems);
            }
        });
        mViewModel.getTotalPageData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer i) {
                currentTotalPage = i;
                // A total of 0 is shown as 1, as in the search path.
                dataBinding.tvCurrentPage.setText(MessageFormat.format("{0}/{1}", Integer.valueOf(currentPage + 1), Integer.valueOf(i == 0 ? 1 : i)));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // setText fires afterTextChanged with empty text, which resets the list to the full set on
        // page 0 each time the fragment starts.
        dataBinding.etSearch.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        pageLine = Integer.parseInt(SettingBusiness.getInstance(MyApp.mContext).readSettingItem("NAMELIST_DISPLAY_LINE"));
        mViewModel.setPageLine(pageLine);

        String readSettingItem = SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("NAMELIST_DISPLAY_MODE");
        if (adapter != null) adapter.setAvatarShow("0".equals(readSettingItem));

        // Any value other than 1, including 0, falls to the default branch and aligns the list to
        // the top.
        int align = Integer.parseInt(SharedPreferencesTool.getString("NAMELIST_ALIGN_MODE", "0"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The params are attached before addRule is called. The rule still applies because it
        // changes the same object, which is read at the next layout pass.
        dataBinding.rvNameList.setLayoutParams(layoutParams);
        switch (align) {
            case 0:
                default:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 1://靠下
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }
        String nameSelect = SettingBusiness.getInstance(MyApp.getAppContext()).readSettingItem("NAMELIST_CHOOSE_MODE");
        mainModel = new MainModel();
        // parseInt fails in the same way as the line setting if NAMELIST_CHOOSE_MODE is not
        // numeric.
        mainModel.setNameSelectMode(Integer.parseInt(nameSelect));
        dataBinding.setMainModel(mainModel);
        dataBinding.setViewModel(mViewModel);
        dataBinding.setLifecycleOwner(this);
        mViewModel.refreshData();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        mViewModel.stopThread();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_name_list;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_next_page:
                // Moves forward only while a next page exists, for example with 3 pages the index
                // stops at 2.
                if (currentPage + 1 < currentTotalPage) {
                    mViewModel.getNamePage(++currentPage, pageLine);
                }
                break;
            case R.id.iv_pre_page:
                // Never goes below page 0.
                if (currentPage > 0) {
                    mViewModel.getNamePage(--currentPage, pageLine);
                }
                break;
        }
    }
}
