/*
 * Holds three Float factors (primary, middle and high), each defaulting to 1.6.
 */
package com.web.old.fly.bean

data class ScoreAdjusts(
    val primary: Float = 1.6f,
    val middle: Float = 1.6f,
    val high: Float = 1.6f
)
