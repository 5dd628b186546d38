/*
 * Holds speech text, timeouts, mode flags and separate online and offline LineConfig values.
 */
package com.syvinix.config

data class All(
    var speech: String,
    val connectTimeout: Int,
    val responseTimeout: Int,
    val online: Boolean,
    val switchEngineOff: Boolean,
    val onlineConfig: LineConfig,
    val offlineConfig: LineConfig,
)
