package vis.smart.apps.wtsappgallery.ui.videos

/**
 * Inside this getter, this.sortStatus resolves to the member property, because members take
 * precedence over extensions.
 */
val VideoActivity.sortStatus
    get() = this.sortStatus
