/*
 * Configures one home-screen widget: onCreate reads the widget id from the launching intent, wires
 * buttonSocial and buttonAnonymous to WidgetSettingsClickListener, and sets RESULT_CANCELED. The
 * settings fragment for that id appears through showWidgetFragment. That happens at once when the
 * Firebase app named "social" has a signed-in user, or later when onActivityResult2 gets RESULT_OK
 * for request 1547. showWidgetFragment hides the tabs container and swaps the fragment into the
 * container, so widgetId must be read before it runs.
 */
package mobi.cylerix.photoweather.presentation.ui.activities

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import analytics.api.Marker
import ee.ActivityResultListener
import app.di.ActivityComponent
import com.google.firebase.FirebaseApp
import app.settings.BaseActivity
import app.settings.WidgetComponentOwner
import app.settings.WidgetSettingsClickListener
import app.settings.WidgetSettingsFragment
import app.ui.fragments.ClickHandler
import helpers.ViewModelFactoryHelper
import com.google.firebase.auth.FirebaseAuth
import mobi.cylerix.photoweather.R
import whitelist.ClickListenerWrapper

class WidgetSettingsActivity : BaseActivity(), ActivityResultListener {
    private var injected = false

    /**
     * Stays DEFAULT_ID (0) when the intent has no extras; with extras that lack the widget key it
     * gets INVALID_APPWIDGET_ID, which is also 0.
     */
    var widgetId = DEFAULT_ID

    init {
        addOnContextAvailableListener { this.inject() }
    }

    override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Any other request code or result leaves the screen unchanged.
        if (requestCode == 1547 && resultCode == RESULT_OK) {
            this.showWidgetFragment()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewModelFactoryHelper.wrapContext(newBase))
    }

    override fun inject() {
        if (!this.injected) {
            this.injected = true
            val appComponent =
                ((this.generatedComponent() as WidgetComponentOwner) as ActivityComponent).appComponent

            this.lifecycleHelper = appComponent.markerProvider.get() as Marker
            appComponent.socialBadgeControllerProvider.get()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getWindow().setBackgroundDrawable(null)
        setContentView(R.layout.activity_widget_settings)
        val toolbar = findViewById<Toolbar>(R.id.toolbarWidgetSettings)
        setSupportActionBar(toolbar)

        val extras = getIntent()?.extras
        if (extras != null) {
            this.widgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }

        toolbar.setNavigationOnClickListener(ClickHandler(this, 2))

        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }

        findViewById<Button?>(R.id.buttonSocial)?.setOnClickListener(ClickListenerWrapper(WidgetSettingsClickListener(this, 0)))
        findViewById<View?>(R.id.buttonAnonymous)?.setOnClickListener(ClickListenerWrapper(WidgetSettingsClickListener(this, 1)))

        // FirebaseApp.getInstance throws IllegalStateException when no app named "social" has been
        // initialized.
        val firebaseUser = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser
        if (firebaseUser != null) {
            this.showWidgetFragment()
        }
        // This is set after the possible fragment display, so the result is RESULT_CANCELED on
        // both paths until other code sets another.
        setResult(RESULT_CANCELED)
    }

    fun showWidgetFragment() {
        findViewById<View?>(R.id.tabsContainer)?.setVisibility(View.GONE)

        val button = findViewById<Button?>(R.id.buttonSocial)
        if (button != null) {
            button.setEnabled(true)
            button.setBackgroundResource(R.drawable.bg_button_interactive)
            button.setTextColor(Color.WHITE)
        }

        val fm: FragmentManager = getSupportFragmentManager()
        val transaction = fm.beginTransaction()
        // The fragment is tagged with its class name, and a later call replaces the fragment shown
        // before.
        transaction.replace(
            R.id.container,
            WidgetSettingsFragment(this.widgetId),
            WidgetSettingsFragment::class.java.getName()
        )
        transaction.commit()
    }

    companion object {
        const val DEFAULT_ID: Int = 0
    }
}
