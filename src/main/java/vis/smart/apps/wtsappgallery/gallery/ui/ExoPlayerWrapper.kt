/*
 * Drives one ExoPlayer for one viewer page. prepare attaches a surface, a playing-state callback
 * and a progressive source for the uri; play and pause only toggle playWhenReady; release frees
 * the player for good.
 */
package vis.smart.apps.wtsappgallery.gallery.ui

import android.net.Uri
import android.view.TextureView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource

/**
 * One player of the viewer: what a player page needs of ExoPlayer.
 */
class ExoPlayerWrapper(
    private val exoPlayer: SimpleExoPlayer,
    private val mediaSourceFactory: ProgressiveMediaSource.Factory
) {
    fun prepare(uri: Uri, textureView: TextureView, onPlayingChanged: (Boolean) -> Unit) {
        exoPlayer.setVideoTextureView(textureView)
        exoPlayer.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) = onPlayingChanged(isPlaying)
        })
        // A progressive source reads one plain file or stream, not an adaptive manifest.
        exoPlayer.setMediaSource(mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri)))
        exoPlayer.prepare()
    }

    fun play() {
        // Playback starts once enough is buffered; until then the flag only records the request.
        exoPlayer.playWhenReady = true
    }

    fun pause() {
        exoPlayer.playWhenReady = false
    }

    fun release() {
        exoPlayer.release()
    }
}
