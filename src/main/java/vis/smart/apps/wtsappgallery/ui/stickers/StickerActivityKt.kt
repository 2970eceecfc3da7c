@file:JvmName("StickerActivityKt")

package vis.smart.apps.wtsappgallery.ui.stickers

/**
 * Members win over extensions, so this reads the activity's own field without recursing.
 */
val StickerActivity.sortStatus: Boolean
    get() = this.sortStatus
