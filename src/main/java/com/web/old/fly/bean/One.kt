/*
 * Holds a start and end pair as strings, defaulting to "0" and "59".
 */
package com.web.old.fly.bean

data class One(
    val start: String = "0",
    val end: String = "59"
)
