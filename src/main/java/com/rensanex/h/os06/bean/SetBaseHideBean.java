package com.rensanex.h.os06.bean;

/**
 * 设置列表项：标题、是否隐藏（功能开关关闭时隐藏）及其在原列表中的位置
 */
public class SetBaseHideBean {
    private boolean hide;
    private String title;
    private int position;

    public SetBaseHideBean(boolean hide, String title) {
        this.hide = hide;
        this.title = title;
    }

    public SetBaseHideBean(boolean hide, String title, int position) {
        this(hide, title);
        this.position = position;
    }

    public boolean isHide() {
        return hide;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }
}
