/*
 * A dialog that takes a user or post from its "user" and "post" arguments and offers two
 * radio-group choices, a free-text box and an expiry line. onCreateView creates the binding,
 * onActivityCreated fills its titles and listeners, and onDestroyView clears it, so every view
 * access is null-safe. updateSubmitState enables the submit button from both groups and
 * expiryTime, and each group's change listener reruns it. The selections, the text and expiryTime
 * go into the saved-state bundle and come back in onActivityCreated.
 */
package app.ui

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.premium.SocialBadgeController
import app.upload.ImageUploader
import whitelist.ClickListenerWrapper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser

class ReportDialogFragment : BaseDialogFragment() {
    private var binding: ImageUploader? = null
    private var presenter: SocialBadgeController? = null

    /**
     * A negative value hides settingsCache and keeps submit disabled; 0 shows the default date
     * string instead of a formatted time.
     */
    private var expiryTime = -1L
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /**
     * Works with isCancelable and setCanceledOnTouchOutside below, so back presses and outside
     * taps do not close the dialog.
     */
    override fun isDismissible(): Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)

        val user: SocialUser? = arguments?.getParcelable("user")
        val post: SocialPost? = arguments?.getParcelable("post")
        // The user's id wins over the post's userId; with neither, the dialog closes before any
        // view is set up.
        val userId = user?.id ?: post?.userId
        if (userId == null) {
            dismissAllowingStateLoss()
            return
        }

        binding?.currentSettings?.text = getString(R.string.report_user_title, userId)
        // This order is the reverse of the id lookup: the post's userName is tried before the
        // user's displayName.
        val displayName = post?.userName ?: user?.displayName
        if (displayName != null) {
            binding?.bitrate?.text = getString(R.string.report_post_title, displayName)
        } else {
            binding?.bitrate?.visibility = View.GONE
        }

        // Show "other"-box when "other reason" is selected
        binding?.frameRate?.setOnCheckedChangeListener { _, checkedId ->
            binding?.uploadSource?.visibility = if (checkedId == R.id.radioReasonOther) View.VISIBLE else View.GONE
            updateSubmitState()
        }

        // Restoring runs after the frameRate listener is attached, so a restored "other" choice
        // also shows its text box; check(-1) leaves a group unselected.
        if (savedInstanceState != null) {
            setExpiryTime(savedInstanceState.getLong("expiryTime"))
            binding?.frameRate?.check(savedInstanceState.getInt("checkedItemReason", -1))
            binding?.mimeType?.check(savedInstanceState.getInt("checkedItemTime", -1))
            binding?.uploadSource?.setText(savedInstanceState.getString("reasonOther"))
        }

        binding?.mimeType?.setOnCheckedChangeListener { _, _ -> updateSubmitState() }

        binding?.uploadCallback?.setOnClickListener(ClickListenerWrapper {
            dismiss()
        })

        // The click only disables the button, blanks its label and shows progress; nothing here
        // turns them back.
        binding?.uploadConfig?.setOnClickListener(ClickListenerWrapper {
            binding?.uploadConfig?.isEnabled = false
            binding?.uploadConfig?.text = ""
            binding?.progress?.visibility = View.VISIBLE
        })

        updateSubmitState()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val binding = ImageUploader.inflate(inflater, container, false)

        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // When the binding is already gone, 0 is saved for each group.
        outState.putInt("checkedItemReason", binding?.frameRate?.checkedRadioButtonId ?: 0)
        outState.putInt("checkedItemTime", binding?.mimeType?.checkedRadioButtonId ?: 0)
        outState.putString("reasonOther", binding?.uploadSource?.text.toString())
        outState.putLong("expiryTime", expiryTime)
        super.onSaveInstanceState(outState)
    }

    /**
     * Example: both groups checked but expiryTime is -1, so the button stays disabled at half
     * alpha with a gray multiply filter.
     */
    fun updateSubmitState() {
        if (binding?.frameRate?.checkedRadioButtonId == -1 ||
                binding?.mimeType?.checkedRadioButtonId == -1 || expiryTime < 0) {
            binding?.uploadConfig?.isEnabled = false
            binding?.uploadConfig?.alpha = 0.5f
            binding?.uploadConfig?.background?.colorFilter =
                    PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
        } else {
            binding?.uploadConfig?.isEnabled = true
            binding?.uploadConfig?.alpha = 1f
            binding?.uploadConfig?.background?.colorFilter = null
        }
    }

    fun setExpiryTime(value: Long) {
        expiryTime = value
        if (expiryTime < 0) {
            binding?.settingsCache?.visibility = View.GONE
        } else {
            binding?.settingsCache?.visibility = View.VISIBLE
            // For a positive time, the millisecond value is formatted with the device locale as
            // "yyyy-MM-dd HH:mm".
            val formattedDate = if (expiryTime == 0L) getString(R.string.defaults_date) else
                dateFormat.format(Date(expiryTime))
            binding?.settingsCache?.text =
                    getString(R.string.report_expires_assure, formattedDate)
        }
    }

    companion object
}
