/*
 * Handles clicks on the widget settings screen, with behaviour chosen by mode. Mode 0 broadcasts
 * an update for the configured widget, returns its id as the activity result and closes the
 * screen. Any other mode shows the help dialog.
 */
package app.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import app.ui.WidgetHelpDialog
import mobi.cylerix.photoweather.features.widget.WeatherShotWidgetProvider
import mobi.cylerix.photoweather.presentation.ui.activities.WidgetSettingsActivity

 class WidgetSettingsClickListener(
    private val activity: WidgetSettingsActivity,
    private val mode: Int
) : Function1<View, Unit> {

    override fun invoke(v: View) {
        when (mode) {
            0 -> {
                Intent(activity.applicationContext, WeatherShotWidgetProvider::class.java).apply {
                    // The explicit component plus a one-element id array means only the provider
                    // class redraws, and only this widget.
                    action = "android.appwidget.action.APPWIDGET_UPDATE"
                    putExtra("appWidgetIds", intArrayOf(activity.widgetId))
                    activity.sendBroadcast(this)
                }

                Intent().apply {
                    putExtra("appWidgetId", activity.widgetId)
                }.let {
                    // A configuration activity must return RESULT_OK with the appWidgetId
                    // extra, or the host drops the new widget.
                    activity.setResult(Activity.RESULT_OK, it)
                    activity.finish()
                }
            }
            else -> {
                WidgetHelpDialog.newInstance().show(activity.supportFragmentManager, WidgetHelpDialog::class.java.name)
            }
        }
    }
}
