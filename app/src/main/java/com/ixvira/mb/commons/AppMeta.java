/*
 * Collects app, device and network facts for one Android application into public fields that other
 * code reads directly, for example when request headers are filled. The constructor runs its steps
 * in a fixed order: manifest meta-data and package version first, then a device identifier, then
 * the active network, and last a base directory on external storage. Screen size is not set here.
 * setPhoneSize fills width and height later, once a WindowManager is at hand, and buildNetWorkInfo
 * can be called again to refresh network.
 */
package com.ixvira.mb.commons;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.ixvira.mb.commons.utils.SysUtils;
import com.ixvira.mb.commons.utils.WXHelper;

import java.io.File;
import java.util.Locale;

public class AppMeta {
    public static final String OS_TYPE = "Android";
    public static final String OS_TYPE_MIUI = "MIUI";
    public static final String osVersion = Build.VERSION.RELEASE;

    /**
     * Lower-casing with a fixed locale keeps the result the same whatever the device's default
     * locale is.
     */
    public String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.CHINA);
    public String deviceModel = Build.MODEL.toLowerCase(Locale.CHINA);
    public String appName;
    public String appVersionName;
    public int appVersion;
    public int dbVersion;
    public String osType;
    public String deviceInfo;
    public String network;
    public String channel;
    public String clientToken;
    public String serviceHost;
    public String payOrderUrl;
    public String dbName;
    public String deviceNum;

    public String packageName;
    public String appBaseDir;

    public int width = 0;
    public int height = 0;

    public boolean debug;


    public AppMeta(Application context, String appName) {
        this.appName = appName;
        initAppInfo(context);
        initDeviceInfo(context);
        buildNetWorkInfo(context);
        // Creates the directory tree under external storage when it is absent, and appBaseDir
        // holds its absolute path.
        File path = new File(Environment.getExternalStorageDirectory(), "ixvira/ec");
        if (!path.exists()) path.mkdirs();
        appBaseDir = path.getAbsolutePath();
    }

    private void initAppInfo(Application context) {
        //初始化配置
        packageName = context.getPackageName();
        PackageManager pkgManager = context.getPackageManager();
        try {
            // If the package lookup throws NameNotFoundException, the remaining fields here keep
            // their defaults (null or 0). osType below is still set, because it sits outside the
            // try.
            ApplicationInfo applicationInfo = pkgManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            channel = bundle.getString("UMENG_CHANNEL");
            String qqContact = bundle.getString("QQ_CONTACT");
            if (qqContact != null)
                qqContact.substring(1);
            serviceHost = bundle.getString("HOST");
            payOrderUrl = bundle.getString("WX_PAY_ORDER_URL");
            // getBoolean yields false when the key is absent from the meta-data.
            debug = bundle.getBoolean("IS_DEBUG");
            channel = bundle.getString("UMENG_CHANNEL");
            // Passes the app id and secret read from meta-data to WXHelper.init.
            WXHelper.init(bundle.getString("WECHAT_APP_ID"), bundle.getString("WECHAT_APP_SECRET"));
            PackageInfo packageInfo = pkgManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            appVersion = packageInfo.versionCode;
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            /* */
        }
        // isMIUI may run up to three getprop processes, so this check costs a few process launches
        // during construction.
        if (SysUtils.isMIUI()) {
            osType = OS_TYPE_MIUI;
        } else {
            osType = OS_TYPE;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void setPhoneSize(WindowManager windowManager) {
        // Measures only while either dimension is still 0 or less. Once both are positive, later
        // calls keep the first measured size.
        if (this.width <= 0 || this.height <= 0) {
            Display display = windowManager.getDefaultDisplay();
            //兼容低版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                this.width = size.x;
                this.height = size.y;
            } else {
                this.width = display.getWidth();
                this.height = display.getHeight();
            }
        }
    }

    /**
     * 初始化设备信息
     */
    public void initDeviceInfo(Application context) {
        // Tries the telephony device id first and the Wi-Fi MAC address if that is empty. Any
        // exception, such as a missing permission or a null service, is printed and skipped, so
        // the ANDROID_ID fallback below still runs.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            deviceNum = telephonyManager.getDeviceId();
            WifiManager wm =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String macAddress = wm.getConnectionInfo().getMacAddress();
            if (TextUtils.isEmpty(deviceNum)) deviceNum = macAddress;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(deviceNum))
            deviceNum =
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Example: manufacturer "maker", model "m1" and id "123" give "maker_m1_123".
        this.deviceInfo = manufacturer + "_" + deviceModel + "_" + deviceNum;
    }

    /**
     * 构造当前网络状态
     */
    public boolean buildNetWorkInfo(Application context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, network is cleared to null and false tells the caller the device
        // is offline.
        if (networkInfo == null) {
            network = null;
            return false;
        }
        // Example: type "MOBILE" with extra info "net" gives "mobile_net". A null extra info gives
        // "mobile_null" through string concatenation.
        String type = networkInfo.getTypeName().toLowerCase(Locale.CHINA);
        //代表wifi
        if ("wifi".equals(type)) {
            network = "wifi";
        } else {
            network = type + "_" + networkInfo.getExtraInfo();
        }
        return true;
    }
}
