/*
 * Extension properties that look up activity_image's views with findViewById on every read, with
 * no caching. A missing id gives null, which fails against the declared non-null types.
 */
package kotlinx.android.synthetic.main.activity_image

import android.app.Activity
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.customview.NonSwipeableViewPager

// The views of activity_image that the screens reach by id name, as the retired Kotlin Android
// Extensions plugin generated them.
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
/**
 * Typed as the tab pager's own class, so callers reach its swipe switch without a cast.
 */
val Activity.view_pager: NonSwipeableViewPager get() = findViewById(R.id.view_pager)
val Activity.pbLoading: ProgressBar get() = findViewById(R.id.pbLoading)
val Activity.adView: AdView get() = findViewById(R.id.adView)
