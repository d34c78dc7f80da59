/*
 * Builds the settings screen for one home-screen widget and keeps each choice in a
 * SharedPreferences file named for the widget id. The category list starts with a local
 * all-categories entry and grows when a Firestore query for visible categories returns.
 * WidgetCallback mode 0 fills the shared lists, and WidgetSettingsHandler reads the same lists to
 * keep the summary right on later changes.
 */
package app.settings

import android.content.Context
import androidx.preference.ListPreference
import androidx.preference.SwitchPreferenceCompat
import app.callbacks.CallbackHandler
import helpers.ViewModelFactoryHelper
import app.preference.BasePreferenceFragment
import tasks.TaskSuccessListener
import authui.FailureHandler
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.Source as EventCategory
import firestore.FirestoreWriter
import java.util.ArrayList
import mobi.cylerix.photoweather.R

class WidgetSettingsFragment(val widgetId: Int) :
    BasePreferenceFragment() {

    companion object {}

    override fun onCreatePreferences() {
        addPreferencesFromResource(R.xml.widget_settings)

        // Widget 7 uses "widget_prefs_7", so widgets do not share settings.
        val prefs = requireContext().getSharedPreferences("widget_prefs_" + widgetId, Context.MODE_PRIVATE)
        val prefKey = getString(R.string.pref_key_widget_category)
        val categoryPref = findPreference<ListPreference>(prefKey)
        if (categoryPref != null) {
            val labelList = ArrayList<String>()
            labelList.add(getString(R.string.all_categories))
            val valueList = ArrayList<String>()
            // This is added before the query, so fetched categories go after it and "0" stands for
            // all categories.
            valueList.add("0")

            // The handler holds the same list objects that the callback fills later, so its index
            // lookups see the fetched categories.
            categoryPref.onPreferenceChangeListener = WidgetSettingsHandler(prefs, prefKey, valueList, categoryPref, labelList, this)

            // The query reads from the Firebase app registered under the name "social", not the
            // default app.
            FirebaseFirestore.getInstance(FirebaseApp.getInstance("social")).collection("ws_categories")
                .whereEqualTo("visible", true).get(EventCategory.DEFAULT)
                .addOnSuccessListener(TaskSuccessListener(
                        WidgetCallback(labelList, valueList, categoryPref, prefs, 0), 5))
                .addOnFailureListener(FailureHandler(categoryPref, 1))
        }

        val orientationPrefKey = getString(R.string.pref_key_widget_imageOrientation)
        val orientationPref = findPreference<ListPreference>(orientationPrefKey)
        if (orientationPref != null) {
            val orientationIndex = orientationPref.entryValues.indexOf(orientationPref.value)
            // A value that is not in entryValues falls back to index 1 for the summary.
            val idx = if (orientationIndex < 0) 1 else orientationIndex
            orientationPref.summary = orientationPref.entries[idx]
            orientationPref.onPreferenceChangeListener = FirestoreWriter(prefs, orientationPrefKey, orientationPref, 12)
        }

        val prefKeySocial = getString(R.string.pref_key_widget_display_social_media)
        val displaySocialMediaPref = findPreference<SwitchPreferenceCompat>(prefKeySocial)
        if (displaySocialMediaPref != null) {
            displaySocialMediaPref.onPreferenceChangeListener = CallbackHandler(4, prefs, prefKeySocial)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(ViewModelFactoryHelper.wrapContext(context))
    }
}
