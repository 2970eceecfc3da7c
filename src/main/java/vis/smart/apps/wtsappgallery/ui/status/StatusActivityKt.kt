@file:JvmName("StatusActivityKt")

package vis.smart.apps.wtsappgallery.ui.status

/**
 * This is a top-level accessor. Java callers reach it as StatusActivityKt.getSortStatus(activity).
 */
fun StatusActivity.getSortStatus(): Boolean = sortStatus
