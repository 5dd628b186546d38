/*
 * Holds one String per named share target, each defaulting to "T".
 */
package com.web.old.fly.bean

data class SharePlatform(
    val sinaweibo: String = "T",
    val qzone: String = "T",
    val qq: String = "T",
    val wechat: String = "T",
    val wechatmoments: String = "T"
)
