/* Stand-in for com.lzy.okhttputils' header holder (not served): the headers sent with every request. */
package com.lzy.okhttputils.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<String, String>();
}
