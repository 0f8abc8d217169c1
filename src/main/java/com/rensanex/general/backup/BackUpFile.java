/*
 * Watches one source path through Android's FileObserver and marks its BackUpBean dirty when the
 * file is modified or created. It only sets the flag; BackUpManage's polling thread reads it and
 * does the copy.
 */
package com.rensanex.general.backup;

import android.os.FileObserver;

import com.rensanex.general.toolutil.LogUtil;

public class BackUpFile extends FileObserver {
    private final String TAG = BackUpFile.class.getSimpleName();

    private BackUpBean backUpBean = null;
    
    public BackUpFile(BackUpBean backUpBean) {
        super(backUpBean.getFile(), FileObserver.ALL_EVENTS);
        this.backUpBean = backUpBean;
    }

    public BackUpBean getBackUpBean() {
        return backUpBean;
    }
    
    @Override
    public void onEvent(int event, String path) {
        // Masking with ALL_EVENTS drops extra flag bits so MODIFY and CREATE still match; every
        // other event is ignored.
        switch (event & FileObserver.ALL_EVENTS) {
        case FileObserver.MODIFY: // 文件被修改
            LogUtil.d(TAG, "event: 文件被修改, path: " + backUpBean.getFile());
            backUpBean.setBackUpFlag(true);
            break;
        case FileObserver.CREATE: // 创建新文件
            LogUtil.d(TAG, "event: 文件被创建, path: " + backUpBean.getFile());
            backUpBean.setBackUpFlag(true);
            break;
        default:
            break;
        }
    }
}
