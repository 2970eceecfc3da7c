/*
 * The four media kinds a Media item can be tagged with.
 */
package vis.smart.apps.wtsappgallery.gallery.entity

enum class MediaType {
    IMAGE,
    VIDEO,
    AUDIO,
    PDF
}
