/*
 * Holds adjust and scale as strings; All uses one for each mode.
 */
package com.syvinix.config

data class LineConfig(
    val adjust: String,
    val scale: String
)
