/*
 * Builds, once per process, a record of the device's subscriber and device ids, app version code,
 * model, channel, OS release and emulator check, and posts it to the server. getDeviceInfo fills
 * the static cached instance on its first call and returns that instance afterwards.
 * initHttpDeviceInfo calls getDeviceInfo, wraps the record with the saved token in a map,
 * serializes the map to JSON and sends it through HttpUtils. The ids and the model are cut to 16
 * characters. The id is paired with the model as "id&model" for SPUtils.getInfo, and the result of
 * that call also supplies the old id and the old model.
 */
package com.evsadex.lelestreet.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.CheckIsVir;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

/**
 * 用户登录设备信息
 */
public class DeviceInfo {

    /**
     * Cached result of the first getDeviceInfo call; later calls return it even when passed a
     * different Context.
     */
    private static DeviceInfo mDeviceInfo;

    private String imsi;                //用户imsi
    private String imei;                //用户imei
    private String oldImei;             //之前保存的imei
    private String version;             // app版本
    private String ua;                  //设备型号  默认取Build.Model
    private String oldUa;               //之前的设备型号
    private String platform;            //平台  默认填“Android”
    private String channel;             //渠道号
    private String systemVersion;       //系统版本  默认取 Android 系统版本
    private String isvir;               //是否模拟器

    /**
     * Private, so instances come only from getDeviceInfo; it copies the ten values as given.
     */
    private DeviceInfo(String imsi, String imei, String oldImei, String version, String ua, String oldUa, String platform, String channel, String systemVersion, String isvir) {
        this.imsi = imsi;
        this.imei = imei;
        this.oldImei = oldImei;
        this.version = version;
        this.ua = ua;
        this.oldUa = oldUa;
        this.platform = platform;
        this.channel = channel;
        this.systemVersion = systemVersion;
        this.isvir = isvir;
    }

    /**
     * Returns the cached instance, building it on first use. Without READ_PHONE_STATE, or when the
     * device id is null or empty, a random 16-hex-digit id is paired with the model for
     * SPUtils.getInfo, and the first "&" part of a non-null result replaces that id. When a real
     * id is read, it is truncated and paired instead, and the lookup result is used only for the
     * old id and old model. Logs toString on every call.
     */
    @SuppressLint("HardwareIds")
    public static DeviceInfo getDeviceInfo(Context mContext) {

        if (mDeviceInfo == null) {

            String n_version = "";
            String n_imsi = "";
            String n_imei = "";
            String n_ua = Build.MODEL;
            String n_platform = "Android";
            // Example: a 20-character model keeps its first 16 characters, and a shorter model
            // passes unchanged; imei and imsi get the same cap below.
            if (n_ua.length() > 16) {
                n_ua = n_ua.substring(0, 16);
            }
            String n_channel = Utils.getAppMetaData(mContext, "CHANNEL");
            String n_systemVersion = Build.VERSION.RELEASE;
            // Concatenation with "" turns whatever checkIsVir returns into text.
            String n_isvir = "" + CheckIsVir.checkIsVir(mContext);

            // If the package lookup fails, version stays the empty string.
            try {
                n_version = "" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            PackageManager pm = mContext.getPackageManager();
            // The permission is checked first, so getDeviceId and getSubscriberId are reached only
            // when it is granted.
            boolean has_permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.READ_PHONE_STATE", mContext.getPackageName()));
            String strimei = null;
            if(has_permission) {
                TelephonyManager telephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                // A null TelephonyManager leaves strimei null and imei and imsi empty, which the
                // fallback after this block handles.
                if (telephonyMgr != null) {
                    n_imei = telephonyMgr.getDeviceId();
                    n_imsi = telephonyMgr.getSubscriberId();
                    if (n_imei == null || n_imei.equals("")) {
                        // A UUID's text without its four dashes is 32 hex digits, and the first 16
                        // are kept.
                        n_imei = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                        strimei = n_imei + "&" + n_ua;
                        strimei = SPUtils.getInfo(mContext, strimei);
                        if (strimei != null) {
                            // Index 0 of the "id&model" split is the id; a null result keeps the
                            // random id.
                            n_imei = strimei.split("&")[0];
                        }
                    } else {
                        if (n_imei.length() > 16) {
                            n_imei = n_imei.substring(0, 16);
                        }
                        strimei = n_imei + "&" + n_ua;
                        strimei = SPUtils.getInfo(mContext, strimei);
                    }
                    // A null subscriber id becomes the empty string, and a longer one is cut to 16
                    // characters.
                    if (n_imsi != null) {
                        if (n_imsi.length() > 16) {
                            n_imsi = n_imsi.substring(0, 16);
                        }
                    } else {
                        n_imsi = "";
                    }
                }
            } else {
                //无权限
                n_imei = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                strimei = n_imei + "&" + n_ua;
                strimei = SPUtils.getInfo(mContext, strimei);

                if (strimei != null) {
                    n_imei = strimei.split("&")[0];
                }
            }

            // Also reached when a real device id was read but its lookup returned null.
            if (strimei == null) {
                // No telephony service: the stored id, else a random one, as without the permission.
                strimei = SPUtils.getInfo(mContext, UUID.randomUUID().toString().replace("-", "").substring(0, 16) + "&" + n_ua);
                n_imei = strimei.split("&")[0];
            }
            // oldImei and oldUa are the two halves of the "id&model" string, so that string must
            // contain "&" with a part after it. n_imei differs from oldImei only when a real
            // device id was read.
            mDeviceInfo = new DeviceInfo(n_imsi, n_imei, strimei.split("&")[0], n_version, n_ua, strimei.split("&")[1], n_platform, n_channel, n_systemVersion, n_isvir);
        }
        Logger.i(mDeviceInfo.toString());
        return mDeviceInfo;
    }

    /**
     * Sends the device record with the saved token. The outcome is only logged in the callback;
     * nothing is stored or retried.
     */
    public static void initHttpDeviceInfo(final Context mContext) {

        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(mContext);

        final String url = "https://m.rebatemall.example/Rebate/Users!InitData.action";
        // The map holds the keys "token" and "obj", and SerializeUtils turns it into the JSON
        // body.
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("token", SPUtils.getString(mContext, "token"));
        mapData.put("obj", deviceInfo);

        String strData = SerializeUtils.object2Json(mapData);

        HttpUtils.inithttp_data(url, strData, new HttpCallback() {
            @Override
            public void onResponse(int code, String res) throws IOException {

                Logger.i("设备信息提交返回："+res);

                try {

                    Gson gson = new Gson();

                    // The response text is logged first in both cases. A code of 0 is logged as
                    // success and any other code as failure.
                    if (code==0) {
                        Logger.i("设备信息提交成功");
                    }else{
                        Logger.i("设备信息提交失败");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("设备信息提交失败");
            }
        });


    }


    public static void sendBrowseType(Context mContext, Integer browseType, Integer subType, String newsId) {
    }

    public String getImsi() {
        return imsi;
    }

    public String getImei() {
        return imei;
    }

    public String getVersion() {
        return version;
    }

    public String getUa() {
        return ua;
    }

    /**
     * Lists every field except isvir.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "imsi='" + imsi + '\'' +
                ", imei='" + imei + '\'' +
                ", oldImei='" + oldImei + '\'' +
                ", ua='" + ua + '\'' +
                ", oldUa='" + oldUa + '\'' +
                ", platform='" + platform + '\'' +
                ", channel='" + channel + '\'' +
                ", version='" + version + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                '}';
    }
}
