/*
 * A string callback that ignores every message passed to it.
 */
package com.tellavio.fakechat.telefun

internal object EmptyStringCallback : (String) -> Unit {
    override fun invoke(msg: String) {}
}
