/*
 * Acts as the viewer pager's PagerAdapter and keeps the players in step with the screen.
 * instantiateItem builds and records a page per position, destroyItem releases it, and
 * setPrimaryItem pauses the old page and plays the new one. Taps and playing changes go out
 * through the callbacks and the two LiveData.
 */
package vis.smart.apps.wtsappgallery.gallery.ui

import android.net.Uri
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import java.io.File
import vis.smart.apps.wtsappgallery.gallery.entity.Media
import vis.smart.apps.wtsappgallery.gallery.entity.MediaType
import vis.smart.apps.wtsappgallery.gallery.ui.custom.MultiTouchViewPager

/**
 * Fills the viewer's pager with one page per Media: images through Glide, video and audio through
 * a player each, and an empty page for PDF. The page shown plays; the others are paused.
 */
class MediaViewController(
    private val viewPager: MultiTouchViewPager,
    private val onPageSelectedListener: (Int) -> Unit,
    private val onSelectedItemInteractionListener: () -> Unit,
    private val onVideoInteractionListener: (Boolean) -> Unit,
    private val adStatus: MutableLiveData<Boolean>,
    private val topViewStatus: MutableLiveData<Int>
) : PagerAdapter() {
    private val playerFactory = ExoPlayerFactory(viewPager.context)
    private var listOfMedia: List<Media> = emptyList()
    /**
     * Pages the pager holds now, by position, so that release can reach every live player.
     */
    private val pages = HashMap<Int, MediaPage>()
    private var shownPage: MediaPage? = null

    init {
        // Registered once, through the MultiTouchViewPager override, so showPage can call it as
        // well.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = onPageSelectedListener(position)
        })
    }

    fun bind(listOfMedia: List<Media>) {
        // The list is replaced before the adapter is assigned, because the pager builds its pages
        // from this list once the adapter is set.
        this.listOfMedia = listOfMedia
        viewPager.adapter = this
    }

    fun setCurrentItemIndex(index: Int) {
        // Goes through showPage, so onPageSelectedListener fires even for the page already shown,
        // such as index 0 right after bind.
        viewPager.showPage(index)
    }

    fun activityPaused() {
        (shownPage as? PlayerPage)?.player?.pause()
    }

    fun release() {
        pages.values.forEach { (it as? PlayerPage)?.player?.release() }
        pages.clear()
    }

    override fun getCount(): Int = listOfMedia.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = (`object` as MediaPage).view === view

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val media = listOfMedia[position]
        val page = when (media.type) {
            MediaType.IMAGE -> ImagePage(media, ImageView(container.context).also {
                Glide.with(it).load(media.url).into(it)
            })
            MediaType.VIDEO, MediaType.AUDIO -> {
                val textureView = TextureView(container.context)
                val player = playerFactory.createPlayer()
                player.prepare(Uri.fromFile(File(media.url)), textureView) { isPlaying ->
                    onVideoInteractionListener(isPlaying)
                    // Playing sets adStatus to false; pausing or ending sets it to true.
                    adStatus.value = !isPlaying
                }
                PlayerPage(media, textureView, player)
            }
            MediaType.PDF -> EmptyPage(media, View(container.context))
        }
        page.view.setOnClickListener {
            onSelectedItemInteractionListener()
            // LiveData notifies on every set, even of an equal value, so each tap counts as a
            // toggle.
            topViewStatus.value = TOGGLE_TOP_VIEW
        }
        container.addView(page.view)
        pages[position] = page
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val page = `object` as MediaPage
        container.removeView(page.view)
        (page as? PlayerPage)?.player?.release()
        pages.remove(position)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        // The pager calls this on every layout pass, so the identity check limits play and pause
        // to real changes: swiping from page 2 to page 3 pauses 2 and plays 3.
        if (shownPage !== `object`) {
            (shownPage as? PlayerPage)?.player?.pause()
            shownPage = `object` as MediaPage
            (shownPage as? PlayerPage)?.player?.play()
        }
    }

    companion object {
        /** The value GalleryFragment reads as "toggle the top bar and the ad". */
        const val TOGGLE_TOP_VIEW = 100
    }
}
