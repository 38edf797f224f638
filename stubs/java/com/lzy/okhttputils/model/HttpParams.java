/* Stand-in for com.lzy.okhttputils' parameter holder (not served): form or query parameters. */
package com.lzy.okhttputils.model;

import java.util.LinkedHashMap;

public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<String, String>();
}
