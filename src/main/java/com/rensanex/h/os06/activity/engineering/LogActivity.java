/*
 * Shows the text file Log/log.txt from the external storage root in a text view, read once when
 * the screen's data is initialized. If that path is not a regular file, the view stays empty and
 * only a debug line is logged. A read error prints its stack trace and keeps whatever lines were
 * already appended.
 */
package com.rensanex.h.os06.activity.engineering;

import android.os.Environment;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.R;
import com.rensanex.h.os06.base.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogActivity extends BaseActivity {
    private static final String TAG = "LogActivity";
    private TextView tv_content;
    private ScrollView scrollView;
    private String fileName;
    private int lastSrollY;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crash_log;
    }

    @Override
    protected void initData() {
        tv_content = findViewById(R.id.tv_content);
        scrollView = findViewById(R.id.scrollView);
        String directoryName = Environment.getExternalStorageDirectory().getPath() ;
         // The path is built by plain string concatenation on the storage root, so the file must
         // sit in a Log folder directly under that root.
         directoryName =directoryName+"/Log/log.txt";
        File file= new File(directoryName);
        if (!file.isFile()) {
            LogUtil.d(TAG,"log.txt not exist!");
            return;
        }
        FileInputStream fis =null;
        try {
            fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators, so a newline is added after each line to keep
                // the file's line breaks; an empty file leaves the view unchanged.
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
