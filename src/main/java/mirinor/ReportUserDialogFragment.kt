/*
 * Shows a non-cancelable dialog for reporting the SocialUser passed in the arguments under "user".
 * The user checks a reason in a radio group and can type text in a reason field; both come back
 * from savedInstanceState after recreation. Submit stays disabled and greyed until a reason is
 * checked. Its click goes through ClickListenerWrapper to ReportActionHandler with the binding,
 * this fragment and the user.
 */
package mirinor

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.callbacks2.RadioCheckedListener
import app.callbacks2.ReportActionHandler
import app.databinding.ReportUserDialogFragmentBinding
import listeners.ActionClickListener
import app.premium.SocialBadgeController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import mobi.cylerix.photoweather.features.social.model.SocialUser
import whitelist.ClickListenerWrapper

@AndroidEntryPoint
class ReportUserDialogFragment : DialogFragment() {
    @Inject
    lateinit var activityController: SocialBadgeController

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Back presses and touches outside do not dismiss the dialog.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val binding = ReportUserDialogFragmentBinding.inflate(inflater, container, false)
        val arguments = arguments
        val user = if (arguments != null) {
            arguments.getParcelable<Parcelable>("user") as? SocialUser
        } else {
            null
        }
        // A missing argument, or one that is not a SocialUser, dismisses the dialog without
        // needing a state save.
        if (user == null) {
            dismissAllowingStateLoss()
        }
        binding.radioGroupReports.setOnCheckedChangeListener(RadioCheckedListener(binding, 2))
        binding.buttonCancel.setOnClickListener(
            ActionClickListener(this, 18))
        if (savedInstanceState != null) {
            // When nothing was saved, the default is -1, and checking -1 clears the group.
            binding.radioGroupReports.check(savedInstanceState.getInt("checkedItem", -1))
            binding.editTextReason.setText(savedInstanceState.getString("reasonOther"))
        }
        // A restored selection enables Submit at full alpha. With no selection it sits at 0.5
        // alpha under a grey multiply filter.
        if ((binding.radioGroupReports.checkedRadioButtonId) != -1) {
            binding.buttonSubmit.isEnabled = true
            binding.buttonSubmit.alpha = 1.0f
            binding.buttonSubmit.background?.colorFilter = null
        } else {
            binding.buttonSubmit.isEnabled = false
            binding.buttonSubmit.alpha = 0.5f
            binding.buttonSubmit.background?.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
        }
        binding.buttonSubmit.setOnClickListener(ClickListenerWrapper(
            ReportActionHandler(binding, this, user, 4)))
        return binding.root
    }

    companion object
}
