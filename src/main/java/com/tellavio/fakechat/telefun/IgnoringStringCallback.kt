/*
 * Takes a string and does nothing with it; every call is ignored.
 */
package com.tellavio.fakechat.telefun

internal object IgnoringStringCallback : (String) -> Unit {
    override fun invoke(msg: String) {}
}
