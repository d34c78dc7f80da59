/*
 * Inflates social_post and looks up its twenty-nine views during construction. These cover the
 * author line, the category tag, the image with its like views, a map block, the action buttons
 * and counters, and a share layout. The share layout repeats the author picture, crown, name,
 * timestamp and description under share-prefixed names.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.google.android.gms.maps.MapView
import mobi.cylerix.photoweather.R

/** View binding of layout/social_post.xml: one post of a feed. */
class PostBinding private constructor(val root: View) {
    /**
     * A ConstraintLayout Group sets the visibility of every view it references, so one call on
     * profilePanel shows or hides all of them together.
     */
    val profilePanel: Group = root.findViewById(R.id.profilePanel)
    val profilePic: ImageView = root.findViewById(R.id.profilePic)
    val premiumCrown: ImageView = root.findViewById(R.id.premiumCrown)
    val profileName: TextView = root.findViewById(R.id.profileName)
    val textTimestamp: TextView = root.findViewById(R.id.textTimestamp)
    val postLocation: TextView = root.findViewById(R.id.postLocation)
    val categoryGroup: Group = root.findViewById(R.id.categoryGroup)
    val categoryBackground: ImageView = root.findViewById(R.id.categoryBackground)
    val categoryName: TextView = root.findViewById(R.id.categoryName)
    val categoryType: TextView = root.findViewById(R.id.categoryType)
    val postImage: ImageView = root.findViewById(R.id.postImage)
    val likeAnimationView: ImageView = root.findViewById(R.id.likeAnimationView)
    val likePromptView: ImageView = root.findViewById(R.id.likePromptView)
    val postCity: TextView = root.findViewById(R.id.postCity)
    val mapLayout: Group = root.findViewById(R.id.mapLayout)
    /**
     * A MapView renders only after its owner forwards onCreate and the later lifecycle calls to
     * it; the binding forwards none.
     */
    val mapView: MapView = root.findViewById(R.id.mapView)
    val mapMarker: TextView = root.findViewById(R.id.mapMarker)
    val postDescription: TextView = root.findViewById(R.id.postDescription)
    val btnFeedback: ImageView = root.findViewById(R.id.btnFeedback)
    val btnPostMenu: ImageView = root.findViewById(R.id.btnPostMenu)
    val btnFavorite: ImageView = root.findViewById(R.id.btnFavorite)
    val likeCount: TextView = root.findViewById(R.id.likeCount)
    val commentCount: TextView = root.findViewById(R.id.commentCount)
    val shareLayout: ConstraintLayout = root.findViewById(R.id.shareLayout)
    val shareProfilePic: ImageView = root.findViewById(R.id.shareProfilePic)
    val sharePremiumCrown: ImageView = root.findViewById(R.id.sharePremiumCrown)
    val shareProfileName: TextView = root.findViewById(R.id.shareProfileName)
    val shareTextTimestamp: TextView = root.findViewById(R.id.shareTextTimestamp)
    val shareDescription: TextView = root.findViewById(R.id.shareDescription)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            PostBinding(inflater.inflate(R.layout.social_post, parent, attach))
    }
}
