/*
 * Carries exam-loading parameters; with all defaults, id is 0 and every string is blank.
 */
package com.web.old.fly.bean

data class LoadExamBean(
    val errorCb: String = "",
    //业务id
    val id: Int = 0,
    val url: String = "",
    val key: String = "",
    /**
     * 解析回调address
     */
    val callback: String = "",
    val pack_url_md5: String = "",
)
