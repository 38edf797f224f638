/*
 * Supplies app-wide settings: the version name and code from the PackageManager, seconds since
 * device boot, and values read from app.properties through ToolProperty. The static fields are set
 * when the class first loads, so MApplication.onCreate must already have stored the context by
 * then. Each property getter loads app.properties again through getAppProperties on every call.
 */
package com.velvalin.cilibobo.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.velvalin.cilibobo.tool.MApplication;
import com.velvalin.cilibobo.tool.ToolProperty;

import java.util.Properties;

public final class SysEnv {
    private static final String TAG = SysEnv.class.getSimpleName();
    /**
     * Captured once at class load. It must be declared above APP_VERSION, because static fields
     * initialize in textual order and getVersion reads it.
     */
    private static final Context context = MApplication.getContext();

    /**
     * Computed once at class load, so later calls to getVersion may differ only if the package
     * changes.
     */
    public static final String APP_VERSION = SysEnv.getVersion();   //版本号

    public static final String ACTIVITY_DTO_KEY="ACTIVITY_DTO_KEY"; //活动 DTO数据KEY值



    //获取应用版本名称
    public static String getVersion() {
        PackageManager pm = context.getPackageManager();
        // Stays empty when the package lookup fails, so callers get "" rather than null on that
        // path.
        String appVersion = "";
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "获取应用程序版本失败，原因：" + e.getMessage());
        }
        return appVersion;
    }

    //计算用户机首次启动至今开机时长
    public static long getRunTimes(){
        // elapsedRealtime counts milliseconds since boot, including deep sleep, and integer
        // division truncates. For example, 999 ms gives 0 here and the method returns 1.
        long appRunTime=SystemClock.elapsedRealtime()/1000;
        if(appRunTime==0){
            return 1;       //避免时间差为0 影响记录的效果
        }
        return appRunTime;
    }

    /**
     * 从app.properties中读取应用程序名称
     * @return
     */
    public static String getAppCurName(){
        Properties prop=getAppProperties();
        // The package name is passed as the default for the appCurName key; getAppCode below does
        // the same for appCurCode.
        return  ToolProperty.getPropertyValue(prop,"appCurName", MApplication.getContext().getPackageName());
    }

    /**
     * 从app.properties中读取应用程序编号
     * @return
     */
    public static String getAppCode(){
        Properties prop=getAppProperties();
        return  ToolProperty.getPropertyValue(prop,"appCurCode",MApplication.getContext().getPackageName());
    }

    /**
     * 返回当前应用程序的版本号
     *
     * @return
     */
    public static int getAppCurVersionNum() {
        // Returned unchanged as -1 if any exception occurs during the lookup.
        int versionCode=-1;
        try {
            PackageInfo packageInfo = MApplication.getContext().getPackageManager().getPackageInfo(
                    MApplication.getContext().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e("AndroidUtil", "Cannot find package and its version info.");
        }
        return versionCode;
    }

    /**
     * 获取属性文件
     * @return
     */
    public static  Properties getAppProperties(){
         return ToolProperty.getPropertiesFile("app.properties");
    }

    /**
     * 获得远程URL的配置地址
     * @return
     */
    public static String getRemoteUrl(){
        Properties prop=getAppProperties();
        // Reads the key appDateUrl with "" as its default. This is a separate key from
        // appRemoteUrl, which UrlManager reads.
        return  ToolProperty.getPropertyValue(prop,"appDateUrl","");
    }
}
