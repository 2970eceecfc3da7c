/*
 * Stateless helpers for classifying files, formatting their sizes, and deleting, moving or copying
 * them on local storage. Classification has three bases: the extension-based content type from
 * URLConnection, Android's MimeTypeMap, and case-sensitive file-name prefixes. Move and copy take
 * the destination file name from the last segment of the source parsed as a Uri. Both create the
 * target directory first.
 */
package vis.smart.apps.wtsappgallery

import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.net.URLConnection
import java.text.DecimalFormat

class Utils {
    companion object {

        /**
         * The type is guessed from the extension in the name only, not from file content. An
         * unknown extension gives null, which makes this return false.
         */
        fun isImageFile(path: String): Boolean {
            val mimeType = URLConnection.guessContentTypeFromName(path)
            return mimeType != null && mimeType.startsWith("image")
        }

        fun isVideoFile(path: String): Boolean {
            val mimeType = URLConnection.guessContentTypeFromName(path)
            return mimeType != null && mimeType.startsWith("video")
        }

        fun isAudioFile(path: String): Boolean {
            val mimeType = URLConnection.guessContentTypeFromName(path)
            return mimeType != null && mimeType.startsWith("audio")
        }

        fun isPdfFile(path: String): Boolean {
            val mimeType = URLConnection.guessContentTypeFromName(path)
            return mimeType != null && mimeType.startsWith("application/pdf")
        }

        /**
         * Unknown extensions give the placeholder "-" instead of null.
         */
        fun getFileMimeType(path: String): String {
            return if (URLConnection.guessContentTypeFromName(path) != null)
                URLConnection.guessContentTypeFromName(path)
            else
                "-"
        }

        /**
         * Returns null when the extension is not found or MimeTypeMap has no mapping for it.
         */
        fun getMimeType(url: String?): String? {
            var type: String? = null
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            }
            return type
        }

        /**
         * These prefix checks work only on a bare file name: a full path such as
         * "/storage/AUD-1.opus" does not start with "AUD-" and gives false.
         */
        fun isStartWithAudioFile(path: String): Boolean {
            return path.startsWith("AUD-")
        }

        fun isStartWithImageFile(path: String): Boolean {
            return path.startsWith("IMG-")
        }

        fun isStartWithVideoFile(path: String): Boolean {
            return path.startsWith("VID-")
        }

        fun isStartWithDocumentFile(path: String): Boolean {
            return path.startsWith("DOC-")
        }

         /**
          * The input may be a file URI or a plain path, since only Uri.path is used. A missing
          * file is skipped silently, and the outcome is printed rather than returned.
          */
         fun deleteFile(url: String) {
            val uri =  Uri.parse(url)
            val mFilePath =uri.path
            val fdelete =  File(mFilePath)
            if (fdelete.exists()) {
                if (fdelete.delete()) {
                    println("file Deleted :" + uri.path)
                } else {
                    println("file not Deleted :" + uri.path)
                }
            }
        }

         /**
          * A missing file has length 0 and so shows "0.00 Kb". Anything under 1 MB is shown in Kb,
          * for example 512 bytes gives "0.50 Kb". Likewise 1,572,864 bytes is not below 1,048,576
          * but is below 1 GB, so it gives "1.50 Mb".
          */
         fun getFileSize(path:String):String{

            var size = ""
            val file = File(path)

            val length = file.length()
            val df = DecimalFormat("0.00")

            val size_kb = 1024.0f;
            val size_mb = 1024.0f * 1024.0f;
            val size_gb = 1024.0f * 1024.0f * 1024.0f;
            val size_tb = 1024.0f * 1024.0f * 1024.0f * 1024.0f;

            if (length < size_mb)
            size = df.format(length / size_kb) + " Kb"
            else if (length < size_gb)
            size = df.format(length / size_mb) + " Mb"
            else if (length < size_tb)
            size = df.format(length / size_gb) + " Gb"
            else
            size = "Large file size"
            return size;
        }

        /**
         * The destination keeps the source name, so "/a/IMG-1.jpg" moved to "/x" becomes
         * "/x/IMG-1.jpg". mkdirs also creates any missing parent folders.
         */
        fun moveFile(from: String, to: String) {
            val uri = Uri.parse(from)
            val directory = File(to)

            if (!directory.exists())
                directory.mkdirs()

            val fromFile = File(from)
            val file = File(to+"/"+uri.lastPathSegment)
            fromFile.renameTo(file)
        }

        fun copyFile(from: String, to: String) {
            val uri = Uri.parse(from)
            val directory = File(to)

            if (!directory.exists())
                directory.mkdirs()

            val fromFile =File(from)
            val file =File(to+"/"+uri.lastPathSegment)
            // Kotlin's copyTo throws when the target exists and overwrite is false. This check
            // keeps the existing file and skips the copy instead.
            if(!file.exists()) {
                fromFile.copyTo(file)
            }
        }
    }
}
