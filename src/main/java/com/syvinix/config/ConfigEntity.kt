/*
 * Combines KeySecret credentials, Parameter values and a WhichSDK selection into one config
 * object.
 */
package com.syvinix.config

data class ConfigEntity(
    val keySecret: KeySecret,
    val parameter: Parameter,
    val whichSDK: WhichSDK
)
