/*
 * Connects a status bar layout to a MainViewModel, showing its date and time text and a
 * network-state icon. Observed LiveData values, a new view model, or a full invalidation each set
 * a bit in mDirtyFlags and request a rebind. executeBindings later takes those bits and refreshes
 * only the views whose inputs changed. onFieldChange maps LiveData changes to bits, and the
 * LiveData are registered to the slots it handles while binding runs.
 */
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
import com.rensanex.h.os06.viewutils.NetStateUtils;

public class MainStatusBarBindingImpl extends MainStatusBarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only iv_logo is looked up by id. It lands in slot 4 of the five-slot bindings array,
        // which the private constructor passes as the first ImageView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_logo, 4);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public MainStatusBarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private MainStatusBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of local observed-field slots, matching ids 0 and 1 handled in
        // onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Clearing the tags left on these views by the layout marks them as already bound, so they
        // are not matched again.
        this.ivNetState.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvDate.setTag(null);
        this.tvTime.setTag(null);
        setRootTag(root);
        // Without this first invalidation the views would stay empty until a variable or LiveData
        // changed.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This replaces the flags rather than OR-ing them. That is enough because bit 0x8
                // is part of both section masks, 0xd and 0xe, so every view is refreshed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 4 is accepted, and it goes through setViewModel. Any other id returns
        // false and changes nothing.
        if (4 == variableId) {
            setViewModel((com.rensanex.h.os06.viewmodel.MainViewModel) variable);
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
            // Bit 0x4 is in both section masks, so a new view model makes executeBindings re-read
            // both LiveData and register observers on the new ones.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration in executeBindings: 0 for
        // time, 1 for network state. Unknown slots report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTimeLiveData((androidx.lifecycle.MutableLiveData<com.rensanex.h.os06.model.TimeData>) object, fieldId);
            case 1 :
                return onChangeViewModelNetStateLiveData((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTimeLiveData(androidx.lifecycle.MutableLiveData<com.rensanex.h.os06.model.TimeData> ViewModelTimeLiveData, int fieldId) {
        // Only a whole-value notification (BR._all) marks time dirty; any other field id returns
        // false and leaves the flags unchanged.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNetStateLiveData(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelNetStateLiveData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags under the same lock lets a change that arrives during
        // binding set fresh bits, which the next pass will handle.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelNetStateLiveDataGetValue = 0;
        android.graphics.drawable.Drawable netStateChangeDrawable = null;
        com.rensanex.h.os06.viewmodel.MainViewModel viewModel = mViewModel;
        int viewModelNetStateLiveDataGetValueInt_netchange = 0;
        android.content.Context rootContext = null;
        androidx.lifecycle.MutableLiveData<com.rensanex.h.os06.model.TimeData> viewModelTimeLiveData = null;
        java.lang.String viewModelTimeLiveDataDate2 = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelNetStateLiveData = null;
        java.lang.String viewModelTimeLiveDataTime = null;
        com.rensanex.h.os06.model.TimeData viewModelTimeLiveDataValue = null;

        if ((dirtyFlags & 0xfL) != 0) {



            // 0xd is time (0x1), view model (0x4) and full invalidation (0x8). Network-state
            // changes alone skip this block.
            if ((dirtyFlags & 0xdL) != 0) {

                    // read viewModel.timeLiveData
                    viewModelTimeLiveData = (viewModel != null) ? viewModel.getTimeLiveData() : null;

                    // Moves the slot-0 observer to the current LiveData; passing null when there
                    // is no view model removes it.
                    updateLiveDataRegistration(0, viewModelTimeLiveData);


                if (viewModelTimeLiveData != null) {
                    // read viewModel.timeLiveData.getValue()
                    viewModelTimeLiveDataValue = viewModelTimeLiveData.getValue();
                }


                // A null TimeData leaves both strings null, so the date and time views are set to
                // null text.
                if (viewModelTimeLiveDataValue != null) {
                    // read viewModel.timeLiveData.getValue().getDate()
                    viewModelTimeLiveDataDate2 = viewModelTimeLiveDataValue.getDate();
                    // read viewModel.timeLiveData.getValue().getTime()
                    viewModelTimeLiveDataTime = viewModelTimeLiveDataValue.getTime();
                }
            }
            // 0xe is network state (0x2), view model (0x4) and full invalidation (0x8).
            if ((dirtyFlags & 0xeL) != 0) {

                    // read viewModel.netStateLiveData
                    viewModelNetStateLiveData = (viewModel != null) ? viewModel.getNetStateLiveData() : null;

                    updateLiveDataRegistration(1, viewModelNetStateLiveData);


                if (viewModelNetStateLiveData != null) {
                    // read viewModel.netStateLiveData.getValue()
                    viewModelNetStateLiveDataGetValue = ViewDataBinding.safeUnbox(viewModelNetStateLiveData.getValue());
                }


                    // read netChange(viewModel.netStateLiveData.getValue())
                    viewModelNetStateLiveDataGetValueInt_netchange = NetStateUtils.netChange(viewModelNetStateLiveDataGetValue);
                    // read getRoot().getContext()
                    rootContext = getRoot().getContext();


                    // read androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), netChange(viewModel.netStateLiveData.getValue()))
                    netStateChangeDrawable = androidx.core.content.ContextCompat.getDrawable(rootContext, viewModelNetStateLiveDataGetValueInt_netchange);
            }
        }
        // The icon and the texts are set only when their own mask matched, so a time tick never
        // reloads the drawable.
        if ((dirtyFlags & 0xeL) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivNetState, netStateChangeDrawable);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDate, viewModelTimeLiveDataDate2);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTime, viewModelTimeLiveDataTime);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.timeLiveData
        flag 1 (0x2L): viewModel.netStateLiveData
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
