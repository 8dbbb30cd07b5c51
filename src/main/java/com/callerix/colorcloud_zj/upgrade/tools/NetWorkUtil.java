/*
 * Lazily created singleton that hands out one shared HttpUtils client and checks whether the
 * device has an active network. The first getInstance call creates the instance and keeps its
 * context; later calls return that same instance and ignore their argument. The network check uses
 * the application context from MyApplication, not the stored one.
 */
package com.callerix.colorcloud_zj.upgrade.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.callerix.colorcloud_zj.MyApplication;
import com.lidroid.xutils.HttpUtils;

public class NetWorkUtil {
    private static NetWorkUtil instance = null;
    Context context = null;
    boolean IsConnect = false;
    private static HttpUtils httpUtils;


    private NetWorkUtil(Context ctx) {
        this.context = ctx;
        httpUtils = new HttpUtils();
    }


    public static NetWorkUtil getInstance(Context ctx) {
        if (instance == null) {
            instance = new NetWorkUtil(ctx);
        }

        return instance;

    }

    /**
     * httpUtils is static and is set in the constructor; it is created here only if it is still
     * null.
     */
    public HttpUtils getHttp() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }
    /**
     * 判断当前连接网络是否可用
     */
    public boolean isNetworkAvailable() {
        boolean flag = false;
        ConnectivityManager conMan = (ConnectivityManager) MyApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
        // Only the presence of an active network is checked, not whether it is connected; null
        // means none, so the result is false.
        if (networkInfo != null) {
            flag = true;
        }
        return flag;
    }
}
