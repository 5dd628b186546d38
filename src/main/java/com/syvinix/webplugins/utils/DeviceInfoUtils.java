/*
 * Gathers app, device, network and system statistics for the running Android process through
 * mostly independent static methods. Package details come from PackageManager, traffic counters
 * from TrafficStats, CPU and memory figures from the first one or two lines of files under /proc,
 * and a hidden system property through reflection. getUniqueString ties several pieces together by
 * hashing the IMEI from DevicesUtils, the ANDROID_ID and the serial number with getMD5Str. Many
 * methods catch lookup failures and return a fallback value instead of throwing.
 */
package com.syvinix.webplugins.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceInfoUtils {
    private static final String DEVICE_OS = "Android";

    private static final String TAG = "DeviceInfoUtils";

    /**
     * Linux pseudo-files; each reader below consumes only their first one or two lines.
     */
    private static final String LOAD_PROC = "/proc/loadavg";
    private static final String MEM_PROC = "/proc/meminfo";
    private static final String CPU_PROC = "/proc/cpuinfo";
    /**
     * Scales a byte count by 1024 up to at most GB and prints it with two decimals plus the unit:
     * 512 gives "512.00" with no suffix, 2048 gives "2.00KB" and 3145728 gives "3.00MB".
     */
    private static String formatSize(long size) {
        String suffix = null;
        float fSize = size;

        if (size >= 1024) {
            suffix = "KB";
            fSize = size / 1024;
            if (fSize >= 1024) {
                suffix = "MB";
                fSize /= 1024;
            }
            if (fSize >= 1024) {
                suffix = "GB";
                fSize /= 1024;
            }
        }
        // "#0.00" always prints at least one integer digit and exactly two decimals.
        DecimalFormat df = new DecimalFormat("#0.00");
        StringBuilder resultBuffer = new StringBuilder(df.format(fSize));
        if (suffix != null) {
            resultBuffer.append(suffix);
        }
        return resultBuffer.toString();
    }

    /**
     * 获取app的名称
     *
     * @param context Context
     * @return String
     */
    public static String getAppName(Context context) {
        // Looks up this app's own package; callers must handle null both when the lookup throws
        // and when no PackageInfo comes back.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            return null;
        }
        if (packageInfo == null) {
            return null;
        }
        // loadLabel resolves the application's display label through the PackageManager rather
        // than returning a raw resource id.
        return packageInfo.applicationInfo.loadLabel(packageManager).toString();
    }

    /**
     * 获取某个进程下载总流量
     *
     * @param uid 进程uid
     * @return long
     */
    public static long getAppRxBytes(int uid) {
        // TrafficStats returns UNSUPPORTED when per-UID counters are unavailable; it is mapped to
        // 0, so a 0 result means either no traffic or no support.
        long dl_bytes = TrafficStats.getUidRxBytes(uid);
        if (dl_bytes == TrafficStats.UNSUPPORTED) {
            dl_bytes = 0;
        }
        return dl_bytes;
    }

    /**
     * 获取某个进程上传总流量
     *
     * @param uid 进程uid
     * @return long
     */
    public static long getAppTxBytes(int uid) {
        // Same UNSUPPORTED-to-0 mapping as getAppRxBytes, for bytes sent.
        long uploadBytes = TrafficStats.getUidTxBytes(uid);
        if (uploadBytes == TrafficStats.UNSUPPORTED) {
            uploadBytes = 0;
        }
        return uploadBytes;
    }

    /**
     * 获取应用的版本名称
     *
     * @param context Context
     * @return String
     */
    public static String getAppVersion(Context context) {
        // Unlike getAppName, each failure returns a distinct text marker instead of null: "error
        // exception" when the lookup throws, "error not found" when no info comes back, and "not
        // set" when versionName is missing.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String version = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            return "error exception";
        }
        if (packageInfo == null) {
            return "error not found";
        }
        version = packageInfo.versionName;
        if (version == null) {
            version = "not set";
        }
        return version;
    }

    /**
     * 获取CPU型号
     *
     * @return String
     */
    public static String getCpuType() {
        String str;
        String temp = "";
        try {
            // Only the first line is read and split on whitespace; for a first line such as
            // "Processor : AArch64 Processor rev 4" the six tokens joined from index 2 give
            // "AArch64 Processor rev 4 " with a trailing space. On an IOException the result stays
            // "".
            FileReader fstream = new FileReader(CPU_PROC);
            BufferedReader localBufferedReader = new BufferedReader(fstream, 8192);
            str = localBufferedReader.readLine();
            String[] arrayOfString = str.split("\\s+");
            int length = arrayOfString.length;
            for (int i = 2; i < length; i++) {
                temp += arrayOfString[i] + " ";
            }
            localBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * 获取cpu的使用率
     *
     * @return float
     */
    public static float getCpuUsage() {
        String str;
        String temp = "";
        try {
            // Takes the first field of /proc/loadavg, the one-minute load average, not a
            // percentage; for "0.52 0.58 0.59 1/543 12345" the result is 0.52.
            FileReader fstream = new FileReader(LOAD_PROC);
            BufferedReader localBufferedReader = new BufferedReader(fstream, 8192);
            str = localBufferedReader.readLine();
            temp = str;
            localBufferedReader.close();
            String[] arrayOfString = temp.split(" ");
            temp = arrayOfString[0];
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Float.parseFloat(temp);
    }

    /**
     * 获取当前时间(时间格式2017-01-23 17:37:12)
     *
     * @return String
     */
    public static String getCurrentTime() {
        long timeStamp = System.currentTimeMillis();
        Date date = new Date(timeStamp);
        // A new formatter is built per call because SimpleDateFormat is not thread-safe; HH gives
        // a 24-hour clock in the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return formatter.format(date);
    }

    public static String getExternalDir(Context context, String dir) {
        // replaceAll drops every "com." occurrence, not only a leading one, then dots become
        // directory separators: package "com.syvinix.webplugins" with dir "cache" yields external
        // storage + "/syvinix/webplugins/cache/", always ending in a slash.
        String tempDir = context.getPackageName().replaceAll("com\\.", "");
        tempDir = tempDir.replaceAll("\\.", "/");

        return Environment.getExternalStorageDirectory() + "/" + tempDir + "/" + dir + "/";
    }

    /**
     * 获取本机第一个非回环的IPv4地址
     *
     * @return String
     */
    public static String getIpAddr() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress()
                            && ip instanceof Inet4Address) {
                        return ip.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    /**
     * 32位md5
     * @param ss String
     * @return String
     */
    public static String getMD5Str(String ss) {
        String str = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // Encoding as UTF-8 makes the hashed bytes independent of the platform default
            // charset; a null input throws here and is not caught.
            byte[] bs = digest.digest(ss.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();
            for (int offset = 0; offset < bs.length; offset++) {
                // Each byte is masked with 0xff to its unsigned value and padded to two lowercase
                // hex digits, so 0x0A gives "0a" rather than "a" and -1 gives "ff"; the 16-byte
                // digest therefore always becomes 32 characters.
                if (Integer.toHexString((int) bs[offset] & 0xff).length() == 1) {
                    // 相当于 intValue&0xff ——>
                    // 0x000000ff。只取二进制的最后八位
                    hexString.append("0").append(Integer.toHexString((int) bs[offset] & 0xff));
                } else {
                    hexString.append(Integer.toHexString((int) bs[offset] & 0xff));
                }
            }
            str = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Stays "" when MD5 or UTF-8 is unavailable.
        return str;
    }

    /**
     * 获取内存总大小
     *
     * @return long
     */
    public static long getMemSize() {
        String str = "";
        try {
            FileReader localFileReader = new FileReader(MEM_PROC);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            // The first line is split at the colon and string2Float strips the unit, so a line
            // like "MemTotal:  3891556 kB" yields 3891556 in the unit the file states.
            str = localBufferedReader.readLine().split(":")[1].trim();
            localBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return string2Float(str);
    }

    /**
     * 获取内存使用率
     *
     * @return float
     */
    public static float getMemUsagePercent() {
        float total = 0f;
        // Starting at 1 keeps the denominator nonzero if reading fails; then the result is (1 - 0)
        // / 1, reported as 1.0.
        float sumMem = 1f;
        String str;
        /** 获取MemTotal */
        try {
            FileReader localFileReader = new FileReader(MEM_PROC);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            // The first line's value is the total and the second line's value is subtracted from
            // it below.
            sumMem = string2Float(localBufferedReader.readLine().split(":")[1].trim());
            str = localBufferedReader.readLine();
            total = string2Float(str.split(":")[1].trim());
            localBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Rounds to a whole percent and divides by 100, giving a fraction with two decimals:
        // 4000000 and 1000000 give 75 and then 0.75.
        double percent = Math.round((sumMem - total) / sumMem * 100);
        return (float) (percent / 100);
    }

    /**
     * 在manifest文件中, 获取应用在渠道的包
     *
     * @param context Context
     * @param key     meta-data的键
     * @return String
     */
    public static int getMetaDataValue(Context context, String key) {
        int value = 0;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a missing key or a value of another type, and a failed
            // package lookup also leaves 0, so a stored 0 cannot be told apart from these cases.
            value = info.metaData.getInt(key);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * 获取手机当前网络状态
     *
     * @param context Context
     * @return String
     */
    public static String getNetworkString(Context context) {
        // "0" is returned when there is no active network or it is not both connected and
        // available.
        String networkString = "0";
        int subType;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            @SuppressLint("MissingPermission") NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected() || !networkInfo.isAvailable()) {
                return networkString;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkString = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                subType = networkInfo.getSubtype();
                // Mobile subtypes are grouped by generation with the numeric subtype appended, so
                // LTE (13) returns "联通/移动4G 13"; any unlisted subtype falls to "Mobile Network: "
                // plus its number.
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkString = "联通/移动2G " + subType;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkString = "联通3G " + subType;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkString = "电信2G " + subType;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkString = "电信3G " + subType;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkString = "联通/移动4G " + subType;
                        break;
                    default:
                        networkString = "Mobile Network: " + subType;
                        break;
                }
            } else {
                // Types other than Wi-Fi and mobile return "network " plus the type constant.
                networkString = "network " + networkInfo.getType();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failure is reported inside the returned text rather than thrown.
            networkString = "network " + e.toString();
        }
        return networkString;
    }

    /**
     * 获取屏幕尺寸
     *
     * @param mContext Context
     * @return int[]
     */
    public static int[] getScreenSize(Context mContext) {
        // A null context yields a fixed 1080 by 1920 default instead of throwing.
        if (mContext == null) {
            return new int[]{1080, 1920};
        }
        WindowManager wmManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics gives the app's display area in pixels, which can be smaller than the
        // physical screen; DevicesUtils.getAccurateScreenDpi reads the full size.
        wmManager.getDefaultDisplay().getMetrics(displayMetrics);
        return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
    }

    private static String getSerialNumber() {
        String serial = "";
        try {
            // SystemProperties is not public API, so it is reached by reflection; its static get
            // ignores the class object passed as receiver, and any failure leaves "".
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }
        return serial;
    }

    /**
     * 获取手机接收数据的总流量
     *
     * @return long
     */
    public static long getTotalRxBytes() {
        long downFlow = TrafficStats.getTotalRxBytes();
        // UNSUPPORTED maps to 0, as in the per-UID variants.
        return downFlow == TrafficStats.UNSUPPORTED ? 0 :
                downFlow;
    }

    /**
     * 获取手机发送数据的总流量
     *
     * @return long
     */
    public static long getTotalTxBytes() {
        long upFlow = TrafficStats.getTotalTxBytes();
        return upFlow == TrafficStats.UNSUPPORTED ? 0 :
                upFlow;
    }

    public static String getUniqueString(Context context) {
        // ANDROID_ID is a Settings.Secure key but is read through Settings.System here; a null
        // result is concatenated as the text "null".
        String androidID = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // DevicesUtils.getImei never returns null and falls back to "unknown"; the three parts are
        // joined with no separator and hashed to 32 hex characters.
        return getMD5Str(DevicesUtils.getImei() + androidID + getSerialNumber());
    }


    /**
     * 获取当前app的版本号
     *
     * @param context Context
     * @return int
     */
    public static int getVerCode(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        // -2 marks a failed package lookup and -1 a missing PackageInfo, so callers can tell the
        // two failures apart.
        int version = -2;
        try {
            info = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            return version;
        }
        if (info == null) {
            return -1;
        }
        version = info.versionCode;
        return version;
    }

    /**
     * Returns a long parsed from text ending in a kB, kb or KB unit, checked in that order,
     * cutting at the first match: "  3891556 kB" becomes "  3891556" and then 3891556.
     */
    private static long string2Float(String str) {
        int lastIndex;
        if ((lastIndex = str.indexOf("kB")) < 0) {
            lastIndex = str.indexOf("kb");
        }
        if (lastIndex < 0) {
            lastIndex = str.indexOf("KB");
        }
        // Cutting one character before the unit assumes exactly one separator precedes it; with no
        // unit at all lastIndex stays -1 and substring throws.
        int end = lastIndex - 1;
        String dealStr = str.substring(0, end);
        return Long.parseLong(dealStr.trim());
    }
}
