package mirinor

import android.content.Context
import app.di.AppComponent
import app.premium.BadgesManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.internal.GeneratedComponentManager

/** Hilt's base of BadgesFragment, a sheet over the profile: on attach it injects the badges repository from the app's container. */
abstract class BaseSheetFragment : BottomSheetDialogFragment() {
    open fun isAnimationEnabled() = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val component = (context.applicationContext as GeneratedComponentManager<*>).generatedComponent() as AppComponent
        (this as BadgesFragment).badgesRepository = component.badgesManagerProvider.get() as BadgesManager
    }

    override fun onStart() {
        super.onStart()
        if (!isAnimationEnabled()) dialog?.window?.setWindowAnimations(0)
    }
}
