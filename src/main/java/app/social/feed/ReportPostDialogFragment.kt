/*
 * Dialog for reporting a post: the user picks one of six radio reasons or types another reason,
 * and submission is handed to ReportActionHandler. The Hilt plumbing wraps the fragment's context
 * in a HiltContextWrapper, builds the component lazily under a lock, and injects the post service
 * once on the first attach. onCreateView keeps the binding in bindingObject so onSaveInstanceState
 * can store the checked reason and typed text, which a recreated view restores. The submit button
 * is enabled only while some reason is checked.
 */
package app.social.feed

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.dispatch2.ComponentManager
import app.dispatch2.HiltContextWrapper
import app.premium.SocialBadgeController
import dagger.hilt.internal.Preconditions as PreconditionHelper
import dagger.hilt.internal.GeneratedComponentManager
import app.di.AppComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import app.callbacks2.ReportActionHandler
import app.callbacks2.RadioCheckedListener
import whitelist.ClickListenerWrapper
import listeners.ActionClickListener
import helpers.ViewModelFactoryHelper
import androidx.viewbinding.ViewBindings
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import dialogviews.ReportDialogBinding

/**
 * Dialog fragment for picking a reason (or typing another one) about a social post.
 */
class ReportPostDialogFragment : DialogFragment(), GeneratedComponentManager<Any> {
    companion object

    /**
     * Created lazily from the base context; getContext and the layout inflater hand out wrapped
     * contexts instead of the raw one.
     */
    var componentContext: HiltContextWrapper? = null
    /**
     * Cached result of the context-fix flag; it decides whether getContext may return the wrapper
     * while the base context is null.
     */
    var contextReady = false
    @Volatile
    var componentManager: ComponentManager? = null
    lateinit var postService: SocialBadgeController
    var onConfirm: (() -> Unit)? = null
    var bindingObject: ReportDialogBinding? = null
    val componentLock = Any()
    /**
     * Guards injectOnce so repeated onAttach calls do not re-resolve the service.
     */
    var injected = false

    /**
     * Needs a non-null base context, because the !! throws otherwise, so it is only called from
     * attach paths or from getContext after its null check.
     */
    fun initComponentContext() {
        if (componentContext == null) {
            componentContext = HiltContextWrapper(super.getContext()!!, this)
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    fun injectOnce() {
        if (!injected) {
            injected = true
            postService = (generatedComponent() as AppComponent).socialBadgeControllerProvider.get() as SocialBadgeController
        }
    }

    /**
     * Returns null while detached unless the flag allows it; otherwise the wrapper is created on
     * demand and returned.
     */
    override fun getContext(): Context? = when {
        super.getContext() == null && !contextReady -> null
        else -> initComponentContext().let { componentContext }
    }

    /**
     * Default view models are built through a factory that wraps the framework default for this
     * fragment.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() = ViewModelFactoryHelper.wrapFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Re-attaching to a different activity fails the state check, because the cached wrapper would
     * still point at the old one.
     */
    override fun onAttach(activity: Activity): Unit {
        super.onAttach(activity)
        val wrapper = componentContext
        PreconditionHelper.checkState(
            wrapper == null || ComponentManager.findActivity(wrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initComponentContext()
        injectOnce()
    }

    override fun onAttach(context: Context): Unit {
        super.onAttach(context)
        initComponentContext()
        injectOnce()
    }

    /**
     * The report can only be closed through its own buttons, not by back press or an outside
     * touch.
     */
    override fun onCreate(savedInstanceState: Bundle?): Unit {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        // A null-safe call, so this does nothing while no dialog exists yet.
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Initialize view binding and input listeners/watchers.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_report_post, container, false)
        // Id of the first required child view that could not be found
        var missingId = R.id.button_cancel
        val cancelButton = ViewBindings.findChildViewById<Button>(view, R.id.button_cancel)
        if (cancelButton != null) {
            missingId = R.id.button_ok
            val submitButton = ViewBindings.findChildViewById<Button>(view, R.id.button_ok)
            if (submitButton != null) {
                missingId = R.id.container_reason_other
                val reasonLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.container_reason_other)
                if (reasonLayout != null) {
                    missingId = R.id.edit_reason_other
                    val reasonInput = ViewBindings.findChildViewById<EditText>(view, R.id.edit_reason_other)
                    if (reasonInput != null) {
                        missingId = R.id.progress_bar
                        val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar)
                        if (progressBar != null) {
                            missingId = R.id.radio_group
                            val reasonGroup = ViewBindings.findChildViewById<RadioGroup>(view, R.id.radio_group)
                            if (reasonGroup != null) {
                                missingId = R.id.radio_reason_1
                                // The six radio buttons are only checked for presence; they are
                                // reached through the radio group and are not stored in the
                                // binding.
                                if (ViewBindings.findChildViewById<RadioButton>(view, R.id.radio_reason_1) != null) {
                                    missingId = R.id.radio_reason_2
                                    if (ViewBindings.findChildViewById<RadioButton>(view, R.id.radio_reason_2) != null) {
                                        missingId = R.id.radio_reason_3
                                        if (ViewBindings.findChildViewById<RadioButton>(view, R.id.radio_reason_3) != null) {
                                            missingId = R.id.radio_reason_4
                                            if (ViewBindings.findChildViewById<RadioButton>(view, R.id.radio_reason_4) != null) {
                                                missingId = R.id.radio_reason_5
                                                if (ViewBindings.findChildViewById<RadioButton>(view, R.id.radio_reason_5) != null) {
                                                    missingId = R.id.radio_reason_6
                                                    if (ViewBindings.findChildViewById<RadioButton>(view, R.id.radio_reason_6) != null) {
                                                        val root = view as LinearLayout
                                                        val binding = ReportDialogBinding()
                                                        binding.rootView = root
                                                        binding.submitButton = submitButton
                                                        binding.reasonLayout = reasonLayout
                                                        binding.reasonInput = reasonInput
                                                        binding.progressBar = progressBar
                                                        binding.reasonGroup = reasonGroup
                                                        // Kept so onSaveInstanceState can read the current
                                                        // selection and text, and cleared again in
                                                        // onDestroyView.
                                                        bindingObject = binding
                                                        val post = arguments?.getParcelable<SocialPost>("post")
                                                        // A missing post dismisses the dialog, but setup
                                                        // continues and the null post is still passed to the
                                                        // submit handler.
                                                        if (post == null) {
                                                            dismissAllowingStateLoss()
                                                        }
                                                        // Radio changes go to RadioCheckedListener with the
                                                        // binding, selected by the code 1.
                                                        reasonGroup.setOnCheckedChangeListener(RadioCheckedListener(binding, 1))
                                                        cancelButton.setOnClickListener(ActionClickListener(this, 13))

                                                        // Restoring before the enable check below means a
                                                        // recreated dialog with a saved selection starts
                                                        // with submit already enabled.
                                                        if (savedInstanceState != null) {
                                                            // A saved -1 clears the selection in the group.
                                                            reasonGroup.check(savedInstanceState.getInt("checkedItem", -1))
                                                            reasonInput.setText(savedInstanceState.getString("reasonOther"))
                                                        }

                                                        // Enabled state is set from the current selection:
                                                        // no selection gives a disabled button at alpha 0.5
                                                        // with a gray multiply filter, and any selection
                                                        // gives full opacity with no filter.
                                                        if (reasonGroup.checkedRadioButtonId != -1) {
                                                            submitButton.isEnabled = true
                                                            submitButton.alpha = 1f
                                                            val background = submitButton.background
                                                            background?.colorFilter = null
                                                        } else {
                                                            submitButton.isEnabled = false
                                                            submitButton.alpha = 0.5f
                                                            val background = submitButton.background
                                                            background?.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
                                                        }
                                                        submitButton.setOnClickListener(
                                                            ClickListenerWrapper(
                                                                ReportActionHandler(binding, this@ReportPostDialogFragment, post, 2)
                                                            )
                                                        )
                                                        return root
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Release view binding object.
     */
    override fun onDestroyView(): Unit {
        // Clearing the binding drops references to the destroyed views; a later save then stores
        // -1 and a null text.
        bindingObject = null
        super.onDestroyView()
    }

    /**
     * Create a [LayoutInflater] whose context is wrapped for this fragment's component.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater = super.onGetLayoutInflater(savedInstanceState).let {
        // The cloned inflater makes views inflated for this dialog receive a wrapped context.
        it.cloneInContext(HiltContextWrapper(it, this))
    }

    /**
     * Save ´checked´ state of radio buttons as well as 'other reason' text.
     *
     * @param outState Used to store checked item and text.
     */
    override fun onSaveInstanceState(outState: Bundle): Unit {
        // Without a binding, -1 is saved as the checked id.
        val checkedId = bindingObject?.reasonGroup?.checkedRadioButtonId ?: -1
        // Restored in onCreateView through reasonGroup.check.
        outState.putInt("checkedItem", checkedId)
        val text = bindingObject?.reasonInput?.text
        outState.putString("reasonOther", text?.toString())
        super.onSaveInstanceState(outState)
    }

    /**
     * Double-checked locking creates exactly one ComponentManager even if several threads ask at
     * once; later calls skip the lock.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }
}
