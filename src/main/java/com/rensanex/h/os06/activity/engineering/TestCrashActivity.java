/*
 * onCreate sets the layout and then throws a RuntimeException, so starting this screen always ends
 * in an uncaught exception.
 */
package com.rensanex.h.os06.activity.engineering;

import android.app.Activity;
import android.os.Bundle;

import com.rensanex.h.os06.R;

/**
 * description：测试闪退日志
 */

public class TestCrashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_crash);

        throw new RuntimeException("自定义异常");
    }
}
