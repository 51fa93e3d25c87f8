/*
 * An AppCompatImageView that adds no behaviour of its own; it is open for subclasses.
 */
package f5

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class RatioImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
