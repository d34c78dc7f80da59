/*
 * Shows intro slides as a pager with a page indicator and a close button, inside a fragment
 * managed by the back-stack handling. onCreateView builds the binding holder from three required
 * child views. onActivityCreated wires the adapter, indicator, restored page and close actions
 * onto that holder. onDestroyView stores the current page in the activity-scoped view model and
 * drops the binding. The close button, the back-press runnable and any ItemClickEvent all pop the
 * back stack.
 */
package app.intro

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBindings
import app.camera.recording.DispatchHolder
import backstack.BackStackFragment
import bindings.BindingHolder
import com.viewpagerindicator.CirclePageIndicator
import mobi.cylerix.photoweather.R
import org.greenrobot.eventbus.Subscribe
import views.ViewFinder
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewpager.api.MyViewPager
import stickers.ItemClickEvent
import whitelist.ClickListenerWrapper

class IntroSlidesFragment : BackStackFragment() {
    @JvmField
    var binding: BindingHolder? = null

    /**
     * Scoped to the activity, so the saved page in loadCount outlives this fragment's view.
     */
    private val viewModel: DataViewModel by activityViewModels()

    @Subscribe
    fun onEvent(event: ItemClickEvent) {
        requireFragmentManager().popBackStack()
    }

    override fun onStart() {
        super.onStart()
        ViewFinder.register(this)
    }

    override fun onStop() {
        ViewFinder.unregister(this)
        super.onStop()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.app_intro_slide_fragment, container, false)
        // missingId follows the lookup in progress, so the exception names the first view that is
        // absent; for example, a missing pager reports vp_demo_stickers.
        var missingId = R.id.close_btn
        val closeButton = ViewBindings.findChildViewById<ImageView>(view, R.id.close_btn)
        if (closeButton != null) {
            missingId = R.id.vp_demo_stickers
            val pager = ViewBindings.findChildViewById<MyViewPager>(view, R.id.vp_demo_stickers)
            if (pager != null) {
                missingId = R.id.indicator
                val indicator = ViewBindings.findChildViewById<CirclePageIndicator>(view, R.id.indicator)
                if (indicator != null) {
                    // The root must be a LinearLayout; any other root type throws a
                    // ClassCastException here.
                    val layout = view as LinearLayout
                    binding = BindingHolder(
                        layout,
                        closeButton, pager, indicator, 6
                    )
                    return layout
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.getResources()
            .getResourceName(missingId))
    }

    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView has set binding; each binding?.let is skipped if the view is
        // already gone.
        val dataProvider = DispatchHolder(requireContext(), 5)
        val pagerAdapter =
            SlidesPagerAdapter(dataProvider, getChildFragmentManager())
        binding?.let {
            (it.firstView as MyViewPager).setAdapter(pagerAdapter)
        }
        binding?.let {
            (it.thirdView as CirclePageIndicator).setViewPager(it.firstView as MyViewPager)
        }
        // Restores the page saved in onDestroyView without a scroll animation.
        binding?.let {
            (it.firstView as MyViewPager).setCurrentItem(
                viewModel.loadCount, false
            )
        }
        // Back press, the close button and ItemClickEvent all do the same pop.
        setPopBackStackRunnable {
            requireFragmentManager().popBackStack()
        }
        binding?.let {
            (it.secondView as ImageView).setOnClickListener(ClickListenerWrapper {
                requireFragmentManager().popBackStack()
            })
        }
    }

    override fun onDestroyView() {
        // Must run before binding is cleared; with no binding, the saved page falls back to 0.
        viewModel.loadCount = binding?.let { (it.firstView as MyViewPager).getCurrentItem() } ?: 0
        binding = null
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // tag!! throws if the fragment was added without a tag.
        getBackStackPressedManager().register(tag!!)
    }

    companion object {
        /**
         * The arguments bundle is empty, and the nullable return is never null here.
         */
        fun newInstance(): IntroSlidesFragment? {
            val args = Bundle()
            val fragment = IntroSlidesFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
