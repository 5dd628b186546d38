/*
 * Wraps the single uid string carried inside ConfigEntity.
 */
package com.syvinix.config

data class Parameter(
    val uid: String
)
