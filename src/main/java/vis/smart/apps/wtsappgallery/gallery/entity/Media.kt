/*
 * Serializable gallery item; only isSelected and fileName can change after creation.
 */
package vis.smart.apps.wtsappgallery.gallery.entity

import java.io.Serializable

data class Media (
    val thumbnailUrl: String,
    val type: MediaType,
    val url: String,
    var isSelected: Boolean,
    var fileName: String
) : Serializable
