package vis.smart.apps.wtsappgallery.gallery.ui

import android.content.Context
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

private class ExoPlayerFactory(private val context: Context) {
    /**
     * Computed once per factory and sent as the User-Agent on every request made by players from
     * this factory.
     */
    private val userAgent: String = Util.getUserAgent(context, "Gallery")

    /**
     * Each call builds a new player with its own meter and sources.
     */
    fun createPlayer(): ExoPlayerWrapper {
        // The same meter feeds the track selector and the data source, so throughput measured
        // while loading guides adaptive track choice.
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory: TrackSelection.Factory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        // Fully qualified: this class shadows the library's ExoPlayerFactory
        val exoPlayer = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(
            context,
            DefaultTrackSelector(videoTrackSelectionFactory)
        )
        val mediaDataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(context, userAgent, bandwidthMeter)
        val mediaSourceFactory = ExtractorMediaSource.Factory(mediaDataSourceFactory)
        return ExoPlayerWrapper(exoPlayer, mediaSourceFactory)
    }
}
