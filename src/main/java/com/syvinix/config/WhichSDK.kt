package com.syvinix.config

/**
 * Which SDK scores speech; one setting for every mode.
 */
data class WhichSDK(
    val all: All
)
