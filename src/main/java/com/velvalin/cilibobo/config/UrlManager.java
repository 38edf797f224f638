/*
 * Holds endpoint paths as constants, plus a base address read once from app.properties when the
 * class loads.
 */
package com.velvalin.cilibobo.config;

import com.velvalin.cilibobo.tool.ToolProperty;

/**
 * desc   :接口地址常量
 */
public class UrlManager {
    /**
     * 检查更新
     */
    final public static String UPDATE_INFO="app/update.txt";
    /**
     * 读取视频列表
     */
    final public static String VIDEO_LIST_URL="checkResourceExist.do";
    /**
     * 读取视频播放地址
     */
    final public static String VIDEO_PLAY_PATH="getZiyuanById.html";
    /**
     * 获取视频文件真实地址
     */
    final public static String VIDEO_FILE_REAL_HASH="getFileRealHash.do";

    /**
     * Evaluated on first use of the class, defaulting to "", and read through the ToolProperty
     * overload that takes a file name.
     */
    public final static String appRemoteUrl= ToolProperty.getPropertyValue("app.properties","appRemoteUrl","");

    /**
     * 视频观看
     */
    final public static String VIDEO_VIEW_URL="getRealPlayInfo.do";

}
