/*
 * Holds a string start and end pair, defaulting to 80 and 95.
 */
package com.web.old.fly.bean

import androidx.annotation.Keep

@Keep
data class Three(
    val start:String = "80",
    val end:String = "95"
)
