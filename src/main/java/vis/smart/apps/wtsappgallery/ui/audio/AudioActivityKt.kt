package vis.smart.apps.wtsappgallery.ui.audio

/**
 * Exposes sortStatus outside the class; true means ascending order.
 */
fun AudioActivity.getSortStatus(): kotlin.Boolean = sortStatus
