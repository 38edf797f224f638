/*
 * Loads a properties file from the application's assets and reads single keys, falling back to a
 * caller-supplied default when the file cannot be loaded or the key is absent.
 */
package com.velvalin.cilibobo.tool;

import java.io.InputStream;
import java.util.Properties;

//! 公共类 Property
public class ToolProperty {


    /*
    * 读取properties文件
    * */
    public static Properties getPropertiesFile(String keys_file) {
        Properties pps = new Properties();
        // Try-with-resources closes the asset stream whether or not loading succeeds.
        try (InputStream in = MApplication.getContext().getAssets().open(keys_file)) {
            pps.load(in);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives null, not a half-filled Properties, so callers can tell that
            // loading failed.
            pps = null;
        }
        return pps;
    }


    /*
    * 获取properties文件一个字段的值（文件读取失败时返回默认值）
    * */
    public static String getPropertyValue(String keys_file, String key, String defaultValue) {
        // The asset is opened and parsed again on each call.
        Properties propertiesFile = getPropertiesFile(keys_file);
        return getPropertyValue(propertiesFile, key, defaultValue);
    }

    /*
    * 获取properties文件一个字段的值
    * */
    public static String getPropertyValue(Properties propertiesFile, String key, String defaultValue) {
        if (propertiesFile != null) {
            return propertiesFile.getProperty(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

}
