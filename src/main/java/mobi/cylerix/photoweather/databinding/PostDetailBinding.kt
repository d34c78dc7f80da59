/*
 * Looks up every view of the post_detail layout once, in the constructor, and keeps each one in a
 * read-only property named after its id. The inflate factory inflates the layout and builds the
 * binding from the view it gets back, so all lookups run right after inflation. Each property's
 * type comes from its declaration: if the view under that id has another type, or the id is not
 * there, construction fails with an exception.
 */
package mobi.cylerix.photoweather.databinding

import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import mobi.cylerix.photoweather.R

/** View binding of layout/post_detail.xml: a post with its comments or likes and the comment input. */
class PostDetailBinding private constructor(val root: View) {
    /**
     * These lookups run once here, and the properties keep the same views for the binding's whole
     * life.
     */
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val scrollView: ScrollView = root.findViewById(R.id.scrollView)
    val avatar: ImageView = root.findViewById(R.id.avatar)
    val premiumBadge: ImageView = root.findViewById(R.id.premiumBadge)
    val username: TextView = root.findViewById(R.id.username)
    val postInfoLabel: TextView = root.findViewById(R.id.postInfoLabel)
    val followButton: Button = root.findViewById(R.id.followButton)
    val postImage: ImageView = root.findViewById(R.id.postImage)
    val textureView: TextureView = root.findViewById(R.id.textureView)
    val videoImage: ImageView = root.findViewById(R.id.videoImage)
    val likeIcon: ImageView = root.findViewById(R.id.likeIcon)
    val likeCount: TextView = root.findViewById(R.id.likeCount)
    val commentIcon: ImageView = root.findViewById(R.id.commentIcon)
    val commentCount: TextView = root.findViewById(R.id.commentCount)
    val description: TextView = root.findViewById(R.id.description)
    val tagGroup: LinearLayout = root.findViewById(R.id.tagGroup)
    val mapContainer: FrameLayout = root.findViewById(R.id.mapContainer)
    /**
     * A MapView only shows a map when its host forwards lifecycle calls such as onCreate and
     * onResume to it; this binding forwards none.
     */
    val mapView: MapView = root.findViewById(R.id.mapView)
    /**
     * Declared with its full class name because no import covers AppCompatTextView.
     */
    val postDetailTemperatureView: androidx.appcompat.widget.AppCompatTextView = root.findViewById(R.id.postDetailTemperatureView)
    val lastLocationView: ImageView = root.findViewById(R.id.lastLocationView)
    val commentsButton: TextView = root.findViewById(R.id.commentsButton)
    val likesButton: TextView = root.findViewById(R.id.likesButton)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val commentInput: EditText = root.findViewById(R.id.commentInput)
    val sendCommentButton: ImageButton = root.findViewById(R.id.sendCommentButton)

    companion object {
        // With attach true and a non-null parent, LayoutInflater returns the parent, so root is
        // then the parent and every lookup searches the whole parent.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            PostDetailBinding(inflater.inflate(R.layout.post_detail, parent, attach))
    }
}
