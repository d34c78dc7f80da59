package app.pager

import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import app.binding.ViewContext
import mobi.cylerix.photoweather.viewpager.AndroidResource
import app.binding.WeatherPresenter
import mobi.cylerix.photoweather.R
import java.util.ArrayList
import java.util.HashMap

abstract class ActivityPagerAdapter(val activity: Activity) : PagerAdapter() {
    val enabled: Boolean = true
    var pageList: ArrayList<*>? = null
    val resources: Resources = activity.resources
    val views = ArrayList<View>()
    val viewPositions = HashMap<View, Int>()
    val positionViews = HashMap<Int, View>()
    var items = ArrayList<ViewContext>()

    /** The pages' layouts, one per item. */
    val resIds = ArrayList<AndroidResource>()

    /** Set while a pager shows this adapter. */
    var isAttached = false

    override fun getCount(): Int {
        return resIds.size
    }

    override fun getItemPosition(`object`: Any): Int {
        // Every page is recreated when the data set changes
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The page key returned by instantiateItem is the FrameLayout itself, so identity is the
        // only match needed.
        return view === obj
    }

    override fun notifyDataSetChanged() {
        println("MyPagerAdapter.notifyDataSetChanged begin")
        super.notifyDataSetChanged()
        println("MyPagerAdapter.notifyDataSetChanged end")
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        println("MyPagerAdapter.destroyItem: $position")
        positionViews.remove(position)
        viewPositions.remove(obj)
        views.remove(obj)
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        println("MyPagerAdapter.instantiateItem: $position")

        val inflater = LayoutInflater.from(activity)
        // Throws ClassCastException unless the concrete subclass also implements WeatherPresenter.
        val presenter = this as WeatherPresenter

        // Create a container view for the page
        val frameLayout = FrameLayout(activity)
        // Add the layout resource to the container
        val pageView = inflater.inflate(resIds[position].identifier, container, false)
        frameLayout.addView(pageView)

        val transformView = inflater.inflate(R.layout.transform_controls, container, false)
        val params = FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = android.view.Gravity.CENTER
        transformView.layoutParams = params

        frameLayout.addView(transformView)

        // Add the page to the pager
        container.addView(frameLayout)
        views.add(frameLayout)
        viewPositions[frameLayout] = position
        // A second page at the same position replaces the earlier mapping.
        positionViews[position] = frameLayout

        // Bind data to the layout
        presenter.bindItem(position, frameLayout)

        // Hand the page to the overlay controller (it becomes the transform target)
        presenter.listener?.invoke(frameLayout)
        return frameLayout
    }
}
