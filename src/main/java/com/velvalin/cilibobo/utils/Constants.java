/*
 * Holds app-wide constant keys, names and settings used by the settings screens, cookies, the APK
 * download and the local database.
 */
package com.velvalin.cilibobo.utils;

public class Constants {

    public static final String SERVICE_HTTP = "http://203.0.113.1/";

    // 设置界面相关的
    public static final String USER_ACCOUNT = "UserAccount";
    public static final String USER_PASSWORD = "UserPassword";
    /**
     * Names used as keys for stored settings values.
     */
    public static final String WIFI_REMIND = "WifiRemind";

    public static final String COOKIE = "Cookie";

    public static final String COOKIE_CILIHASH = "ciliHash";

    public static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * The file name the update APK is saved under and read from on the SD-card path.
     */
    public static final String APK_NAME = "cilibobo-android.apk";

    // 整个应用的网络链接的超时时间
    public static final int MY_SOCKET_TIMEOUT_MS = 20000;

    public static final String DB_NAME = "cili";

    /**
     * The database schema version paired with DB_NAME.
     */
    public static final int DB_VERSION = 1;
}
