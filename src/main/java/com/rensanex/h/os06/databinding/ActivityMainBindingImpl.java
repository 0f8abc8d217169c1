package com.rensanex.h.os06.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rensanex.h.os06.BR;
import com.rensanex.h.os06.R;

/**
 * activity_main 的绑定实现（数据绑定编译器生成的形式）。
 * 包含的布局：main_status_bar（app:viewModel="@{viewModel}"）、key_code_new、
 * ll_main_bottom_menu（app:model="@{mianModel}"）。
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0,
            new String[] {"ll_main_bottom_menu"},
            new int[] {5},
            new int[] {R.layout.ll_main_bottom_menu});
        sIncludes.setIncludes(1,
            new String[] {"main_status_bar"},
            new int[] {3},
            new int[] {R.layout.main_status_bar});
        sIncludes.setIncludes(2,
            new String[] {"key_code_new"},
            new int[] {4},
            new int[] {R.layout.key_code_new});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_devid, 6);
        sViewsWithIds.put(R.id.fl_name_list, 7);
        sViewsWithIds.put(R.id.tv_room_number, 8);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
            , (android.widget.FrameLayout) bindings[7]
            , (com.rensanex.h.os06.databinding.KeyCodeNewBinding) bindings[4]
            , (com.rensanex.h.os06.databinding.LlMainBottomMenuBinding) bindings[5]
            , (com.rensanex.h.os06.databinding.MainStatusBarBinding) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.EditText) bindings[8]
            );
        setContainedBinding(this.includeKeyCodeNew);
        setContainedBinding(this.includeMenu);
        setContainedBinding(this.includeStatusBar);
        this.llBottomBar.setTag(null);
        this.llTopBar.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        includeStatusBar.invalidateAll();
        includeKeyCodeNew.invalidateAll();
        includeMenu.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (includeStatusBar.hasPendingBindings()) {
            return true;
        }
        if (includeKeyCodeNew.hasPendingBindings()) {
            return true;
        }
        if (includeMenu.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.rensanex.h.os06.viewmodel.MainViewModel) variable);
        }
        else if (BR.mianModel == variableId) {
            setMianModel((com.rensanex.h.os06.model.MainModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.rensanex.h.os06.viewmodel.MainViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setMianModel(@Nullable com.rensanex.h.os06.model.MainModel MianModel) {
        this.mMianModel = MianModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.mianModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        includeStatusBar.setLifecycleOwner(lifecycleOwner);
        includeKeyCodeNew.setLifecycleOwner(lifecycleOwner);
        includeMenu.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIncludeKeyCodeNew((com.rensanex.h.os06.databinding.KeyCodeNewBinding) object, fieldId);
            case 1 :
                return onChangeIncludeMenu((com.rensanex.h.os06.databinding.LlMainBottomMenuBinding) object, fieldId);
            case 2 :
                return onChangeIncludeStatusBar((com.rensanex.h.os06.databinding.MainStatusBarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludeKeyCodeNew(com.rensanex.h.os06.databinding.KeyCodeNewBinding IncludeKeyCodeNew, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludeMenu(com.rensanex.h.os06.databinding.LlMainBottomMenuBinding IncludeMenu, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludeStatusBar(com.rensanex.h.os06.databinding.MainStatusBarBinding IncludeStatusBar, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.rensanex.h.os06.viewmodel.MainViewModel viewModel = mViewModel;
        com.rensanex.h.os06.model.MainModel mianModel = mMianModel;
        // batch finished
        if ((dirtyFlags & 0x28L) != 0) {
            // viewModel 传给包含的状态栏
            this.includeStatusBar.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // mianModel 传给包含的底部菜单
            this.includeMenu.setModel(mianModel);
        }
        executeBindingsOn(includeStatusBar);
        executeBindingsOn(includeKeyCodeNew);
        executeBindingsOn(includeMenu);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): includeKeyCodeNew
        flag 1 (0x2L): includeMenu
        flag 2 (0x4L): includeStatusBar
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): mianModel
        flag 5 (0x20L): null
    flag mapping end*/
}
