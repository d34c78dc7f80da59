package helpers

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Small joins used by the screens: the keys the code passes in are returned as they are (blank
 * keys stay blank), contexts pass through, and a fragment's view-model factory is the one its
 * base class gives (the hand-written DI builds the view models it provides).
 */
object ViewModelFactoryHelper {
    @JvmStatic
    fun resolve(value: String): String = value

    @JvmStatic
    fun nonNull(value: String?): String = value ?: ""

    @JvmStatic
    fun decode(value: String): String = value

    @JvmStatic
    fun wrap(context: Context): Context = context

    @JvmStatic
    fun wrapContext(context: Context): Context = context

    @JvmStatic
    fun getFragmentFactory(fragment: Fragment, delegate: ViewModelProvider.Factory): ViewModelProvider.Factory = delegate

    @JvmStatic
    fun createFactory(fragment: Fragment, delegate: ViewModelProvider.Factory): ViewModelProvider.Factory = delegate

    @JvmStatic
    fun wrapFactory(fragment: Fragment, delegate: ViewModelProvider.Factory): ViewModelProvider.Factory = delegate
}
