package vis.smart.apps.wtsappgallery.ui.videos

/**
 * The sort order of the tabs, as the fragments ask for it; true means oldest first.
 */
fun getSortStatus(activity: VideoActivity): Boolean = activity.sortStatus
