/*
 * Shows a page made of a title text and an image. onCreateView inflates the layout, checks that
 * both required child views exist and keeps them in binding. onViewCreated then sets an image
 * resource on the ImageView read from binding, and onDestroyView drops binding so the destroyed
 * views are not held.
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
import app.support.ValueHolder
import mobi.cylerix.photoweather.R
import androidx.viewbinding.ViewBindings

class ImageFragment : Fragment() {
    var binding: ValueHolder? = null

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflatedView = inflater.inflate(2131558597, container, false)!!
        // missingId always names the view being looked up, so the exception names the first one
        // absent. For example, if pagerTitle is found but pagerImage is not, the message names
        // pagerImage.
        var missingId = R.id.pagerTitle
        val findView = ViewBindings.findChildViewById<TextView>(inflatedView, R.id.pagerTitle)
        if (findView != null) {
            missingId = R.id.pagerImage
            val findView = ViewBindings.findChildViewById<ImageView>(inflatedView, R.id.pagerImage)
            if (findView != null) {
                binding = ValueHolder(inflatedView as LinearLayout, findView)
                return (inflatedView as LinearLayout)
            }
        }
        throw NullPointerException("Missing required view with ID: " + inflatedView.resources.getResourceName(missingId))
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding is null until the next onCreateView, so code reaching it between
        // views gets nothing.
        binding = null
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (binding?.value as ImageView?)?.setImageResource(2131231595)
    }

    companion object {
        public fun newInstance(): ImageFragment {
            return ImageFragment()
        }
    }
}
