@file:JvmName("StatusActivityKt")

package vis.smart.apps.wtsappgallery.ui.status

/**
 * The sort order of the tabs, as the fragments ask for it; true means oldest first.
 */
fun getSortStatus(activity: StatusActivity): Boolean = activity.sortStatus
