/*
 * Extension properties that search a View for fragment_gallery's views each time they are read.
 * The declared types let callers use DragLayout and MultiTouchViewPager members without casts.
 */
package kotlinx.android.synthetic.main.fragment_gallery.view

import android.view.View
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.gallery.ui.custom.DragLayout
import vis.smart.apps.wtsappgallery.gallery.ui.custom.MultiTouchViewPager

// The views of fragment_gallery reached by id name, as the retired Kotlin Android Extensions plugin
// generated them.
val View.dragLayout: DragLayout get() = findViewById(R.id.dragLayout)
val View.backgroundColorView: View get() = findViewById(R.id.backgroundColorView)
val View.viewPager: MultiTouchViewPager get() = findViewById(R.id.viewPager)
