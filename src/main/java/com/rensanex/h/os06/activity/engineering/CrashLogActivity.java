/*
 * Displays one crash log, named by the fileName intent extra, from the CrashLog folder under
 * external storage. initData reads the file line by line into a text view inside a scroll view.
 * Tapping the text or the back button closes the screen.
 */
package com.rensanex.h.os06.activity.engineering;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**异常日志
 */
public class CrashLogActivity extends BaseActivity {

    private ScrollView scrollView;
    private TextView tv_content;
    private String fileName;

    @Override
    protected void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            fileName = intent.getStringExtra("fileName");

            tv_content = findViewById(R.id.tv_content);
            scrollView = findViewById(R.id.scrollView);

            tv_content.setOnClickListener(this);

            // If the folder is missing it is created and nothing is shown, since a new folder
            // holds no logs; a null file name also leaves the view empty.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/CrashLog");
            if (!file.exists()) {
                file.mkdir();
            } else {
                if (fileName == null) {
                    return;
                }
                File log = new File(file, fileName);

                try {
                    FileInputStream in = new FileInputStream(log);
                    InputStreamReader reader = new InputStreamReader(in);
                    BufferedReader br = new BufferedReader(reader);
                    String line = null;
                    while (true) {
                        line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        // readLine strips line endings, so each line gets a "\n" appended again; a
                        // missing file or a read error is printed and keeps only the lines
                        // appended before it.
                        tv_content.append(line);
                        tv_content.append("\n");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick( v );
        switch (v.getId()) {
            // Back and a tap on the log text both close the screen.
            case R.id.back:
                finish();
                break;
            case R.id.tv_content:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crash_log;
    }
}
