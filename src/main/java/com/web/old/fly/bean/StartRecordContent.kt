package com.web.old.fly.bean

import androidx.annotation.Keep

/**
 * 方法的data体
 *
 * @param text 解析文本
 * @param name 解析句子名字
 */
@Keep
data class StartRecordContent(
    var name:String = "",
    var text:MutableList<String> = mutableListOf(),
    var score: Int = 0,
    val save:Boolean = true,
    var scoreType:String = "",
    var oriData:Boolean = false,
    val isDingPlay:Boolean = true
)
