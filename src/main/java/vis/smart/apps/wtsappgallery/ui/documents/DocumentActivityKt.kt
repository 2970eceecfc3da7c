package vis.smart.apps.wtsappgallery.ui.documents

/**
 * Member properties take precedence over extensions, so this reads the activity's field and does
 * not call itself.
 */
val DocumentActivity.sortStatus: Boolean
    get() = this.sortStatus
