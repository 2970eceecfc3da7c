/*
 * Both touch entry points catch IllegalArgumentException and answer false. Every listener that is
 * added passes through an override that also records it, and showPage uses those records when the
 * index does not change.
 */
package vis.smart.apps.wtsappgallery.gallery.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * The viewer's pager. A second finger on a page can hand ViewPager a pointer index it has lost
 * track of; such a touch is dropped instead of crashing the viewer.
 */
class MultiTouchViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    /**
     * Gets every listener passed to addOnPageChangeListener, in the order they were added.
     */
    private val pageChangeListeners = ArrayList<OnPageChangeListener>()

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // False means the pager neither intercepts nor consumes the dropped event.
            false
        }

    override fun onTouchEvent(ev: MotionEvent): Boolean =
        try {
            super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            false
        }

    override fun addOnPageChangeListener(listener: OnPageChangeListener) {
        super.addOnPageChangeListener(listener)
        pageChangeListeners.add(listener)
    }

    /**
     * Shows the page at index and reports it as selected, also when it is the page already
     * shown, for which ViewPager itself reports nothing.
     */
    fun showPage(index: Int) {
        if (index == currentItem) {
            pageChangeListeners.forEach { it.onPageSelected(index) }
        } else {
            // Jumps without smooth scrolling; the pager reports the new selection to the listeners
            // itself.
            setCurrentItem(index, false)
        }
    }
}
