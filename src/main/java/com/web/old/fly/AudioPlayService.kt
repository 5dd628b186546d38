/*
 * Started service with no binding: onBind returns null, and the operation interface declares no
 * methods.
 */
package com.web.old.fly

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * 音频播放服务; 页面通过 AudioPlayOperation 操作播放
 */
class AudioPlayService : Service() {

    interface AudioPlayOperation

    override fun onBind(intent: Intent?): IBinder? = null
}
