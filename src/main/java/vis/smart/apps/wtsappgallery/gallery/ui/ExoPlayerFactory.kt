/*
 * Builds a new player for each call by pairing a SimpleExoPlayer with a progressive media source
 * factory inside an ExoPlayerWrapper. Each call creates its own bandwidth meter and track
 * selector, so no state is shared between players except the user agent.
 */
package vis.smart.apps.wtsappgallery.gallery.ui

import android.content.Context
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class ExoPlayerFactory(private val context: Context) {
    /**
     * Computed once per factory and reused by every player it creates.
     */
    private val userAgent: String = Util.getUserAgent(context, "Gallery")

    fun createPlayer(): ExoPlayerWrapper {
        // The same meter instance goes to both the player and the data source factory, so bytes
        // loaded through those data sources are measured by the meter that adaptive track
        // selection reads.
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory: ExoTrackSelection.Factory = AdaptiveTrackSelection.Factory()
        val exoPlayer = SimpleExoPlayer.Builder(context)
            .setTrackSelector(DefaultTrackSelector(videoTrackSelectionFactory))
            .setBandwidthMeter(bandwidthMeter)
            .build()
        val mediaDataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(context, userAgent, bandwidthMeter)
        val mediaSourceFactory = ProgressiveMediaSource.Factory(mediaDataSourceFactory)
        return ExoPlayerWrapper(exoPlayer, mediaSourceFactory)
    }
}
