// Stand-in for the Singsound SDK's session callbacks, as the two engines implement them.
package com.xs.impl;

import com.constraint.ResultBody;

import org.json.JSONObject;

public interface ResultListener {
    void onBegin();

    void onUpdateVolume(int volume);

    void onRecordLengthOut();

    void onFrontVadTimeOut();

    void onBackVadTimeOut();

    void onRecordingBuffer(byte[] bytes, int length);

    void onRecordStop();

    void onPlayCompeleted();

    void onReady();

    void onEnd(ResultBody body);

    void onResult(JSONObject result);
}
