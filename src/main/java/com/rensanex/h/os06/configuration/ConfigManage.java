/*
 * Holds the list of server endpoint configurations and which one is selected, in a singleton
 * created on first use. The list is loaded once, in the constructor, through a three-step
 * fallback: a custom XML file on external storage, then ServerConfig.xml from the app assets, then
 * one hard-coded entry. The selected entry is restored by name from shared preferences under the
 * key "ServerConfig". If that name matches nothing, the entry with the highest priority is used
 * instead. Both setters change the selection and save its name under the same key, so the choice
 * carries over to the next construction.
 */
package com.rensanex.h.os06.configuration;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.configuration.bean.ServerConfigBean;
import com.rensanex.h.os06.configuration.parser.ServerConfigParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * server配置
 */
public class ConfigManage {

    private final String TAG = ConfigManage.class.getSimpleName();

    //定制的服务器配置文件
    private final String CUSTOM_SERVER_CONFIG_FILE = "/mnt/sdcard/ServerConfig.xml";

    /**
     * Created on the first getInstance call and reused afterward.
     */
    private static ConfigManage configManage = null;

    private ServerConfigParser serverConfigParser;
    private List<ServerConfigBean> serverConfigBeans;
    private ServerConfigBean currentServerConfig;

    private ConfigManage(){
        initServerConfig();
    }

    public static ConfigManage getInstance(){
        // The whole check runs under the class lock, so even with concurrent callers only one
        // instance is built. Parsing finishes inside the lock before any caller receives the
        // instance.
        synchronized (ConfigManage.class){
            if(configManage == null){
                configManage = new ConfigManage();
            }
            return configManage;
        }
    }

    private void initServerConfig(){
        serverConfigParser = new ServerConfigParser();
        //============解析config==============================================================
        //检测是否存在自定义的config文件
        File customConfig = new File(CUSTOM_SERVER_CONFIG_FILE);
        // The custom file is tried only when it exists. If parsing fails, serverConfigBeans stays
        // null and the asset file is tried next.
        if(customConfig.exists()){
            LogUtil.d(TAG, "find custom server_config");
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(customConfig);
                serverConfigBeans = serverConfigParser.parse(fileInputStream);
                fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // The try block closes the stream only on success, so this path closes it after a
                // parse failure.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        //没有设置自定义config，使用默认的config文件
        if(serverConfigBeans == null || serverConfigBeans.size() == 0) {
            LogUtil.d(TAG, "can't find custom server_config, use default config file");
            InputStream inputStream = null;
            try{
                inputStream = MyApp.getAppContext().getAssets().open("ServerConfig.xml");
                serverConfigBeans = serverConfigParser.parse(inputStream);
                inputStream.close();
            }catch (Exception e) {
                e.printStackTrace();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        //上面的config文件，配置都有问题，使用硬编码的默认配置
        if(serverConfigBeans == null || serverConfigBeans.size() == 0){
            LogUtil.e(TAG, "invalid config, add default info");
            serverConfigBeans = new ArrayList<ServerConfigBean>();
            serverConfigBeans.add(getDefaultServerConfig());
        }
        //=======================================================================================
        //读取保存的config配置
        String selectConfigName =
                SharedPreferencesTool.getString("ServerConfig", "");
        currentServerConfig = findServerConfigByName(selectConfigName);
        //无效的name，选择优先级最高的配置
        if(currentServerConfig == null){
            LogUtil.d(TAG, "invalid configName-->"+selectConfigName+", Choose the one with the highest priority");
            // This entry is not written back to preferences, so the same lookup runs again at the
            // next construction.
            currentServerConfig = findServerConfigWithHighPrority();
        }
        LogUtil.d(TAG, "select server config-->"+currentServerConfig.getConfigName());
    }

    /**
     * Built only when neither file yields any entries. It is named "Server_Config" with type
     * "release", and all its URLs point at one host: login on port 8090, everything else on port
     * 8003.
     */
    private ServerConfigBean getDefaultServerConfig(){
        ServerConfigBean defaultServerConfig = new ServerConfigBean();
        defaultServerConfig.setConfigName("Server_Config");
        defaultServerConfig.setConfigType("release");
        defaultServerConfig.setLogInUrl("http://"+"www.device-platform.example"+":8090"+"/icloud/rest/app/deviceInterface");
        defaultServerConfig.setCardAddUrl("http://"+"www.device-platform.example"+":8003"+"/icloud/card/cardAdd");
        defaultServerConfig.setIdCardAddUrl("http://"+"www.device-platform.example"+":8003"+"/icloud/card/IDCardAdd");
        defaultServerConfig.setGetNoticeUrl("http://"+"www.device-platform.example"+":8003"+"/icloud/device/getAllNotice");
        defaultServerConfig.setGetUserUrl("http://"+"www.device-platform.example"+":8003"+"/icloud/person/getPersonInfo");
        defaultServerConfig.setGetAllUserUrl("http://"+"www.device-platform.example"+":8003"+"/icloud/device/getAllPerson");
        defaultServerConfig.setGetAllFaceUrl("http://"+"www.device-platform.example"+":8003"+"/icloud/device/getAllFace");
        defaultServerConfig.setAddFaceUrl("http://"+"www.device-platform.example"+":8003"+"/icloud/person/faceAdd");
        defaultServerConfig.setDeleteFaceUrl("http://"+"www.device-platform.example"+":8003"+"/icloud/person/deleteFace");
        defaultServerConfig.setFileUrl("http://"+"www.device-platform.example"+":8003"+"/icloud/file");
        defaultServerConfig.setCallRecordUrl("http://"+"www.device-platform.example"+":8003"+"/GVS/rest/app/saveWarnLog");
        defaultServerConfig.setAlarmRecordUrl("http://"+"www.device-platform.example"+":8003"+"/GVS/rest/app/saveTalkLog");
        defaultServerConfig.setUnlockRecordUrl("http://"+"www.device-platform.example"+":8003"+"/GVS/rest/app/saveUnlockLog");
        defaultServerConfig.setUnlockSnapUrl("http://"+"www.device-platform.example"+":8003"+"/icloud/file/upload");
        return defaultServerConfig;
    }

    /**
     * Ties go to the later entry because the comparison is >=. For example, priorities 1, 3, 3
     * select the third entry. The search starts at 0, so an entry with a negative priority is
     * never chosen, and null is returned when every priority is negative.
     */
    private ServerConfigBean findServerConfigWithHighPrority(){
        ServerConfigBean serverConfigBean = null;
        if(serverConfigBeans != null){
            int findPrority = 0;
            for (ServerConfigBean configBean : serverConfigBeans){
                if(configBean.getPrority() >= findPrority){
                    findPrority = configBean.getPrority();
                    serverConfigBean = configBean;
                }
            }
        }
        return serverConfigBean;
    }

    /**
     * Returns the first entry whose name equals the argument exactly, case included, or null if
     * none matches.
     */
    private ServerConfigBean findServerConfigByName(String configName){
        ServerConfigBean serverConfigBean = null;
        if(serverConfigBeans != null){
            for (ServerConfigBean configBean : serverConfigBeans){
                if(configBean.getConfigName().equals(configName)){
                    serverConfigBean = configBean;
                    break;
                }
            }
        }
        return serverConfigBean;
    }

    /**
     *
     * @param configName
     * @return  -1:配置名不存在   0~n:匹配的第几个配置
     */
    public int findServerConfigByNameIndex(String configName){
        // Uses the same matching rule as findServerConfigByName but returns the position, and -1
        // when nothing matches. The result is meant for setCurrentServerConfig.
        int index = -1;
        if(serverConfigBeans != null){
            for (int i=0 ; i<serverConfigBeans.size() ; i++){
                ServerConfigBean configBean = serverConfigBeans.get(i);
                if(configBean.getConfigName().equals(configName)){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public boolean setCurrentServerConfig(int index){
        boolean success = false;
        // Only the upper bound is checked, so callers must pass 0 or more; a negative index throws
        // from get.
        if(index < serverConfigBeans.size()){
            currentServerConfig = serverConfigBeans.get(index);
            success = true;
            // The name is saved rather than the index, so the restore at startup still works if
            // the entries are reordered.
            SharedPreferencesTool.putString("ServerConfig", currentServerConfig.getConfigName());
            LogUtil.d(TAG, "select server config-->"+currentServerConfig.getConfigName());
        }else{
            LogUtil.e(TAG, "setServerConfigName error!");
        }
        return success;
    }

    //设置服务器类型配置
    public boolean setServerConfigName(String configName){
        boolean success = false;
        ServerConfigBean configBean = findServerConfigByName(configName);
        if(configBean != null){
            currentServerConfig = configBean;
            success = true;
            // The argument is saved as given; it equals the matched entry's name because the match
            // is exact.
            SharedPreferencesTool.putString("ServerConfig", configName);
            LogUtil.d(TAG, "select server config-->"+currentServerConfig.getConfigName());
        }else{
            LogUtil.e(TAG, "setServerConfigName error!");
        }
        return success;
    }

    public ServerConfigBean getCurrentServerConfig() {
        return currentServerConfig;
    }

    /**
     * Returns the stored list itself, so changes made by a caller affect later lookups and index
     * selection.
     */
    public List<ServerConfigBean> getServerConfigBeans(){
        return serverConfigBeans;
    }
}
