/*
 * Holds a string start and end pair; defaults 60–79 sit just below Three's 80.
 */
package com.web.old.fly.bean

import androidx.annotation.Keep

@Keep
data class Two(
    val start:String = "60",
    val end:String ="79"
)
