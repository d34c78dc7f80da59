package app.social.feed

import android.view.View
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import mobi.cylerix.photoweather.databinding.PostDetailBinding

/**
 * The post detail's video player events: once the video is ready to play, it takes the still's
 * place and the video mark goes. Events after the detail's view is gone change nothing.
 */
class PlayerListener(
    val player: ExoPlayer,
    val binding: PostDetailBinding,
    val fragment: PostDetailFragment,
) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY && fragment.binding === binding) {
            binding.textureView.visibility = View.VISIBLE
            binding.videoImage.visibility = View.GONE
        }
    }
}
