/*
 * Injects DateTimeEditDialog's location tracker and user-location repository in onAttach, taking
 * both from the app component that ComponentManager returns.
 */
package ee

import android.content.Context
import app.di.AppComponent
import app.dispatch2.ComponentManager
import app.location.LocationTracker
import app.retrofit.MultiCallbackAdapter
import app.room.dao.SingleDaoHolder
import dagger.hilt.internal.GeneratedComponentManager

/** Hilt's generated base of DateTimeEditDialog, by hand: fills its fields from the app's component on the first attach. */
abstract class DateTimeEditDialogBase : BackStackDialogFragment(), GeneratedComponentManager<Any> {
    private var injected = false

    override fun generatedComponent(): Any = ComponentManager(this).generatedComponent()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The flag limits injection to the first attach of this instance; later attaches keep the
        // same objects.
        if (!injected) {
            injected = true
            val component = generatedComponent() as AppComponent
            // The cast succeeds only for DateTimeEditDialog, so no other subclass can use this
            // base.
            val dialog = this as DateTimeEditDialog
            dialog.locationTracker = component.locationTrackerProvider.get() as LocationTracker
            dialog.userLocationRepository = MultiCallbackAdapter(component.singleDaoHolder.get() as SingleDaoHolder)
        }
    }
}
