/*
 * Callback that receives the ThemeView the user picked.
 */
package listeners

import com.tellavio.fakechat.telefun.views.ThemeView

interface ThemeSelectionListener {
    fun onThemeSelected(themeView: ThemeView)
}
