/*
 * Shows a catalog of skin sets as a vertical list of groups, rebuilt by refreshUI from a
 * SkinCatalogViewModel fed with the current subscription status and purchased items. refreshUI
 * also sets up the trial or learn-more button and attaches an observer that forwards range changes
 * in elementDataA to the adapter, so later edits to that list, such as toggling favorites, update
 * the RecyclerView. onCreate must run before refreshUI because it sets billingProvider and both
 * repositories; refresh reruns refreshUI only when the subscription status has changed. A click on
 * an unlocked item records an OnItemClickEvent and pops the back stack, while a locked premium set
 * pulses the button and opens a premium dialog. Attach and detach lock and unlock the navigation
 * drawer.
 */
package mobi.cylerix.photoweather.fragments.skincatalog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import com.google.android.material.appbar.AppBarLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.widget.Button

import com.example.backstackpressedmanager.api.AbstractFragment
import com.example.backstackpressedmanager.api.OnBackPressedListener

import mobi.cylerix.commonandroid.widget.VerticalRecyclerView
import mobi.cylerix.commonjava.base.Refreshable
import mobi.cylerix.commonjava.collect.ObservableArrayList
import mobi.cylerix.commonjava.collect.ObservableList
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.application.WeatherShotApplication
import mobi.cylerix.photoweather.billing.BillingProvider
import mobi.cylerix.photoweather.data.repository.skinsets.SkinSetsRepository
import mobi.cylerix.photoweather.data.repository.skinsets.SkinSetsRepositoryProvider
import mobi.cylerix.photoweather.dialogs.skin_catalog_premium_dialog.SkinSetPremiumDialog
import mobi.cylerix.photoweather.fragments.EditorMiddlePanelFragment
import mobi.cylerix.photoweather.fragments.skincatalog.a.AdapterA
import mobi.cylerix.photoweather.fragments.skincatalog.a.DataA
import mobi.cylerix.photoweather.fragments.skincatalog.b.DataB
import mobi.cylerix.photoweather.fragments.skincatalog.b.ItemClickListenerB
import mobi.cylerix.photoweather.fragments.skincatalog.data.FavoritesRepository
import mobi.cylerix.photoweather.presentation.ui.dialogs.AbstractDialogFragment
import mobi.cylerix.photoweather.presentation.ui.dialogs.LearnMorePremiumDialog

class SkinCatalogFragment : AbstractFragment(), Refreshable, ItemClickListenerB {

    /**
     * Cast from the hosting activity in onCreate, so the activity must implement BillingProvider
     * or that cast throws.
     */
    private lateinit var billingProvider: BillingProvider

    private lateinit var skinSetsRepository: SkinSetsRepository
    private lateinit var favoritesRepository: FavoritesRepository

    /**
     * Set just before the back stack is popped for an unlocked item, so code holding this fragment
     * can read which group and child were picked; it stays null if no such click happened.
     */
    var itemClickEvent: OnItemClickEvent? = null

    /**
     * Subscription status from the last check; refresh compares against it, so a change from false
     * to true triggers exactly one rebuild.
     */
    private var lastSubscriptionStatus: Boolean = false

    /**
     * Replaced on every refreshUI call, so favorites edits always act on the list bound to the
     * current adapter.
     */
    private lateinit var elementDataA: ObservableList<DataA>
    private lateinit var adapter: AdapterA

    /**
     * Does nothing unless the activity is a BillingProvider; "subs" is the Play Billing item type
     * for subscriptions.
     */
    private val startFreeTrialButtonClickListener = View.OnClickListener {
        if (activity is BillingProvider) {
            val activity1 = activity as BillingProvider
            activity1.billingManager.initiatePurchaseFlow(requireActivity(),
                "mobi.cylerix.weathershotapp.yearly12",
                "subs")

            logEventInitiatePurchaseFlow()
        }
    }

    private val learnMoreButtonClickListener = View.OnClickListener {

        // The dialog is added as a fragment in its own transaction, with the custom animations
        // used when it enters and when it is popped.
        val transaction = requireFragmentManager().beginTransaction()
        val dialog = LearnMorePremiumDialog.newInstance(-1)

        transaction.setCustomAnimations(
            R.anim.activity_open_enter, 0, 0,
            R.anim.activity_close_exit
        )
        transaction.add(dialog, LearnMorePremiumDialog::class.java.name)
        transaction.commit()

    }

    /**
     * Uses view!!, so it must only run while the fragment's view exists; subscribers get the
     * learn-more action and everyone else gets the free-trial purchase action on the same button.
     */
    private fun refreshUI() {

        if(billingProvider.isSubscriber())
        {
            view!!.findViewById<Button>(R.id.start_free_trial_button)
                .setText(R.string.learn_more)
            view!!.findViewById<Button>(R.id.start_free_trial_button)
                .setOnClickListener(learnMoreButtonClickListener)
        }else
        {
            view!!.findViewById<Button>(R.id.start_free_trial_button)
                .setText(R.string.start_free_trial)
            view!!.findViewById<Button>(R.id.start_free_trial_button)
                .setOnClickListener(startFreeTrialButtonClickListener)
        }

        // A new view model and adapter are built on each call, so the list reflects the latest
        // subscription status and purchases.
        val viewModel = SkinCatalogViewModel(
            requireContext(),
            billingProvider.isSubscriber(),
            billingProvider.purchasedItemList
        )

        elementDataA =  viewModel.elementDataA

        adapter = AdapterA(requireContext(), elementDataA, this)

        view!!.findViewById<VerticalRecyclerView>(R.id.recycler_view).adapter = adapter

        // Forwards each range event unchanged; for example, inserting the Favorites group at
        // position 0 becomes notifyItemRangeInserted(0, 1).
        val observer = object : ObservableList.Observer<ObservableList<DataA>> {
            override fun onItemRangeChanged(
                sender: ObservableList<DataA>,
                positionStart: Int,
                itemCount: Int
            ) {
                adapter.notifyItemRangeChanged(positionStart, itemCount)
            }

            override fun onItemRangeInserted(
                sender: ObservableList<DataA>,
                positionStart: Int,
                itemCount: Int
            ) {
                adapter.notifyItemRangeInserted(positionStart, itemCount)
            }

            override fun onItemRangeRemoved(
                sender: ObservableList<DataA>,
                positionStart: Int,
                itemCount: Int
            ) {
                adapter.notifyItemRangeRemoved(positionStart, itemCount)
            }
        }

        // Leaves exactly one observer attached, so each range change reaches only the adapter
        // created above.
        elementDataA.removeAllObservers()
        elementDataA.addObserver(observer)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(View.OnClickListener { requireFragmentManager().popBackStack() })

        // Runs here because the view now exists and billingProvider was already set in onCreate.
        refreshUI()

        // The key "popBackStack" matches the one onAttach passes to
        // backStackPressedManager.addToBackStack, so back presses reach this listener; returning
        // true reports the press as handled.
        putRunnable("popBackStack", object : OnBackPressedListener {
            override fun onBackPressed(): Boolean {
                requireFragmentManager().popBackStack()
                return true
            }
        })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Keeps the drawer locked closed while the catalog is attached; the safe call skips this
        // when the activity has no drawer_layout view.
        val drawerLayout =  requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // tag!! requires the fragment to have been added with a tag.
        backStackPressedManager.addToBackStack(-1, tag!!, "popBackStack")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        billingProvider = requireActivity() as BillingProvider
        lastSubscriptionStatus = billingProvider.isSubscriber()

        skinSetsRepository =
            (requireContext().applicationContext as SkinSetsRepositoryProvider).skinSetsRepository
        favoritesRepository =
            (requireContext().applicationContext as WeatherShotApplication).favoritesRepository
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_skin_catalog, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        val drawerLayout =  requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)
        // The ?. gives null when EditorMiddlePanelFragment is not found, and != false treats that
        // null as true. So the drawer is unlocked unless that panel exists and is attached; a
        // found panel with isDetached false keeps the drawer locked.
        if (drawerLayout != null && requireFragmentManager().findFragmentByTag(EditorMiddlePanelFragment::class.java.name)?.isDetached != false){
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }
    }

    override fun onItemCheckedChanged(groupIndex: Int, childIndex: Int, purchased: Boolean, isChecked: Boolean) {

        // Only purchased items change favorites; favoritesRepository.apply() runs after either
        // branch.
        if (purchased)
        {
            var skin = skinSetsRepository.skinSets[groupIndex].skinArray[childIndex]
            if (isChecked)
            {
                favoritesRepository.insertAt(0, skin.id)

                // If several groups are titled "Favorites", the last one found wins because each
                // match overwrites index.
                var index = -1
                elementDataA.forEachIndexed { i, a ->
                    if (a.title == "Favorites") {
                        index = i
                    }
                }

                if (index != -1)
                {
                    elementDataA[index].elementDataB.add(0, DataB(childIndex, groupIndex, purchased, "covers/${skin.cover}"))
                }else
                {
                    val list = ObservableArrayList<DataB>()
                    list.add(DataB(childIndex, groupIndex, purchased, "covers/${skin.cover}"))

                    // The new group goes to position 0, the observer notifies the adapter, and the
                    // scroll then brings it into view.
                    elementDataA.add(0, DataA("Favorites", true, list))
                    view!!.findViewById<VerticalRecyclerView>(R.id.recycler_view).scrollToPosition(0)
                }
            }else
            {
                favoritesRepository.remove(skin.id)

                // Both indices stay -1 unless a Favorites group exists and holds an entry with the
                // same skin set and skin indices.
                var aIndex = -1
                var bIndex = -1
                elementDataA.forEachIndexed { i, a ->
                    if (a.title == "Favorites") {
                        aIndex = i

                        a.elementDataB.forEachIndexed { i, b ->
                            if (b.skinSetIndex == groupIndex && b.skinIndex == childIndex) {
                                bIndex = i
                            }
                        }
                    }
                }

                if (aIndex != -1 && bIndex != -1)
                {
                    var value = elementDataA[aIndex].elementDataB[bIndex]

                    // Re-set every matching entry so the other groups get notified of the change
                    elementDataA.forEachIndexed { i, a ->
                        a.elementDataB.forEachIndexed { i, b ->
                            println("$b == $value")
                            if (b == value){
                                a.elementDataB.set(i, b)
                            }
                        }
                    }

                    elementDataA[aIndex].elementDataB.removeAt(bIndex)
                }

                // Drops the Favorites row once its last entry is gone; for example, a group that
                // had one entry now has size 0 and is removed.
                if (aIndex != -1 && elementDataA[aIndex].elementDataB.size == 0)
                {
                    elementDataA.removeAt(aIndex)
                }
            }
            favoritesRepository.apply()
        }
    }

    /**
     * Free sets are always enabled; premium sets are enabled for subscribers or when the set's sku
     * is in purchasedItemList. For example, a premium set with no subscription and no matching sku
     * is disabled.
     */
    override fun onItemClick(groupIndex: Int, childIndex: Int, purchased: Boolean) {
        val skinSet = skinSetsRepository.getSkinSetByIndex(groupIndex)

        val enabled: Boolean
        if (skinSet.isPremium) {
            if (!billingProvider.isSubscriber()) {
                if (!billingProvider.purchasedItemList.contains(skinSet.sku)) {
                    enabled = false
                } else {
                    enabled = true
                }
            } else {
                enabled = true
            }
        } else {
            enabled = true
        }

        if (enabled) {
            itemClickEvent = OnItemClickEvent(groupIndex, childIndex)
            requireFragmentManager().popBackStack()
        } else {
            // Expands the app bar so the button is visible before it pulses.
            view!!.findViewById<AppBarLayout>(R.id.app_bar_layout).setExpanded(true, true)

            val animatorSet = AnimatorSet()

            val scaleX = ObjectAnimator.ofFloat(
                view!!.findViewById<Button>(R.id.start_free_trial_button),
                "scaleX", *floatArrayOf(1f, 1.1f)
            )
            val scaleY = ObjectAnimator.ofFloat(
                view!!.findViewById<Button>(R.id.start_free_trial_button),
                "scaleY", *floatArrayOf(1f, 1.1f)
            )
            animatorSet.playTogether(scaleX, scaleY)

            // The cycle interpolator turns the 1 to 1.1 range into two full swings between 0.9 and
            // 1.1 over 700 ms, after a 350 ms delay, ending back at scale 1.
            animatorSet.interpolator = CycleInterpolator(2f)

            animatorSet.duration = 700
            animatorSet.startDelay = 350

            animatorSet.start()

            SkinSetPremiumDialog.newInstance(
                R.id.rc_premium_dialog,
                groupIndex
            ).show(requireFragmentManager(), SkinSetPremiumDialog::class.java.name)
        }
    }

    override fun onItemClickAtPositions(adapterPositionA: Int, adapterPositionB: Int) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setHasFixedSize tells RecyclerView that its own size does not change with the adapter
        // contents, so content changes don't trigger a relayout of the view itself.
        this.view!!.findViewById<VerticalRecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        this.view!!.findViewById<VerticalRecyclerView>(R.id.recycler_view).setHasFixedSize(true);
    }

    override fun refresh() {
        // The local value shadows the field; the field is updated only when the status differs,
        // and only then is the list rebuilt.
        val lastSubscriptionStatus = billingProvider.isSubscriber()
        if (lastSubscriptionStatus != this.lastSubscriptionStatus) {
            this.lastSubscriptionStatus = lastSubscriptionStatus
            refreshUI()
        }
    }

    private fun logEventInitiatePurchaseFlow() {
    }

    /**
     * An inner class, so each event also holds a reference to the fragment that created it.
     */
    inner class OnItemClickEvent(
        val groupIndex: Int,
        val childIndex: Int
    )

    companion object {

        fun newInstance(): SkinCatalogFragment {
            return SkinCatalogFragment()
        }

        /**
         * Stores requestCode in the arguments under AbstractDialogFragment.KEY_REQUEST_CODE; the
         * no-argument newInstance sets no arguments at all.
         */
        fun newInstance(requestCode: Int): SkinCatalogFragment {
            val fragment = SkinCatalogFragment()
            val bundle = Bundle()
            bundle.putInt(AbstractDialogFragment.KEY_REQUEST_CODE, requestCode)
            fragment.arguments = bundle
            return fragment
        }
    }
}
