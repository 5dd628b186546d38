/*
 * Bundles four nested values, each created by a no-argument constructor call when omitted.
 */
package com.web.old.fly.bean

data class Smart(
    val one: One = One(),
    val two: Two = Two(),
    val three: Three = Three(),
    val four: Four = Four()
)
