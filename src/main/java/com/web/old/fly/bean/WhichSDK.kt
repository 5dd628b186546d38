/*
 * Holds one Int each for word, sentence, paragraph and multiAnswer, all defaulting to 20.
 */
package com.web.old.fly.bean

import androidx.annotation.Keep

@Keep
data class WhichSDK(
    val word:Int = 20,
    val sentence:Int = 20,
    val paragraph:Int = 20,
    val multiAnswer: Int = 20
)
