/*
 * Holds a start and end as strings, defaulting to 96 and 100.
 */
package com.web.old.fly.bean

data class Four(
    val start: String = "96",
    val end: String = "100"
)
