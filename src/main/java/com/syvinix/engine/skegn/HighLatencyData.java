/*
 * Captures one evaluation request for latency reporting: the device brand and model, OS release,
 * the request text, the returned record id and the start and end timestamps, with Gson field
 * names. The constructor takes device details at creation time, and setResult completes the
 * record.
 */
package com.syvinix.engine.skegn;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.syvinix.engine.RecordResult;

public class HighLatencyData {
    @SerializedName("production") public String production;
    @SerializedName("os") public String os;
    @SerializedName("request") public String request;
    @SerializedName("recordId") public String recordId;
    /** 开始录音时间戳 */
    @SerializedName("beginStamp") public long beginStamp;
    /** 结果输出时间戳 */
    @SerializedName("endStamp") public long endStamp;

    public HighLatencyData(String request) {
        this.production = Build.BRAND + " " + Build.MODEL;
        this.os = Build.VERSION.RELEASE;
        this.request = request;
        // The id stays "-1" until setResult receives a non-null result.
        this.recordId = "-1";
    }

    public void setResult(RecordResult result) {
        if (result != null) {
            this.recordId = result.id;
        }
        // The end timestamp is taken even when the result is null, so a failed request still
        // records when it finished.
        this.endStamp = System.currentTimeMillis();
    }
}
