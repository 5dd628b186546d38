/*
 * Routes each JSON string passed to ssoundCallBack down one of three paths: error results,
 * evaluation results (final or interim), and voice-activity/volume updates. Each path hands the
 * parsed data to notify and buildEndResult methods inherited from BaseSingEngine. Final results
 * are also written to the native SSound log when the result tag marks the local engine. A string
 * that cannot be parsed ends the session with error 70001. Instances are built only through
 * newInstance.
 */
package com.xs;

import android.content.Context;

import com.constraint.CoreProvideTypeEnum;
import com.tt.SSound;
import com.xs.utils.LocalLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SingEngine extends BaseSingEngine {


    private SingEngine(Context context) {
        super(context);
    }

    public static SingEngine newInstance(Context context) {


        return new SingEngine(context);
    }
    /**
     * 日志记录，判断是否为本地引擎
     */
    private void ssound_log(JSONObject res) {
        // Logging happens only when mResultTag equals the NATIVE enum value; a null tag skips it.
        if (mResultTag != null && mResultTag.equals(CoreProvideTypeEnum.NATIVE.getValue())) {
            SSound.ssound_log(mEngineState, res.toString());
        }
    }
    @Override
    public void ssoundCallBack(String spareWay, final String result) {


        long time = System.currentTimeMillis();
        LocalLog.w("BaseSingEngine", "standard ssoundCallBack: start " + result + "  thread:" + Thread.currentThread().getId());
        try {
            final JSONObject res = new JSONObject(result);
            // A message containing errId is handled as an error before any other key is checked;
            // stop() runs only while mIsRecording is true.
            if (res.has("errId")) {
                //解析wssurl 信息
                updateWssUrl(result);
                if(mIsRecording){
                    stop();
                }
                buildEndResult(spareWay, result);
            } else if (!res.has("vad_status") && !res.has("sound_intensity")) {
                if (res.has("eof")) {
                    if (res.optInt("eof") == 1) {
                        notifyResult(res);
                        buildEndResult(0, "success", spareWay);
                        ssound_log(res);
                    } else {
                        notifyRealTimeEval(res);
                    }
                } else {
                    notifyResult(res);
                    buildEndResult(0, "success", spareWay);
                    ssound_log(res);
                }
            } else {
                // optInt returns 0 for an absent key, so a message carrying only sound_intensity
                // gets vadStatus 0 and triggers neither timeout branch.
                int vadStatus = res.optInt("vad_status");
                LocalLog.e("vad_status", "" + vadStatus);
                int speakVolume = res.optInt("sound_intensity");
                notifyUpdateVolume(speakVolume);
                // Status 2 (back endpoint) stops recording before notifying. Status 3 (front
                // timeout) only notifies, and both require recording to be active.
                if (vadStatus == 2&&mIsRecording) { //后置vad端点
                    stop();
                    notifyBackVadTimeOut();
                }
                if (vadStatus == 3&&mIsRecording) { //vadTimeout：前置vad超时
                    notifyFrontVadTimeOut();
                }
                LocalLog.w("MainActivity_Log", "vad_status: " + res.optInt("vad_status"));
            }
        } catch (JSONException e) {
            //当SDK返回内容不能正常解析为json时，返回errId为70001
            buildEndResult(70001, "server result string error");
            LocalLog.w("MainActivity_Log", "result: " + result);
            // This logs the raw string to SSound whatever mResultTag holds, unlike ssound_log.
            SSound.ssound_log(mEngineState, "Error resault can't covert to json: "+result);
            e.printStackTrace();
        }
        LocalLog.w("BaseSingEngine", "standard ssoundCallBack: end   thread:" + Thread.currentThread().getId() + "  time:  " + (System.currentTimeMillis() - time));


    }


}
