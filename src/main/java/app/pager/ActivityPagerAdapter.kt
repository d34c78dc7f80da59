package app.pager

import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import app.binding.PageItem
import app.binding.WeatherPresenter
import velratra.PhotoOverlayController
import app.skin.SkinChooserStateMachine
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.other.DynamicLogo
import java.util.ArrayList
import java.util.HashMap

abstract class ActivityPagerAdapter(val activity: Activity) : PagerAdapter() {
    val enabled: Boolean = true
    var pageList: ArrayList<*>? = null
    val resources: Resources = activity.resources
    val views = ArrayList<View>()
    val viewPositions = HashMap<View, Int>()
    val positionViews = HashMap<Int, View>()
    val items = ArrayList<PageItem>()

    override fun getCount(): Int {
        return items.size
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
        val resource = inflater.inflate(items[position].layoutRes, container, false)
        frameLayout.addView(resource)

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

        // Attach the overlay controller when this page is the current one
        val pagerListener = presenter.listener
        if (pagerListener != null) {
            val controller: PhotoOverlayController = pagerListener.overlayController as PhotoOverlayController
            // Transform controls bind only to the page at the listener's current position, not to
            // neighbouring pages built ahead of time.
            if (controller.pageChangeListener!!.position == position) {
                PhotoOverlayController.bindTransformTarget(controller, frameLayout)
                // A matching pageIndex means this page is already the current one. Otherwise
                // onPageChanged runs and pageIndex catches up to the listener's position.
                if (position == controller.pageIndex) {
                    try {
                        val skinChooser: SkinChooserStateMachine? = controller.skinSkinChooser
                        skinChooser?.onPageSelected(frameLayout)
                    } catch (e: Throwable) {
                        // A failure in onPageSelected is only logged, so page creation still
                        // completes.
                        e.printStackTrace()
                    }

                } else {
                    val skinChooser: SkinChooserStateMachine? = controller.skinSkinChooser
                    skinChooser?.onPageChanged(frameLayout)
                    controller.pageIndex = controller.pageChangeListener!!.position
                }
            }
            val logo: DynamicLogo? = controller.dynamicLogo
            // Runs for every instantiated page while a listener exists, even pages that are not
            // current.
            logo?.alignToView(controller.transformHelper!!.anchorView)
        }
        return frameLayout
    }
}
