/*
 * Supplies one sticker catalog page for each entry in the provider's secondary list, which must be
 * a List whose items are Supplier objects yielding StickerPageData. As a
 * FragmentStatePagerAdapter, it may call getItem again when a page is recreated.
 */
package app.intro

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.camera.recording.DispatchHolder
import core.util.Supplier
import stickers.StickerCatalogFragment

class SlidesPagerAdapter(@JvmField val dataProvider: DispatchHolder, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm) {
    override fun getCount(): Int {
        return (dataProvider.secondary as List<*>).size
    }

    override fun getItem(position: Int): Fragment {
        // The supplier runs on every getItem call; its page data is passed serialized together
        // with the position and the suggested item width.
        val pageData =
            ((dataProvider.secondary as List<*>)[position] as Supplier).get() as StickerPageData
        val fragment = StickerCatalogFragment()
        val args = Bundle()
        args.putInt("position", position)
        args.putSerializable("data", pageData)
        args.putSerializable("item_size", pageData.suggestedItemWidth)
        fragment.setArguments(args)
        return fragment
    }
}
