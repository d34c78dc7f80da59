/*
 * Shows an edit dialog whose sections (temperature, weather icon, primary and secondary location,
 * text and emoji) are each shown or hidden by boolean flags in a nested "data" arguments bundle.
 * onCreate must store that bundle before onCreateView reads it to build each section. Location
 * fields open a picker through requestLocation after an EasyPermissions check, and picker results
 * come back through onPickerResult, keyed by request code. The view binding exists only between
 * onCreateView and onDestroyView, so callbacks reach it through safe calls.
 */
package app.settings2

import android.app.Activity
import transform.TextTransformer
import pub.devrel.easypermissions.EasyPermissions as JsonUtils
import geocoding.AddressComponent
import app.photo.filters.Session
import app.photo.filters.SessionStore
import app.photo.filters.WeatherIconRepository
import databinding.TemperatureInput
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.PermissionRequest
import app.retrofit.MultiCallbackAdapter
import location.Place
import app.callback.CallbackAdapter
import app.callbacks2.LocationPickerFragment
import app.callbacks2.WeatherDialogFactory
import ee.ActivityResultListener
import ee.AlternateConfirmDialogFragment
import icons.WeatherIconResolver
import app.data.LoadRecentLocations
import app.di.AppComponent
import app.social.feed.BaseDialogFragment
import app.location.LocationTracker
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.location.Address
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.model.LatLng
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class EditWeatherDialog : BaseDialogFragment(), PermissionCallbacks, ActivityResultListener {

    /**
     * Used both as a WeatherIconRepository for the weather adapter and cast to WeatherIconResolver
     * for its icon sets and emoji sets.
     */
    @Inject
    lateinit var repository: WeatherIconRepository
    /**
     * Set in onCreateView and cleared in onDestroyView; a picker result arriving while no view
     * exists changes no text.
     */
    var binding: TemperatureInput? = null
    var weatherAdapter: WeatherAdapter? = null
    var emojiAdapter: ArrayAdapter<Any?>? = null
    /**
     * The nested "data" bundle from the arguments; when it is null every getBooleanArgument call
     * returns false, so every optional section is hidden.
     */
    var argumentData: Bundle? = null
    /**
     * Filled only by a successful picker result with request code 4862.
     */
    var pickedLatLng: LatLng? = null
    /**
     * Filled only by a successful picker result with request code 2684, together with the
     * secondary location text.
     */
    var secondaryLatLng: LatLng? = null
    @Inject
    lateinit var myLocationManager: LocationTracker
    @Inject
    lateinit var session: Session
    @Inject
    lateinit var userPlaceRepository: MultiCallbackAdapter
    @Inject
    lateinit var userTextRepository: CallbackAdapter

    override fun inject(component: AppComponent) {
        repository = component.weatherIconRepositoryProvider.get() as WeatherIconRepository
        myLocationManager = component.locationTrackerProvider.get() as LocationTracker
        session = component.sessionProvider.get() as Session
        userPlaceRepository = MultiCallbackAdapter(component.singleDaoHolder.get() as app.room.dao.SingleDaoHolder)
        userTextRepository = CallbackAdapter(component.singleDaoHolderAlt.get() as app.room.dao.SingleDaoHolderAlt)
    }

    /**
     * Bundle.getBoolean returns false for a missing key, so an absent flag and an absent bundle
     * both hide the section.
     */
    fun getBooleanArgument(key: String): Boolean =
        argumentData?.getBoolean(key) ?: false

    fun setupFocusListeners(autoCompleteTextView: AutoCompleteTextView) {
        // Fires on any focus change, gaining or losing, so the suggestion list opens as soon as
        // the field is focused.
        autoCompleteTextView.onFocusChangeListener =
            View.OnFocusChangeListener { _, _ ->
                autoCompleteTextView.showDropDown()
            }

        autoCompleteTextView.setOnTouchListener(TouchListener(this, 2))
    }

    /**
     * Scoped to the hosting activity, so it is the same instance other fragments of that activity
     * get.
     */
    val viewModel: DataViewModel by activityViewModels()

    fun requestLocation(context: Context, requestCode: Int) {
        // FragmentManager throws if a dialog is shown after state is saved, so both the permission
        // flow and the picker are skipped in that case.
        if (!isAdded || isStateSaved) return

        val hasFine = JsonUtils.hasPermissions(context, "android.permission.ACCESS_FINE_LOCATION")
        val hasCoarse = JsonUtils.hasPermissions(context, "android.permission.ACCESS_COARSE_LOCATION")

        // Either permission is enough to go on; only when both are missing is fine location
        // requested, and this call then returns without opening a picker.
        if (!hasFine && !hasCoarse) {
            JsonUtils.requestPermissions(
                PermissionRequest.Builder(this, 1366, "android.permission.ACCESS_FINE_LOCATION")
                    .setRationale(context.getString(R.string.permission_location_rationale).ifEmpty { context.getString(R.string.permission_fine_location_rationale) })
                    .setPositiveButtonText(context.getString(android.R.string.ok))
                    .setNegativeButtonText(context.getString(android.R.string.cancel))
                    .setTheme(R.style.PermissionRationaleDialog)
                    .build()
            )
            return
        }

        var currentLatLng: LatLng? = null

        // Without an available tracker, a confirm dialog with request code 0 is shown and no
        // picker opens.
        if (!myLocationManager.available) {
            val dialog = AlternateConfirmDialogFragment()
            dialog.arguments = Bundle().apply { putInt("request_code", 0) }
            dialog.show(parentFragmentManager, AlternateConfirmDialogFragment::class.java.getName())
            return
        }

        // A location picked by the user in the session wins over the device location
        if ((session as SessionStore).isSessionLocationFromUser()) {
            currentLatLng = LatLng((session as SessionStore).getSessionLatitude(), (session as SessionStore).getSessionLongitude())
        } else {
            // A null last location leaves currentLatLng null, and the picker is created without a
            // starting position.
            myLocationManager.lastLocation?.let { location ->
                currentLatLng = LatLng(location.latitude, location.longitude)
            }
        }

        WeatherDialogFactory
            .newInstance(requestCode, currentLatLng)
            .show(parentFragmentManager, LocationPickerFragment::class.java.name)
    }

    /**
     * Permissions for which a rationale can still be shown are skipped; the first one that cannot
     * opens the app settings dialog, and the return ends the loop, so at most one settings dialog
     * appears per call.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        println()

        perms.forEach { permission ->
            if (shouldShowRequestPermissionRationale(permission)) return@forEach

            val ctx = context!!
            val deniedMsg = ctx.getString(R.string.permission_denied_message)
            val explanation = ctx.getString(R.string.permission_denied_explanation)
            val cancel = ctx.getString(android.R.string.cancel)
            val negative = ctx.getString(R.string.permission_denied_button)

            // Each of the four texts falls back to a second string resource when it resolves to
            // empty.
            val safeExplanation = if (TextUtils.isEmpty(explanation))
                ctx.getString(R.string.precise_location_rationale) else explanation

            val safeDenied = if (TextUtils.isEmpty(deniedMsg))
                ctx.getString(R.string.permission_required_imas_reason) else deniedMsg

            val safeNegative = if (TextUtils.isEmpty(negative))
                ctx.getString(android.R.string.ok) else negative

            val safeCancel = if (TextUtils.isEmpty(cancel))
                ctx.getString(android.R.string.cancel) else cancel

            AppSettingsDialog.Builder(this).setRationale(safeExplanation).setTitle(safeDenied)
                .setPositiveButton(safeNegative).setNegativeButton(safeCancel).setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build().show()
            return
        }
    }

    /**
     * Results are matched by request code; each branch needs RESULT_OK and a non-null bundle, and
     * anything else is ignored.
     */
    override fun onPickerResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // This result carries an int under "progress", and it becomes the temperature text.
        if (requestCode == 8367 && resultCode == Activity.RESULT_OK && data != null) {
            // For example, progress 23 becomes the text "23", and a missing key gives "0".
            binding?.temperatureInput?.setText(
                data.getInt("progress", 0).toString()
            )
        }

        if (requestCode == 4862 && resultCode == Activity.RESULT_OK && data != null) {
            pickedLatLng = data.getParcelable("latLng")

            // With no address, the place is stored with an empty address line.
            val address: Address? = data.getParcelable("address")

            val place = Place(
                data.getString("name"),
                if (address != null) address.getAddressLine(0) else ""
            )

            // On the main thread: the suggestions read the view model; the stores switch to IO themselves.
            lifecycleScope.launch(block = SavePlaceCoroutine(this@EditWeatherDialog, place))
        }

        // Unlike the primary branch, this one saves no place and only sets the point and the field
        // text.
        if (requestCode == 2684 && resultCode == Activity.RESULT_OK && data != null) {
            secondaryLatLng = data.getParcelable("latLng")

            binding?.secondaryLocationInput?.setText(data.getString("name"))
        }
    }

    suspend fun loadPlaceSuggestions(query: String): ArrayList<LocationItem> {
        @Suppress("UNCHECKED_CAST")
        val addresses = viewModel.getCurrentWeatherLiveData(query).value as List<AddressComponent>? ?: emptyList()

        // Only these address types are kept, so, for example, an entry of type "postalCode" is
        // dropped.
        val filtered = addresses.filter { addr ->
            addr.type in listOf(
                "thoroughfare", "locality", "countryName",
                "adminArea", "subLocality", "subAdminArea", "feature"
            )
        }

        // distinctBy keeps the first address for each name and drops later ones.
        val unique = filtered.distinctBy { it.name }

        val resultList = ArrayList<LocationItem>()

        // Recent places are read from the place store on the IO dispatcher, then control returns
        // to the caller's dispatcher.
        val recentPlaces = withContext(Dispatchers.IO) { LoadRecentLocations(userPlaceRepository)()
        }
        // Saved places come first, then geocoder results not listed yet
        for (place in recentPlaces) {

            resultList.add(LocationItem(place.name))
        }
        if (unique.isNotEmpty()) {
            unique.forEach { addr ->
                val item = LocationItem(addr.name)
                // contains relies on LocationItem's equals to decide whether a geocoder name is
                // already in the list.
                if (!resultList.contains(item)) {
                    resultList.add(item)
                }
            }
        }

        return resultList
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        System.out.println()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_Light)
        // requireArguments throws if the fragment was created without arguments.
        argumentData = requireArguments().getBundle("data")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.attributes?.windowAnimations =
            R.style.DialogAnimationFade_Vertical

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the dialog fragment attaches the returned root itself.
        val ui = TemperatureInput.inflate(inflater, container, false)

        binding = ui

        ui.toolbar.setTitle(TextTransformer.FIRST_CHAR_UPPER_CASE.transform(getString(R.string.update_content_title)))
        ui.toolbar.setNavigationOnClickListener(ButtonClickListener(this, 3))

        ContextCompat.getDrawable(ui.toolbar.context, android.R.drawable.ic_menu_close_clear_cancel)?.let {
            // mutate gives this drawable its own state, so the tint does not reach other users of
            // the same resource.
            val icon = it.mutate()
            icon.setTint(ContextCompat.getColor(ui.toolbar.context, R.color.grey_2a))
            ui.toolbar.navigationIcon = icon
        }

        ui.toolbar.inflateMenu(R.menu.menu_content_update)

        // The delete action from the shared menu is hidden in this dialog.
        ui.toolbar.menu.findItem(R.id.deleteItem)?.isVisible = false
        ui.toolbar.setOnMenuItemClickListener(MenuItemClickHandler(this, 29))

        if (getBooleanArgument("hasTemperature")) {

            // A temperature saved on rotation wins over the argument; without either, getInt's
            // default shows as "2147483647".
            savedInstanceState?.takeIf { it.containsKey("temperature") }?.let {
                ui.temperatureInput.setText(it.getInt("temperature").toString())
            } ?: run {
                ui.temperatureInput.setText(
                    argumentData?.getInt("temperature", Int.MAX_VALUE).toString()
                )
            }

            ui.temperatureInput.setOnClickListener(ButtonClickListener(this, 0))
        } else {
            ui.temperatureView.visibility = View.GONE
        }
        if (getBooleanArgument("hasWeather")) {
            val selected = argumentData?.getString("iconSet")
            // The iconSet argument must name a set present in icons, or !! throws; options follow
            // the HashMap's iteration order.
            val source = HashMap((repository as WeatherIconResolver).icons[selected]!!)

            val options = source.map { (_, v) ->
                WeatherOption().apply {
                    iconSet = selected
                    weather = v
                }
            }

            weatherAdapter = WeatherAdapter(
                requireContext(),
                options,
                repository
            )

            ui.weatherSpinner.adapter = weatherAdapter

            val weather = argumentData?.getString("weather")
            // An index of -1 becomes null, so the spinner stays on its default first item.
            val index = weatherAdapter?.items?.indexOfFirst { it.weather == weather }?.takeIf { it >= 0 }

            index?.let { ui.weatherSpinner.setSelection(it) }
        } else {
            ui.weatherView.visibility = View.GONE
        }
        val showPrimary = getBooleanArgument("hasLocation")
        val showSecondary = getBooleanArgument("hasSecondaryLocation")

        // One coroutine loads the lists for both location fields, on the main thread (it reads the
        // view model; the stored places are read on IO). It only starts when at least one of them is shown.
        if (showPrimary || showSecondary) {
            // One coroutine serves both location fields and gets both flags, so it can fill only
            // the fields that are shown.
            lifecycleScope.launch(Dispatchers.Main, CoroutineStart.DEFAULT, LoadListsCoroutine(this@EditWeatherDialog, showPrimary, ui, showSecondary))
        }

        if (!showPrimary) ui.locationView.visibility = View.GONE
        if (!showSecondary) ui.secondaryLocationView.visibility = View.GONE
        if (getBooleanArgument("hasText")) {
            // The text history is loaded on the IO dispatcher.
            lifecycleScope.launch(Dispatchers.IO, block = LoadTextHistoryCoroutine(this@EditWeatherDialog, ui))
        } else {
            ui.textView.visibility = View.GONE
        }

        if (getBooleanArgument("emoji_component")) {
            val emojiHolder = (repository as WeatherIconResolver).emojiSets
            emojiAdapter = ArrayAdapter(
                requireContext(),
                R.layout.emoji_row,
                ArrayList<Any?>(emojiHolder.weatherEmojis.values)
            )

            ui.emojiInput.apply {
                setupFocusListeners(this)

                // A missing font is only logged, and the field keeps its default typeface.
                try {
                    typeface = ResourcesCompat.getFont(requireContext(), R.font.symbola)
                } catch (e: Resources.NotFoundException) {
                    e.printStackTrace()
                }

                setText(argumentData?.getString("emoji_text"))
                setAdapter(emojiAdapter)
            }
        } else {
            ui.emojiView.visibility = View.GONE
        }

        ui.positiveButton.setOnClickListener(ButtonClickListener(this, 1))
        ui.negativeButton.setOnClickListener(ButtonClickListener(this, 2))

        return ui.root
    }

    override fun onDestroyView() {
        // The menu listener is cleared and the binding dropped before super, so no click or result
        // reaches a destroyed view.
        binding?.toolbar?.setOnMenuItemClickListener(null)
        binding = null
        super.onDestroyView()
    }

    fun allowsEmptyInput(): Boolean {
        // Returns true in every case.
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only text that parses as an int is saved; empty text or "-" saves nothing, and the next
        // onCreateView falls back to the argument value.
        binding?.temperatureInput?.text.toString().toIntOrNull()?.let {
            outState.putInt("temperature", it)
        }
    }

    companion object
}
