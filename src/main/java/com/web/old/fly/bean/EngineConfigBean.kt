/*
 * Holds engine settings as one immutable value: nested groups for Smart, WhichSDK, ScoreAdjusts,
 * HiddenTabs and SharePlatform, plus flat flags and numbers.
 */
package com.web.old.fly.bean

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; voice detection
 * defaults to on with 3000 ms before and after.
 */
data class EngineConfigBean(
    val smart: Smart = Smart(),
    val delayNum: String = "",
    val delay: String = "",
    val timeouts: String = "",
    val whichSDK: WhichSDK = WhichSDK(),
    val offlineEnable: Boolean = false,
    val show_score: Int = 0,
    val vadEnable: Boolean = true,
    val vadBeforeMs: Int = 3000,
    val vadAfterMs: Int = 3000,
    val scoreAdjust: Float = 1.6F,
    val scoreAdjusts: ScoreAdjusts = ScoreAdjusts(),
    val passAudit: Boolean = true,
    val isRaceSpokenOffline: Boolean = true,
    val hiddenTabs: HiddenTabs = HiddenTabs(),
    val sharePlatform: SharePlatform = SharePlatform(),
    val domains: List<String> = emptyList()
)
