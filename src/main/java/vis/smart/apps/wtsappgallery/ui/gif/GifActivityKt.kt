@file:JvmName("GifActivityKt")

package vis.smart.apps.wtsappgallery.ui.gif

/**
 * The sort order of the tabs, as the fragments ask for it; true means oldest first.
 */
fun getSortStatus(activity: GifActivity): Boolean = activity.sortStatus
