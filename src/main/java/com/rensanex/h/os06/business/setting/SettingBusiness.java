/*
 * Manages the device's persistent configuration through one shared SettingBusiness instance backed
 * by SystemConfigHelper. On first construction it subscribes to EventBus, registers its
 * SettingItem keys, then in defaultSet applies the Ethernet MAC, re-applies language and
 * brightness, derives the device address and IP from the door type and number, and sets up the
 * Wegen output. The MAC is either a burned value or, while MAC_BURN_FLAG is "0", one derived from
 * the stored IP; MCUMacBean reports from the MCU keep that flag and the stored mac in step.
 * Address and MAC changes are saved, applied to the Ethernet config and announced through
 * EventManage.
 */
package com.rensanex.h.os06.business.setting;

import android.content.Context;

import com.rensanex.general.door_control_interface.UnlockController;
import com.rensanex.general.super_server.SuperServer;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.general.utils.Constants;
import com.rensanex.h.os06.business.deviceinfo.DeviceInfoManage;
import com.rensanex.h.os06.business.event_manage.EventBean;
import com.rensanex.h.os06.business.event_manage.EventManage;
import com.rensanex.h.os06.business.mcu.bean.MCUMacBean;
import com.rensanex.h.os06.business.mcu.mac.MACControl;
import com.rensanex.h.os06.business.mcu.mcu_version.MCUVersionControll;
import com.rensanex.h.os06.business.mcu.wegen.WegenOrder;
import com.rensanex.h.os06.business.mcu.wegen.WegenSettingControl;
import com.rensanex.h.os06.business.protocol.ConvertIP;
import com.rensanex.h.os06.business.protocol.GVS_Protocol;
import com.rensanex.www.systemservera.SettingItem;
import com.rensanex.www.systemservera.SystemConfigHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingBusiness {
    /**
     * Lazily created singleton, assigned only inside getInstance under the class lock.
     */
    private static SettingBusiness Sethelper = null;
    private final static String TAG = SettingBusiness.class.getSimpleName();
    /**
     * Matches the whole string as six two-digit hex pairs separated by colons, in either letter
     * case; dash-separated or shorter values do not match.
     */
    private final static String MAC_PATTERN = "[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}";
    private SystemConfigHelper systemConfigHelper;
    /**
     * Each SettingItem pairs a stored key with its default value, and only takes part once passed
     * to addSettingItem in addItemInSystem.
     */
    private SettingItem devModel = new SettingItem("deviceModel", "H-OS06", true);
    private SettingItem customerCode = new SettingItem("customerCode", "H-ACME", true);

    private SettingItem doorNumber = new SettingItem("doorNumber", "0-1-1");
    private SettingItem doortype = new SettingItem("doortype", "OUTDOORSTATION");
    private SettingItem proPwd = new SettingItem("proPassword", "801801");
    private SettingItem callVolume = new SettingItem("callvolume", "1");
    private SettingItem ringBAckVolume = new SettingItem("ringback", "2");
    private SettingItem doorStateVolume = new SettingItem("doorstatevolume", "1");
    private SettingItem OtherVolume = new SettingItem("othervolume", "1");
    private SettingItem openDoorVolume = new SettingItem("opendoorvolume", "1");
    private SettingItem language = new SettingItem("language", "0");
    private SettingItem zxingSwich = new SettingItem("zxingswich", "1");
    private SettingItem faceSwich = new SettingItem("faceswich", "1");
    private SettingItem randomSwich = new SettingItem("randowmswich", "1");
    private SettingItem publicpwSwich = new SettingItem("publicpwswich", "0");
    private SettingItem userpwSwich = new SettingItem("userpwswich", "0");
    private SettingItem unlockTime = new SettingItem("unlocktime", "30");
    private SettingItem liftSwich = new SettingItem("liftlinkswich", "0");
    private SettingItem doorFloor = new SettingItem("doorfloor", "1");
    private SettingItem wigenOrder = new SettingItem("wigenorder", "0");
    private SettingItem wigenSwich = new SettingItem("wigenswich", "1");
    private SettingItem selfregister = new SettingItem("SELFREGISTER", "0");
    private SettingItem IndoorunitCallNumber = new SettingItem("indoorunitcallnumber", "1");
    private SettingItem IndoorunitCallNumber_out = new SettingItem("indoorunitcallnumber_out", "2");
    private SettingItem unitCallNumber = new SettingItem("unitCallNumber", "2");
    private SettingItem doorStateSwich = new SettingItem("doorstateswich", "0");
    private SettingItem tamperSwich = new SettingItem("tamperswich", "1");
    private SettingItem faceNumber = new SettingItem("facenumber", "0");
    private SettingItem cardLockSet = new SettingItem("cardulockset", "0");
    private SettingItem livingDetection = new SettingItem("livingdetection", "1");
    private SettingItem swichIndoorCall = new SettingItem("swichindoorcall", "1");
    private SettingItem swichNameList = new SettingItem("swichnamelist", "0");
    private SettingItem switchCallManager = new SettingItem("switchcallmanager", "0");
    private SettingItem swichAssistiveTouch = new SettingItem("swichassistivetouch", "0");
    private SettingItem projectPw = new SettingItem("projectpwset_ave", Constants.PROJECTPWDEFAULT);
    private SettingItem publicPw = new SettingItem("publicpwset", Constants.PUBLICPWDEFAULT);
    private SettingItem firstIn = new SettingItem("firstin", "1");
    private SettingItem threshold = new SettingItem("thresholdset", "1");
    private SettingItem lightThreshold = new SettingItem("lightthresholdset", "1");

    private SettingItem cellCode = new SettingItem("CELL_CODE", "", true);
    private SettingItem macBurnFlag = new SettingItem("MAC_BURN_FLAG", "0", true);//MAC烧入标记,0为未烧入，1为烧入

    private SettingItem dectorState = new SettingItem("dectorState", "关");
    private SettingItem autoPushSwitch = new SettingItem("autoPush", "1");
    private SettingItem loginUrl = new SettingItem("LOGIN_URL", "http://devicehub.example:8090/icloud/rest/app/deviceInterface");
    private SettingItem motionDetetion = new SettingItem("motiondetection", "1");
    private SettingItem cardPrevention = new SettingItem("cardcopyprevention", "1");
    private SettingItem banner = new SettingItem("swichbanner", "0");
    private SettingItem publicHead = new SettingItem("PUBLIC_HEAD", "", true);
    private SettingItem motionLevel = new SettingItem("MOTIONLEVEL", "2");
    private SettingItem bannerVolume = new SettingItem("bannervolume", "1");

    private SettingItem managercenter = new SettingItem("MANAGERCENTER", "GUARDUNIT:0-0-0");
    private SettingItem digital = new SettingItem("digitalswich", "0");

    private SettingItem themeMode = new SettingItem(Constants.THEME_MODE, "1");
    private SettingItem nameListHomePage = new SettingItem("NAME_LIST_HOMEPAGE", "0");
    private SettingItem nameListChooseMode = new SettingItem("NAMELIST_CHOOSE_MODE", "1");
    private SettingItem nameListDisplayMode = new SettingItem("NAMELIST_DISPLAY_MODE", "0");
    private SettingItem nameListDisplayLine = new SettingItem("NAMELIST_DISPLAY_LINE", "6");
    private SettingItem nameListAlignMode = new SettingItem("NAMELIST_ALIGN_MODE", "0");
    private SettingItem relaysAddress = new SettingItem("RELAYS_ADDRESS", "8");
    private SettingItem relaysDelay = new SettingItem("RELAYS_DELAY", "5");
    private SettingItem d_gain = new SettingItem("DGAIN", "1");
    private SettingItem m_gain = new SettingItem("MIC_GAIN", "1");
    private SettingItem screensaverSwitch = new SettingItem("SCREENSAVER_SWITCH", "0");
    private SettingItem screensaver_enter_time = new SettingItem("ENTER_SCREENSAVER_TIME", "60");
    private SettingItem lcd_off_time = new SettingItem("LCD_OFF_TIME", "0");
    private SettingItem resample_switch = new SettingItem("resample_switch", "0");
    private SettingItem relay1_number = new SettingItem("RELAY_1_NUMBER", "1");
    private SettingItem relay2_number = new SettingItem("RELAY_2_NUMBER", "2");

    /**
     * Turns true only after defaultSet has run every startup step, so callers can poll
     * isInitFinish to know the address, MAC and Wegen setup is done.
     */
    private boolean initFinish = false;

    /**
     * Construction order matters: EventBus registration comes before MACControl is initialised in
     * addItemInSystem, so a MCUMacBean posted after registration reaches onMoonEvent, and keys
     * must be registered before defaultSet reads them.
     */
    public SettingBusiness(Context context) {
        EventBus.getDefault().register(this);
        systemConfigHelper = SystemConfigHelper.getInstance(context);
        addItemInSystem();
        systemConfigHelper.printfSettingInfo();
        defaultSet();

    }

    /**
     * The MCU is initialised and asked for its version before any key is registered; each
     * SettingItem field declared above is passed to addSettingItem here, so a new field needs a
     * matching line.
     */
    private void addItemInSystem() {
        MACControl.getInstance();//初始化MCU
        MCUVersionControll.getInstance().requestReadMcuVersion();
        systemConfigHelper.addSettingItem(doorNumber);
        systemConfigHelper.addSettingItem(doortype);
        systemConfigHelper.addSettingItem(publicHead);
        systemConfigHelper.addSettingItem(proPwd);
        systemConfigHelper.addSettingItem(callVolume);
        systemConfigHelper.addSettingItem(ringBAckVolume);
        systemConfigHelper.addSettingItem(doorStateVolume);
        systemConfigHelper.addSettingItem(OtherVolume);
        systemConfigHelper.addSettingItem(openDoorVolume);
        systemConfigHelper.addSettingItem(language);
        systemConfigHelper.addSettingItem(zxingSwich);
        systemConfigHelper.addSettingItem(faceSwich);
        systemConfigHelper.addSettingItem(randomSwich);
        systemConfigHelper.addSettingItem(publicpwSwich);
        systemConfigHelper.addSettingItem(userpwSwich);
        systemConfigHelper.addSettingItem(unlockTime);
        systemConfigHelper.addSettingItem(liftSwich);
        systemConfigHelper.addSettingItem(doorFloor);
        systemConfigHelper.addSettingItem(wigenOrder);
        systemConfigHelper.addSettingItem(wigenSwich);
        systemConfigHelper.addSettingItem(IndoorunitCallNumber);
        systemConfigHelper.addSettingItem(IndoorunitCallNumber_out);
        systemConfigHelper.addSettingItem(unitCallNumber);
        systemConfigHelper.addSettingItem(doorStateSwich);
        systemConfigHelper.addSettingItem(tamperSwich);
        systemConfigHelper.addSettingItem(faceNumber);
        systemConfigHelper.addSettingItem(cardLockSet);
        systemConfigHelper.addSettingItem(livingDetection);
        systemConfigHelper.addSettingItem(projectPw);
        systemConfigHelper.addSettingItem(publicPw);
        systemConfigHelper.addSettingItem(firstIn);
        systemConfigHelper.addSettingItem(threshold);
        systemConfigHelper.addSettingItem(lightThreshold);
        systemConfigHelper.addSettingItem(cellCode);
        systemConfigHelper.addSettingItem(swichIndoorCall);
        systemConfigHelper.addSettingItem(swichNameList);
        systemConfigHelper.addSettingItem(switchCallManager);
        systemConfigHelper.addSettingItem(devModel);
        systemConfigHelper.addSettingItem(macBurnFlag);
        systemConfigHelper.addSettingItem(customerCode);
        systemConfigHelper.addSettingItem(dectorState);
        systemConfigHelper.addSettingItem(autoPushSwitch);
        systemConfigHelper.addSettingItem(loginUrl);
        systemConfigHelper.addSettingItem(cardPrevention);
        systemConfigHelper.addSettingItem(motionDetetion);
        systemConfigHelper.addSettingItem(banner);
        systemConfigHelper.addSettingItem(motionLevel);
        systemConfigHelper.addSettingItem(swichAssistiveTouch);
        systemConfigHelper.addSettingItem(bannerVolume);
        systemConfigHelper.addSettingItem(managercenter);
        systemConfigHelper.addSettingItem(digital);
        systemConfigHelper.addSettingItem(selfregister);
        systemConfigHelper.addSettingItem(themeMode);
        systemConfigHelper.addSettingItem(nameListHomePage);
        systemConfigHelper.addSettingItem(nameListChooseMode);
        systemConfigHelper.addSettingItem(nameListDisplayMode);
        systemConfigHelper.addSettingItem(nameListDisplayLine);
        systemConfigHelper.addSettingItem(nameListAlignMode);
        systemConfigHelper.addSettingItem(relaysAddress);
        systemConfigHelper.addSettingItem(relaysDelay);
        systemConfigHelper.addSettingItem(d_gain);
        systemConfigHelper.addSettingItem(m_gain);
        systemConfigHelper.addSettingItem(screensaverSwitch);
        systemConfigHelper.addSettingItem(screensaver_enter_time);
        systemConfigHelper.addSettingItem(lcd_off_time);
        systemConfigHelper.addSettingItem(resample_switch);
        systemConfigHelper.addSettingItem(relay1_number);
        systemConfigHelper.addSettingItem(relay2_number);

    }

    public boolean isInitFinish() {
        return initFinish;
    }

    /**
     * Runs once from the constructor and depends on macPreInit going first, because readMac
     * derives the MAC from the IP stored before setRoomNumber writes a new one.
     */
    private void defaultSet() {
        macPreInit();

        // Reads each stored value and writes it straight back, so whatever setSettingItem does on
        // a write runs again for the saved value at startup.
        setSettingItem("language", readSettingItem("language"));
        setSettingItem("screenBrightness", readSettingItem("screenBrightness"));

        // Rebuilds the address from the saved door type and number, which also re-saves ip and mac
        // and posts both change events.
        setRoomNumber(systemConfigHelper.readSettingItem("doortype"), systemConfigHelper.readSettingItem("doorNumber"));
        setWegen();

        initFinish = true;
    }

    /**
     * An invalid MAC leaves eth0 untouched and only logs a warning.
     */
    private void macPreInit() {
        //MAC初始化网络，后续可从MCU读取后动态更新
        String mac = readMac();
        if (!isMacAddress(mac)) {
            LogUtil.w(TAG, "Invalid mac format, skip mac init-->" + mac);
            return;
        }
        // The interface is taken down before the hardware address is changed and brought up
        // afterwards; ifconfig generally refuses to change the address of an interface that is up.
        SuperServer.getInstance().shell("ifconfig eth0 down");
        SuperServer.getInstance().shell("ifconfig eth0 hw ether " + mac);
        SuperServer.getInstance().shell("ifconfig eth0 up");
    }

    private static boolean isMacAddress(String mac) {
        // A null value returns false instead of throwing, and String.matches needs the whole
        // string to fit MAC_PATTERN.
        return mac != null && mac.matches(MAC_PATTERN);
    }

    /**
     * Reads wigenorder, wigenswich and wigennum from SharedPreferencesTool, defaulting each to
     * "1"; a non-numeric stored value makes Integer.parseInt throw here.
     */
    private void setWegen() {
        //设置韦根输出
        if (Integer.parseInt(SharedPreferencesTool.getString("wigenorder", "1")) == 0)
            WegenSettingControl.getInstance().setWegenOrder(WegenOrder.ASC);
        else
            WegenSettingControl.getInstance().setWegenOrder(WegenOrder.DESC);

        // A wigenswich value of 1 closes the output; any other value opens it, with byte 0 when
        // wigennum is 0 and byte 1 otherwise.
        if (Integer.parseInt(SharedPreferencesTool.getString("wigenswich", "1")) == 1)
            WegenSettingControl.getInstance().closeWegenOutput();
        else {
            if (Integer.parseInt(SharedPreferencesTool.getString("wigennum", "1")) == 0) {
                WegenSettingControl.getInstance().openWegenOutput((byte) 0);
            } else {
                WegenSettingControl.getInstance().openWegenOutput((byte) 1);
            }
        }
    }

    /**
     * Creation is guarded by the class lock, so concurrent first callers share one instance; the
     * context is only used by the first call and ignored afterwards.
     */
    public static SettingBusiness getInstance(Context context) {
        synchronized (SettingBusiness.class) {
            if (Sethelper == null) {
                Sethelper = new SettingBusiness(context);
            }
        }

        return Sethelper;
    }

    /**
     * Returns false and persists nothing when ConvertIP gives no IP for the address; on success it
     * saves number, type, mac and ip, applies the Ethernet config, then posts events and refreshes
     * device info.
     */
    public boolean setRoomNumber(String deviceModel, String roomNumber) {
        String haddr;
        byte[] addr;
        // Appends a fourth field before address conversion, so a room number of "0-1-1" is passed
        // as "0-1-1-0".
        haddr = roomNumber + "-0";
        //门口机与室内机使用不同的设备类型生成地址
        if (deviceModel.equals("OUTDOORSTATION"))
            addr = GVS_Protocol.strToAddr(GVS_Protocol.DEV_DOORSTATION, haddr);
        else
            addr = GVS_Protocol.strToAddr(GVS_Protocol.DEV_PERIMETERGATE, haddr);
        // Any deviceModel other than exactly "OUTDOORSTATION" is encoded as DEV_PERIMETERGATE; a
        // null deviceModel throws on equals above.
        String ip = ConvertIP.change_IDToIP(addr);
        if (ip != null) {
            LogUtil.d(TAG, "set ip:" + ip);
            GVS_Protocol.setLocalAddr(addr);
            systemConfigHelper.setSettingItem("doorNumber", roomNumber);
            systemConfigHelper.setSettingItem("doortype", deviceModel);
            // readMac may itself rewrite mac when no MAC is burned, using the ip saved before this
            // call, since ip is only written on the next line.
            systemConfigHelper.setSettingItem("mac", readMac());
            systemConfigHelper.setSettingItem("ip", ip);
            systemConfigHelper.applyEthernetConfig();
            postDeviceAddrChangeEvent(deviceModel, roomNumber, addr);
            postNetworkChangeEvent();
            DeviceInfoManage.getInstance().updateDeviceInfo();
            return true;
        }
        return false;
    }

    /**
     * A JSONException while building the payload is printed and the event is not sent.
     */
    public void postDeviceAddrChangeEvent(String deviceModel, String roomNumber, byte[] addr) {
        EventBean eventBean = new EventBean("CUSTOM_DEVICE_ADDR_EVENT");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("DEV_TYPE", deviceModel);
            jsonObject.put("DEV_NUMBER", roomNumber);
            // The raw address bytes are put into the JSON as the array object itself, as produced
            // by strToAddr.
            jsonObject.put("DEV_ID", addr);
            eventBean.arg = jsonObject;
            EventManage.getInstance().sendEvent(eventBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the current network settings plus the MAC from readMac, which can also update the
     * stored mac as a side effect.
     */
    public void postNetworkChangeEvent() {
        EventBean eventBean = new EventBean("CUSTOM_NETWORK_EVENT");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("IP", systemConfigHelper.readSettingItem("ip"));
            jsonObject.put("NetMask", systemConfigHelper.readSettingItem("marks"));
            jsonObject.put("GateWay", systemConfigHelper.readSettingItem("gateWay"));
            jsonObject.put("DNS", systemConfigHelper.readSettingItem("dns1"));
            jsonObject.put("MAC", readMac());
            eventBean.arg = jsonObject;
            EventManage.getInstance().sendEvent(eventBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reset flag lives in SharedPreferencesTool under ResetingFlag, separate from
     * SystemConfigHelper, and reads as 0 when never set.
     */
    public static int getResetingFlag() {
        return SharedPreferencesTool.getInt("ResetingFlag", 0);
    }

    public String getDefaultMac(String ip) {
        String[] s = ip.split("\\.");
        return "00:0E:10" +
                ":" + ChangNumUtils.int2HexStr(Integer.parseInt(s[1]), 2) +
                ":" + ChangNumUtils.int2HexStr(Integer.parseInt(s[2]), 2) +
                ":" + ChangNumUtils.int2HexStr(Integer.parseInt(s[3]), 2);
    }

    /**
     * With MAC_BURN_FLAG at "0" the result follows the stored ip and the stored mac is rewritten
     * only when it differs; any other flag value returns the stored mac unchanged.
     */
    public String readMac() {
        String mac;
        if (systemConfigHelper.readSettingItem("MAC_BURN_FLAG").equals("0")) {
            //未烧入MAC时，根据IP生成默认的MAC
            String defaultMac = getDefaultMac(systemConfigHelper.readSettingItem("ip"));
            if (!systemConfigHelper.readSettingItem("mac").equals(defaultMac))
                systemConfigHelper.setSettingItem("mac", defaultMac);
            mac = defaultMac;
            LogUtil.w(TAG, "Device don't burn mac, get default mac-->" + defaultMac);
        } else {
            mac = systemConfigHelper.readSettingItem("mac");
            LogUtil.w(TAG, "Device had burn the mac, read mac-->" + mac);
        }
        return mac;
    }

    //烧入新的MAC
    public boolean setMacAddr(String mac) {
        // The MCU is written first in both branches; the all-FF value is compared after
        // upper-casing and trimming, so lower-case input also counts.
        MACControl.getInstance().writeMcuMac(mac);
        if (mac.toUpperCase().trim().equals("FF:FF:FF:FF:FF:FF")) {
            // The flag must be "0" before readMac runs, so readMac takes its derive-from-IP branch
            // and stores the IP-based MAC.
            systemConfigHelper.setSettingItem("MAC_BURN_FLAG", "0");
            systemConfigHelper.setSettingItem("mac", readMac());
        } else {
            systemConfigHelper.setSettingItem("MAC_BURN_FLAG", "1");
            systemConfigHelper.setSettingItem("mac", mac);
        }
        systemConfigHelper.applyEthernetConfig();
        postNetworkChangeEvent();
        // Reports true regardless of what the MCU write or the config apply did.
        return true;
    }

    /**
     * The time span is saved before the controller is called, so it stays stored even when the
     * controller returns false; the lock index is not stored.
     */
    public boolean setUnlockTime(int lock, int timeSpan) {
        systemConfigHelper.setSettingItem("unlocktime", String.valueOf(timeSpan));
        return UnlockController.getInstance().setUnlockTime(lock, timeSpan);
    }

    public boolean setSettingItem(String key, String value) {
        return systemConfigHelper.setSettingItem(key, value);
    }

    public String readSettingItem(String key) {
        return systemConfigHelper.readSettingItem(key);
    }

    //恢复出厂默认值
    public void resetConfig() {
        // Delegates to SystemConfigHelper.setDefault; the ResetingFlag kept in
        // SharedPreferencesTool is handled only by the separate static methods.
        systemConfigHelper.setDefault();
    }

    public static void setResetingFlag(int resetingFlag) {
        SharedPreferencesTool.putInt("ResetingFlag", resetingFlag);
    }

    /**
     * Same effect as setResetingFlag(0).
     */
    public static void clearResetingFlag() {
        SharedPreferencesTool.putInt("ResetingFlag", 0);
    }

    /**
     * In BACKGROUND mode EventBus runs this on the posting thread unless that is the main thread,
     * in which case a background thread is used.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMoonEvent(MCUMacBean b) {
        // The reported MAC is compared exactly, with no case change or trimming, so an all-FF
        // value in lower case counts as a burned MAC.
        String mac = b.getMac();
        LogUtil.d(TAG, "MCU Return Mac:" + mac + "  Current Mac:" + systemConfigHelper.readSettingItem("mac"));
        if (!mac.equals("FF:FF:FF:FF:FF:FF")) {
            // Each setting is written only when it differs, and the Ethernet config is applied
            // only when the stored mac changes.
            if (!systemConfigHelper.readSettingItem("MAC_BURN_FLAG").equals("1"))
                systemConfigHelper.setSettingItem("MAC_BURN_FLAG", "1");
            if (!systemConfigHelper.readSettingItem("mac").equals(mac)) {
                LogUtil.w(TAG, "apply new mac...");
                systemConfigHelper.setSettingItem("mac", mac);
                systemConfigHelper.applyEthernetConfig();
            }
        } else {
            LogUtil.w(TAG, "Device do not burn mac!");
            // Only the flag is reset here; the stored mac keeps its value until the next readMac
            // derives the IP-based one.
            if (!systemConfigHelper.readSettingItem("MAC_BURN_FLAG").equals("0"))
                systemConfigHelper.setSettingItem("MAC_BURN_FLAG", "0");
        }
    }
}
