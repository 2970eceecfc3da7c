package vis.smart.apps.wtsappgallery.ui.documents

/**
 * The sort order of the tabs, as the fragments ask for it; true means oldest first.
 */
fun getSortStatus(activity: DocumentActivity): Boolean = activity.sortStatus
