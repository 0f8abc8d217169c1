/*
 * Static screen showing company information, where both buttons simply close it. initView finds
 * the two buttons inside the layout_company_info container and sends their clicks to onClick, and
 * initData does nothing.
 */
package com.rensanex.h.os06.activity.engineering;

import android.view.View;
import android.widget.Button;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;

public class CompanyInfoActivity extends BaseActivity {
    private Button mBackButton;
    private Button mConfirmButton;

    @Override
    public void onClick(View v) {
        super.onClick( v );
        // Back and confirm both fall through to finish; any other id only reaches BaseActivity's
        // onClick.
        switch (v.getId()) {
            case R.id.back:
            case R.id.confirm:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_info;
    }
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();
        View view = findViewById( R.id.layout_company_info );
        mConfirmButton = view.findViewById( R.id.confirm );
        mBackButton = view.findViewById( R.id.back );
        mConfirmButton.setOnClickListener( this );
        mBackButton.setOnClickListener( this );

    }
}
