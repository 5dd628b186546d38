/*
 * Pairs the Singsound and Selrarel holders in one immutable value.
 */
package com.syvinix.config

data class KeySecret(
    val singsound: Singsound,
    val selrarel: Selrarel
)
