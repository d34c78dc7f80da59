/*
 * Click callback that removes the given tag chip from the binding's chip group; both mode values
 * perform the same removal.
 */
package app.social.feed

import layouts.WeatherRepository
import badge.share.TagEditor

class ChipTagRemover(val binding: WeatherRepository, val mode: Int) : Function1<TagEditor, Unit> {
    override fun invoke(tagView: TagEditor): Unit {
        when (mode) {
            0 -> binding.chipGroup.removeView(tagView)
            else -> binding.chipGroup.removeView(tagView)
        }
    }
}
