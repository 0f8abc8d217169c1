/*
 * Shows the activity_face_list layout; initData loads nothing.
 */
package com.rensanex.h.os06.activity;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;

public class FaceUserListActivity extends BaseActivity  {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_list;
    }

    @Override
    protected void initData() {

    }
}
