package com.rensanex.h.os06.view;

/**
 * 设备属性设置界面接口，由 DeviceattributePresenter 回调
 */
public interface IDeviceAttributeView {

    /**
     * 显示当前设备属性
     *
     * @param roomNum 设备编号（门口机 栋-单元-编号，围墙机 编号）
     * @param keyType 设备类型 OUTDOORSTATION / WALLDOORSTATION
     */
    void showAttr(String roomNum, String keyType);

    /**
     * 显示设置错误提示
     *
     * @param errorStatus 错误码："0"~"6"
     */
    void showErrorDialog(String errorStatus);

    /**
     * 显示设置成功提示
     *
     * @param successStatus "0" 设置中
     */
    void showSuccessDialog(String successStatus);
}
