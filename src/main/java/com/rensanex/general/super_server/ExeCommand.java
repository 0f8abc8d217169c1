package com.rensanex.general.super_server;

import com.rensanex.general.toolutil.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 以超级用户(su, 与ExeCmd相同的shell)执行一条命令, 等待结束并收集其输出(标准输出和错误输出)
 */
public class ExeCommand {

    private static final String TAG = ExeCommand.class.getSimpleName();

    private final StringBuffer result = new StringBuffer();

    /**
     * @param command 命令
     * @param maxTime 最长等待时间(毫秒), 小于等于0时一直等到命令结束; 超时则结束该进程
     */
    public ExeCommand run(String command, int maxTime) {
        LogUtil.d(TAG, "run:" + command);
        Process process;
        try {
            process = Runtime.getRuntime().exec("su");
        } catch (IOException e) {
            LogUtil.e(TAG, "exec su fail:" + e.getMessage());
            return this;
        }
        Thread outReader = startReader(process.getInputStream());
        Thread errReader = startReader(process.getErrorStream());
        try {
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            os.close();

            // 进程结束时输出流关闭, 读取线程随之结束
            if (maxTime > 0) {
                long deadline = System.currentTimeMillis() + maxTime;
                outReader.join(maxTime);
                errReader.join(Math.max(1, deadline - System.currentTimeMillis()));
                if (outReader.isAlive() || errReader.isAlive()) {
                    LogUtil.w(TAG, "timeout:" + command);
                    process.destroy();
                }
            }
            outReader.join();
            errReader.join();
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            LogUtil.e(TAG, "run fail:" + e.getMessage());
            process.destroy();
        }
        return this;
    }

    /**
     * 命令的输出, 每行以换行结束
     */
    public String getResult() {
        return result.toString();
    }

    private Thread startReader(final InputStream in) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
        return thread;
    }
}
