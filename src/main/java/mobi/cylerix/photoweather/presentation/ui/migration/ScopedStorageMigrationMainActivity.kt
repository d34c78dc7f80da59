/*
 * Three-page intro screen that drives a storage migration. The companion builds launch intents.
 * onCreate locks the navigation and moves forward a slide whenever the view model posts a non-null
 * status. When a permission result shows write-storage access held, startMigration runs on the IO
 * dispatcher. Denying or disabling the permission cancels a running task, sets the static
 * migrationStarted flag and closes the screen. generatedComponent and
 * defaultViewModelProviderFactory give the view model its Hilt factory.
 */
package mobi.cylerix.photoweather.presentation.ui.migration

import pub.devrel.easypermissions.EasyPermissions

import app.ui.hilt.PageOneFragment
import app.ui.hilt.PageThreeFragment
import app.ui.hilt.PageTwoFragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.github.appintro.AppIntro

import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.internal.GeneratedComponentManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel

@AndroidEntryPoint
class ScopedStorageMigrationMainActivity : AppIntro(), GeneratedComponentManager<Any> {
    companion object {
        /**
         * CLEAR_TOP with SINGLE_TOP reuses an existing instance and removes the activities above
         * it instead of stacking a new copy.
         */
        fun getScopedStorageMigrationMainSingleInstance(context: Context, legacyImages: Boolean, legacyVideos: Boolean) : Intent {
            val intent = Intent(context, ScopedStorageMigrationMainActivity::class.java).apply {
                putExtra("hasLegacyImages", legacyImages)
                putExtra("hasLegacyVideos", legacyVideos)
            }
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP;
            return intent
        }

        /**
         * Same launch without extras, so a reader of the two flags would get the false defaults.
         */
        fun getScopedStorageMigrationMainSingleInstance(context: Context) =
            Intent(context, ScopedStorageMigrationMainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
    }

    /**
     * Created lazily on first use, through the Hilt factory overridden below.
     */
    private val viewModel by viewModels<ScopedStorageMigrationViewModel>()

    // Hilt's part: the view models come from the application's container.
    override fun generatedComponent(): Any = (application as GeneratedComponentManager<*>).generatedComponent()!!

    /**
     * Wraps the default factory so the view models can receive Hilt injections.
     */
    override val defaultViewModelProviderFactory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the screen on while this window is shown.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        intent?.run {
            getBooleanExtra("hasLegacyImages", false)
            getBooleanExtra("hasLegacyVideos", false)
        }

        // Each non-null status moves the pager one slide forward; a null status is ignored.
        viewModel.statusLiveData.observe(this) { status ->
            if (status != null)
                goToNextSlide()
        }

        // The buttons, skip and system back are all disabled.
        setButtonsEnabled(false)
        setSkipButtonEnabled(false)
        setSystemBackButtonLocked(true)
        ContextCompat.getDrawable(this, R.drawable.ic_chevron)?.let { icon -> setImageNextButton(icon) }
        setColorSkipButton(Color.TRANSPARENT)
        setColorDoneText(Color.TRANSPARENT)
        setImmersiveMode()

        // Slides appear in the order they are added: One, Three, Two.
        addSlide(PageOneFragment())
        addSlide(PageThreeFragment())
        addSlide(PageTwoFragment())
    }

    /**
     * With the permission already held, the buttons are switched off again on every page change.
     */
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            setButtonsEnabled(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The lifecycle scope cancels this coroutine when the activity is destroyed.
            lifecycleScope.launch(Dispatchers.IO) {
                ScopedStorageMigrationViewModel.startMigration(viewModel)
            }
        }
    }

    /**
     * Cancels the task only if the migration has started and the task is not already cancelled,
     * then marks migrationStarted and closes.
     */
    override fun onUserDeniedPermission(permissionName: String) {
        super.onUserDeniedPermission(permissionName)

        viewModel.let {
            if (it.started) {
                it.migrationTask?.let { signal ->
                    if (!signal.cancelled)
                        signal.cancel()
                }
            }
        }
        ScopedStorageMigrationViewModel.migrationStarted = true

        finish()
    }

    /**
     * Same steps as a denial: cancel any running task, mark migrationStarted, close.
     */
    override fun onUserDisabledPermission(permissionName: String) {
        super.onUserDisabledPermission(permissionName)

        viewModel.let {
            if (it.started) {
                it.migrationTask?.let { signal ->
                    if (!signal.cancelled)
                        signal.cancel()
                }
            }
        }
        ScopedStorageMigrationViewModel.migrationStarted = true

        finish()
    }
}
