/*
 * Dialog base that ties itself to its hosting activity through optional interfaces. onAttach keeps
 * the activity as result callback and back-stack manager when it implements those roles, and
 * reports the attach. onCreate reads request_code. onDismiss sends requestCode, resultCode and
 * resultData to the callback. onDetach removes this dialog's back-stack entries by tag and reports
 * the detach, so it must run after onAttach has set the manager.
 */
package ee

import app.settings.BaseActivity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import backstack.AttachDetachFragmentCallback
import backstack.AttachedFragmentListProvider
import backstack.BackStackPressedManagerProvider
import backstack.BackStackProvider
import backstack.BackPressListener

open class BackStackDialogFragment : DialogFragment(),
    BackStackProvider,
    AttachedFragmentListProvider
{

    // These three values are what onDismiss sends to the callback. Subclasses fill resultCode and
    // resultData before dismissing.
    var requestCode = 0
    var resultCode = 0
    var resultData: Bundle? = null
    // popBackStackRunnable reads the entry under "popBackStack" from this map, and yields null
    // when none is stored.
    private val keyedRunnables = HashMap<String,BackPressListener>()
    // Assigned only when the activity provides the manager, which is why onDetach checks
    // isInitialized before using it.
    lateinit var backStackManagerProvider: BackStackPressedManagerProvider
    var callback: ActivityResultListener? = null

    final override val popBackStackRunnable: BackPressListener?
        get() = keyedRunnables["popBackStack"]
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not an ActivityResultListener is accepted here. The callback then stays
        // null and onDismiss reports nothing.
        if (context is ActivityResultListener) {
            callback = context
        }
        if (requireActivity() is BackStackPressedManagerProvider) {
            backStackManagerProvider = requireActivity() as BackStackPressedManagerProvider
        }
        if (requireActivity() is AttachDetachFragmentCallback) {
            (requireActivity() as AttachDetachFragmentCallback).onFragmentAttached(this)
        }
    }

    // Missing arguments leave requestCode at 0 instead of throwing.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Получаем код запроса из аргументов
        requestCode = arguments?.getInt("request_code") ?: 0
    }
    final override fun onDetach() {
        super.onDetach()
        // Skipped when backStackManagerProvider is not set; otherwise it needs a BaseActivity. The
        // dialog's entry is removed by its tag.
        tag?.let {
            if (this::backStackManagerProvider.isInitialized) {
                (backStackManagerProvider as BaseActivity).backStackPressedManager.removeEntries(it)
            }
        }
        // The activity is notified after super.onDetach and after its back-stack entries are
        // removed.
        if (requireActivity() is AttachDetachFragmentCallback) {
            (requireActivity() as AttachDetachFragmentCallback).onFragmentDetached(this)
        }
    }
    final override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Передаем результат в Activity
        callback?.onDialogResult(requestCode, resultCode, resultData)
    }
    // Uses the activity's own list when it provides one; otherwise returns an empty list.
    final override fun getAttachedFragments(): List<Fragment> {
        return if (requireActivity() is AttachedFragmentListProvider) {
            (requireActivity() as AttachedFragmentListProvider).getAttachedFragments()
        } else {
            emptyList()
        }
    }

    companion object
}
