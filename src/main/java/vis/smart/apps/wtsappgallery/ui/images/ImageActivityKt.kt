package vis.smart.apps.wtsappgallery.ui.images

/**
 * The sort order of the tabs, as the fragments ask for it; true means oldest first.
 */
fun ImageActivity.getSortStatus(): Boolean = sortStatus
