package com.rensanex.h.os06.presenter;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.StringUtil;
import com.rensanex.h.os06.MyApp;
import com.rensanex.www.systemservera.SystemConfigHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 设置系统时间: 经SystemConfigHelper的"systemTime"设置项交给系统服务, 时间格式 yyyy-MM-dd HH:mm:ss
 */
public class TimeSettingPresenter implements ITimeSettingPresenter {

    private static final String TAG = TimeSettingPresenter.class.getSimpleName();
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * @param time yyyy-MM-dd HH:mm:ss, 为空(如同步失败)时不设置
     */
    @Override
    public boolean setSystemTime(String time) {
        if (StringUtil.isEmpty(time)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            LogUtil.e(TAG, "invalid time:" + time);
            return false;
        }
        return SystemConfigHelper.getInstance(MyApp.getAppContext()).setSettingItem("systemTime", format.format(date));
    }

    @Override
    public boolean setSystemTime(String year, String month, String day, String hour, String minute, String second) {
        String time;
        try {
            time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                    Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day),
                    Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second));
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "invalid time:" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
            return false;
        }
        return setSystemTime(time);
    }
}
