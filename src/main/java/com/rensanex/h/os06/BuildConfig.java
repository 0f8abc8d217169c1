package com.rensanex.h.os06;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rensanex.h.os06";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "V2.8.1_20240202";
  public static final String DEVICE_MODEL = "VIIP-PE7T";
  public static final String FLAGS = "";
}
