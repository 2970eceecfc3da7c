/*
 * Converts density-independent pixels to screen pixels with the view's display metrics, so sizes
 * scale with the screen density.
 */
package vis.smart.apps.wtsappgallery.gallery.util

import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View

fun View.dpToPx(dp: Float): Float = dpToPx(resources.displayMetrics, dp)

private fun dpToPx(displayMetrics: DisplayMetrics, dp: Float): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics
    )
}
