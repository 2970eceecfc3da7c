package vis.smart.apps.wtsappgallery.ui.images

/**
 * Members win over extensions, so this getter reads the activity's own field.
 */
val ImageActivity.sortStatus: Boolean
   get() = this.sortStatus
