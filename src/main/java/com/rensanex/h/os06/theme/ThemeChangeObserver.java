package com.rensanex.h.os06.theme;

/**
 * 主题切换观察者：MyApp切换主题时先让观察者加载当前主题，再通知其刷新界面
 */
public interface ThemeChangeObserver {

    void loadingCurrentTheme();

    void notifyThemeChanged();
}
