package com.rensanex.www.systemservera.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rensanex.www.systemservera.IPBean2;
import com.rensanex.www.systemservera.ISystemServerInterface;
import com.rensanex.www.systemservera.MultipleLanguageBean;
import com.rensanex.www.systemservera.ScreenBrightnessBean;
import com.rensanex.www.systemservera.SystemLanguageBean;

/**
 * Stand-in for the companion system app's configuration service
 * (com.rensanex.www.systemservera/.proxy.A23ServiceProxy, which SystemConfigHelper binds).
 * It keeps what it is told (time, IP settings, brightness, language) and answers from it; it changes
 * nothing on this machine. Tests register it with Robolectric for that component name, as the
 * device's system would (e.g. ShadowApplication.setComponentNameAndServiceForBindService).
 */
public class A23ServiceProxy extends Service {
    private String systemTime;
    private IPBean2 ip;
    private ScreenBrightnessBean brightness;
    private String language;

    private final ISystemServerInterface.Stub binder = new ISystemServerInterface.Stub() {
        @Override
        public void setSystemTime(String time) {
            systemTime = time;
        }

        @Override
        public void setSystemIP2(IPBean2 ipBean) {
            ip = ipBean;
        }

        @Override
        public void setSystemScreenBrightness(ScreenBrightnessBean brightnessBean) {
            brightness = brightnessBean;
        }

        @Override
        public void updateSystemLanguage(SystemLanguageBean languageBean) {
            language = languageBean == null ? null : languageBean.getLanguage();
        }

        @Override
        public void updateMultipleLanguage(MultipleLanguageBean languageBean) {
            // the panel names its language through updateSystemLanguage
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public IPBean2 getIp() {
        return ip;
    }

    public ScreenBrightnessBean getBrightness() {
        return brightness;
    }

    public String getLanguage() {
        return language;
    }
}
