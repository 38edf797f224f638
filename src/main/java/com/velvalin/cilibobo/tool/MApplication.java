/*
 * Application subclass that publishes itself as a static context in onCreate, turns on the WiFi
 * reminder preference, registers the Bootstrap icon sets and configures the global OkHttpUtils
 * client. The client gets 60-second timeouts, persistent cookies and empty common headers and
 * params. It also tracks activities as weak references so they can be finished in bulk, and keeps
 * a small static key-value store shared across the process.
 */
package com.velvalin.cilibobo.tool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cookie.store.PersistentCookieStore;
import com.lzy.okhttputils.model.HttpHeaders;
import com.lzy.okhttputils.model.HttpParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class MApplication extends Application {
    /**
     * Null until onCreate runs; SysEnv reads it during its static initialization.
     */
    private static Context instance;
    private static Map<String,Object> gloableData=new HashMap<String,Object>();
    /**
     * Weak references let tracked activities be garbage-collected; cleared slots stay in the
     * stack.
     */
    private final Stack<WeakReference<Activity>> activitys = new Stack<WeakReference<Activity>>();

    public static Context getContext(){
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup in onCreate, so code called afterwards can use
        // getContext.
        instance=this;
        //打开WiFi提醒
        ToolShare.saveData(MApplication.this, "WifiRemind", true);
        //注册BootstarpIcon
        TypefaceProvider.registerDefaultIconSets();
        //下面使用了OKHTTP的http工具类项目
        HttpHeaders headers = new HttpHeaders();
        // The headers and params are empty, so the common headers and params add nothing as
        // written.
        HttpParams params = new HttpParams();

        // Must run before getInstance is configured below.
        OkHttpUtils.init(this);
        OkHttpUtils.getInstance().debug("OkHttpUtils")
                .setConnectTimeout(60000)               //全局的连接超时时间
                .setReadTimeOut(60000)                  //全局的读取超时时间
                .setWriteTimeOut(60000)                 //全局的写入超时时间
                .setCookieStore(new PersistentCookieStore())//cookie持久化存储
                .addCommonHeaders(headers)              //设置全局公共头
                .addCommonParams(params);
    }


    //添加活动列表
    public void pushTask(WeakReference<Activity>task) {
        this.activitys.push(task);
    }

    public void removeTask(WeakReference<Activity> task) {
        // WeakReference does not override equals, so this removes an entry only when given the
        // same reference object that was pushed.
        this.activitys.remove(task);
    }

    public void removeTask(int taskIndex) {
        // An index at or above the size is ignored.
        if (this.activitys.size() > taskIndex)
            this.activitys.remove(taskIndex);
    }

    public void removeToTop() {
        int end = this.activitys.size();
        // Stops at index 1, so the first pushed activity stays. Cleared references and ones
        // already finishing are skipped.
        for (int i = end - 1; i >= 1; i--){
            Activity activity = this.activitys.get(i).get();
            if (activity == null || activity.isFinishing() == true)
                continue;
            activity.finish();
        }
    }

    public void removeAll() {
        for (WeakReference<Activity> task : this.activitys) {
            // Skips null slots, cleared references and activities already finishing.
            if (task == null || task.get() == null || task.get().isFinishing() == true) {
                continue;
            }
            // Runs once for each live activity finished by this loop.
            MobclickAgent.onKillProcess(MApplication.getContext()); //结束程序的时候停止友盟会话统计
            // Finishing does not remove the entry from this stack.
            task.get().finish();
        }
    }

    /**
     * Use 判断是否已经联网
     * @return
     */
    public static boolean isNetworkReady() {
        // Delegates to the ToolNetwork singleton, initialized with the stored application context.
        return ToolNetwork.getInstance().init(instance).isConnected();
    }

    /**
     * Use 放入全局数据（可以直接访问,访问判断是否存在）
     * @param strKey
     * @param strValue
     */
    public static void assignData(String strKey, Object strValue) {
        // Checked before the put, so the map can reach six entries: at size 5 a sixth is stored,
        // and at size 6 every call throws, even one that overwrites an existing key.
        if(gloableData.size()>5){
            throw new RuntimeException("超过允许最大数");
        }
        gloableData.put(strKey, strValue);
    }

    /**
     * Use 获取数据
     * @param strKey
     * @return
     */
    public static Object gainData(String strKey){
        return gloableData.get(strKey);
    }

    /**
     * Use 移除数据
     * @param key
     */
    public static void removeData(String key){
        if (gloableData.containsKey(key)) {
            gloableData.remove(key);
        }
    }



}
