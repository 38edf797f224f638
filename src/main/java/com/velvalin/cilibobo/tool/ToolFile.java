/*
 * Thin wrappers over the external storage root path and java.io.File's existence check and delete,
 * each returning the platform's own result.
 */
package com.velvalin.cilibobo.tool;

import android.os.Environment;

import java.io.File;

//! 公共类 文件
public class ToolFile {

    public static String gainSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isExsit(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }
}
