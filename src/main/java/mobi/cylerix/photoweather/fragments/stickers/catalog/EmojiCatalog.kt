/*
 * Pager of emoji tabs, each page a child fragment built from EmojiCatalogDataProviderImpl, with an
 * indicator bound to the pager. The pager's state is saved into the hosting activity's intent in
 * onStop and read back in onActivityCreated. That way it survives the view being destroyed when
 * FragmentC detaches and reattaches this fragment. Like FragmentC, it registers a back-press key
 * on attach and binds a popping listener to it.
 */
package mobi.cylerix.photoweather.fragments.stickers.catalog

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.example.backstackpressedmanager.api.AbstractFragment
import com.example.backstackpressedmanager.api.OnBackPressedListener

import kotlinx.android.synthetic.main.fragment_emoji_catalog.*

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.fragments.stickers.impl.EmojiCatalogDataProviderImpl

class EmojiCatalog : AbstractFragment() {

    lateinit var adapter: EmojiCatalogAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val dataProvider = EmojiCatalogDataProviderImpl(requireContext())
        // childFragmentManager keeps the page fragments nested under this fragment and tied to its
        // lifecycle.
        adapter = EmojiCatalogAdapter(dataProvider, childFragmentManager)
        view_pager.adapter = adapter
        view_pager_indicator.setViewPager(view_pager)

        // This key string must match the one written in onStop. The extra lasts as long as the
        // activity's intent does.
        if (requireActivity().intent.hasExtra("EmojiCatalog viewPagerSavedState")) {
            val savedStateTmp = requireActivity().intent.getParcelableExtra<Parcelable>("EmojiCatalog viewPagerSavedState")
            view_pager.onRestoreInstanceState(savedStateTmp)
        }

        putRunnable("popBackStack", object : OnBackPressedListener {
            override fun onBackPressed(): Boolean {
                requireFragmentManager().popBackStack()
                return true
            }
        })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        val backStackPressedManager = this.backStackPressedManager
        // Needs the tag set by FragmentC's add call; tag!! throws for an untagged instance.
        backStackPressedManager.addToBackStack(-1, tag!!, "popBackStack")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_emoji_catalog, container, false)
    }

    override fun onStop() {
        super.onStop()

        // onStop runs before the view is destroyed, so the pager state can still be read here.
        val state = view_pager.onSaveInstanceState()
        if (state != null) {
            requireActivity().intent.putExtra("EmojiCatalog viewPagerSavedState", state)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {

        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment EmojiCatalog.
         */
        fun newInstance(): EmojiCatalog {
            return EmojiCatalog()
        }
    }
}
