/*
 * Immutable pair of appKey and secretKey strings, referenced from KeySecret.
 */
package com.syvinix.config

data class Singsound(
    val appKey: String,
    val secretKey: String
)
