/*
 * Null-tolerant string checks; trim maps null to an empty string.
 */
package com.velvalin.cilibobo.tool;

//! 公共类 String
public class ToolString {

    /**
     * null 或空串；文本 "null" 不算空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String trim(String str) {
        return str == null ? "" : str.trim();
    }
}
