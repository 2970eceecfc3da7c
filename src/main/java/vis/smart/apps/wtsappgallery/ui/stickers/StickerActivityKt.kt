@file:JvmName("StickerActivityKt")

package vis.smart.apps.wtsappgallery.ui.stickers

/**
 * The sort order of the tabs, as the fragments ask for it; true means oldest first.
 */
fun getSortStatus(activity: StickerActivity): Boolean = activity.sortStatus
