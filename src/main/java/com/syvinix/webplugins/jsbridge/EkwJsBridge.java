/*
 * Connects a web view's named script interface to native handlers. Each event string from the page
 * is checked as JSON, rewritten for a LAN address when one is set, and offered to an optional
 * listener. Events the listener does not consume are dispatched on the UI handler to system info,
 * batch audio download, media pool playback and status, or the HTTP proxy. Results return to the
 * page through mWeb.send, using callback names taken from the request. The audio path, the
 * downloader and CommonData are static and shared by every instance, and built-in events are
 * dropped until setCommData supplies data.
 */
package com.syvinix.webplugins.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.syvinix.dataparser.json.CommonJsonBuilder;
import com.syvinix.webplugins.data.EkwDownloadData;
import com.syvinix.webplugins.data.EkwSysInfoData;
import com.syvinix.webplugins.data.IllegalEventEntity;
import com.syvinix.webplugins.http.EkwProxyRequest;
import com.syvinix.webplugins.http.EkwProxyUtils;
import com.syvinix.webplugins.http.EkwX5DownloadUtils;
import com.syvinix.webplugins.jsbridge.mediaplayer4js.EkwMediaPlayerPool;
import com.syvinix.webplugins.jsbridge.mediaplayer4js.EkwPlayStatusData;
import com.syvinix.webplugins.jsbridge.mediaplayer4js.EkwPlaybackData;
import com.syvinix.webplugins.utils.EkwCommonJsonParser;
import com.syvinix.webplugins.utils.LANHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EkwJsBridge implements LanProcessor {
    private static final String TAG = "EkwJsBridge";

    private EkwWebViewBase mWeb;
    private Handler mUIHandler;
    private Context mCtx;
    private EkwMediaPlayerPool mPool;

    /**
     * Shared by all bridges. "goback" cancels and clears it, fetch and proxy events cancel its
     * pending work, and downloadAudio replaces it with a new instance.
     */
    static private EkwX5DownloadUtils mDownloader;
    private EkwLocalEventHandle mLocalHandle;

    private EkwJsBridgeListener mListener;
    private String lanIp;
    private Map<String, String> resParams;
    /**
     * Written both by the constructor and by setCommData, so the last bridge built or the last
     * data set decides where every instance saves audio.
     */
    private static String mAudioPath;
    private static CommonData mCommData;

    public interface EkwLocalEventHandle {
        void handleLocalEvent(String event, String data) throws JSONException;
    }

    public EkwJsBridge(Context ctx, @NonNull Handler uiHandler, @NonNull EkwWebViewBase webView, @NonNull final String jsName){
        mCtx = ctx;
        mWeb = webView;
        mUIHandler = uiHandler;
        mPool = new EkwMediaPlayerPool(mCtx, mWeb, mUIHandler);

        // Uses CommonData.downloadPath when present; otherwise it falls back to an "audio" folder
        // under the app's external files directory.
        if (mCommData == null){
            mAudioPath = ctx.getExternalFilesDir(null).getAbsolutePath()+ File.separator + "audio";
        } else {
            mAudioPath = mCommData.downloadPath;
            if(mAudioPath == null){
                mAudioPath = ctx.getExternalFilesDir(null).getAbsolutePath()+ File.separator + "audio";
            }
        }

        mLocalHandle = new EkwLocalEventHandle() {
            @Override
            public void handleLocalEvent(final String event, String data) throws JSONException {
                // After cancelling downloads, "goback" does not return, so it still goes through
                // validation, the listener and the dispatch below.
                if (event.equals("goback")) {
                    if (mDownloader != null) {
                        mDownloader.cancelAll();
                        mDownloader = null;
                    }
                }
                // Invalid JSON is only reported as an errorLog event; handling carries on with the
                // same text.
                if (isIllegalJson(data)){
                    sendIllegalEvent(event, data, "illegal json");
                }
                final String jsonLAN;
                // The payload is rewritten only when setLanInfo has stored an IP that LANHelper
                // accepts; otherwise the raw page data is used.
                if (LANHelper.checkIpValid(lanIp)) {
                    jsonLAN = LANHelper.getLanString(data, lanIp, resParams);
                } else {
                    jsonLAN = data;
                }
                if (mListener != null) {
                    // A listener returning true consumes the event before the built-in handling,
                    // so it can replace any built-in event by name.
                    if (mListener.customizedLocalEvent(event, jsonLAN)) {
                        return;
                    }
                }
                if(mUIHandler == null){
                    return;
                }
                // Without CommonData, built-in events are logged and discarded, although the
                // listener has already seen them.
                if(mCommData == null){
                    Log.e(TAG, "mCommData is null!");
                    return;
                }
                // Parsing and replies run on the UI handler's thread; event and jsonLAN are final
                // so the posted Runnable can capture them.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Event names not listed here fall out of the switch with no reply and no
                        // error.
                        switch (event) {
                            case "getSysInfo": {
                                EkwSysInfoData.Request req =
                                        CommonJsonBuilder.toObject(jsonLAN, EkwSysInfoData.Request.class);
                                if (req == null) {
                                    sendIllegalEvent(event, jsonLAN, "illegal json");
                                    return;
                                }
                                // This local variable shadows the outer data parameter; the user
                                // agent is filled in only when a view is attached.
                                EkwSysInfoData data = EkwSysInfoData.generateSysInfoData(req.request, mCtx, mCommData);
                                if (mWeb != null) {
                                    data.agent = mWeb.getUserAgent();
                                    mWeb.send(req.callBack, CommonJsonBuilder.toJson(data));
                                }
                                break;
                            }
                            case "fetchLocalAudioSrc": {
                                // A new fetch cancels the previous batch before downloadAudio
                                // replaces mDownloader, so only the latest request reports
                                // progress.
                                if (mDownloader != null) {
                                    mDownloader.cancelAll();
                                }
                                final EkwDownloadData.Request downloadReq =
                                        CommonJsonBuilder.toObject(jsonLAN, EkwDownloadData.Request.class);
                                // An empty callBack is rejected because every progress update is
                                // sent to the page under that name.
                                if (downloadReq == null || TextUtils.isEmpty(downloadReq.callBack)) {
                                    String err;
                                    if (downloadReq != null) {
                                        err = String.format("illegal parameter %s", "callBack");
                                    }else {
                                        err = "illegal json";
                                    }
                                    sendIllegalEvent(event, jsonLAN, err);
                                    return;
                                }
                                downloadAudio(downloadReq);
                                break;
                            }
                            case "playAudio": {
                                EkwPlaybackData.EkwPlayData req;
                                req = CommonJsonBuilder.toObject(jsonLAN, EkwPlaybackData.EkwPlayData.class);
                                // Here only a null callBack is rejected, so an empty string
                                // passes, unlike the other events.
                                if (req == null || req.callBack == null) {
                                    String err;
                                    if (req != null) {
                                        err = String.format("illegal parameter %s", "callBack");
                                    }else {
                                        err = "illegal json";
                                    }
                                    sendIllegalEvent(event, jsonLAN, err);
                                    return;
                                }
                                // Any run value other than "play" pauses the given src. seekTime
                                // is cast to int, so fractional parts are dropped.
                                if (req.run.equals("play")) {
                                    mPool.play(req.src, (int)req.seekTime, req.newPlayer,
                                            req.callBack, req.pauseOthers, req.needDetails,
                                            req.loop, req.playLocalFile);
                                } else {
                                    mPool.pause(req.src, req.callBack);
                                }
                                break;
                            }
                            case "playStatus": {
                                EkwPlayStatusData.EkwPlayStatusReq req =
                                        CommonJsonBuilder.toObject(jsonLAN,
                                                EkwPlayStatusData.EkwPlayStatusReq.class);
                                if (req == null || TextUtils.isEmpty(req.callBack)) {
                                    String err;
                                    if (req != null) {
                                        err = String.format("illegal parameter %s", "callBack");
                                    }else {
                                        err = "illegal json";
                                    }
                                    sendIllegalEvent(event, jsonLAN, err);
                                    return;
                                }
                                // The reply waits for the pool to report the duration; isPlaying
                                // is read when that callback fires, not when the request arrived.
                                mPool.getDurationAsync(req, new EkwMediaPlayerPool.OnPrepareCallback() {
                                    @Override
                                    public void onPrepareSucc(EkwPlayStatusData.EkwPlayStatusReq req, int duration) {
                                        if (mWeb != null) {
                                            EkwPlayStatusData data = new EkwPlayStatusData(req.src,
                                                    mPool.isPlaying(req.src), duration);
                                            mWeb.send(req.callBack, CommonJsonBuilder.toJson(data));
                                        }
                                    }
                                });
                                break;
                            }
                            // Both event names share parsing and validation, and differ only in
                            // how the proxy result is sent back.
                            case "proxy":
                            case "netProxy":
                                if (mDownloader != null) {
                                    mDownloader.cancelAll();
                                }
                                final EkwProxyRequest pr = CommonJsonBuilder.toObject(jsonLAN, EkwProxyRequest.class);
                                if (pr == null || TextUtils.isEmpty(pr.url)) {
                                    String err;
                                    if (pr != null) {
                                        err = String.format("illegal parameter %s", "url");
                                    }else {
                                        err = "illegal json";
                                    }
                                    sendIllegalEvent(event,  jsonLAN, err);
                                    if (mListener != null) {
                                        // For malformed requests the listener gets an empty URL,
                                        // status -10000 and a duration of -1, since no request was
                                        // made.
                                        mListener.onNetProxyFailed("", jsonLAN, -10000, "请求数据异常", -1);
                                    }
                                    return;
                                }
                                // The callbacks below post their page replies to mUIHandler, while
                                // listener notifications run on whichever thread invoked the
                                // callback.
                                EkwProxyUtils proxyUtils = new EkwProxyUtils(mCtx, mCommData, new EkwProxyUtils.ProxyCallBack() {
                                    @Override
                                    public void onFailed(final String requestUrl, int statusCode, final String reason, final String jsReason, long duration) {
                                        if(mUIHandler==null){
                                            return;
                                        }
                                        mUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mWeb != null && pr != null) {
                                                    // netProxy replies with the callback's jsReason, and
                                                    // proxy replies with reason.
                                                    if ("netProxy".equals(event)) {
                                                        mWeb.send(pr.fail, jsReason);
                                                    } else {
                                                        mWeb.send(pr.fail, reason);
                                                    }
                                                }
                                            }
                                        });
                                        if(mListener != null){
                                            mListener.onNetProxyFailed(requestUrl, jsonLAN, statusCode, reason, duration);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(final String requestUrl, final String result, long duration) {
                                        if(mUIHandler==null){
                                            return;
                                        }
                                        mUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mWeb != null && pr != null) {
                                                    // netProxy passes the raw body to success. proxy
                                                    // parses it first: a StatusOneException sends
                                                    // e.reason to fail, a JSONException sends the raw
                                                    // body to fail, and anything else goes to success.
                                                    if ("netProxy".equals(event)) {
                                                        mWeb.send(pr.success, result);
                                                    } else {
                                                        try {
                                                            EkwCommonJsonParser.parse(result);
                                                            mWeb.send(pr.success, result);
                                                        } catch (EkwCommonJsonParser.StatusOneException e) {
                                                            mWeb.send(pr.fail, e.reason);
                                                        } catch (JSONException e) {
                                                            mWeb.send(pr.fail, result);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                        if(mListener != null){
                                            mListener.onNetProxySuccess(requestUrl, jsonLAN, result, duration);
                                        }
                                    }
                                });
                                proxyUtils.handleRequest(pr);
                                break;
                        }
                    }
                });
            }
        };
        webView.addJsInterface(jsName, mLocalHandle);
    }

    /**
     * Static, so it affects every bridge. The audio path changes only when downloadPath is
     * non-null, so passing null data keeps the previous path.
     */
    public static void setCommData(CommonData data){
        mCommData = data;
        if(mCommData != null && mCommData.downloadPath != null){
            mAudioPath = mCommData.downloadPath;
        }
    }

    public void setListener(EkwJsBridgeListener listener) {
        mListener = listener;
    }

    public static String getAudioPath(){
        return mAudioPath;
    }

    /**
     * Files are saved under the mAudioPath current at call time. Each progress record is
     * serialized on the callback thread, then posted to the UI handler for delivery.
     */
    public void downloadAudio(final EkwDownloadData.Request req){
        mDownloader = new EkwX5DownloadUtils(mCtx, mCommData, new EkwX5DownloadUtils.EkwX5DownloadCallback() {
            @Override
            public void onProgress(EkwDownloadData data) {
                if(mUIHandler==null){
                    return;
                }
                final String js = CommonJsonBuilder.toJson(data);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mWeb != null) {
                            mWeb.send(req.callBack, js);
                        }
                    }
                });
            }
        });
        mDownloader.downloadBatch(req.oriAudioSrcArr, mAudioPath);
    }

    /**
     * Reports with an empty description.
     */
    public void sendIllegalEvent(final String event, final String errJson){
        sendIllegalEvent(event, errJson, "");
    }

    public void sendIllegalEvent(final String event, final String errJson, final String descr){
        // After release both are null, so errors raised later are dropped silently.
        if(mWeb == null || mUIHandler == null){
            return;
        }
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                IllegalEventEntity entity = new IllegalEventEntity(event, errJson, descr);
                String data = CommonJsonBuilder.toJson(entity);
                // Every error reaches the page as the fixed event "errorLog", whatever the failing
                // event was.
                mWeb.send("errorLog", data);
            }
        });
    }

    /**
     * Flags only non-empty text that starts with "{" or "[" and fails to parse. For example "" and
     * "abc" return false, "[1,2]" returns false and "{bad" returns true.
     */
    public boolean isIllegalJson(String s){
        if(!TextUtils.isEmpty(s)){
            try {
                if(s.startsWith("{")){
                    new JSONObject(s);
                } else if (s.startsWith("[")){
                    new JSONArray(s);
                }
            } catch (JSONException e){
                return true;
            }
        }
        return false;
    }

    /**
     * Pauses every player in the pool; onForeground asks the pool to resume.
     */
    public void onBackground(){
        mPool.pause();
    }

    public void onForeground(){
        mPool.resume();
    }

    /**
     * Clearing the handler and view makes later page events, proxy results and download progress
     * return early, and the pool is released as well.
     */
    public void release(){
        mCtx = null;
        mUIHandler = null;
        mWeb = null;
        mPool.release();
    }

    /**
     * Releases players only, keeping the view and handler so the bridge stays usable.
     */
    public void resetMedia() {
        mPool.release();
    }

    public void toJs(String event, String data){
        mWeb.send(event, data);
    }

    /**
     * The stored IP and params drive the payload rewrite in handleLocalEvent and are also
     * forwarded to the view.
     */
    @Override
    public void setLanInfo(String lanIp, Map<String, String> resParams) {
        this.lanIp = lanIp;
        this.resParams = resParams;
        if(mWeb != null){
            mWeb.setLanInfo(lanIp, resParams);
        }
    }

    /**
     * Settings shared by the proxy, downloader and sysinfo builders. Defaults are uid "-1", an
     * empty token, HTTPS on, online mode on and no download path.
     */
    public static class CommonData{
        public String localResourcePath;
        public String localDomain;
        public String uid = "-1";
        public String token = "";
        public boolean useHttps = true;
        public boolean onlineMode = true;
        public String downloadPath = null;

        public Map<String, String> httpParams; //http请求公共参数
        public Map<String, String> httpHeaders; //http请求公共协议头
        public String crtPath = null;

        /**
         * Repeats the field defaults and creates empty maps, so callers can add parameters and
         * headers without null checks.
         */
        public CommonData(){
            uid = "-1";
            token = "";
            useHttps = true;
            onlineMode = true;
            crtPath = null;
            downloadPath = null;
            httpParams = new HashMap<>();
            httpHeaders = new HashMap<>();
        }
    }

}
