/*
 * Groups a resource's url, version and description with an Int is_update flag.
 */
package com.web.old.fly.bean

data class ResourceBean(
    val desc: String = "",
    val is_update: Int = 0,
    val url: String = "",
    val version: String = ""
)
