/*
 * Runs the home screen: tiles open the status, image, video, sticker, GIF, document and audio
 * screens, and two RecyclerView lists show recent files, one from the status folder and one from
 * the app's saved folder limited to the last ten days. onCreate wires the tiles, builds both
 * adapters, then loads both lists; onResume, a granted permission and an OK result from a child
 * screen reload them. The `selection` field carries the tapped tile across a permission prompt, so
 * the screen can still open once access is granted. Each loader filters, sorts newest first and
 * turns files into Media items by a fixed chain of Utils checks before handing them to its
 * adapter.
 */
package vis.smart.apps.wtsappgallery.ui.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import java.io.File
import vis.smart.apps.wtsappgallery.Constant
import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.Utils
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.entity.MediaType
import vis.smart.apps.wtsappgallery.gallery.ui.GalleryFragment
import vis.smart.apps.wtsappgallery.ui.BaseActivity
import vis.smart.apps.wtsappgallery.ui.audio.AudioActivity
import vis.smart.apps.wtsappgallery.ui.documents.DocumentActivity
import vis.smart.apps.wtsappgallery.ui.gif.GifActivity
import vis.smart.apps.wtsappgallery.ui.images.ImageActivity
import vis.smart.apps.wtsappgallery.ui.status.StatusActivity
import vis.smart.apps.wtsappgallery.ui.stickers.StickerActivity
import vis.smart.apps.wtsappgallery.ui.videos.VideoActivity

class MainActivity : BaseActivity() {
    /**
     * Which tile was last tapped: 1 to 7 map to the status, image, video, sticker, GIF, document
     * and audio screens, and 0 means nothing to open. onRequestPermissionsResult reads it to
     * launch the pending screen after access is granted.
     */
    var selection = 0
    /**
     * One request code is shared by every child screen, so onActivityResult cannot tell which of
     * them returned; it only refreshes both lists.
     */
    private val REQUEST_CODE = 1
    /**
     * Set in initializeRecyclerView; getStatusFileList and getDownloadFileList use these, so that
     * setup must run before either loader.
     */
    lateinit var rStatusAdapter: MainViewAdapter
    lateinit var rDownloadAdapter: MainViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // The order matters: adapters must exist before getRecentStatus and getRecentDownloads
        // call addItems on them. A permission request started in initView answers asynchronously,
        // after this method has finished.
        initView()
        initializeRecyclerView()
        getRecentStatus()
        getRecentDownloads()

        setAdView(findViewById<AdView>(R.id.adView))
    }

    private fun initView() {
        // Asks for storage access at startup only when it is missing. The tiles below also go
        // through requestPermission, so a denial here does not stop a later attempt.
        if (!checkStoragePermission()) {
            makePermissionRequest()
        }

        findViewById<LinearLayout>(R.id.llStatus)!!.setOnClickListener {
            // selection is set before requestPermission so that, if a prompt appears and is
            // granted, onRequestPermissionsResult opens this same screen.
            selection = 1
            if (requestPermission()) {
                startActivityForResult(
                    Intent(this, StatusActivity::class.java),
                    REQUEST_CODE
                )
            }
        }

        findViewById<LinearLayout>(R.id.llImages)!!.setOnClickListener {
            selection = 2
            if (requestPermission()) {
                startActivityForResult(
                    Intent(this, ImageActivity::class.java),
                    REQUEST_CODE
                )
            }
        }

        findViewById<LinearLayout>(R.id.llVideos)!!.setOnClickListener {
            selection = 3
            if (requestPermission()) {
                startActivityForResult(
                    Intent(this, VideoActivity::class.java),
                    REQUEST_CODE
                )
            }
        }

        findViewById<LinearLayout>(R.id.llStickers)!!.setOnClickListener {
            selection = 4
            if (requestPermission()) {
                startActivityForResult(
                    Intent(this, StickerActivity::class.java),
                    REQUEST_CODE
                )
            }
        }

        findViewById<LinearLayout>(R.id.llGif)!!.setOnClickListener {
            selection = 5
            if (requestPermission()) {
                startActivityForResult(
                    Intent(this, GifActivity::class.java),
                    REQUEST_CODE
                )
            }
        }

        findViewById<LinearLayout>(R.id.llDoc)!!.setOnClickListener {
            selection = 6
            if (requestPermission()) {
                startActivityForResult(
                    Intent(this, DocumentActivity::class.java),
                    REQUEST_CODE
                )
            }
        }

        findViewById<LinearLayout>(R.id.llAudio)!!.setOnClickListener {
            selection = 7
            if (requestPermission()) {
                startActivityForResult(
                    Intent(this, AudioActivity::class.java),
                    REQUEST_CODE
                )
            }
        }

        // Share and Rate reset selection to 0, so a later permission grant does not reopen
        // whichever media screen was tapped before.
        findViewById<LinearLayout>(R.id.llShare)!!.setOnClickListener {
            selection = 0
            shareApp()
        }

        findViewById<LinearLayout>(R.id.llRate)!!.setOnClickListener {
            selection = 0
            rateApp()
        }
    }

    //recent media
    private fun initializeRecyclerView() {
        // These two lists are captured by the click lambdas below and are also set as the
        // adapters' itemsList, so each gallery is opened with the same list object the adapter was
        // given.
        var statusMediaList: ArrayList<Media> = ArrayList<Media>()
        var downloadMediaList: ArrayList<Media> = ArrayList<Media>()

        rStatusAdapter = MainViewAdapter(ArrayList<Media>(), this)
        val rvStatus = findViewById<RecyclerView>(R.id.rvRecentStatus)
        rStatusAdapter.itemsList = statusMediaList
        // Opens the full-screen gallery at the tapped position. The status gallery gets the
        // saved-status path from Constant as its last argument; the download gallery below passes
        // an empty string instead.
        rStatusAdapter.onItemClick = { position ->
            GalleryFragment.create(statusMediaList, position, false, getStoragePath(Constant.APP_STATUS_SAVED_PATH))
                .show(supportFragmentManager, "fragment_tag_gallery")
        }
        rvStatus.adapter = rStatusAdapter
        rvStatus.setHasFixedSize(true)

        rDownloadAdapter = MainViewAdapter(ArrayList<Media>(), this)
        val rvDownload = findViewById<RecyclerView>(R.id.rvRecentDownload)
        rDownloadAdapter.itemsList = downloadMediaList
        rDownloadAdapter.onItemClick = { position ->
            GalleryFragment.create(downloadMediaList, position, false, "")
                .show(supportFragmentManager, "fragment_tag_gallery")
        }
        rvDownload.adapter = rDownloadAdapter
        rvDownload.setHasFixedSize(true)
    }

    //status
    private fun getRecentStatus() {
        // Without storage permission the folder is not read at all. Only the empty message is
        // shown, and the count label keeps its previous text.
        if (checkStoragePermission()) {
            getStatusFileList()
        } else {
            findViewById<TextView>(R.id.tvRStatusEmpty)!!.visibility = View.VISIBLE
        }
    }

    //downloads
    private fun getRecentDownloads() {
        if (checkStoragePermission()) {
            getDownloadFileList()
        } else {
            findViewById<TextView>(R.id.tvRDownloadEmpty)!!.visibility = View.VISIBLE
        }
    }

    //get recent files from wa status folder
    private fun getStatusFileList() {

        var list = ArrayList<Media>()

        val statusFolderPath = getStoragePath(Constant.WAP_STATUS_PATH)
        val statusFolder = File(statusFolderPath)

        if (statusFolder.exists()) {
            // listFiles returns null when the folder cannot be listed, so both null and empty
            // leave the list empty and fall through to the zero count.
            val statusFiles = statusFolder.listFiles()
            if (statusFiles != null && statusFiles.isNotEmpty()) {
                var allFiles: ArrayList<File> = ArrayList(
                    statusFiles
                        .filter { it.isFile && !it.isDirectory && !it.isHidden }
                )

                var files: List<File> = allFiles

                if (files.size > 0) {
                    // Orders newest first: modification times 100, 300, 200 sort to 100, 200, 300,
                    // and asReversed gives 300, 200, 100.
                    files = files.sortedBy {
                        it.lastModified()
                    }.asReversed()
                }

                for (i in files.indices) {
                    // Classification takes the first match: the path checks for image, video,
                    // audio and PDF come first, then the name-prefix checks for video, image and
                    // audio. A file that matches nothing is still added as IMAGE, so every listed
                    // file appears in the list.
                    if (Utils.isImageFile(files[i].absolutePath)) {
                        list.add(
                            Media(
                                files[i].absolutePath,
                                MediaType.IMAGE,
                                files[i].absolutePath,
                                false,
                                files[i].name
                            )
                        )
                    } else if (Utils.isVideoFile(files[i].absolutePath)) {
                        list.add(
                            Media(
                                files[i].absolutePath,
                                MediaType.VIDEO,
                                files[i].absolutePath,
                                false,
                                files[i].name
                            )
                        )
                    } else if (Utils.isAudioFile(files[i].absolutePath)) {
                        list.add(
                            Media(
                                files[i].absolutePath,
                                MediaType.AUDIO,
                                files[i].absolutePath,
                                false,
                                files[i].name
                            )
                        )
                    } else if (Utils.isPdfFile(files[i].absolutePath)) {
                        list.add(
                            Media(
                                files[i].absolutePath,
                                MediaType.PDF,
                                files[i].absolutePath,
                                false,
                                files[i].name
                            )
                        )
                    } else if (Utils.isStartWithVideoFile(files[i].name)) {
                        list.add(
                            Media(
                                files[i].absolutePath,
                                MediaType.VIDEO,
                                files[i].absolutePath,
                                false,
                                files[i].name
                            )
                        )
                    } else if (Utils.isStartWithImageFile(files[i].name)) {
                        list.add(
                            Media(
                                files[i].absolutePath,
                                MediaType.IMAGE,
                                files[i].absolutePath,
                                false,
                                files[i].name
                            )
                        )
                    } else if (Utils.isStartWithAudioFile(files[i].name)) {
                        list.add(
                            Media(
                                files[i].absolutePath,
                                MediaType.AUDIO,
                                files[i].absolutePath,
                                false,
                                files[i].name
                            )
                        )
                    } else {
                        list.add(
                            Media(
                                files[i].absolutePath,
                                MediaType.IMAGE,
                                files[i].absolutePath,
                                false,
                                files[i].name
                            )
                        )
                    }
                }
            }
        }
        // The label shows the number of items just built, for example three files give "Recent
        // Status (3)". The empty message is hidden only when that number is above zero.
        findViewById<TextView>(R.id.tvStatusCount)!!.text = "Recent Status (" + list.size + ")"
        rStatusAdapter.addItems(list)
        if (list.size > 0) findViewById<TextView>(R.id.tvRStatusEmpty)!!.visibility = View.GONE
        else findViewById<TextView>(R.id.tvRStatusEmpty)!!.visibility = View.VISIBLE
    }

    //get recent files from the app's download folder
    private fun getDownloadFileList() {
        // The same pipeline as getStatusFileList, but the source is getRecentFiles. That call
        // already scans recursively and keeps only files newer than ten days.
        var list = ArrayList<Media>()
        var files = getRecentFiles()
        if (files.isNotEmpty()) {
            var allFiles: ArrayList<File> = ArrayList(
                files.filter { it.isFile && !it.isDirectory && !it.isHidden }
            )

            if (allFiles.size > 0) {
                // Newest first by modification time. This is the order the download list and its
                // gallery positions follow.
                allFiles = ArrayList(allFiles.sortedBy {
                    it.lastModified()
                }.asReversed())
            }

            for (i in allFiles.indices) {
                // Same first-match chain as the status list: path checks, then name-prefix checks,
                // with IMAGE as the fallback for anything unmatched.
                if (Utils.isImageFile(allFiles[i].absolutePath)) {
                    list.add(
                        Media(
                            allFiles[i].absolutePath,
                            MediaType.IMAGE,
                            allFiles[i].absolutePath,
                            false,
                            allFiles[i].name
                        )
                    )
                } else if (Utils.isVideoFile(allFiles[i].absolutePath)) {
                    list.add(
                        Media(
                            allFiles[i].absolutePath,
                            MediaType.VIDEO,
                            allFiles[i].absolutePath,
                            false,
                            allFiles[i].name
                        )
                    )
                } else if (Utils.isAudioFile(allFiles[i].absolutePath)) {
                    list.add(
                        Media(
                            allFiles[i].absolutePath,
                            MediaType.AUDIO,
                            allFiles[i].absolutePath,
                            false,
                            allFiles[i].name
                        )
                    )
                } else if (Utils.isPdfFile(allFiles[i].absolutePath)) {
                    list.add(
                        Media(
                            allFiles[i].absolutePath,
                            MediaType.PDF,
                            allFiles[i].absolutePath,
                            false,
                            allFiles[i].name
                        )
                    )
                } else if (Utils.isStartWithVideoFile(allFiles[i].name)) {
                    list.add(
                        Media(
                            allFiles[i].absolutePath,
                            MediaType.VIDEO,
                            allFiles[i].absolutePath,
                            false,
                            allFiles[i].name
                        )
                    )
                } else if (Utils.isStartWithImageFile(allFiles[i].name)) {
                    list.add(
                        Media(
                            allFiles[i].absolutePath,
                            MediaType.IMAGE,
                            allFiles[i].absolutePath,
                            false,
                            allFiles[i].name
                        )
                    )
                } else if (Utils.isStartWithAudioFile(allFiles[i].name)) {
                    list.add(
                        Media(
                            allFiles[i].absolutePath,
                            MediaType.AUDIO,
                            allFiles[i].absolutePath,
                            false,
                            allFiles[i].name
                        )
                    )
                } else {
                    list.add(
                        Media(
                            allFiles[i].absolutePath,
                            MediaType.IMAGE,
                            allFiles[i].absolutePath,
                            false,
                            allFiles[i].name
                        )
                    )
                }
            }
        }
        // The count reflects only files inside the ten-day window, not everything in the saved
        // folder.
        findViewById<TextView>(R.id.tvDownloadCount)!!.text = "Recent Downloads (" + list.size + ")"
        rDownloadAdapter.addItems(list)
        if (list.size > 0) findViewById<TextView>(R.id.tvRDownloadEmpty)!!.visibility = View.GONE
        else findViewById<TextView>(R.id.tvRDownloadEmpty)!!.visibility = View.VISIBLE
    }

    //get files modified in the last 10 days from the app's download folder
    private fun getRecentFiles(): List<File> {
        // The saved folder is walked recursively. A missing folder yields an empty list, so the
        // downloads section shows its empty message.
        val allFilesFolderPath = getStoragePath(Constant.APP_SAVED_PATH)
        val allFilesFolder = File(allFilesFolderPath)

        var allFiles: ArrayList<File> = ArrayList()

        if (allFilesFolder.exists()) {
            // walkTopDown yields the root folder and every subfolder as well as the files. The
            // isFile check drops the folders and the hidden check drops hidden entries.
            allFilesFolder.walkTopDown().forEach { f ->
                if (f.isFile && !f.isDirectory && !f.isHidden) {
                    // The window is 10 days = 864,000,000 ms; this fits in Int and is subtracted
                    // from the Long clock. With a current time of 1,000,000,000,000 the cutoff is
                    // 999,136,000,000, and only files modified strictly after that are kept.
                    if (f.lastModified() > System.currentTimeMillis() - 10 * 24 * 60 * 60 * 1000)
                        allFiles.add(f)
                }
            }
        }

        if (allFiles.size > 0) {
            allFiles.sortedBy {
                it.lastModified()
            }.asReversed()
        }
        // getDownloadFileList applies its own newest-first sort to whatever order is returned
        // here.
        return allFiles.toList()
    }

    //menu option
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Handles the toolbar copies of Share and Rate. The result still comes from the
            // superclass rather than returning true.
            R.id.action_share -> shareApp()
            R.id.action_rate -> rateApp()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun shareApp() {
        // Sends a plain-text message with the store link straight to startActivity, without a
        // chooser.
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Hey check out Whatsapp Gallery app at: https://play.google.com/store/apps/details?id=" + "vis.smart.apps.wtsappgallery"
        )
        sendIntent.type = "text/plain"
        startActivity(sendIntent)
    }

    private fun rateApp() {
        // Tries the store app's market scheme first. The flags keep that screen out of the back
        // stack and open it as a separate document task.
        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        )
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    /**
     * Android calls this after onCreate and whenever the user comes back from a child screen. Both
     * lists are therefore reloaded at startup and after each return, including a cancelled one.
     */
    override fun onResume() {
        super.onResume()
        getRecentStatus()
        getRecentDownloads()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result decides. The request code is not checked, so any granted
        // request reloads both lists and opens the screen stored in selection.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getRecentStatus()
            getRecentDownloads()

            // A selection of 0, left by Share or Rate or by a request made at startup, matches no
            // branch, so nothing is launched.
            when (selection) {
                1 -> {
                    startActivityForResult(
                        Intent(this, StatusActivity::class.java),
                        REQUEST_CODE
                    )
                }

                2 -> {
                    startActivityForResult(
                        Intent(this, ImageActivity::class.java),
                        REQUEST_CODE
                    )
                }

                3 -> {
                    startActivityForResult(
                        Intent(this, VideoActivity::class.java),
                        REQUEST_CODE
                    )
                }

                4 -> {
                    startActivityForResult(
                        Intent(this, StickerActivity::class.java),
                        REQUEST_CODE
                    )
                }

                5 -> {
                    startActivityForResult(
                        Intent(this, GifActivity::class.java),
                        REQUEST_CODE
                    )
                }

                6 -> {
                    startActivityForResult(
                        Intent(this, DocumentActivity::class.java),
                        REQUEST_CODE
                    )
                }

                7 -> {
                    startActivityForResult(
                        Intent(this, AudioActivity::class.java),
                        REQUEST_CODE
                    )
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only for this request code with RESULT_OK. Android delivers this before
        // onResume, so an OK return reloads both lists twice.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            getRecentStatus()
            getRecentDownloads()
        }
    }
}
