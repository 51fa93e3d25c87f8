/*
 * Shares one JPEG. start() puts the file path in the PATH extra. onCreate turns that path into a
 * content URI of the FileProvider whose authority is the package name plus ".provider", opens the
 * system chooser with it and finishes at once, so the activity never shows a screen of its own.
 */
package com.tellavio.fakechat.telefun

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.FileProvider
import java.io.File

/**
 * Shares a screenshot file through the app's FileProvider: it opens the system share chooser for
 * the image and closes itself.
 */
class ShareActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra(EXTRA_PATH)
        if (path != null) {
            val uri = FileProvider.getUriForFile(this, "$packageName.provider", File(path))
            val send = Intent(Intent.ACTION_SEND)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(send, getString(R.string.share_screenshot_title)))
        }
        // Runs whether or not a path came, so a missing extra just closes the activity.
        finish()
    }

    companion object {
        private const val EXTRA_PATH = "PATH"

        /**
         * source names the screen the screenshot was taken on.
         */
        fun start(activity: Activity, path: String, source: String) {
            activity.startActivity(Intent(activity, ShareActivity::class.java).putExtra(EXTRA_PATH, path))
        }
    }
}
