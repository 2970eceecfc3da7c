/*
 * Checks the static helpers in Utils against real files. Type checks and MIME lookup go by the
 * extension alone, and the name-prefix checks match only a bare file name. Size strings use powers
 * of 1024, and copy, move and delete all take plain paths. The TemporaryFolder rule gives each
 * test a fresh directory that is removed afterwards, so these tests can create files without
 * affecting each other.
 */
package vis.smart.apps.wtsappgallery

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    /**
     * JUnit looks for rules on public fields or methods, so the annotation has to go on the
     * property's getter.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun typesComeFromTheExtensionAlone() {
        assertTrue(Utils.isImageFile("/a/b/photo.png"))
        assertFalse(Utils.isVideoFile("/a/b/photo.png"))
        assertTrue(Utils.isVideoFile("clip.mp4"))
        assertTrue(Utils.isAudioFile("voice.opus"))
        assertTrue(Utils.isPdfFile("report.pdf"))
        // The name has the image prefix, but its extension is unknown, so it is not an image and
        // the MIME lookup falls back to "-".
        assertFalse(Utils.isImageFile("IMG-20200101.xyz"))
        assertEquals("-", Utils.getFileMimeType("IMG-20200101.xyz"))
        assertEquals("video/mp4", Utils.getFileMimeType("clip.mp4"))
    }

    @Test
    fun namePrefixesMatchOnlyABareName() {
        assertTrue(Utils.isStartWithImageFile("IMG-1.jpg"))
        assertTrue(Utils.isStartWithVideoFile("VID-1.mp4"))
        assertTrue(Utils.isStartWithAudioFile("AUD-1.opus"))
        assertTrue(Utils.isStartWithDocumentFile("DOC-1.pdf"))
        // With a directory in front of the name the prefix no longer matches, so callers must pass
        // the file name alone.
        assertFalse(Utils.isStartWithImageFile("/storage/IMG-1.jpg"))
    }

    @Test
    fun fileSizesUsePowersOf1024() {
        val small = folder.newFile("small").apply { writeBytes(ByteArray(1536)) }
        val large = folder.newFile("large").apply { writeBytes(ByteArray(3 * 1024 * 1024)) }
        // 1536 / 1024 = 1.5, which gives "1.50 Kb", and 3 * 1024 * 1024 bytes gives "3.00 Mb". A
        // missing file reports zero instead of throwing.
        assertEquals("1.50 Kb", Utils.getFileSize(small.path))
        assertEquals("3.00 Mb", Utils.getFileSize(large.path))
        assertEquals("0.00 Kb", Utils.getFileSize(File(folder.root, "missing").path))
    }

    @Test
    fun copyKeepsAnExistingTargetAndDeleteAndMoveWorkOnPaths() {
        val source = folder.newFile("a.jpg").apply { writeText("new") }
        val target = File(folder.root, "saved/a.jpg")
        // The second argument is a directory: the copy keeps the source's name, and the "saved"
        // directory is created because it did not exist yet.
        Utils.copyFile(source.path, target.parent)
        assertEquals("new", target.readText())
        source.writeText("newer")
        // The source now holds "newer", but the target still reads "new", so an existing file is
        // not overwritten.
        Utils.copyFile(source.path, target.parent)
        assertEquals("new", target.readText())

        // Like copyFile, this takes a destination directory. The source is gone afterwards, and
        // the moved file holds the source's current text.
        Utils.moveFile(source.path, File(folder.root, "moved").path)
        assertFalse(source.exists())
        assertEquals("newer", File(folder.root, "moved/a.jpg").readText())

        Utils.deleteFile(target.path)
        assertFalse(target.exists())
        // A second delete of a path that is already gone must not throw.
        Utils.deleteFile(target.path)
    }
}
