package app.social.feed

import com.google.android.material.chip.ChipGroup
import layouts.WeatherRepository
import badge.share.TagEditor

class ChipTagRemover(val binding: WeatherRepository, val mode: Int) : Function1<TagEditor, Unit> {
    override fun invoke(tagView: TagEditor): Unit {
        when (mode) {
            0 -> (binding.chipGroup as ChipGroup).removeView(tagView)
            else -> (binding.chipGroup as ChipGroup).removeView(tagView)
        }
    }
}
