/*
 * Keeps device settings in shared preferences and pushes some of them to a separately installed
 * system service reached through a Binder interface. A single instance from getInstance registers
 * each known setting, seeding its default into preferences on first run. init then binds the
 * service and waits until the connection callback has reapplied the stored language and set
 * initFinish. setSettingItem stores most values and forwards time, brightness and language to the
 * service at once, while network values wait in preferences until applyEthernetConfig sends them
 * to the service and runs ifconfig and route commands on a worker thread. needUpdatePatch compares
 * the service package bundled in assets with the installed one, and updatePatch installs the
 * bundled one with pm.
 */
package com.rensanex.www.systemservera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;

import com.rensanex.general.super_server.ExeCommand;
import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.h.os06.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 说明:    系统配置操作
 */

public class SystemConfigHelper {

    private static final String TAG = SystemConfigHelper.class.getSimpleName();
    /**
     * Created once by getInstance and kept for the life of the process, holding the context passed
     * on that first call.
     */
    private static SystemConfigHelper mInstance = null;
    private Context mContext;
    /**
     * Settings that setDefault resets; items whose getNotResetFlag is true are kept out of it by
     * addSettingItem, though their defaults are still seeded.
     */
    private List<SettingItem> settingItemList;
    /**
     * Default values are written to preferences by addSettingItem only when the key has no stored
     * value; the key string is what is stored, so the dns field uses the key "dns1".
     */
    private SettingItem screenBrightness = new SettingItem("screenBrightness", "255");
    private SettingItem marks = new SettingItem("marks", "255.0.0.0");
    private SettingItem ip = new SettingItem("ip", "10.2.192.0");
    private SettingItem dns = new SettingItem("dns1", "114.114.114.114");
    private SettingItem dns2 = new SettingItem("dns2", "8.8.8.8");
    private SettingItem mac = new SettingItem("mac", "FF:FF:FF:FF:FF:FF", true);
    private SettingItem gateWay = new SettingItem("gateWay", "10.0.0.100");
    private SettingItem hardwareVersion = new SettingItem("hardwareversion", "Hardware V1.0 20180403", true);
    private SettingItem mcuVersion = new SettingItem("mcuversion","V2.6(IC)_20180402",true);


    private final String SERVER_PACKAGE_NAME = "com.rensanex.www.systemservera";
    private final String SERVER_SERVICCE_NAME = "com.rensanex.www.systemservera.proxy.A23ServiceProxy";
    private ISystemServerInterface systemService = null;
    /**
     * Static, so it is shared by every instance; it becomes true only after onServiceConnected has
     * pushed the language, and false again on disconnect.
     */
    public static boolean initFinish = false;

    /**
     * Guards the preference reads and writes, the item list and the check of ethernetApplyingFlag.
     */
    private Object lock = new Object();

    /**
     * Set under the lock when a worker thread starts and cleared by that thread when it ends, so a
     * second apply request in between is refused.
     */
    private boolean ethernetApplyingFlag = false;

    /**
     * Each addSettingItem call either seeds the default into preferences or copies the stored
     * value into the item, so items reflect what was saved before.
     */
    public SystemConfigHelper(Context context) {
        mContext = context;
        settingItemList = new ArrayList<SettingItem>();
        addSettingItem(screenBrightness);
        addSettingItem(marks);
        addSettingItem(ip);
        addSettingItem(dns);
        addSettingItem(dns2);
        addSettingItem(mac);
        addSettingItem(gateWay);
        addSettingItem(hardwareVersion);
        addSettingItem(mcuVersion);

    }

    /**
     * Creation happens under the class lock so concurrent first calls make one instance; later
     * calls ignore their context argument.
     */
    public static SystemConfigHelper getInstance(Context context) {
        synchronized (SystemConfigHelper.class) {
            if (mInstance == null) {
                mInstance = new SystemConfigHelper(context);
            }
        }
        return mInstance;
    }

    /**
     * Binding is asynchronous: the result arrives in conn, and BIND_AUTO_CREATE starts the service
     * if it is not running. Skipped when the connection is already set up.
     */
    private void bingSystemServer() {
        if (!initFinish) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(SERVER_PACKAGE_NAME, SERVER_SERVICCE_NAME));
            mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        }
    }

    public void printfSettingInfo() {
        synchronized (lock) {
            Map<String, ?> map = SharedPreferencesTool.configsp.getAll();
            if (map != null) {
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    LogUtil.d(TAG, "SettingItem: " + entry.getKey() + "=" + entry.getValue());
                }
            }
        }
    }

    /**
     * 查询设置项
     */
    public String readSettingItem(String settingKey) {
        // Returns an empty string when the key has never been stored.
        synchronized (lock) {
            return SharedPreferencesTool.getString(settingKey, "");
        }
    }

    /**
     * 修改单个设置项
     */
    public boolean setSettingItem(String settingKey, String value) {
        synchronized (lock) {
            LogUtil.d(TAG, "setSettingItem:" + settingKey + "=" + value);

            // Network values are only stored here; they take effect when applyEthernetConfig runs.
            // dns2 is not listed and falls through to the final branch, which also just stores it.
            if (settingKey.equals("ip") || settingKey.equals("marks") || settingKey.equals("gateWay") || settingKey.equals("dns1")) {
                SharedPreferencesTool.putString(settingKey, value);
                return true;
            } else if (settingKey.equals("mac")) {
                SharedPreferencesTool.putString(settingKey, value);
                return true;
            } // 如果是时间
            else if (settingKey.equals("systemTime")) {
                // The time is stored before it is sent, so the stored value changes even when the
                // service is not bound and false is returned.
                SharedPreferencesTool.putString(settingKey, value);
                if (setSystemTime(value)) {
                    return true;
                } else {
                    return false;
                }
            }
            //如果是亮度
            else if (settingKey.equals("screenBrightness")) {
                // Brightness is sent but not written to preferences here. A value that is not an
                // integer makes parseInt throw NumberFormatException out of this method.
                if (setSystemBrightness(new ScreenBrightnessBean(0, Integer.parseInt(value)))) {
                    return true;
                } else {
                    return false;
                }
            }
            //如果是语言
            else if (settingKey.equals("language")) {
                // Stored before the code is checked, so an unknown code such as "7" is saved even
                // though false is returned.
                SharedPreferencesTool.putString(settingKey, value);
                // Maps the stored number to a suffix code, for example "1" gives "_EN"; the result
                // is whether the service call went through.
                switch (value) {
                    case "0":
                        return setSystemLanguage(new SystemLanguageBean(SystemConfigConstants.ITALIAN));
                    case "1":
                        return setSystemLanguage(new SystemLanguageBean(SystemConfigConstants.ENGLISH));
                    case "2":
                        return setSystemLanguage(new SystemLanguageBean(SystemConfigConstants.FRANCH));
                    case "3":
                        return setSystemLanguage(new SystemLanguageBean(SystemConfigConstants.GERMAN));
                    case "4":
                        return setSystemLanguage(new SystemLanguageBean(SystemConfigConstants.SPANISH));
                    case "5":
                        return setSystemLanguage(new SystemLanguageBean(SystemConfigConstants.ARABIC));
                    default:
                        return false;
                }
            } else {
                // Any other key is stored as given and reported as success.
                SharedPreferencesTool.putString(settingKey, value);
            }
            return true;
        }
    }

    /**
     * 设置系统语言
     */
    private boolean setSystemLanguage(Locale locale) {
        if (systemService != null) {
            try {
                Bundle languageBundle = new Bundle();
                languageBundle.putSerializable("language", locale);
                MultipleLanguageBean multipleLanguageBean = new MultipleLanguageBean(languageBundle);
                systemService.updateMultipleLanguage(multipleLanguageBean);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Linear search by key over the list; returns null when no item matches.
     */
    private SettingItem findSettingItem(String settingKey) {
        for (int i = 0; i < settingItemList.size(); i++) {
            if (settingItemList.get(i).getSettingKey().equals(settingKey)) {
                return settingItemList.get(i);
            }
        }
        return null;
    }

    public void addSettingItem(SettingItem settingItem) {
        synchronized (lock) {
            if (findSettingItem(settingItem.getSettingKey()) == null) {
                String value = SharedPreferencesTool.getString(settingItem.getSettingKey(), "");
                if (value.equals("")) {
                    SharedPreferencesTool.putString(settingItem.getSettingKey(), settingItem.getDefaultValue());
                } else {
                    settingItem.setSettingValue(value);
                }
                if (!settingItem.getNotResetFlag())
                    settingItemList.add(settingItem);
            }
        }
    }

    /**
     * 恢复出厂设置
     */
    public void setDefault() {
        // Writes only preferences for the listed items; nothing is sent to the service and no
        // network command runs here.
        synchronized (lock) {
            for (int i = 0; i < settingItemList.size(); ++i) {
                SharedPreferencesTool.putString(settingItemList.get(i).getSettingKey(), settingItemList.get(i).getDefaultValue());
            }
        }
    }

    /**
     * On connect the proxy is stored first so that the language call can reach it, then initFinish
     * is set, so init returns only after the language has been pushed. An unparsable stored
     * language falls back to 0, which maps to "_IT".
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            systemService = ISystemServerInterface.Stub.asInterface(iBinder);
            int language = 0;
            try {
                language = Integer.parseInt(SharedPreferencesTool.getString("language", "0"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            setSettingItem("language", "" + language);
            initFinish = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clears the proxy and flag before rebinding so that callers see the service as
            // unavailable until the next connect.
            systemService = null;
            initFinish = false;
            bingSystemServer();
        }
    };

    /**
     * The time string is passed to the service unchanged; false when unbound or when the remote
     * call fails.
     */
    private boolean setSystemTime(String formatTime) {
        if (systemService != null) {
            try {
                systemService.setSystemTime(formatTime);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    private boolean setSystemBrightness(ScreenBrightnessBean screenBrightnessBean) {
        if (systemService != null) {
            try {
                systemService.setSystemScreenBrightness(screenBrightnessBean);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    private boolean setSystemLanguage(SystemLanguageBean systemLanguageBean) {
        if (systemService != null) {
            try {
                systemService.updateSystemLanguage(systemLanguageBean);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true when a worker thread was started, false when one is still running.
     */
    public boolean applyEthernetConfig() {
        synchronized (lock) {
            if (ethernetApplyingFlag == false) {
                ethernetApplyingFlag = true;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String ip = readSettingItem("ip");
                        String marks = readSettingItem("marks");
                        String dns = readSettingItem("dns1");
                        String dns2 = readSettingItem("dns2");
                        String mac = readSettingItem("mac");
                        String gateWay = readSettingItem("gateWay");

                        LogUtil.d(TAG, "start apply the ethernet config...");

                        try {
                            // Polls once a second with no limit until the service is bound.
                            while (systemService == null) {
                                Thread.sleep(1000);
                            }
                            if (systemService != null) {
                                IPBean2 ipBean2 = new IPBean2(ip, marks, dns, dns2, mac, gateWay);
                                systemService.setSystemIP2(ipBean2);
                            }
                            // Waits a second after the service call before the shell commands run.
                            Thread.sleep(1000);

                            // The interface is taken down before its hardware address changes,
                            // brought up, then taken down again before address, netmask and
                            // default route are set and it is brought up a final time; each step
                            // is 50 ms apart.
                            SuperServer.getInstance().shell("ifconfig eth0 down");
                            Thread.sleep(50);
                            SuperServer.getInstance().shell("ifconfig eth0 hw ether " + shellQuote(mac));
                            Thread.sleep(50);
                            SuperServer.getInstance().shell("ifconfig eth0 up");
                            Thread.sleep(50);
                            SuperServer.getInstance().shell("ifconfig eth0 down");
                            Thread.sleep(50);
                            SuperServer.getInstance().shell("ifconfig eth0 " + shellQuote(ip) + " netmask " + shellQuote(marks));
                            Thread.sleep(50);
                            SuperServer.getInstance().shell("route add default gw " + shellQuote(gateWay));
                            Thread.sleep(50);
                            SuperServer.getInstance().shell("ifconfig eth0 up");


                        } catch (Exception e) {
                            // Any failure ends the command sequence early, but the flag is still
                            // cleared below because that line sits after the catch.
                            e.printStackTrace();
                        }
                        LogUtil.d(TAG, "apply the ethernet config done!");
                        ethernetApplyingFlag = false;
                    }
                }).start();
                return true;
            } else {
                LogUtil.e(TAG, "applying ethernet config, please try later!");
                return false;
            }
        }
    }


    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
     * it literally; for example a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Polls every 5 ms; waitCount starts at 1 and the method gives up when it reaches 1500, after
     * 1499 sleeps, roughly 7.5 seconds. Connection callbacks arrive on the main thread, so this
     * must run on another thread for initFinish to change while it waits.
     */
    public boolean init() {
        if (initFinish) {
            return true;
        }
        bingSystemServer();
        long waitCount = 1;
        while (!initFinish) {
            try {
                Thread.sleep(5);
                waitCount++;
                if (waitCount == 1500) {
                    return false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    //systemServera更新

    public boolean needUpdatePatch() {
        try {
            // Takes the text before the first underscore and removes "V", so a version name like
            // "V2.6_20180402" parses as 2.6. A missing package or unparsable name ends in the
            // catch and returns false.
            String systemServerVersionStr = MyApp.getAppContext().getPackageManager().getPackageInfo(SERVER_PACKAGE_NAME, 0).versionName.split("_")[0].replace("V", "");
            float systemServerVersion = Float.parseFloat(systemServerVersionStr);
            String patchVersionlist[] = MyApp.getAppContext().getAssets().list("patch");
            if (patchVersionlist.length > 0) {
                // Only the first entry listed under the patch asset folder is read, parsed the
                // same way as the installed version.
                String patchVersionStr = patchVersionlist[0].split("_")[0].replace("V", "");
                float patchVersion = Float.parseFloat(patchVersionStr);
                // True only when the bundled version is strictly greater; equal versions give
                // false.
                if (patchVersion > systemServerVersion)
                    return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the first asset under patch to files/patch/systemserver.apk, then installs it with
     * pm; success is judged by "Success" appearing in the command output. Any exception gives
     * false.
     */
    public boolean updatePatch() {
        try {
            LogUtil.w(TAG, "update patch...");

            AssetManager assetManager = MyApp.getAppContext().getAssets();

            String patchVersionlist[] = assetManager.list("patch");
            InputStream inpatchstream = assetManager.open("patch/" + patchVersionlist[0]);
            File savefile = new File(MyApp.getAppContext().getFilesDir(), "patch/systemserver.apk");
            if (!savefile.exists()) {
                savefile.getParentFile().mkdirs();
                savefile.createNewFile();
            }
            // The folder is made executable and the file readable for all users so that a process
            // running as another user, such as pm, can reach the file.
            savefile.getParentFile().setExecutable(true, false);

            FileOutputStream outpatchstream = new FileOutputStream(savefile);
            byte[] patchbuf = new byte[1024 * 64];
            int patchsize = 0;
            // read returns -1 at end of stream, and only the bytes read in each pass are written.
            while ((patchsize = inpatchstream.read(patchbuf)) > -1) {
                outpatchstream.write(patchbuf, 0, patchsize);
            }
            outpatchstream.flush();
            outpatchstream.close();
            inpatchstream.close();
            savefile.setReadable(true, false);
            // Flushes file system buffers before pm reads the copied file.
            SuperServer.getInstance().shell("sync");

            ExeCommand command = new ExeCommand();
            // In pm install, -r replaces the installed package and -d allows a lower version code.
            String result = command.run("pm install -r -d " + savefile.getAbsolutePath(), -1).getResult();
            LogUtil.d(TAG, "install result:" + result);
            if (result.indexOf("Success") != -1) {
                LogUtil.i(TAG, "patch update success...");

                return true;
            } else {
                LogUtil.i(TAG, "patch update fail...");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
