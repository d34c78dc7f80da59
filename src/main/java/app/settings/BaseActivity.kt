/*
 * Routes runtime-permission outcomes, Hilt component access and fragment bookkeeping for its
 * subclasses. Permission results arrive either through onRequestPermissionsResult, which
 * EasyPermissions turns into onPermissionsGranted or onPermissionsDenied, or through
 * onActivityResult, which rebuilds the permission list from the request code. Both paths post an
 * event on the default EventBus and call onPermissionsChanged while location is held. onCreate
 * builds backStackPressedManager, runs super.onCreate and fetches the retained holder, whose
 * extras onDestroy clears.
 */
package app.settings

import activity.ViewModelHostActivity
import analytics.api.Marker
import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.di.ActivityComponentImpl
import app.retrofit.AdapterClickListener
import androidx.appcompat.app.AppCompatActivity as BaseCompatActivity
import backstack.AttachedFragmentListProvider
import backstack.BackStackEntry
import backstack.BackStackPressedManagerProvider
import backstack.FragmentEventsListener
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder as RotationPickerBinding
import componentmanager.ActivityComponentHolder
import componentmanager.RetainedComponentViewModel
import componentmanager.SavedStateHolder
import dagger.hilt.internal.GeneratedComponentManager
import org.greenrobot.eventbus.EventBus
import events.LocationPermissionEvent
import events.PreferenceActionEvent
import java.util.Stack
import keysets.ViewModelKeySet
import navigation.ToolbarDrawerDelegate
import mobi.cylerix.photoweather.R
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks
import pub.devrel.easypermissions.EasyPermissions as JsonUtils
import pub.devrel.easypermissions.helper.PermissionHelper as ClickHandler
import viewmodelfactory.FactoryEntryPoint
import viewmodelfactory.RetainedComponentFactory
import viewmodelfactory.ScopedViewModelFactory

abstract class BaseActivity : BaseCompatActivity(), PermissionCallbacks, GeneratedComponentManager<Any>, FragmentEventsListener, BackStackPressedManagerProvider, AttachedFragmentListProvider {
    
    @Volatile
    @JvmField
    var viewModelComponent : ActivityComponentHolder? = null
    @JvmField
    var viewModelEntry: SavedStateHolder? = null
    @JvmField
    var lifecycleHelper: Marker? = null
    /**
     * Fragments attached right now, in attach order; onFragmentAttached appends,
     * onFragmentDetached removes one occurrence, and getAttachedFragments hands out this same
     * list.
     */
    @JvmField
    val fragments = ArrayList<Fragment>()
    @JvmField
    val lock = Any()

    override lateinit var backStackPressedManager : ToolbarDrawerDelegate

    init {
        // Context-available listeners fire inside the superclass onCreate, which here runs from
        // setupBackStackManager after the back stack manager exists.
        addOnContextAvailableListener(MenuActionListener(this, 0))
    }

    abstract fun inject()

    /**
     * EasyPermissions reads the results and calls onPermissionsGranted or onPermissionsDenied on
     * this activity, since it implements PermissionCallbacks.
     */
    final override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        JsonUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the low 16 bits are compared, so a code with upper bits set, such as 0x1006F
        // (65647), becomes 111 and maps to CAMERA.
        var code = requestCode and 0xFFFF
        val needed = ArrayList<String>()
        // On Android 13+ the media read permissions replace READ_EXTERNAL_STORAGE, and
        // ACCESS_MEDIA_LOCATION is added from Android 10; an unlisted code leaves the list empty.
        when (code) {
            14, 333, 1251, 1252 -> {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
                    needed.add( Manifest.permission.READ_MEDIA_IMAGES )
                    needed.add( Manifest.permission.READ_MEDIA_VIDEO )
                }
                else
                {
                    needed.add( Manifest.permission.READ_EXTERNAL_STORAGE )
                }
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )  {
                    needed.add( Manifest.permission.ACCESS_MEDIA_LOCATION )
                }
            }
            111 -> {
                needed.add(Manifest.permission.CAMERA)
            }
            112, 447 -> {
                needed.add( Manifest.permission.ACCESS_FINE_LOCATION )
            }
            444, 445 -> {
                needed.add( Manifest.permission.WRITE_EXTERNAL_STORAGE )
            }
            3421 -> {
                needed.add( Manifest.permission.WRITE_EXTERNAL_STORAGE )
            }
        }
        // Posts PreferenceActionEvent when every listed permission is now held, otherwise
        // LocationPermissionEvent; both carry the masked code and the list, in different argument
        // orders.
        if(JsonUtils.hasPermissions(this, *needed.toTypedArray()) ){
            EventBus.getDefault().post( PreferenceActionEvent(needed, code) )
        } else{
            EventBus.getDefault().post( LocationPermissionEvent( code, needed) )
        }
        // The hook runs after any result once fine or coarse location is held, whatever the
        // request code was.
        if( hasLocationPermission() ){
            onPermissionsChanged()
        }
    }

    open fun onPermissionsChanged() {

    }

    final override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        EventBus.getDefault().post(PreferenceActionEvent(perms, requestCode and 0xFFFF))
        if( hasLocationPermission() ){
            onPermissionsChanged()
        }
    }

    final override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        EventBus.getDefault().post(LocationPermissionEvent(requestCode and 0xFFFF, perms))
        if( hasLocationPermission() ){
            onPermissionsChanged()
        }
        // Only request code 1366, compared unmasked, leads to the settings dialog.
        if( requestCode == 1366 ){
            val utils = ClickHandler.newInstance(this)
            // The settings dialog is shown as soon as one permission no longer asks for a rationale
            var permanentlyDenied = false
            for( next in perms ) {
                if( !utils.shouldShowRequestPermissionRationale( next ) ){
                    permanentlyDenied = true
                    break
                }
            }
            if( permanentlyDenied ){
                var dialogRationale = getString( R.string.dialog_fine_bc_locations )
                var title = getString( R.string.dialog_fine_title_locations )
                var positiveButtonText = getString( R.string.dialog_open_settings )
                var negativeButtonText = getString( android.R.string.cancel )
                if( TextUtils.isEmpty( dialogRationale ) ){
                    dialogRationale = getString( R.string.dialog_fine_settings_locations )
                }
                if( TextUtils.isEmpty( title ) ){
                    title = getString( R.string.dialog_locations_denied )
                }
                if( TextUtils.isEmpty( negativeButtonText ) ){
                    negativeButtonText = getString( android.R.string.cancel )
                }
                if( TextUtils.isEmpty( positiveButtonText ) ){
                    positiveButtonText = getString( android.R.string.ok )
                }
                // The dialog opens the system app settings with DEFAULT_SETTINGS_REQ_CODE, so
                // returning from there reaches onActivityResult under that code.
                AppSettingsDialog.Builder(this).setRationale(dialogRationale).setTitle(title)
                        .setPositiveButton(positiveButtonText).setNegativeButton(negativeButtonText)
                        .setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build()
                    .show()
            }
        }
    }

    /**
     * Either fine or coarse location counts; coarse is checked only when fine is missing.
     */
    fun hasLocationPermission(): Boolean {
        if( JsonUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION ) ){
            return true
        }
        if( JsonUtils.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION ) ){
            return true
        }
        return false
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        val backStackManager = backStackPressedManager
        val stackList = ArrayList<BackStackEntry>()
        // Each entry is copied down to a new BackStackEntry holding only its keyFragment;
        // setupBackStackManager passes the resulting bundle to restoreState when the activity is
        // recreated.
        for (next in backStackManager.entries as Stack<*>) {
            stackList.add(BackStackEntry((next as BackStackEntry).keyFragment))
        }
        outState.putSerializable("BackStackPressedManager", stackList)
        super.onSaveInstanceState(outState)
    }

    fun setupBackStackManager(savedInstanceState: Bundle?) {
        val adapter = AdapterClickListener(supportFragmentManager)
        backStackPressedManager = ToolbarDrawerDelegate(adapter)

        if (savedInstanceState != null) {
            backStackPressedManager.restoreState(savedInstanceState)
        }
        // super.onCreate runs only after the manager is assigned and restored, so fragments it
        // restores and the listener from init can already reach backStackPressedManager.
        super.onCreate(savedInstanceState)
    }

    /**
     * Builds a new ScopedViewModelFactory on each read, wrapping the superclass factory with keys
     * and component builder from the Hilt entry point; EntryPoints.get resolves that entry point
     * through generatedComponent, which creates the component holder on first use.
     */
    final override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        val defaultProvider = super.defaultViewModelProviderFactory
        val hiltEntryPoint = (dagger.hilt.EntryPoints
            .get(
                this,
                FactoryEntryPoint::class.java
            ) as ActivityComponentImpl)
            .factoryDependencies()

        return ScopedViewModelFactory(
            hiltEntryPoint.keys as ViewModelKeySet,
            defaultProvider,
            hiltEntryPoint.componentBuilder as RotationPickerBinding
        )
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the holder exists, and the
     * second check under lock stops two threads from each creating one.
     */
    fun getViewModelComponent(): ActivityComponentHolder {
        if (viewModelComponent == null) {
            synchronized(lock) {
                if (viewModelComponent == null) {
                    viewModelComponent = ActivityComponentHolder(this)
                }
            }
        }
        return viewModelComponent!!
    }

    final override fun generatedComponent(): Any = getViewModelComponent().generatedComponent()


    final override fun getAttachedFragments(): List<Fragment> {
        return fragments
    }

    /**
     * The new fragment is added before notifying and skipped by the loop, so it is not told about
     * itself; only fragments implementing FragmentEventsListener are told.
     */
    final override fun onFragmentAttached(f: Fragment) {
        fragments.add(f)
        for(next in fragments){
            if( next is FragmentEventsListener && next != f  ){
                next.onFragmentAttached(f)
            }
        }
    }

    final override fun onFragmentDetached(f: Fragment) {
        fragments.remove(f)
        for(next in fragments){
            if( next is FragmentEventsListener){
                next.onFragmentDetached(f)
            }
        }

    }

    override fun onBackPressed() {
        // The manager gets first claim on back presses; the default back behaviour runs only when
        // it returns false.
        if (!backStackPressedManager.handleBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setupBackStackManager(savedInstanceState)
        if (application is GeneratedComponentManager<*>) {
            // Looks up the retained component view model of this activity
            val retainedManager = getViewModelComponent().delegate as ActivityComponentHolder
            val owner = retainedManager.activity
            val factory = RetainedComponentFactory(retainedManager.delegate as ViewModelHostActivity, 1)
            val provider = ViewModelProvider(
                owner.viewModelStore,
                factory,
                owner.defaultViewModelCreationExtras
            )
            val modelClass = RetainedComponentViewModel::class
            val className = modelClass.qualifiedName
                ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
            // The key matches the one ViewModelProvider uses for a plain get by class, so this
            // returns the same RetainedComponentViewModel a default lookup in this store would.
            val holder = (provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:$className",
                modelClass.java
            ) as RetainedComponentViewModel).holder
            viewModelEntry = holder
            // onDestroy nulls the extras each time, so after a recreation this check sets them
            // again from the new activity.
            if (holder.extras == null) {
                holder.extras = defaultViewModelCreationExtras
            }


        }

    }
    
    override fun onDestroy() {
        // Nulling the extras on every destroy means the retained holder does not keep this
        // instance's creation extras after it is gone.
        super.onDestroy()
        viewModelEntry?.let { entry ->
            entry.extras = null
        }
    }
}
