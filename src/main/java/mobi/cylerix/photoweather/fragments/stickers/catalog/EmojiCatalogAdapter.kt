/*
 * Feeds the emoji ViewPager, taking the page count and each page's data from the data provider and
 * turning each position into an EmojiPageFragment.
 */
package mobi.cylerix.photoweather.fragments.stickers.catalog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import mobi.cylerix.photoweather.fragments.stickers.pages.EmojiPageFragment

class EmojiCatalogAdapter (private val dataProvider : EmojiCatalogDataProvider, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int) : Fragment {
        val data = dataProvider.getItem(position)

        // the first page is created with an extra argument
        return if (position == 0) {
            EmojiPageFragment.newInstance(position, data, 112)
        } else {
            EmojiPageFragment.newInstance(position, data)
        }
    }

    override fun getCount(): Int {
        return dataProvider.getCount()
    }
}
