/*
 * Process-wide static settings for the base library. The debug flag starts false and can only be
 * switched on. The FileProvider authority and the file path stay null until their setters are
 * called.
 */
package com.solmeren.base.constant;

/**
 * 基础库相关配置
 */
public class BaseConfig {

    /**
     * 是否是开发环境
     */
    private static boolean DEBUG = false;

    public static void openDebug(){
        DEBUG = true;
    }

    public static boolean debuggable(){
        return DEBUG;
    }

    private static String mFileProvider;

    public static void setFileProvider(String authority) {
        mFileProvider = authority;
    }

    /**
     * 拍照和截图地方地址
     */
    public static String getFileProvider(){
        return mFileProvider;
    }

    private static String mFilePath;

    public static void setFilePath(String path){
        mFilePath = path;
    }

    public static String getFilePath() {
        return mFilePath;
    }


}
