/*
 * Shows the contacts layout; any further behavior comes from BannerActivity.
 */
package com.tellavio.fakechat.telefun

import android.os.Bundle

class ContactsActivity : BannerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts)
    }
}
