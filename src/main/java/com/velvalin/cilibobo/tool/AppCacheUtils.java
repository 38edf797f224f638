/*
 * getInstance builds a new helper on every call, over a subdirectory of the app's cache directory.
 * put serializes the value to disk, and any failure is only printed as a stack trace.
 */
package com.velvalin.cilibobo.tool;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;

//! 公共类 磁盘缓存：每个键一个文件，文件名取键的MD5
public class AppCacheUtils {
    private final File cacheDir;

    private AppCacheUtils(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static AppCacheUtils getInstance(Context context) {
        return new AppCacheUtils(new File(context.getCacheDir(), "AppCache"));
    }

    public void put(String key, Serializable value) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // %032x pads the result to 32 hex digits, because BigInteger drops leading zero
            // digits; an existing file for the same key is overwritten.
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, String.format("%032x", new BigInteger(1, md5)))))) {
                out.writeObject(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
