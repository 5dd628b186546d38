/*
 * Carries audio playback options; every field has a default, so callers may set only the fields
 * they need.
 */
package com.web.old.fly.bean

data class PlayAudioBean(
    val run: String = "",
    val src: String = "",
    val callBack: String = "",
    val newPlayer: Boolean = true,
    val pauseOthers: Boolean = true,
    val seekTime: Long = -1, // 播放后跳转的毫秒数，
    val needDetails: Boolean = false,
    val loop: Boolean = false,
    val playLocalFile: Boolean = false
)
