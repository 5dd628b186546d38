/*
 * Builds the system information answer for the page. generateSysInfoData always fills the
 * platform, OS version, network, "brand - model" device string and token. It then reads a
 * space-separated list of extra field names and fills only the ones named: IMEI, uid, ram, cpu,
 * screen width, screen height and volume. Fields that are not named, and any unknown names, stay
 * null. The token and uid come from the common data the page passed in; everything else is read
 * from the device utilities.
 */
package com.syvinix.webplugins.data;

import android.content.Context;
import android.media.AudioManager;

import com.syvinix.webplugins.config.Constants;
import com.syvinix.webplugins.jsbridge.EkwJsBridge;
import com.syvinix.webplugins.utils.DeviceInfoUtils;
import com.syvinix.webplugins.utils.DevicesUtils;

/**
 * 系统信息数据
 */
public class EkwSysInfoData {

    /**
     * Only platform gets a value here; every other field stays null until generateSysInfoData
     * fills it.
     */
    public EkwSysInfoData() {
        platform = Constants.OS_PLATFORM;
        osVersion = null;
        network = null;
        agent = null;
        token = null;
        device = null;
        IMEI = null;
        uid = null;
        ram = null;
        cpu = null;
        screenWidth = null;
        screenHeight = null;
        volume = null;
    }

    /**
     * 网络类型
     */
    public String network;

    /**
     * 系统平台
     */
    public String platform;

    /**
     * 系统版本
     */
    public String osVersion;

    public String agent;


    public class Request {
        /**
         * 请求的参数
         */
        public String request;
        /**
         * 回调事件
         */
        public String callBack;
        {
            // Defaults for a request that sets neither field.
            request = null;
            callBack = "";
        }
    }

    /**
     * token
     */
    public String token;

    /**
     * 设备
     */
    public String device;

    /**
     * IMEI码
     */
    public String IMEI;

    /**
     * 用户UID
     */
    public String uid;

    /**
     * 内存
     */
    public String ram;

    /**
     * cpu
     */
    public String cpu;

    /**
     * 屏幕宽
     */
    public String screenWidth;

    /**
     * 屏幕高
     */
    public String screenHeight;

    /**
     * 手机音量
     */
    public String volume;


    /**
     * 生成系统信息数据结构
     *
     * @param str               请求的字段，以空格分隔
     * @param context           上下文
     * @param commonDataFromJs  公共数据（token、uid）
     * @return 返回系统信息数据
     */
    public static EkwSysInfoData generateSysInfoData(String str, Context context,
            EkwJsBridge.CommonData commonDataFromJs) {
        EkwSysInfoData sysInfo = new EkwSysInfoData();
        sysInfo.osVersion = DevicesUtils.getOsVersion();
        sysInfo.network = DeviceInfoUtils.getNetworkString(context);

        sysInfo.device = DevicesUtils.getDeviceBrand() + " - " + DevicesUtils.getDeviceModel();
        // commonDataFromJs is read without a null check, so callers must always pass it.
        sysInfo.token = commonDataFromJs.token;
        // The screen size is read even when neither dimension is requested; index 0 is the width
        // and index 1 is the height.
        int[] screenSize = DeviceInfoUtils.getScreenSize(context);

        if (str != null) {
            String info = str;
            // Names are split on single spaces and matched case-sensitively. "ram cpu" fills both
            // fields, while "RAM" and the empty pieces left by double spaces fall through to the
            // default branch.
            String[] items = info.split(" ");
            for (String item : items) {
                switch (item) {
                    case "IMEI":
                        sysInfo.IMEI = DevicesUtils.getImei();
                        break;
                    case "uid":
                        sysInfo.uid = commonDataFromJs.uid;
                        break;
                    case "ram":
                        // Integer division by 1024; for example, a getMemSize result of 3145728
                        // becomes "3072MB".
                        sysInfo.ram = DeviceInfoUtils.getMemSize() / 1024L + "MB";
                        break;
                    case "cpu":
                        sysInfo.cpu = DeviceInfoUtils.getCpuType();
                        break;
                    case "screenWidth":
                        sysInfo.screenWidth = String.valueOf(screenSize[0]);
                        break;
                    case "screenHeight":
                        sysInfo.screenHeight = String.valueOf(screenSize[1]);
                        break;
                    case "volume":
                        // Without a context, volume stays null.
                        if (context != null) {
                            AudioManager audioManager = (AudioManager) context.getSystemService(
                                    Context.AUDIO_SERVICE);
                            int maxValue = audioManager.getStreamMaxVolume(
                                    AudioManager.STREAM_MUSIC);
                            int currentValue = audioManager.getStreamVolume(
                                    AudioManager.STREAM_MUSIC);
                            // The music-stream volume as a percentage of its maximum, rounded
                            // down; for example, 7 of 15 gives 700 / 15 = 46.
                            sysInfo.volume = String.valueOf(currentValue * 100 / maxValue);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return sysInfo;
    }
}
