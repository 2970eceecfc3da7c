/*
 * Stores one item count per gallery screen in a private SharedPreferences file, with the screen's
 * TAG choosing the key. getInstance must be called before any other method, because it opens the
 * preferences file that saveCount, getCount and clearAll all use.
 */
package vis.smart.apps.wtsappgallery.repo

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import vis.smart.apps.wtsappgallery.ui.audio.AudioActivity
import vis.smart.apps.wtsappgallery.ui.documents.DocumentActivity
import vis.smart.apps.wtsappgallery.ui.gif.GifActivity
import vis.smart.apps.wtsappgallery.ui.images.ImageActivity
import vis.smart.apps.wtsappgallery.ui.status.StatusActivity
import vis.smart.apps.wtsappgallery.ui.stickers.StickerActivity
import vis.smart.apps.wtsappgallery.ui.videos.VideoActivity

class PreferenceRepo private constructor() {

    /**
     * Changes are written with apply, which does not wait for the disk write. A TAG that matches
     * none of the listed screens leaves the editor empty, so nothing is stored.
     */
    fun saveCount(TAG: String, size: Int) {
        val editor = sharedPreferences.edit()
        when (TAG) {
            AudioActivity.TAG -> editor.putInt(AUDIO_COUNT, size)
            DocumentActivity.TAG -> editor.putInt(DOCUMENT_COUNT, size)
            GifActivity.TAG -> editor.putInt(GIF_COUNT, size)
            ImageActivity.TAG -> editor.putInt(IMAGE_COUNT, size)
            StickerActivity.TAG -> editor.putInt(STICKER_COUNT, size)
            VideoActivity.TAG -> editor.putInt(VIDEO_COUNT, size)
            StatusActivity.TAG -> editor.putInt(STATUS_COUNT, size)
        }
        editor.apply()
    }

    /**
     * Returns 0 both for an unknown TAG and for a screen whose count was never saved, so callers
     * cannot tell these two cases apart.
     */
    fun getCount(TAG: String): Int {
        var count = 0
        when (TAG) {
            AudioActivity.TAG -> count = sharedPreferences.getInt(AUDIO_COUNT, 0)
            DocumentActivity.TAG -> count = sharedPreferences.getInt(DOCUMENT_COUNT, 0)
            GifActivity.TAG -> count = sharedPreferences.getInt(GIF_COUNT, 0)
            ImageActivity.TAG -> count = sharedPreferences.getInt(IMAGE_COUNT, 0)
            StickerActivity.TAG -> count = sharedPreferences.getInt(STICKER_COUNT, 0)
            VideoActivity.TAG -> count = sharedPreferences.getInt(VIDEO_COUNT, 0)
            StatusActivity.TAG -> count = sharedPreferences.getInt(STATUS_COUNT, 0)
        }
        return count
    }

    /**
     * Removes every stored count, so later getCount calls return 0 until saveCount runs again.
     */
    fun clearAll() {
        sharedPreferences.edit().clear().apply()
    }

    companion object {
        private const val PREF_NAME = "whatsapp_status"
        private const val IMAGE_COUNT = "image_count"
        private const val VIDEO_COUNT = "video_count"
        private const val AUDIO_COUNT = "audio_count"
        private const val GIF_COUNT = "gif_count"
        private const val DOCUMENT_COUNT = "document_count"
        private const val STICKER_COUNT = "sticker_count"
        private const val STATUS_COUNT = "status_count"
        /**
         * Shared by the single instance. It is set once, from the first context passed to
         * getInstance, and contexts passed later are ignored.
         */
        private lateinit var sharedPreferences: SharedPreferences
        private val instance = PreferenceRepo()

        fun getInstance(context: Context): PreferenceRepo {
            // The outer check skips the lock once the field is set. The inner check stops two
            // threads that both passed the outer check from each opening the preferences.
            if (!::sharedPreferences.isInitialized) {
                synchronized(PreferenceRepo::class.java) {
                    if (!::sharedPreferences.isInitialized) {
                        sharedPreferences = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE)
                    }
                }
            }
            return instance
        }
    }

}
