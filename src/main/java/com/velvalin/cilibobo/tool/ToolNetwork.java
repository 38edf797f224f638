/*
 * Single shared instance that reports whether a network is connected and shows a toast when the
 * active one is Wi-Fi. init must run before the other calls, because context stays null until
 * then.
 */
package com.velvalin.cilibobo.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

//! 公共类 网络状态
public class ToolNetwork {
    private static final ToolNetwork instance = new ToolNetwork();
    private Context context;

    public static ToolNetwork getInstance() {
        return instance;
    }

    public ToolNetwork init(Context context) {
        // The application context is kept, so an activity passed in is not held by this static
        // instance.
        this.context = context.getApplicationContext();
        return this;
    }

    private NetworkInfo activeNetwork() {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * 当前连接的是WiFi时提示
     */
    public void wifiOpenRemind() {
        NetworkInfo info = activeNetwork();
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            ToolAlert.toast(context, "当前已连接WiFi网络", Toast.LENGTH_SHORT);
        }
    }
}
