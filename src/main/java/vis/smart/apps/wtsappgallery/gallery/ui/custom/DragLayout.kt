/*
 * Splits touch handling in two. onInterceptTouchEvent watches a gesture until it turns vertical,
 * then takes it from the child; onTouchEvent passes the vertical offset from the down point to the
 * two listeners.
 */
package vis.smart.apps.wtsappgallery.gallery.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Follows a vertical drag of its content: reports the distance dragged (positive upwards) while it
 * goes on and once more on release. Horizontal moves are left to the content.
 */
class DragLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var draggingIsEnabled = true
    var onDragListener: (Float) -> Unit = {}
    var onReleaseDragListener: (Float) -> Unit = {}

    /**
     * Movement below this many pixels is not yet a drag.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f
    private var dragging = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = abs(ev.y - startY)
                // With a slop of 16, dy 30 and dx 10 intercept, but dy 30 and dx 40 do not.
                dragging = draggingIsEnabled && dy > touchSlop && dy > abs(ev.x - startX)
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startY = ev.y
                // Reached only when no child took the down; false here keeps the rest of that
                // gesture away from this layout.
                return draggingIsEnabled
            }
            MotionEvent.ACTION_MOVE -> {
                dragging = draggingIsEnabled
                // A down at y 500 and a move to y 400 report 100.
                if (dragging) onDragListener(startY - ev.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) onReleaseDragListener(startY - ev.y)
                dragging = false
            }
        }
        return true
    }
}
