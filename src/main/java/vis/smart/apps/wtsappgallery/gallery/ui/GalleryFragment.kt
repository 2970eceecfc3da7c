/*
 * Shows a list of media items full screen inside a dialog. The user pages through them and can
 * drag the pager to dismiss it, with back, share, info and save actions for the item on screen.
 * The create factory stores the list, start index, rotation flag and save path as arguments, which
 * are read back through argument delegates. onCreateView wires the buttons, the page listener and
 * the banner ad. onViewCreated builds a MediaViewController that drives the pager and reports
 * visibility through two LiveData values. setAdObserver applies those values to the top bar, ad
 * and file name together.
 */
package vis.smart.apps.wtsappgallery.gallery.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.floatingactionbutton.FloatingActionButton

import kotlinx.android.synthetic.main.fragment_gallery.view.*

import kotlin.math.abs
import kotlin.math.min

import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.Utils
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.entity.MediaType
import vis.smart.apps.wtsappgallery.gallery.ui.custom.MultiTouchViewPager
import vis.smart.apps.wtsappgallery.gallery.util.argument
import vis.smart.apps.wtsappgallery.ui.info.InfoDialogFragment

class GalleryFragment : DialogFragment() {
    /**
     * Written by MediaViewController: true shows the ad, top bar and file name together, and false
     * hides all three.
     */
    val adStatus = MutableLiveData<Boolean>()
    /**
     * Holds either TOGGLE_TOP_VIEW or a View visibility constant, which the observer in
     * setAdObserver applies to the top bar, ad and file name.
     */
    val topViewStatus = MutableLiveData<Int>()
    /**
     * Read through the argument delegate from the keys that create writes into the arguments
     * bundle.
     */
    private val listOfMedia: ArrayList<Media> by argument(ARG_LIST_OF_MEDIA)
    private val initiallyCheckedItemIndex: Int by argument(ARG_INITIALLY_CHECKED_ITEM_INDEX)
    private val forceEnableAutoRotation: Boolean by argument(ARG_FORCE_ROTATION)
    /**
     * An empty path hides the save button in onCreateView.
     */
    private val downloadPath: String by argument(ARG_DOWNLOAD_PATH)

    /**
     * Orientation the activity had when onResume ran, put back in onPause so forced rotation ends
     * when the gallery pauses.
     */
    private var initiallyScreenOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    /**
     * Drag distance in pixels past which a released drag dismisses the gallery. It is read lazily,
     * after the fragment has resources.
     */
    private val dismissPathLength: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.dismiss_path_length)
    }

    private lateinit var mediaViewController: MediaViewController
    /**
     * Index of the page on screen. It is updated by the controller's page callback and written out
     * in onSaveInstanceState.
     */
    private var lastCheckedItemIndex = 0
    /**
     * Item the share, info and save actions act on. It is first set in onViewCreated and then on
     * each page change.
     */
    lateinit var selectedMedia: Media
    lateinit var mAdView: AdView
    lateinit var topView: RelativeLayout
    lateinit var tvFileName: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set in onCreate because DialogFragment applies the style when it builds its dialog,
        // which happens later.
        setStyle(
            STYLE_NORMAL,
            R.style.Dialog_FullScreen
        )

        // Black status bar while the gallery is shown; onDestroyView switches it back to
        // colorPrimaryDark.
        setStatusBarColor(android.R.color.black)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_gallery, container, false)

        val llAdd = rootView.findViewById<View>(R.id.llAdd)
        val adView = llAdd.findViewById<AdView>(R.id.adView)
        // Must run before setAdObserver and onResume, which both use mAdView.
        setAdView(adView)
        rootView.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            dialog!!.dismiss()
        }
        rootView.findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            showShareView()
        }
        rootView.findViewById<ImageView>(R.id.ivInfo).setOnClickListener { showInfoDialog() }
        rootView.findViewById<FloatingActionButton>(R.id.fabOpen).setOnClickListener {
            openPdf()
        }
        if (downloadPath.isEmpty()) {
            rootView.findViewById<ImageView>(R.id.ivSave).visibility = View.GONE
        } else {
            rootView.findViewById<ImageView>(R.id.ivSave).visibility = View.VISIBLE
        }
        rootView.findViewById<ImageView>(R.id.ivSave).setOnClickListener {
            // Copies the file behind the item on screen to the download path through Utils.
            Utils.copyFile(selectedMedia.url, downloadPath)
            Toast.makeText(activity, "File saved", Toast.LENGTH_SHORT).show()
        }
        rootView.findViewById<MultiTouchViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) = Unit

                // Keeps selectedMedia and the file name in step with the pager. PDF and audio
                // items show a type placeholder, other types hide it, and each branch hides
                // fabOpen.
                override fun onPageSelected(position: Int) {
                    selectedMedia = listOfMedia[position]
                    rootView.findViewById<TextView>(R.id.tvFileName).text = selectedMedia.fileName
                    when (selectedMedia.type) {
                        MediaType.PDF -> {
                            rootView.findViewById<ImageView>(R.id.ivPlaceHolder)
                                .setImageDrawable(
                                    activity?.let {
                                        ContextCompat.getDrawable(
                                            it,
                                            R.drawable.ic_pdf_place_holder
                                        )
                                    }
                                )
                            rootView.findViewById<ImageView>(R.id.ivPlaceHolder).visibility =
                                View.VISIBLE
                            rootView.findViewById<FloatingActionButton>(R.id.fabOpen).visibility =
                                View.GONE
                        }
                        MediaType.AUDIO -> {
                            rootView.findViewById<ImageView>(R.id.ivPlaceHolder)
                                .setImageDrawable(
                                    activity?.let {
                                        ContextCompat.getDrawable(
                                            it,
                                            R.drawable.ic_audio_place_holder
                                        )
                                    }
                                )
                            rootView.findViewById<ImageView>(R.id.ivPlaceHolder).visibility =
                                View.VISIBLE
                            rootView.findViewById<FloatingActionButton>(R.id.fabOpen).visibility =
                                View.GONE
                        }
                        else -> {
                            rootView.findViewById<ImageView>(R.id.ivPlaceHolder).visibility =
                                View.GONE
                            rootView.findViewById<FloatingActionButton>(R.id.fabOpen).visibility =
                                View.GONE
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) = Unit
            })

        // Cached for the LiveData observers, so these must be assigned before setAdObserver
        // registers them.
        topView = rootView.findViewById<RelativeLayout>(R.id.topView)
        tvFileName = rootView.findViewById<TextView>(R.id.tvFileName)

        setAdObserver()

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Background fades with drag distance. For example, with dismissPathLength 100 and a drag
        // of 150, alpha is 1 - min(150/300, 1) = 0.5, and any drag of 300 or more gives 0. The
        // pager moves by the negative of the reported path.
        view.dragLayout.onDragListener = { dragPath ->
            view.backgroundColorView.alpha =
                1 - min(abs(dragPath / (dismissPathLength * 3)), 1f)
            view.viewPager.translationY = -dragPath
        }

        view.dragLayout.onReleaseDragListener = { dragPath ->
            when {
                // Either direction counts. With dismissPathLength 100, a release at -120 closes
                // the gallery, while one at 80 snaps the pager back and restores full background.
                abs(dragPath) > dismissPathLength -> {
                    view.viewPager.visibility = View.GONE
                    dismiss()
                }
                else -> {
                    view.backgroundColorView.alpha = 1f
                    view.viewPager.translationY = 0f
                }
            }
        }
        // After recreation the saved index takes priority over the initial argument, so the user
        // comes back to the same page.
        lastCheckedItemIndex = when {
            savedInstanceState != null -> savedInstanceState.getInt(STATE_LAST_CHECKED_ITEM_INDEX)
            else -> initiallyCheckedItemIndex
        }

        // While a video plays, dragging is switched off, so swipe-to-dismiss only works when
        // playback is stopped. adStatus and topViewStatus are handed over so the controller can
        // drive the observers set up in onCreateView.
        mediaViewController = MediaViewController(
            viewPager = view.viewPager,
            onPageSelectedListener = { selectedItemIndex ->
                lastCheckedItemIndex = selectedItemIndex
            },
            onSelectedItemInteractionListener = { },
            onVideoInteractionListener = { isPlaying ->
                view.dragLayout.draggingIsEnabled = !isPlaying
            },
            adStatus = adStatus,
            topViewStatus = topViewStatus
        ).apply {
            bind(listOfMedia)
            setCurrentItemIndex(lastCheckedItemIndex)
        }
        // Assigned here so the toolbar actions have an item before any page change is reported. An
        // index outside the list throws at this point.
        selectedMedia = listOfMedia[lastCheckedItemIndex]


    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the controller and the ad view created for this view hierarchy.
        mediaViewController.release()
        mAdView.destroy()
        setStatusBarColor(R.color.colorPrimaryDark)
    }

    private fun openPdf() {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(
            STATE_LAST_CHECKED_ITEM_INDEX,
            lastCheckedItemIndex
        )
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        // Remembers the current orientation before forcing sensor rotation, so onPause can restore
        // it.
        activity?.let { activity ->
            initiallyScreenOrientation = activity.requestedOrientation
            if (forceEnableAutoRotation) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        }
        // Reapplied on each resume so the dialog window stays stretched to the full screen.
        applyWindowFullscreenStyle()
        mAdView.resume()
        super.onResume()
    }

    override fun onPause() {
        // Undoes the rotation forced in onResume, then tells the controller the screen is paused.
        activity?.requestedOrientation = initiallyScreenOrientation
        mediaViewController.activityPaused()
        super.onPause()
    }

    private fun applyWindowFullscreenStyle() {
        dialog?.window?.apply {
            // Stretches the dialog window to fill the screen
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
    }

    private fun showInfoDialog() {
        val infoDialog = InfoDialogFragment.newInstance(selectedMedia)
        // Shows details for whichever item was on screen when the button was tapped.
        infoDialog.show(fragmentManager, "dialog")
    }

    private fun showShareView() {
        val uriToImage = Uri.parse(selectedMedia.url)
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, uriToImage)
        }
        when {
            Utils.isImageFile(selectedMedia.url) -> shareIntent.type = "image/*"
            Utils.isVideoFile(selectedMedia.url) -> shareIntent.type = "video/*"
            else -> shareIntent.type = "text/plain"
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "")
        shareIntent.putExtra(Intent.EXTRA_TEXT, "")
        // Assignment replaces all flags with the read grant, so the receiving app may open the
        // Uri.
        shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    private fun setAdObserver() {
        // Observers are tied to the fragment's lifecycle, so they only deliver while it is at
        // least started.
        adStatus.observe(this, androidx.lifecycle.Observer {
            when (it) {
                true -> {
                    mAdView.visibility = View.VISIBLE
                    topView.visibility = View.VISIBLE
                    tvFileName.visibility = View.VISIBLE
                }
                false -> {
                    mAdView.visibility = View.GONE
                    topView.visibility = View.GONE
                    tvFileName.visibility = View.GONE
                }
            }
        })

        // TOGGLE_TOP_VIEW toggles the top bar; any other value is applied as the visibility
        topViewStatus.observe(this, androidx.lifecycle.Observer {
            // For example, TOGGLE_TOP_VIEW while the bar is VISIBLE hides the bar, ad and name,
            // while a value of View.INVISIBLE hides all three but keeps their space.
            when (it) {
                MediaViewController.TOGGLE_TOP_VIEW -> {
                    when (topView.visibility) {
                        View.VISIBLE -> {
                            topView.visibility = View.GONE
                            mAdView.visibility = View.GONE
                            tvFileName.visibility = View.GONE
                        }
                        else -> {
                            topView.visibility = View.VISIBLE
                            mAdView.visibility = View.VISIBLE
                            tvFileName.visibility = View.VISIBLE

                        }
                    }
                }
                else -> {
                    topView.visibility = it
                    mAdView.visibility = it
                    tvFileName.visibility = it
                }
            }
        })
    }

    /**
     * Stores the banner, initialises Mobile Ads with the app id from resources and starts a banner
     * request right away. The listener attached is an empty AdListener.
     */
    fun setAdView(adView: AdView) {
        mAdView = adView
        MobileAds.initialize(activity, getString(R.string.admob_app_id))

        mAdView.loadAd(AdRequest.Builder().build())
        mAdView.adListener = object : AdListener() {}
    }

    /**
     * Only API 21 and later can colour the status bar. Drawing system bar backgrounds and clearing
     * translucency are needed for statusBarColor to take effect. activity!! throws if the fragment
     * is detached.
     */
    fun setStatusBarColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity!!.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(activity!!, color)
        }
    }

    companion object {
        private const val ARG_LIST_OF_MEDIA = "arg_list_of_media"
        private const val ARG_INITIALLY_CHECKED_ITEM_INDEX = "arg_initially_checked_item_index"
        private const val ARG_FORCE_ROTATION = "arg_force_rotation"
        private const val ARG_DOWNLOAD_PATH = "arg_download_path"
        private const val STATE_LAST_CHECKED_ITEM_INDEX = "state_last_checked_item_index"

        /**
         * forceEnableAutoRotation defaults to true. The list is stored as a Serializable, so its
         * Media items must be serializable when the bundle is written.
         */
        fun create(
            list: ArrayList<Media>,
            initiallyCheckedItemIndex: Int,
            forceEnableAutoRotation: Boolean = true,
            downloadPath: String?
        ): GalleryFragment =
            GalleryFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_LIST_OF_MEDIA, list)
                    putInt(ARG_INITIALLY_CHECKED_ITEM_INDEX, initiallyCheckedItemIndex)
                    putBoolean(ARG_FORCE_ROTATION, forceEnableAutoRotation)
                    putString(ARG_DOWNLOAD_PATH, downloadPath)
                }
            }
    }

}
