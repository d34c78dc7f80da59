/*
 * Inflates dialog_badge_detail and looks up its twelve views while the binding is built. A static
 * ImageView and a GLSurfaceView both sit in the layout, and the binding sets no visibility on
 * either.
 */
package databinding

import android.opengl.GLSurfaceView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mobi.cylerix.photoweather.R

/** View binding of layout/dialog_badge_detail.xml: one badge's art, texts, award dates, progress and group list. */
class DialogBadgeDetailBinding private constructor(val root: View) {
    val image: ImageView = root.findViewById(R.id.image)
    /**
     * The binding only exposes this surface; it sets no renderer and forwards no pause or resume.
     */
    val glSurfaceView: GLSurfaceView = root.findViewById(R.id.glSurfaceView)
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val subtitleTextView: TextView = root.findViewById(R.id.subtitleTextView)
    val labelTextView: TextView = root.findViewById(R.id.labelTextView)
    val moreNumberTextView: TextView = root.findViewById(R.id.moreNumberTextView)
    /**
     * A RadioGroup lets at most one of its RadioButton children be checked at a time.
     */
    val dateGroup: RadioGroup = root.findViewById(R.id.dateGroup)
    val dateTextView: TextView = root.findViewById(R.id.dateTextView)
    val progress: ProgressBar = root.findViewById(R.id.progress)
    val groupLabelTextView: TextView = root.findViewById(R.id.groupLabelTextView)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val actionButton: Button = root.findViewById(R.id.actionButton)

    companion object {
        // When attachToParent is true and parent is non-null, inflate returns parent, so root is
        // the parent rather than the layout's own root.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogBadgeDetailBinding(inflater.inflate(R.layout.dialog_badge_detail, parent, attachToParent))
    }
}
