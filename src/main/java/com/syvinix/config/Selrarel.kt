package com.syvinix.config

/**
 * App key and secret pair for the selrarel SDK.
 */
data class Selrarel(
    val appKey: String,
    val secretKey: String
)
