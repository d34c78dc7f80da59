package mirinor

import android.widget.CompoundButton
import databinding.DialogBadgeDetailBinding

/** An award-year button of the badge dialog: the checked one shows its award date at full size, the others shrink. */
class DateCheckedListener(
    val size: Float,
    val binding: DialogBadgeDetailBinding,
    val fragment: MiriNorFragment
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        val side = (if (isChecked) size else size * 0.75f).toInt()
        button.width = side
        button.height = side
        if (isChecked) {
            binding.dateTextView.text = fragment.dateFormat.format(button.tag as Long)
        }
    }
}
