@file:JvmName("GifActivityKt")

package vis.smart.apps.wtsappgallery.ui.gif

/**
 * Member properties win over extensions, so this getter returns GifActivity's own sortStatus
 * field.
 */
val GifActivity.sortStatus: Boolean get() = sortStatus
