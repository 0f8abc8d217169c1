package com.rensanex.general.ftp;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.Constants;
import com.rensanex.general.utils.NameListUtils;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FTP服务：管理软件通过FTP把配置文件(名单等)上传到/sdcard，
 * 上传完成后交给NameListUtils.resolveGeneralConfiguration导入(导入后发出FTP_UPDATE_NAME_LIST事件)。
 * 端口取设置项"FTP_PORT"(默认21)，用户名取设置项"FTP_USER"(默认admin)，密码为工程密码(projectpwset_ave)。
 */
public class FTPServlet {

    private static final String TAG = FTPServlet.class.getSimpleName();
    private static final String ROOT_PATH = "/sdcard";

    private static FTPServlet instance = null;

    private FtpServer ftpServer = null;

    public static FTPServlet getInstance() {
        synchronized (FTPServlet.class) {
            if (instance == null) {
                instance = new FTPServlet();
            }
        }
        return instance;
    }

    public synchronized void start() {
        if (ftpServer != null && !ftpServer.isStopped()) {
            return;
        }
        int port = Integer.parseInt(SharedPreferencesTool.getString("FTP_PORT", "21"));
        try {
            FtpServerFactory serverFactory = new FtpServerFactory();
            ListenerFactory listenerFactory = new ListenerFactory();
            listenerFactory.setPort(port);
            serverFactory.addListener("default", listenerFactory.createListener());
            NativeFileSystemFactory fileSystemFactory = new NativeFileSystemFactory();
            fileSystemFactory.setCreateHome(true);
            serverFactory.setFileSystem(fileSystemFactory);

            BaseUser user = new BaseUser();
            user.setName(SharedPreferencesTool.getString("FTP_USER", "admin"));
            user.setPassword(SharedPreferencesTool.getString("projectpwset_ave", Constants.PROJECTPWDEFAULT));
            user.setHomeDirectory(ROOT_PATH);
            List<Authority> authorities = new ArrayList<>();
            authorities.add(new WritePermission());
            user.setAuthorities(authorities);
            serverFactory.getUserManager().save(user);

            Map<String, Ftplet> ftplets = new HashMap<>();
            ftplets.put("configuration", new DefaultFtplet() {
                @Override
                public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) throws FtpException, IOException {
                    String path = session.getFileSystemView().getFile(request.getArgument()).getAbsolutePath();
                    LogUtil.d(TAG, "upload finish:" + path);
                    NameListUtils.resolveGeneralConfiguration(path.substring(1));
                    return super.onUploadEnd(session, request);
                }
            });
            serverFactory.setFtplets(ftplets);

            ftpServer = serverFactory.createServer();
            ftpServer.start();
            LogUtil.d(TAG, "ftp server start on " + port);
        } catch (Exception e) {
            ftpServer = null;
            LogUtil.e(TAG, "ftp server start fail on " + port + ": " + e.getMessage());
        }
    }
}
