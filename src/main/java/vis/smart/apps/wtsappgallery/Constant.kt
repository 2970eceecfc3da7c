/*
 * Compile-time path fragments for locating and saving media. One shared media root carries a
 * hidden statuses folder and a received folder for each media kind, with each "Sent" folder nested
 * inside its received folder. A separate app folder holds a saved-copy folder per kind. None of
 * the paths has a leading slash, so each is relative and must be joined to a storage root before
 * use.
 */
package vis.smart.apps.wtsappgallery

class Constant {
    companion object {
        const val VIEW_COUNT_ADD = 6

        /**
         * This is private, so it only builds the public paths below and is not visible outside the
         * companion.
         */
        private const val WHATSAPP_MEDIA_PATH = "WhatsApp/Media/"

        /**
         * The leading dot marks this as a hidden folder on Unix-like file systems, so ordinary
         * file browsers do not show it.
         */
        const val WAP_STATUS_PATH = WHATSAPP_MEDIA_PATH + ".Statuses"

        /**
         * Sent sits inside the received folder on the next line, so a listing of the received
         * folder shows "Sent" as a child directory next to the files.
         */
        const val WAP_IMAGE_SENT_PATH = WHATSAPP_MEDIA_PATH + "WhatsApp Images/Sent"
        const val WAP_IMAGE_RECEIVE_PATH = WHATSAPP_MEDIA_PATH + "WhatsApp Images"

        const val WAP_VIDEO_SENT_PATH = WHATSAPP_MEDIA_PATH + "WhatsApp Video/Sent"
        const val WAP_VIDEO_RECEIVE_PATH = WHATSAPP_MEDIA_PATH + "WhatsApp Video"

        const val WAP_AUDIO_SENT_PATH = WHATSAPP_MEDIA_PATH + "WhatsApp Audio/Sent"
        const val WAP_AUDIO_RECEIVE_PATH = WHATSAPP_MEDIA_PATH + "WhatsApp Audio"

        const val WAP_STICKER_SENT_PATH = WHATSAPP_MEDIA_PATH + "WhatsApp Stickers/Sent"
        const val WAP_STICKER_RECEIVE_PATH = WHATSAPP_MEDIA_PATH + "WhatsApp Stickers"

        const val WAP_GIF_SENT_PATH = WHATSAPP_MEDIA_PATH + "WhatsApp Animated Gifs/Sent"
        const val WAP_GIF_RECEIVE_PATH = WHATSAPP_MEDIA_PATH + "WhatsApp Animated Gifs"

        const val WAP_DOCUMENT_SENT_PATH = WHATSAPP_MEDIA_PATH + "WhatsApp Documents/Sent"
        const val WAP_DOCUMENT_RECEIVE_PATH = WHATSAPP_MEDIA_PATH + "WhatsApp Documents"

        /**
         * The trailing slash is required because each saved path below is formed by direct
         * concatenation, for example "WhatsAppGallery/WhatsAppGallery Images".
         */
        const val APP_SAVED_PATH = "WhatsAppGallery/"
        const val APP_STATUS_SAVED_PATH = APP_SAVED_PATH + "WhatsAppGallery Statuses"
        const val APP_IMAGE_SAVED_PATH = APP_SAVED_PATH + "WhatsAppGallery Images"
        const val APP_VIDEO_SAVED_PATH = APP_SAVED_PATH + "WhatsAppGallery Video"
        const val APP_AUDIO_SAVED_PATH = APP_SAVED_PATH + "WhatsAppGallery Audio"
        const val APP_STICKER_SAVED_PATH = APP_SAVED_PATH + "WhatsAppGallery Stickers"
        const val APP_GIF_SAVED_PATH = APP_SAVED_PATH + "WhatsAppGallery Animated Gifs"
        const val APP_DOCUMENT_SAVED_PATH = APP_SAVED_PATH + "WhatsAppGallery Documents"
    }
}
