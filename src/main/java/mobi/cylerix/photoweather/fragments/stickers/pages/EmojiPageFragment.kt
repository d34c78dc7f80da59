/*
 * Shows one page of the sticker catalog as a grid of items and turns a tap on an item into an
 * event on the default EventBus. newInstance packs the page position, catalog data and an optional
 * item size into the arguments. onViewCreated sizes the grid from the item size;
 * onActivityCreated, which runs after it, builds the data provider and adapter and restores the
 * scroll state. onStop writes the layout manager state into the host activity's intent under a key
 * holding the position, so a recreated page in the same activity finds it again. The fragment is
 * handed to the adapter as its click listener.
 */
package mobi.cylerix.photoweather.fragments.stickers.pages

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_emoji_page.view.*
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.fragments.stickers.catalog.EmojiCatalogItemData
import mobi.cylerix.photoweather.fragments.stickers.data.AssetEmojiPageItemData
import mobi.cylerix.photoweather.fragments.stickers.data.RawEmojiPageItemData
import mobi.cylerix.photoweather.fragments.stickers.data.TextViewItemData
import mobi.cylerix.photoweather.fragments.stickers.data.UnicodeEmojiPageItemData
import mobi.cylerix.photoweather.fragments.stickers.impl.EmojiPageDataProviderImpl
import org.greenrobot.eventbus.EventBus

class EmojiPageFragment : Fragment(),
        ItemClickListener {
    /** Data. */
    var position = 0
    /**
     * Grid cell width in dp; onViewCreated replaces it with the "item_size" argument, or with 88
     * when that argument is absent.
     */
    var itemSize = 88

    /**
     * Both are first assigned in onActivityCreated; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: EmojiCatalogItemData
    lateinit var dataProvider: EmojiPageDataProvider

    /** Adapters. */
    lateinit var adapter: EmojiPageAdapter

    /** Converts density-independent pixels to pixels. */
    private fun dpToPx(context: Context, dp: Int): Float {
        // For example, 88 dp on a display of density 2.75 gives 242 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)
    }

    /**
     * Lifecycle.
     */

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_emoji_page, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // data
        position = arguments?.getInt("position", 0) ?: position
        // The cast to a non-null type throws when the arguments or the "data" entry are missing,
        // so the fragment has to be built through newInstance.
        data = arguments?.getSerializable("data") as EmojiCatalogItemData
        dataProvider = EmojiPageDataProviderImpl(data)

        // adapter
        adapter = EmojiPageAdapter(context = requireContext(),
                dataProvider = dataProvider,
                itemClickListener = this)
        view!!.recycler_view.adapter = adapter

        // layout manager
        val layoutManagerSavedStateKey = "EmojiPageFragment#$position layoutManagerSavedState"
        // onViewCreated runs before onActivityCreated, so the grid layout manager already exists
        // and can take the saved state; the key includes the position, so each page restores only
        // its own scroll.
        requireActivity().intent.let {
            when (it.hasExtra(layoutManagerSavedStateKey)) {
                true -> {
                    val layoutManagerSavedState = it.getParcelableExtra<Parcelable>(layoutManagerSavedStateKey)
                    view!!.recycler_view.layoutManager?.onRestoreInstanceState(layoutManagerSavedState)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // data
        this.itemSize = arguments?.getInt("item_size", 88) ?: this.itemSize

        // recycler view
        val itemWidth = dpToPx(requireContext(), itemSize)
        // Screen width is divided by cell width and truncated: 1080 px / 242 px = 4.46 gives 4
        // columns. GridLayoutManager needs at least one column, so itemSize must be narrower than
        // the screen in dp.
        val columnCount = (resources.displayMetrics.widthPixels / itemWidth).toInt()

        this.view!!.recycler_view.layoutManager =
                GridLayoutManager(requireContext(), columnCount, LinearLayoutManager.VERTICAL, false)

        // Tells the RecyclerView that its own size does not depend on the adapter contents, so
        // item changes do not trigger a relayout of the list itself.
        this.view!!.recycler_view.setHasFixedSize(true)
    }

    override fun onStop() {
        super.onStop()

        // The state is kept in the activity intent, so it outlives this fragment while the
        // activity lives; the key must match the one built in onActivityCreated.
        view!!.recycler_view.layoutManager?.onSaveInstanceState()?.let {
            // layout manager
            val layoutManagerSavedStateKey = "EmojiPageFragment#$position layoutManagerSavedState"
            val intent = requireActivity().intent
            intent.putExtra(layoutManagerSavedStateKey, it)
        }
    }

    /**
     * Item click listener.
     */

    override fun onItemClick(position: Int) {
        // The position comes from a view holder's adapterPosition.
        val item = dataProvider.getItem(position)

        // An item of any other type posts nothing but still reaches the back-stack check below.
        when (item) {
            is UnicodeEmojiPageItemData -> {
                // Unicode emoji always go out at a fixed 256 by 256, while asset items carry their
                // own width and height.
                val attributeMap: Map<String, String> = mapOf(
                        Pair("type", "ImageView"),
                        Pair("text", item.unicode.value),
                        Pair("width", 256.toString()),
                        Pair("height", 256.toString())
                )

                // Every branch posts with an empty name, so subscribers can tell items apart only
                // by the attribute map.
                EventBus.getDefault().post(EmojiPageFragment.OnItemClickEvent("", attributeMap))
            }
            is AssetEmojiPageItemData -> {
                val attributeMap: Map<String, String> = mapOf(
                        Pair("type", "ImageView"),
                        Pair("src", item.path),
                        Pair("width", item.width.toString()),
                        Pair("height", item.height.toString())
                )

                EventBus.getDefault().post(EmojiPageFragment.OnItemClickEvent("", attributeMap))
            }
            is RawEmojiPageItemData -> {
                // Raw and text items already hold a complete attribute map and pass it on
                // unchanged.
                EventBus.getDefault().post(EmojiPageFragment.OnItemClickEvent("", item.attributeMap))
            }
            is TextViewItemData -> {
                EventBus.getDefault().post(EmojiPageFragment.OnItemClickEvent("", item.attributes))
            }
        }

        // pop back stack while the template item container is visible
        parentFragment?.fragmentManager
                ?.findFragmentById(R.id.template_item_container)
                ?.let {
                    if (it.isVisible) {
                        // The picker is closed only while the fragment in the template item
                        // container is visible; otherwise it stays open after posting.
                        parentFragment?.fragmentManager?.popBackStack()
                    }
                }
    }

    /**
     * Events.
     */

    data class OnItemClickEvent(val name: String, val attributes: Map<String, String>)

    /**
     * Companion.
     */

    companion object {
        /**
         * Leaves "item_size" unset, so onViewCreated falls back to 88 dp.
         */
        fun newInstance(position: Int,
                        data: EmojiCatalogItemData): EmojiPageFragment {
            return EmojiPageFragment().also {
                it.arguments = Bundle().apply {
                    putInt("position", position)
                    putSerializable("data", data)
                }
            }
        }

        fun newInstance(position: Int,
                        data: EmojiCatalogItemData,
                        itemSize: Int): EmojiPageFragment {
            return EmojiPageFragment().also {
                it.arguments = Bundle().apply {
                    putInt("position", position)
                    putSerializable("data", data)
                    // The size is stored as a boxed Integer through putSerializable, and
                    // onViewCreated reads it back with getInt.
                    putSerializable("item_size", itemSize)
                }
            }
        }
    }
}
