/*
 * Converts byte counts by powers of 1024.
 */
package com.velvalin.cilibobo.tool;

import java.text.DecimalFormat;

//! 公共类 文件大小
public class ToolFileSize {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /**
     * 字节数换算为指定单位（1 B，2 KB，3 MB，4 GB）
     */
    public static double FormetFileSize(long size, int sizeType) {
        return size / Math.pow(1024, sizeType - 1);
    }

    /**
     * 字节数转为可读的大小，如 1.50MB
     */
    public static String FormetFileSize(double size) {
        int type = 1;
        // Picks the largest unit not above the size, capped at GB. For 1572864 bytes, type passes
        // 1024 and 1048576 but not 1073741824, so type is 3 and the text is 1.50MB.
        while (type < UNITS.length && size >= Math.pow(1024, type)) {
            type++;
        }
        return new DecimalFormat("0.00").format(size / Math.pow(1024, type - 1)) + UNITS[type - 1];
    }
}
