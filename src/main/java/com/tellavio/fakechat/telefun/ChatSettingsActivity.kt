/*
 * Lets the user preview and change the message font size, the message spacing and the app theme.
 * Stored values are loaded into two seek bars. Their listeners rewrite the sample incoming and
 * outgoing messages and the date as the user drags, and onPause writes both values back to
 * GeneralPreferences. Picking a theme stores it through ThemeManager at once and then opens the
 * main activity. A muted session swaps in fixed times and a different sample text.
 */
package com.tellavio.fakechat.telefun

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import app.ads.GeneralPreferences
import app.ads.SessionManager
import app.ads.ThemeManager
import app.util.AppUtils
import com.tellavio.fakechat.telefun.views.ThemeView
import com.tellavio.fakechat.telefun.views.ThemeViewGroup
import listeners.ThemeSelectionListener

class ChatSettingsActivity : BannerActivity() {
    /**
     * Values are typed nullable but null is never stored. A missing view comes back as null from
     * getCachedView without a cache entry.
     */
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()
    /**
     * These defaults are replaced by the stored values in setupFontSize and setupFontSpacing.
     */
    private var fontSize = 14
    private var fontSpacing = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_settings)
        setupViews()
    }

    private fun setupViews() {
        (getCachedView(R.id.ibBack) as ImageButton)
            .setOnClickListener { onBackPressed() }

        setupFontSize()
        setupFontSpacing()

        // Marks the stored theme as checked. For DARK and ARCTIC the theme strip is also scrolled
        // to its right end.
        when (ThemeManager.getTheme()) {
            ThemeManager.AppTheme.CLASSIC ->
                (getCachedView(R.id.themeClassic) as ThemeView).setChecked(true)

            ThemeManager.AppTheme.DAY ->
                (getCachedView(R.id.themeDay) as ThemeView).setChecked(true)

            // The scroll is posted so it runs after the strip has been laid out.
            ThemeManager.AppTheme.DARK -> {
                (getCachedView(R.id.themeDark) as ThemeView).setChecked(true)
                (getCachedView(R.id.hsvThemes) as HorizontalScrollView).post {
                    (getCachedView(R.id.hsvThemes) as HorizontalScrollView).fullScroll(
                        View.FOCUS_RIGHT
                    )
                }
            }

            ThemeManager.AppTheme.NIGHT ->
                (getCachedView(R.id.themeNight) as ThemeView).setChecked(true)

            ThemeManager.AppTheme.ARCTIC -> {
                (getCachedView(R.id.themeArctic) as ThemeView).setChecked(true)
                (getCachedView(R.id.hsvThemes) as HorizontalScrollView).post {
                    (getCachedView(R.id.hsvThemes) as HorizontalScrollView).fullScroll(
                        View.FOCUS_RIGHT
                    )
                }
            }

            else -> {}
        }

        (getCachedView(R.id.themeViewGroup) as ThemeViewGroup).themeSelectionListener = (object :
            ThemeSelectionListener {
            // Stores the new theme, then opens the main activity. A view id that is not listed
            // still opens it, without changing the theme.
            override fun onThemeSelected(themeView: ThemeView) {
                when (themeView.id) {
                    R.id.themeClassic -> ThemeManager.setTheme(ThemeManager.AppTheme.CLASSIC)
                    R.id.themeDay -> ThemeManager.setTheme(ThemeManager.AppTheme.DAY)
                    R.id.themeDark -> ThemeManager.setTheme(ThemeManager.AppTheme.DARK)
                    R.id.themeNight -> ThemeManager.setTheme(
                        ThemeManager.AppTheme.NIGHT
                    )

                    R.id.themeArctic -> ThemeManager.setTheme(ThemeManager.AppTheme.ARCTIC)
                }
                openMainActivity()
            }
        })

        // A muted session shows fixed clock texts in the preview.
        if (SessionManager.getInstance().isMuted()) {
            (getCachedView(R.id.tvTime) as TextView).text =
                "10:10"
            (getCachedView(R.id.tvOutgoingTime) as TextView).text =
                "06:47"
        }
    }

    private fun setupFontSize() {
        fontSize = GeneralPreferences.getInstance().msgFontSize
        (getCachedView(R.id.sbFontSize) as SeekBar).let {
            // Progress 0 to 12 maps to sizes 12 to 24 by adding 12. A stored size of 18 sets
            // progress 6.
            it.max = 12
            // The listener is attached before progress is set, so setting progress already calls
            // setFontSize when the value changes.
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    setFontSize(progress + 12)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

            it.progress = fontSize - 12
        }
        // Applied again directly, because setting progress to its current value fires no change.
        // For example, size 12 means progress 0, which is already the value.
        setFontSize(fontSize)
    }

    private fun setFontSize(size: Int) {
        fontSize = size
        (getCachedView(R.id.tvFontSize) as TextView).text =
            fontSize.toString()

        // Both message bubbles and the date line use the same sp size.
        val baseTextSize = fontSize.toFloat()
        (getCachedView(R.id.tvMessage) as TextView)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize)

        (getCachedView(R.id.tvOutgoingMessage) as TextView)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize)
        (getCachedView(R.id.tvDate) as TextView)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize)

    }

    private fun setupFontSpacing() {
        fontSpacing = GeneralPreferences.getInstance().msgFontSpacing
        (getCachedView(R.id.sbFontSpacing) as SeekBar).let {
            // Spacing maps one to one to progress 0 to 20.
            it.max = 20
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    setFontSpacing(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
            it.progress = fontSpacing
        }

        // Applied directly for the same reason as the font size: an unchanged progress fires no
        // listener.
        setFontSpacing(fontSpacing)

    }

    private fun setFontSpacing(spacing: Int) {
        fontSpacing = spacing

        (getCachedView(R.id.tvFontSpacing) as TextView).text =
            fontSpacing.toString()

        // The spacing value becomes a run of spaces from AppUtils, appended to the shared message
        // text.
        val spaces = AppUtils.buildSpaces(this, fontSpacing)

        // Both samples end with this same text, chosen by the muted flag.
        val messageText = if (SessionManager.getInstance().isMuted())
            getString(R.string.missed_for_you_calling_a_fly_drone_into_space)
                .plus(spaces)
        else
            getString(R.string.we_have_equipped_our_drones_with_grenades)
                .plus(spaces)

        // The outgoing sample puts two strings before the shared text; the incoming sample puts
        // one.
        val outgoingMessage = getString(R.string.can_these_drones_shoot_missiles_down) +
                getString(R.string.hah) + messageText

        val incomingMessage =
            getString(R.string.hello_has_anyone_of_you_heard_anything_strange) + messageText

        (getCachedView(R.id.tvMessage) as TextView).post {
            (getCachedView(R.id.tvMessage) as TextView).text = incomingMessage
        }

        (getCachedView(R.id.tvOutgoingMessage) as TextView).post {
            (getCachedView(R.id.tvOutgoingMessage) as TextView).text = outgoingMessage
        }
    }

    /**
     * Both values are saved only here, so slider changes persist when the screen pauses, not while
     * dragging.
     */
    override fun onPause() {
        super.onPause()
        GeneralPreferences.getInstance().msgFontSize = fontSize
        GeneralPreferences.getInstance().msgFontSpacing = fontSpacing
    }

    fun getCachedView(viewId: Int): View? {
        // Missing views return null and are not cached, so they are looked up again on the next
        // call.
        return viewCache.getOrPut(viewId) {
            findViewById<View>(viewId) ?: return null
        }
    }
}
