/*
 * Shows a page of a title text and an image for a pager. onCreateView inflates the layout and
 * fails with NullPointerException naming the first absent required view. Otherwise it keeps the
 * root and image in a DelegateHolder. onViewCreated sets an image resource on the ImageView read
 * from binding, and onDestroyView clears binding so nothing outlives the view.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import analytics.firebase.DelegateHolder
import mobi.cylerix.photoweather.R
import androidx.viewbinding.ViewBindings

class ThumbnailFragment : Fragment() {
    var binding: DelegateHolder? = null

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflatedView = inflater.inflate(2131558598, container, false)!!
        // The id is set before each lookup, so a missing pagerTitle is reported first, and
        // pagerImage is reported only when the title exists.
        var missingId = R.id.pagerTitle
        val findView = ViewBindings.findChildViewById<TextView>(inflatedView, R.id.pagerTitle)
        if (findView != null) {
            missingId = R.id.pagerImage
            val findView = ViewBindings.findChildViewById<ImageView>(inflatedView, R.id.pagerImage)
            if (findView != null) {
                binding = DelegateHolder(inflatedView as LinearLayout, findView)
                return (inflatedView as LinearLayout)
            }
        }
        throw NullPointerException("Missing required view with ID: " + inflatedView.resources.getResourceName(missingId))
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        // binding is released here and rebuilt only by the next onCreateView.
        binding = null
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (binding?.delegate as ImageView?)?.setImageResource(2131231596)
    }

    companion object {
        public fun newInstance(): ThumbnailFragment {
            return ThumbnailFragment()
        }
    }
}
