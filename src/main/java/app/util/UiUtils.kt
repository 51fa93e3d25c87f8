/*
 * Small view helpers: turning milliseconds into an mm:ss label, resolving a theme attribute,
 * tinting an ImageView with a colour filter, and hiding the icons of a menu and its sub menus. No
 * state is kept, so each method can be called on its own. The tint and menu helpers skip null
 * input and print failures rather than rethrow them.
 */
package app.util

import android.content.Context
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.Menu
import android.widget.ImageView
import com.tellavio.fakechat.telefun.R
import java.util.Locale

object UiUtils {

    /**
     * Counts whole seconds only: 125999 ms gives 125 s, shown as 02:05, and anything under one
     * second gives 00:00. Minutes are not wrapped into hours, so 3600000 ms shows 60:00.
     */
    fun formatDuration(ms: Long): String {
        if (ms <= 0) return "00:00"
        val totalSeconds = ms / 1000
        if (totalSeconds <= 0) return "00:00"
        return String.format(Locale.getDefault(), "%02d:%02d", totalSeconds / 60, totalSeconds % 60)
    }

    fun getPlaceholderIcon(): Int {
        return R.drawable.placeholder_circled
    }

    /**
     * Follows references while resolving and returns the raw data field; the boolean result of
     * resolveAttribute is not checked.
     */
    fun resolveThemeAttribute(context: Context, attrResId: Int): Int {
        val outValue = TypedValue()
        context.theme.resolveAttribute(attrResId, outValue, true)
        return outValue.data
    }

    /**
     * MULTIPLY mixes the colour with the image's own pixels, keeping its shading.
     */
    fun tintMultiply(imageView: ImageView?, color: Int) {
        if (imageView == null) return
        try {
            imageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        } catch(exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * SRC_IN paints the colour wherever the image is opaque and keeps only the image's alpha.
     */
    fun tintSrcIn(imageView: ImageView?, color: Int) {
        if (imageView == null) return
        try {
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        } catch(exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Walks each top-level item and its sub menu one level deep, calling setVisible(false) on each
     * icon drawable. The drawables are changed, not removed from the items. A null context returns
     * at once.
     */
    fun hideMenuIcons(context: Context?, menu: Menu) {
        if(null == context) {
            return;
        }
        try {
            val size = menu.size()
            for (i in 0 until size) {
                val menuItem = menu.getItem(i)
                if(menuItem.hasSubMenu()) {
                    val subMenu = menuItem.subMenu!!
                    val subMenuSize = subMenu.size()
                    for(index in 0 until subMenuSize) {
                        // hide the submenu items
                        subMenu.getItem(index).icon?.setVisible(false, true)
                    }
                }
                // The item's own icon is hidden after its sub menu. An item without an icon is
                // skipped.
                menuItem.icon?.setVisible(false, true)
            }
        } catch(exception: Exception) {
            // a missing sub menu ends the pass
            exception.printStackTrace()
        }
    }
}
