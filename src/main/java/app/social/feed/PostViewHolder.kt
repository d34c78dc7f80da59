/*
 * Holds the views of one feed post row and sets up its like animations and location map when it is
 * created. The like animation and the like prompt are each wrapped in a OneShotAnimationDrawable,
 * whose start and delayed actions are LikeAnimationStep objects tied to this holder and told apart
 * by the indexes 0 to 3. The holder also fills in PostLocationMap with coordinates and a map
 * reference that MapReadyCallback receives along with it.
 */
package app.social.feed

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.callbacks2.MapReadyCallback
import badge.share.OneShotAnimationDrawable
import com.google.android.gms.maps.GoogleMap
import databinding.PostBinding

class PostViewHolder(
    binding: PostBinding,
    val scaledDensity: Float,
    likeAnimationDrawable: AnimationDrawable,
    likePromptDrawable: AnimationDrawable
) : RecyclerView.ViewHolder(binding.root), PostLocationMap {

    val profileGroup: Group = binding.profilePanel
    val profilePic: ImageView = binding.profilePic
    val premiumCrown: ImageView = binding.premiumCrown
    val profileName: TextView = binding.profileName
    val timestamp: TextView = binding.textTimestamp
    val location: TextView = binding.postLocation
    val categoryGroup: Group = binding.categoryGroup
    val categoryBackground: ImageView = binding.categoryBackground
    val categoryName: TextView = binding.categoryName
    val categoryType: TextView = binding.categoryType
    val postImage: ImageView = binding.postImage
    val likeAnimationView: ImageView = binding.likeAnimationView
    val likePromptView: ImageView = binding.likePromptView
    val postCity: TextView = binding.postCity
    val mapLayout: Group = binding.mapLayout
    val mapMarker: TextView = binding.mapMarker
    val postDescription: TextView = binding.postDescription
    val feedbackButton: ImageView = binding.btnFeedback
    val menuButton: ImageView = binding.btnPostMenu
    val favoriteButton: ImageView = binding.btnFavorite
    val likeCount: TextView = binding.likeCount
    val commentCount: TextView = binding.commentCount
    val shareLayout: ConstraintLayout = binding.shareLayout
    val sharePic: ImageView = binding.shareProfilePic
    val sharePremiumCrown: ImageView = binding.sharePremiumCrown
    val shareName: TextView = binding.shareProfileName
    val shareTimestamp: TextView = binding.shareTextTimestamp
    val shareDescription: TextView = binding.shareDescription
    /**
     * Kept as a field, unlike the prompt wrapper, which is reachable only through likePromptView's
     * background.
     */
    val likeAnimation: OneShotAnimationDrawable

    /**
     * Both coordinates start at 0.0, and map stays null until something assigns it.
     */
    override var latitude: Double = 0.0
    override var longitude: Double = 0.0
    override var map: GoogleMap? = null

    init {
        likeAnimation = OneShotAnimationDrawable(likeAnimationDrawable)
        likeAnimation.onStartAction = LikeAnimationStep(this, 0)
        likeAnimation.onDelayedAction = LikeAnimationStep(this, 1)
        // The map view itself is not clickable, so it does not take taps meant for the map group.
        mapLayout.isClickable = true
        binding.mapView.apply {
            isClickable = false
            // A MapView must receive onCreate before getMapAsync. A null bundle means there is no
            // saved map state to restore.
            onCreate(null)
            getMapAsync(MapReadyCallback(1, this@PostViewHolder, this))
        }
        val drawable = OneShotAnimationDrawable(likePromptDrawable)
        drawable.onStartAction = LikeAnimationStep(this, 2)
        drawable.onDelayedAction = LikeAnimationStep(this, 3)
        likePromptView.background = drawable
    }
}
