/*
 * Finds a reachable, healthy server address for the SDK and reports it once through
 * HttpDnsCallback. It fetches an entry config from each entry host in turn and takes the mWssList
 * endpoints from it. Host-name endpoints are resolved through the SERVER_IP resolvers, and each
 * candidate ip is probed with a healthy_check request. The first ip that answers "OK" is cached in
 * SdkSettings as domain, SPLIT and ip, so getCurrentUsableIp can try it first next time. Every
 * network call runs on mExecutorService and continues the chain from its callback, so the index
 * fields are shared across those threads, and a timer reports failure once COUNT_DOWN_TIME has
 * passed.
 */
package com.xs.dynvisit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.core.entity.BasicUrlsEntity;
import com.core.entity.GingerEndpointsEntity;
import com.core.entity.ServiceConfigEntity;
import com.core.entity.StaticGingerEndpointsEntity;
import com.xs.utils.IpUtils;
import com.xs.utils.JsonUtils;
import com.xs.utils.LocalLog;
import com.xs.utils.UploadLoggerLightUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONObject;

import net.melsatia.HttpDnsCallback;
import net.melsatia.ResponseCallback;
import store.prefs.SdkSettings;

public class HttpDNS2 {
    private static final String TAG = "HttpDns2";
    private static final boolean IS_DEBUG = false;

    private Context mContext;

    /**
     * Position of the next entry host to try in mDomainNameArr. pollingDomainNameUrl reads it,
     * then advances it, and resets it to 0 once every host has been tried.
     */
    private int mCurrentDomainNameIndex;
    private static final String[] NATIVE_URLS_RELEASE = {"main.service.example",
            "node-01.service.example", "node-02.service.example",
            "node-03.service.example", "203.0.113.10", "203.0.113.11"};
    public static final String[] CONTROL_NATIVE_URLS_RELEASE = {
            "static-01.service.example", "static-02.service.example",
            "static-03.service.example"};
    public static final String[] NATIVE_URLS_DEBUG = {"main.service.example",
            "node-01.service.example", "node-02.service.example",
            "node-03.service.example", "203.0.113.10", "203.0.113.11",
            "staging.service.example"};
    public static final String[] CONTROL_NATIVE_URLS_DEBUG = {
            "control-staging.service.example"};

    /**
     * Entry hosts chosen in the constructor: three static hosts for control devices, otherwise six
     * entries (four names and two literal addresses).
     */
    private String[] mDomainNameArr;

    /**
     * Next position in mWssList for updateWssUrl. It is reset to 0 when a new list arrives or when
     * the list runs out.
     */
    private int mCurrentIpIndex;


    /**
     * Gate that decides whether a result reaches mHttpDnsCallback. A report is made only while it
     * is false, and making it sets it to true; a later attempt that finds it true clears it and
     * stays silent. Example: a health check succeeds at 3 s and reports, setting it to true; the
     * timer firing at 10 s finds true, resets it to false and reports nothing.
     */
    private AtomicBoolean isReturnIp = new AtomicBoolean(false);

    /**
     * Resolvers tried in order by httpDnsReqeust. It moves to the next one on any non-200 answer
     * or error.
     */
    private static final String[] SERVER_IP = new String[]{"203.107.1.1", "203.107.1.33",
            "203.107.1.34", "203.107.1.35"};


    private HttpDnsCallback mHttpDnsCallback;

    private String mAppKey;

    private String mAccountId;

    private String mDeviceId;

    private String mWarrantId;

    private boolean mIsControlDevice;

    private boolean mIsHttpsDNSRequest;

    /**
     * Separator in the cached usable-ip string, built as domainName + SPLIT + ip;
     * getCurrentUsableIp splits on it.
     */
    private static final String SPLIT = "_SSound_";

    /**
     * Two worker threads run both the requests and the timers, so while a timer sleeps its 10
     * seconds only one thread is left for requests.
     */
    private ExecutorService mExecutorService;

    private static final long COUNT_DOWN_TIME = 10000l;

    /**
     * Empty, so the verifier in httpsReqeust never rejects a host by this list.
     */
    private static final String[] VERIFY_HOST_NAME_ARRAY = new String[]{};


    /**
     * Endpoints from the last usable entry config, walked by updateWssUrl. Each entry is either a
     * literal ip or a host name that must be resolved.
     */
    private ArrayList<String> mWssList = new ArrayList<>();

    private String userId;


    /**
     * Only stores settings and picks the entry host list; no request starts until
     * updateWssUrlWithTimer or getCurrentUsableIp is called. Set the callback before that, since
     * results are dropped while mHttpDnsCallback is null.
     */
    public HttpDNS2(Context context, String appKey, String userId, String accountId, String deviceId,
                    String warrantId, boolean isControlDevice, boolean isHttpsDNSRequest) {
        this.mExecutorService = Executors.newFixedThreadPool(2);

        this.mContext = context;
        this.mAppKey = appKey;
        this.userId = userId;
        this.mAccountId = accountId;
        this.mDeviceId = deviceId;
        this.mWarrantId = warrantId;
        this.mIsControlDevice = isControlDevice;
        this.mIsHttpsDNSRequest = isHttpsDNSRequest;

        // Control devices use the static entry hosts, others the normal ones.
        this.mDomainNameArr = mIsControlDevice ? CONTROL_NATIVE_URLS_RELEASE
                : NATIVE_URLS_RELEASE;

        this.mCurrentDomainNameIndex = 0;
        this.mCurrentIpIndex = 0;

        UploadLoggerLightUtils.newInstance(appKey, deviceId, warrantId);
    }

    /**
     * Starts the failure timer, then continues with the current mWssList from mCurrentIpIndex. If
     * the list is empty, it clears the cached ip and goes back to the entry hosts.
     */
    public void updateWssUrlWithTimer() {
        LocalLog.w(TAG, "updateWssUrlWithTimer");
        startTimer();
        updateWssUrl();
    }

    /**
     * Starts the failure timer, then reuses the cached domain and ip if one exists by asking that
     * ip directly for the entry config. With no cache, or a cache that splits into fewer than two
     * parts, it falls back to polling the entry hosts.
     */
    public void getCurrentUsableIp() {
        startTimer();
        if (isHaveUsableIp()) {
            String domainNameAndIp = SdkSettings.getInstance(mContext)
                    .getUsableIp();
            String[] dnsArr = domainNameAndIp.split(SPLIT);
            if (dnsArr.length >= 2) {
                String domainName = dnsArr[0];
                String ip = dnsArr[1];
                LocalLog.w(TAG, "domainName: " + domainName + "   ip: " + ip);
                recursionGetEvaluatingUrlsByIp(ip, domainName);
            } else {
                pollingDomainNameUrl();
                // The malformed cache value is dropped so the next call does not read it again.
                SdkSettings.getInstance(mContext)
                        .clearUsableIp();
            }
        } else {
            pollingDomainNameUrl();
        }
    }

    /**
     * Reports a failure after COUNT_DOWN_TIME unless a result was already returned.
     */
    private void startTimer() {
        // The failure report is attempted after the delay however the chain went; isReturnIp
        // decides whether it reaches the callback.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(COUNT_DOWN_TIME);
                    httpDNSDataFail();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setHttpDnsCallback(HttpDnsCallback httpDnsListener) {
        this.mHttpDnsCallback = httpDnsListener;
    }

    /**
     * Tries the entry host at the current index, then advances it. getNewEvaluatingUrls builds its
     * URL from the index synchronously, before the increment, and only the request itself runs
     * later on the executor. With six hosts, calls use indices 0 to 5; the seventh call finds 6,
     * resets to 0 and reports failure.
     */
    private void pollingDomainNameUrl() {
        LocalLog.w(TAG,
                "mCurrentDomainNameIndex: " + mCurrentDomainNameIndex + "  mDomainNameArr size: " +
                        mDomainNameArr.length);
        if (mCurrentDomainNameIndex >= mDomainNameArr.length) {
            mCurrentDomainNameIndex = 0;
            httpDNSDataFail();
            return;
        }
        getNewEvaluatingUrls();
        mCurrentDomainNameIndex++;
    }

    /**
     * Routes by the scheme text in the URL. URLs containing "https" go to httpsReqeust, with
     * hostName used for the Host header and the certificate check. Other URLs containing "http" go
     * to httpReqeust, and anything else reports failure.
     */
    private void basicReqeust(final String hostName, final String originalUrl,
                              final ResponseCallback responseCallback) {
        if (TextUtils.isEmpty(originalUrl)) {
            httpDNSDataFail();
        }

        if (originalUrl.contains("https")) {
            httpsReqeust(hostName, originalUrl, responseCallback);
        } else if (originalUrl.contains("http")) {
            httpReqeust(originalUrl, responseCallback);
        } else {
            httpDNSDataFail();
        }

    }

    /**
     * Runs the health check on a single locally stored ip.
     */
    private void checkIpByLocalInfo(final String ip, final String domainName) {
        JSONArray ips = new JSONArray();
        ips.put(ip);
        // The domain name is passed along so the check sends it as Host and verifies the
        // certificate against it rather than against the bare ip.
        ipHealthyCheck(0, ips, domainName);
    }

    /**
     * Requests the entry config from the host at mCurrentDomainNameIndex, passing the app key,
     * device id, warrant id and user id. A failed request moves on to the next host through
     * pollingDomainNameUrl, while a success hands the body to responseCallback.
     */
    private void recursionGetEvaluatingUrls(final ResponseCallback responseCallback) {
        Log.w(TAG, "mCurrentDomainNameIndex: " + mCurrentDomainNameIndex + " urls: " + Arrays.toString(
                mDomainNameArr));
        try {
            final String currentNativeUrl = "https://" +
                    mDomainNameArr[mCurrentDomainNameIndex] +
                    "/entry_param_config?application_id=" + mAppKey +
                    "&client_type=app" + (mIsControlDevice ? "&init_servers=static" : "") +
                    "&device_id=" + mDeviceId +
                    "&warrant_id=" + mWarrantId + "&userid=" + userId;
            // hostName is null here, so the certificate is checked against the URL's own host.
            basicReqeust(null, currentNativeUrl, new ResponseCallback() {
                @Override
                public void responseFail() {
                    pollingDomainNameUrl();
                }

                @Override
                public void responseSuccess(String response) {
                    if (responseCallback != null) {
                        responseCallback.responseSuccess(response);
                    }
                }
            });
        } catch (Exception e) {
            // The domain index may have run past the end of mDomainNameArr.
            pollingDomainNameUrl();
        }
    }

    /**
     * Asks the cached ip directly for the entry config; the cached ip survives only while the
     * config leaves the dynamic route off. If on is 1, the body is empty or the request fails, the
     * cache is cleared and the entry hosts are polled. A config that cannot be parsed, or has no
     * route section, still leads to a health check of the cached ip.
     */
    private void recursionGetEvaluatingUrlsByIp(final String ip, final String domainName) {
        String currentNativeUrl = "https://" + ip + "/entry_param_config?application_id=" +
                mAppKey + "&client_type=app" +
                (mIsControlDevice ? "&init_servers=static" : "") + "&device_id=" + mDeviceId +
                "&warrant_id=" + mWarrantId + "&userid=" + userId;
        LocalLog.d(TAG, "recursionGetEvaluatingUrlsByIp，currentNativeUrl：" + currentNativeUrl);
        basicReqeust(null, currentNativeUrl, new ResponseCallback() {
            @Override
            public void responseFail() {
                pollingDomainNameUrl();
                SdkSettings.getInstance(mContext)
                        .clearUsableIp();
            }

            @Override
            public void responseSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    ServiceConfigEntity entity = JsonUtils.parseServiceConfigJson(response);
                    UploadLoggerLightUtils uploadLoggerUtils =
                            UploadLoggerLightUtils.getInstance();
                    if (uploadLoggerUtils != null) {
                        uploadLoggerUtils.setServiceConfigEntity(entity);
                    }
                    if (entity == null) {
                        checkIpByLocalInfo(ip, domainName);
                    } else {
                        ServiceConfigEntity.GingerDynamicRouteBean gingerDynamicRoute =
                                entity.getGingerDynamicRoute();
                        if (gingerDynamicRoute == null) {
                            checkIpByLocalInfo(ip, domainName);
                        } else {
                            // Any value other than 1 counts as off and keeps the cached ip.
                            int on = gingerDynamicRoute.getOn();
                            if (on == 1) {
                                pollingDomainNameUrl();
                                SdkSettings.getInstance(mContext)
                                        .clearUsableIp();
                            } else {
                                checkIpByLocalInfo(ip, domainName);
                            }
                        }

                    }
                } else {
                    pollingDomainNameUrl();
                    SdkSettings.getInstance(mContext)
                            .clearUsableIp();
                }
            }
        });
    }

    /**
     * True when SdkSettings holds a non-empty cached domain and ip string.
     */
    private boolean isHaveUsableIp() {
        boolean isHaveIp = !TextUtils.isEmpty(SdkSettings.getInstance(mContext)
                .getUsableIp());
        LocalLog.w(TAG, "isHaveUsefulIp: " + isHaveIp);
        return isHaveIp;
    }

    /**
     * Both outcomes flow into getNewUrls; a failure arrives as an empty response, which getNewUrls
     * treats as a reason to try the next entry host.
     */
    private void getNewEvaluatingUrls() {
        recursionGetEvaluatingUrls(new ResponseCallback() {
            @Override
            public void responseFail() {
                getNewUrls("");
            }

            @Override
            public void responseSuccess(String response) {
                getNewUrls(response);
            }
        });

    }

    /**
     * Parses the entry config and, if it yields a usable endpoint list, replaces mWssList and
     * walks it from index 0. Empty input, an unparseable config, missing endpoints or an empty
     * list all move on to the next entry host. The exception is a control device whose config
     * lacks static endpoints, which reports failure at once.
     */
    private void getNewUrls(String response) {
        LocalLog.w(TAG, "getNewUrls: " + response);
        if (!TextUtils.isEmpty(response)) {
            BasicUrlsEntity basicUrlsEntity = JsonUtils.parseBasicJson(response,
                    mIsControlDevice);
            // The same response also hands the service config to the upload logger, whether or not
            // endpoints are found.
            ServiceConfigEntity serviceConfigEntity = JsonUtils.parseServiceConfigJson(response);
            UploadLoggerLightUtils uploadLoggerUtils = UploadLoggerLightUtils.getInstance();
            if (uploadLoggerUtils != null) {
                uploadLoggerUtils.setServiceConfigEntity(serviceConfigEntity);
            }

            if (basicUrlsEntity == null) {
                pollingDomainNameUrl();
                return;
            }
            ArrayList<String> wssList;
            if (mIsControlDevice) {
                StaticGingerEndpointsEntity staticGingerEndpoints =
                        basicUrlsEntity.getStaticGingerEndpoints();
                if (staticGingerEndpoints == null) {
                    httpDNSDataFail();
                    return;
                }
                wssList = staticGingerEndpoints.getWss();
            } else {
                GingerEndpointsEntity gingerEndpoints =
                        basicUrlsEntity.getGingerEndpoints();
                if (gingerEndpoints == null) {
                    pollingDomainNameUrl();
                    return;
                }
                wssList = gingerEndpoints.getWss();
            }
            if (wssList == null || wssList.isEmpty()) {
                pollingDomainNameUrl();
                return;
            }
            // The index is reset before updateWssUrl so the new list is walked from its first
            // entry.
            mCurrentIpIndex = 0;
            mWssList = wssList;
            updateWssUrl();
        } else {
            pollingDomainNameUrl();
        }
    }

    /**
     * Tries the mWssList entry at mCurrentIpIndex, then advances the index. A literal ip is
     * health-checked directly, and a host name is resolved first through httpDnsReqeust. Later
     * failures come back here to take the next entry; once the index passes the end, it resets and
     * the next entry host is polled.
     */
    private void updateWssUrl() {
        LocalLog.w(TAG, "mCurrentIpIndex: " + mCurrentIpIndex + "  mWssList size: " + mWssList.size());
        if (mWssList != null && !mWssList.isEmpty()) {
            if (mCurrentIpIndex >= mWssList.size()) {
                mCurrentIpIndex = 0;
                pollingDomainNameUrl();
            } else {
                final String currentWss = mWssList.get(mCurrentIpIndex);
                final boolean isIp = IpUtils.isIp(currentWss);
                if (isIp) {
                    LocalLog.d(TAG, "is ip yes");
                    JSONArray ips = new JSONArray();
                    ips.put(currentWss);
                    // The fixed first entry host name serves as Host and as the certificate name
                    // when the endpoint is a literal ip.
                    ipHealthyCheck(0, ips, "main.service.example");
                } else {
                    LocalLog.d(TAG, "is ip no");
                    httpDnsReqeust(0, currentWss);
                }
                // Incremented after the dispatch because the check or resolve runs on the
                // executor; the next call to this method picks up the following entry.
                mCurrentIpIndex++;
            }
        } else {
            SdkSettings.getInstance(mContext)
                    .clearUsableIp();
            pollingDomainNameUrl();
        }
    }

    /**
     * Reports failure only when isReturnIp is false. If it is already true, for example after a
     * success, the flag is cleared and nothing is reported.
     */
    private void httpDNSDataFail() {
        LocalLog.w(TAG, "httpDNSDataFail,  isReturnIp: " + isReturnIp.get());
        if (!isReturnIp.compareAndSet(true, false)) {
            isReturnIp.set(true);
            if (mHttpDnsCallback != null) {
                mHttpDnsCallback.httpDNSDataFail();
            }
        }
    }

    /**
     * Reads the whole body in 4096-byte chunks, each decoded with the platform default charset,
     * and passes it to responseSuccess. Any error, including one thrown by getInputStream for an
     * error status, goes to responseFail. Connect and read each time out after one second.
     */
    private void httpReqeust(final String originalUrl, final ResponseCallback responseCallback) {
        mExecutorService.execute(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(originalUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(1000);
                    connection.setReadTimeout(1000);
                    DataInputStream in = new DataInputStream(connection.getInputStream());
                    byte[] buffer = new byte[4096];
                    int count = 0;
                    StringBuilder data = new StringBuilder();
                    while ((count = in.read(buffer)) != -1) {
                        data.append(new String(buffer, 0, count));
                    }

                    LocalLog.w(TAG, "Response: " + data.toString());
                    if (responseCallback != null) {
                        responseCallback.responseSuccess(data.toString());
                    }

                } catch (Throwable e) {
                    Log.w(TAG, "normal request failed.", e);
                    if (responseCallback != null) {
                        responseCallback.responseFail();
                    }
                }
            }
        });
    }

    /**
     * Reads the body the same way as httpReqeust, but over TLS. The verifier checks the
     * certificate against hostName when it is given, else against the connected host. Setting Host
     * to hostName lets an ip URL reach a named server. Every outcome is also passed to the upload
     * logger with the URL, as a route result or a route error.
     */
    private void httpsReqeust(final String hostName, final String originalUrl,
                              final ResponseCallback responseCallback) {
        mExecutorService.execute(new Runnable() {
            public void run() {
                try {
                    final HostnameVerifier defaultVerifier =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    HostnameVerifier verifier = new HostnameVerifier() {
                        public boolean verify(String hostname, SSLSession session) {
                            if (TextUtils.isEmpty(hostname)) {
                                return false;
                            }
                            return !Arrays.asList(VERIFY_HOST_NAME_ARRAY)
                                    .contains(hostname) && defaultVerifier.verify(
                                    TextUtils.isEmpty(hostName) ? hostname : hostName, session);
                        }
                    };

                    URL url = new URL(originalUrl);
                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                    connection.setHostnameVerifier(verifier);
                    connection.setConnectTimeout(1000);
                    connection.setReadTimeout(1000);

                    if (!TextUtils.isEmpty(hostName)) {
                        connection.setRequestProperty("Host", hostName);
                    }
                    connection.disconnect();

                    LocalLog.w(TAG, "originalUrl: " + originalUrl);
                    DataInputStream in = new DataInputStream(connection.getInputStream());
                    byte[] buffer = new byte[4096];
                    int count = 0;
                    StringBuilder data = new StringBuilder();
                    while ((count = in.read(buffer)) != -1) {
                        data.append(new String(buffer, 0, count));
                    }

                    LocalLog.w(TAG, "Response: " + data.toString());
                    if (responseCallback != null) {
                        responseCallback.responseSuccess(data.toString());
                    }

                    UploadLoggerLightUtils uploadLoggerUtils =
                            UploadLoggerLightUtils.getInstance();
                    if (uploadLoggerUtils != null) {
                        uploadLoggerUtils.sendRoutResultMsg(originalUrl, data.toString());
                    }
                } catch (Throwable e) {
                    Log.w(TAG, "normal request failed.", e);
                    if (responseCallback != null) {
                        responseCallback.responseFail();
                    }

                    UploadLoggerLightUtils uploadLoggerUtils =
                            UploadLoggerLightUtils.getInstance();
                    if (uploadLoggerUtils != null) {
                        uploadLoggerUtils.sendRouteErrMsg(originalUrl, e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * Resolves a host name through the resolver at SERVER_IP[index], using the account id, over
     * https or http as mIsHttpsDNSRequest selects. A 200 answer with a non-empty "ips" array
     * starts health checks on those ips, and an empty array moves to the next mWssList entry. A
     * non-200 answer or any error retries with the next resolver; this includes a missing "ips"
     * key, since getJSONArray throws for it. With four resolvers, reaching index 4 ends the chain
     * with a failure report.
     */
    private void httpDnsReqeust(final int index, final String originalUrl) {
        LocalLog.d(TAG, "httpDnsReqeust originalUrl: " + originalUrl);
        // A one-element array lets the anonymous Runnable advance the index it captured.
        final int[] httpDnsIndex = new int[]{index};
        if (httpDnsIndex[0] >= SERVER_IP.length) {
            httpDNSDataFail();
        } else {
            mExecutorService.execute(new Runnable() {
                public void run() {
                    try {
                        String url;
                        String serverIp = SERVER_IP[httpDnsIndex[0]];

                        LocalLog.w(TAG, "ali server ip: " + serverIp);
                        if (HttpDNS2.this.mIsHttpsDNSRequest) {
                            url = "https://" + serverIp + "/" + mAccountId + "/d?host=" + originalUrl;
                        } else {
                            url = "http://" + serverIp + "/" + mAccountId + "/d?host=" + originalUrl;
                        }

                        LocalLog.d(TAG, "resolveUrl: " + url);
                        URL httpDNSURl = new URL(url);
                        HttpURLConnection connection = (HttpURLConnection) httpDNSURl.openConnection();
                        connection.setConnectTimeout(1000);
                        connection.setReadTimeout(1000);
                        if (connection.getResponseCode() == 200) {
                            InputStream inputStream = connection.getInputStream();
                            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream,
                                    "UTF-8"));
                            String line;
                            StringBuilder data = new StringBuilder();
                            while ((line = in.readLine()) != null) {
                                data.append(line);
                            }

                            JSONObject dnsObject = new JSONObject(data.toString());
                            JSONArray ips = dnsObject.getJSONArray("ips");
                            if (ips == null || ips.length() == 0) {
                                LocalLog.e(TAG, "ips.length() is 0...");
                                updateWssUrl();
                            } else {
                                LocalLog.d(TAG, "httpDns ip: " + ips.toString());
                                ipHealthyCheck(0, ips, originalUrl);
                            }
                        } else {
                            httpDnsIndex[0]++;
                            httpDnsReqeust(httpDnsIndex[0], originalUrl);
                            LocalLog.w(TAG, "parse ip failed");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        httpDnsIndex[0]++;
                        httpDnsReqeust(httpDnsIndex[0], originalUrl);
                        LocalLog.e(TAG, "parse ip failed");
                    }
                }
            });
        }
    }

    private void ipHealthyCheck(final int index, final JSONArray ips, final String domainName) {
        final int[] ipIndex = new int[]{index};
        if (ipIndex[0] >= ips.length()) {
            updateWssUrl();
        } else {
            final String ip = ips.optString(ipIndex[0]);
            basicReqeust(domainName, "https://" + ip + "/healthy_check", new ResponseCallback() {
                @Override
                public void responseSuccess(String response) {
                    LocalLog.w(TAG, "OkReqeust responseSuccess");
                    if ("OK".equals(response) && !TextUtils.isEmpty(ip)) {
                        // The cache is written only when it is empty, so an existing pair is never
                        // overwritten here; the other paths clear a rejected pair before polling
                        // again.
                        if (!isHaveUsableIp()) {
                            String value = domainName + SPLIT + ip;
                            SdkSettings.getInstance(mContext)
                                    .setUsableIp(value);
                        }
                        LocalLog.w(TAG, "ipHealthyCheck  isReturnIp: " + isReturnIp.get());
                        // The same gate as httpDNSDataFail: the success reaches the callback only
                        // while isReturnIp is false.
                        if (!isReturnIp.compareAndSet(true, false)) {
                            isReturnIp.set(true);
                            if (mHttpDnsCallback != null) {
                                mHttpDnsCallback.httpDNSDataSuccess(ip);
                            }
                        }
                    } else {
                        // A non-OK body is treated exactly like a failed request, so the next ip
                        // is tried.
                        responseFail();
                    }
                }

                @Override
                public void responseFail() {
                    LocalLog.w(TAG, "OkReqeust responseFail");
                    ipIndex[0]++;
                    ipHealthyCheck(ipIndex[0], ips, domainName);
                }
            });
        }
    }
}
