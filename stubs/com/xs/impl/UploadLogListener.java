// Stand-in for the Singsound SDK's log-upload callback.
package com.xs.impl;

public interface UploadLogListener {
    void uploadLogCallback(int code, String message);
}
