/*
 * Runs a full-screen dialog in which the user edits the values for a photo overlay: temperature,
 * weather condition, place name, free text and emoji text. The caller's bundle comes in through
 * newInstance. onCreate reads it and opens a Realm for the user place and text repositories,
 * onViewCreated looks up the views, and onActivityCreated shows or hides each section by the
 * boolean flags in that bundle and fills it. The save item collects the visible values into a
 * result bundle, dismisses the dialog and stores any non-empty place and text for later
 * suggestions. The place suggestions are rebuilt from saved places plus the PlaceProvider model
 * whenever the provider notifies, the place picker returns or the places dialog returns.
 */
package mobi.cylerix.photoweather.presentation.ui.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.cylerix.appdal.model.IPlace;
import mobi.cylerix.appdal.model.PlaceLikelihoodImpl;
import mobi.cylerix.appdal.model.places.MyPlace;
import mobi.cylerix.appdal.model.places.MyPlaceLikelihood;
import mobi.cylerix.appdal.providers.DataProvider;
import mobi.cylerix.appdal.providers.DataProviderHelper;
import mobi.cylerix.appdal.providers.Observable;
import mobi.cylerix.appdal.providers.PlaceProvider;
import mobi.cylerix.commonandroid.manager.MyLocationManager;
import mobi.cylerix.commonandroid.manager.MyLocationManagerProvider;
import mobi.cylerix.commonandroid.widget.NonFilteredAutoCompleteTextView;
import mobi.cylerix.commonjava.text.CaseFormat;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.EmojiRepository;
import mobi.cylerix.photoweather.data.repository.EmojiRepositoryImpl;
import mobi.cylerix.photoweather.data.repository.user.UserPlaceRepository;
import mobi.cylerix.photoweather.data.repository.user.UserPlaceRepositoryImpl;
import mobi.cylerix.photoweather.data.repository.user.UserTextRepository;
import mobi.cylerix.photoweather.data.repository.user.UserTextRepositoryImpl;
import mobi.cylerix.photoweather.helpers.PlaceAPIHelper;
import mobi.cylerix.photoweather.presentation.ui.adapters.MyPlacesAdapter;
import mobi.cylerix.photoweather.presentation.ui.adapters.SimpleDialogAdapter;
import mobi.cylerix.photoweather.presentation.ui.adapters.WeatherIconAdapter;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as a PlaceProvider.Observer (bound in onAttach, unbound in onDetach), receives
 * EasyPermissions callbacks for permission results, and receives results of child dialogs through
 * DialogFragmentCallback.
 */
public class TextEditorDialogFragment extends FullScreenDialogFragment implements
        PlaceProvider.Observer, EasyPermissions.PermissionCallbacks, DialogFragmentCallback {
    /**
     * Request code given to NumberPickerDialogFragment in pickTemperature.
     */
    public static final int RC_PICK_TEMPERATURE_DIALOG = 8367;
    /**
     * onActivityResult turns a result into a place only when it carries this code together with
     * RESULT_OK.
     */
    public static final int RC_PLACE_PICKER = 45762;

    /**
     * The KEY_ constants name the caller's initial values in data and also the values in the
     * result bundle built on save; KEY_TEMPERATURE is also used for the saved instance state.
     */
    public static final String KEY_TEMPERATURE = "temperature";
    public static final String KEY_WEATHER = "weather";
    public static final String KEY_PLACE = "location";
    public static final String KEY_TEXT = "text";
    public static final String KEY_EMOJI_TEXT = "emoji_text";

    /**
     * Argument key under which newInstance stores the caller's bundle; onCreate reads it back into
     * data.
     */
    private static final String KEY_DATA = "data";

    private AutoCompleteTextView locationAutoCompleteTextView;
    private TextView temperatureTextView;
    private Spinner weatherSpinner;
    private AutoCompleteTextView textAutoCompleteTextView;
    private AutoCompleteTextView emojiAutoCompleteTextView;

    /**
     * Section containers. onActivityCreated sets a section to GONE when its flag is missing, and
     * the save action writes a value only for sections that are still VISIBLE.
     */
    private View temperatureComponent;
    private View weatherComponent;
    private View locationComponent;
    private View textComponent;
    private View emojiComponent;

    private ArrayAdapter<String> textAdapter;
    private ArrayAdapter<String> emojiTextAdapter;
    private WeatherIconAdapter weatherAdapter;
    /**
     * Stays null until the location section is set up or the first provider update arrives;
     * update() creates and wires it when it is still null.
     */
    MyPlacesAdapter myPlacesAdapter;
    private UserPlaceRepository userPlaceRepository;
    private UserTextRepository userTextRepository;
    /**
     * Opened in onCreate and shared by both repositories; onDetach closes it and sets it to null,
     * so the repositories can be used only between those two callbacks.
     */
    private Realm realm;

    private Toolbar toolbar;

    /**
     * Taken from the application context, which must implement MyLocationManagerProvider or the
     * cast in onActivityCreated throws.
     */
    protected MyLocationManager myLocationManager;

    /**
     * Tapping the temperature label opens the number picker.
     */
    private View.OnClickListener textViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pickTemperature();
        }
    };

    /**
     * Caller's input bundle. It holds the section flags read by hasComponent, "iconSet", and the
     * initial values under the KEY_ constants.
     */
    private Bundle data;

    /**
     * Looks up a fragment tagged with the class name and returns it only if it is an instance of
     * that class and not detached; otherwise it returns null.
     */
    private <T extends Fragment> T getFragment(FragmentManager fragmentManager,
            Class<T> fragmentClass) {
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentClass.getName());

        return fragmentClass.isInstance(fragment) && !fragment.isDetached() ?
                fragmentClass.cast(fragment) : null;
    }

    /**
     * Returns the tagged fragment unless it is missing or detached. The locate button uses this to
     * avoid opening a second "locate_via" chooser.
     */
    private Fragment getFragment(FragmentManager fragmentManager,
                                 String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && !fragment.isDetached()) {
            return fragment;
        }
        return null;
    }

    /**
     * Builds the spinner models for one icon set. An empty list is returned when the application
     * context is not a WeatherShotApplication, which leaves the spinner empty.
     */
    private List<WeatherIconAdapter.Model> getItemModelList(String weatherIconSet) {
        List<WeatherIconAdapter.Model> itemModelList = new ArrayList<>();

        if ( ! (requireContext().getApplicationContext() instanceof WeatherShotApplication)) {
            return itemModelList;
        }

        Map<String, String> map = ((WeatherShotApplication) requireContext()
                .getApplicationContext())
                .getWundergroundIconsRepository()
                .getMap(weatherIconSet);

        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();

        // Keep only the first condition for each distinct icon
        Set<String> set = new HashSet<>();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // Set.add returns false for an icon already seen, so that condition is removed from
            // the map through the iterator. Which condition survives depends on the map's
            // iteration order: if A and B share an icon and A comes first, only A remains.
            if (!set.add(entry.getValue())) {
                iterator.remove();
            }
        }

        // Creates one model for each remaining condition and tags it with the icon set name.
        for (String condition : map.keySet()) {
            WeatherIconAdapter.Model itemModel = new WeatherIconAdapter.Model();
            itemModel.setName = weatherIconSet;
            itemModel.condition = condition;
            itemModelList.add(itemModel);
        }

        return itemModelList;
    }

    /**
     * Bundle.getBoolean returns false for a missing key, so a flag left out of data hides its
     * section.
     */
    private boolean hasComponent(String componentName) {
        return data.getBoolean(componentName);
    }

    /**
     * Both listeners post showDropDown, so the suggestions open as soon as the field gains focus
     * or is tapped while focused, before anything is typed. onTouch returns false so normal touch
     * handling, such as cursor placement and the keyboard, still runs.
     */
    private void initializeAutoCompleteTextView(final AutoCompleteTextView autoCompleteTextView) {
        autoCompleteTextView.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            postShowDropDown(((AutoCompleteTextView) view));
                        }
                    }
                }
        );
        autoCompleteTextView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (view.isFocused()) {
                            postShowDropDown(((AutoCompleteTextView) view));
                        }
                        return false;
                    }
                }
        );
    }

    /**
     * The close icon dismisses the dialog without setting a result code or data; only the save
     * menu item produces a result.
     */
    private void initializeToolbar() {
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
        toolbar.setTitle(CaseFormat.FIRST_CHAR_UPPER_CASE.format(
                getString(R.string.text_editor_toolbar_title)));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar.inflateMenu(R.menu.menu_text_editor);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Only the save item is handled here; any other item returns false and is left to
                // default handling.
                if (itemId != android.R.id.home && itemId == R.id.action_save) {
                    TextEditorDialogFragment.this.setResultCode(
                            DialogFragmentCallback.Companion.getRESULT_OK());

                    Bundle bundle = new Bundle();
                    // Integer.parseInt requires the label to hold a plain integer string,
                    // otherwise it throws NumberFormatException.
                    if (temperatureComponent.getVisibility() == View.VISIBLE) {
                        bundle.putInt(KEY_TEMPERATURE,
                                Integer.parseInt(temperatureTextView.getText().toString()));
                    }
                    if (weatherComponent.getVisibility() == View.VISIBLE) {
                        // The spinner's selected item id is used as the adapter position when
                        // looking up the model's condition.
                        bundle.putString(KEY_WEATHER,
                                weatherAdapter.getItem((int)weatherSpinner.getSelectedItemId()).condition);
                    }
                    if (locationComponent.getVisibility() == View.VISIBLE) {
                        bundle.putString(KEY_PLACE,
                                locationAutoCompleteTextView.getText().toString());
                    }
                    if (textComponent.getVisibility() == View.VISIBLE) {
                        bundle.putString(KEY_TEXT,
                                textAutoCompleteTextView.getText().toString());
                    }
                    if (emojiComponent.getVisibility() == View.VISIBLE) {
                        bundle.putString(KEY_EMOJI_TEXT,
                                emojiAutoCompleteTextView.getText().toString());
                    }
                    // The result code and bundle are stored before dismiss() is called.
                    setData(bundle);

                    dismiss();

                    // These run after dismiss(). Non-empty place and text are added to the
                    // repositories, where prepareItemModelList and prepareUserTextList read them
                    // as suggestions the next time the dialog opens.
                    String userPlace = locationAutoCompleteTextView.getText().toString();
                    if (!userPlace.isEmpty()) {
                        userPlaceRepository.add(userPlace);
                    }

                    String userText = textAutoCompleteTextView.getText().toString();
                    if (!userText.isEmpty()) {
                        userTextRepository.add(userText);
                    }

                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Packs the request code and the caller's bundle into the fragment arguments, so onCreate can
     * read them again after the fragment is recreated.
     */
    public static TextEditorDialogFragment newInstance(int requestCode, Bundle data) {
        TextEditorDialogFragment textEditorDialogFragment = new TextEditorDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(AbstractDialogFragment.Companion.getKEY_REQUEST_CODE(), requestCode);
        bundle.putBundle(KEY_DATA, data);
        textEditorDialogFragment.setArguments(bundle);

        return textEditorDialogFragment;
    }

    /**
     * The picker is configured around the original temperature from data rather than the current
     * label; getInt returns 0 when the key is absent. The label's current value is used as the
     * starting progress.
     */
    private void pickTemperature() {
        NumberPickerDialogFragment numberPickerDialogFragment =
                NumberPickerDialogFragment.newInstance(RC_PICK_TEMPERATURE_DIALOG);
        numberPickerDialogFragment.setBaseValue(data.getInt(KEY_TEMPERATURE));
        numberPickerDialogFragment.setPlusMinus(8);
        numberPickerDialogFragment.setProgress(
                Integer.parseInt(temperatureTextView.getText().toString()));
        numberPickerDialogFragment.show(getFragmentManager(), "pick_temperature_dialog");
    }

    /**
     * post defers showDropDown until the current event has been handled. The window token check
     * skips the popup when the view is no longer attached to a window, for example after the
     * dialog was dismissed.
     */
    private void postShowDropDown(final AutoCompleteTextView autoCompleteTextView) {
        autoCompleteTextView.post(new Runnable() {
            @Override
            public void run() {
                if (autoCompleteTextView.getWindowToken() != null) {
                    autoCompleteTextView.showDropDown();
                }
            }
        });
    }

    /**
     * Saved user places come first, followed by one item for each provider place, named by
     * place.getName(). A null or empty array yields only the saved places. For example, saved
     * ["Home"] plus provider places [Cafe] gives ["Home", "Cafe"].
     */
    private List<MyPlacesAdapter.ItemModel>
    prepareItemModelList(IPlace[] myPlacesAdapters) {
        List<MyPlacesAdapter.ItemModel> placesItemModelList = new ArrayList<>();

        for (String myPlace : userPlaceRepository.get()) {
            MyPlacesAdapter.ItemModel itemModel
                    = new MyPlacesAdapter.ItemModel(myPlace);
            placesItemModelList.add(itemModel);
        }

        if (myPlacesAdapters != null
                && myPlacesAdapters.length > 0) {
            for (IPlace place : myPlacesAdapters) {
                if (place instanceof PlaceLikelihoodImpl) {
                    PlaceLikelihoodImpl myPlaceLikelihood = (PlaceLikelihoodImpl) place;

                    String placePrefix = "" + (int) (myPlaceLikelihood.getLikelihood() * 100) + "% "
                            + PlaceAPIHelper.placeTypesNames(myPlaceLikelihood.getTypes())
                            .toString() + " ";
                    String myPlaceString = placePrefix + place.getName();
                    System.out.println(myPlaceString);
                    MyPlacesAdapter.ItemModel itemModel
                            = new MyPlacesAdapter.ItemModel(place.getName());
                    placesItemModelList.add(itemModel);
                } else {
                    MyPlacesAdapter.ItemModel itemModel
                            = new MyPlacesAdapter.ItemModel(place.getName());
                    placesItemModelList.add(itemModel);
                }
            }
        }

        return placesItemModelList;
    }

    @Override
    public boolean isLightTheme() {
        return true;
    }

    /**
     * Runs after onViewCreated, so all view fields are already set. Each section is either filled
     * from data or hidden.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        myLocationManager = ((MyLocationManagerProvider) requireContext()
                .getApplicationContext()).getMyLocationManager();

        initializeToolbar();

        if (hasComponent("hasTemperature")) {
            // Saved state wins on recreation, so a value the user picked survives rotation.
            // Without saved state the value comes from data; when that key is absent the label
            // shows Integer.MAX_VALUE as text.
            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_TEMPERATURE)) {
                int temperatureValue = savedInstanceState.getInt(KEY_TEMPERATURE);
                temperatureTextView.setText(String.valueOf(temperatureValue));
            } else {
                int temperatureValue = data.getInt(KEY_TEMPERATURE, Integer.MAX_VALUE);
                temperatureTextView.setText((String.valueOf(temperatureValue)));
            }
        } else {
            temperatureComponent.setVisibility(View.GONE);
        }


        if (hasComponent("hasWeather")) {
            // "iconSet" selects which icon map fills the spinner, after duplicate icons are
            // removed.
            String weatherIconSet = data.getString("iconSet");

            weatherAdapter = new WeatherIconAdapter(getContext(),
                    getItemModelList(weatherIconSet));
            weatherSpinner.setAdapter(weatherAdapter);

            String weatherCondition = data.getString(KEY_WEATHER);
            // A null position means the condition is not in the list, so the spinner keeps its
            // default selection.
            Integer position = weatherAdapter.getPosition(weatherCondition);
            if (position != null) {
                weatherSpinner.setSelection(position);
            }
        } else {
            weatherComponent.setVisibility(View.GONE);
        }

        if (hasComponent("hasLocation")) {
            // Takes a snapshot of the provider's current places. Later changes arrive through
            // update(). A threshold of 1 starts filtering after one typed character.
            IPlace[] model = DataProvider.getInstance().getPlaceProvider().getModel();

            myPlacesAdapter = new MyPlacesAdapter(requireContext());
            List<MyPlacesAdapter.ItemModel> itemModelList =
                    prepareItemModelList(model);
            myPlacesAdapter.addAll(itemModelList);
            locationAutoCompleteTextView.setAdapter(myPlacesAdapter);
            locationAutoCompleteTextView.setThreshold(1);
            initializeAutoCompleteTextView(locationAutoCompleteTextView);

            String locationText = data.getString(KEY_PLACE);
            locationAutoCompleteTextView.setText(locationText);


        } else {
            locationComponent.setVisibility(View.GONE);
        }


        if (hasComponent("hasText")) {
            List<String> userTextList = prepareUserTextList();
            String text = data.getString(KEY_TEXT);
            // The caller's text is put at the top of the suggestions when it is not already saved.
            // For example, saved ["Hello"] with data text "Trip" gives ["Trip", "Hello"].
            if (!userTextList.contains(text)) {
                userTextList.add(0, text);
            }
            textAdapter = new ArrayAdapter<>(requireContext(),
                    R.layout.item_my_place,
                    userTextList);
            textAutoCompleteTextView.setAdapter(textAdapter);
            initializeAutoCompleteTextView(textAutoCompleteTextView);

            textAutoCompleteTextView.setText(text);

        } else {
            textComponent.setVisibility(View.GONE);
        }

        if (hasComponent("emoji_component")) {
            // The emoji list is copied into a new ArrayList for the adapter.
            EmojiRepository emojiRepository = new EmojiRepositoryImpl(getContext());

            emojiTextAdapter = new ArrayAdapter<>(requireContext(),
                    R.layout.item_text_view,
                    new ArrayList<>(emojiRepository.getEmojiList()));

            initializeAutoCompleteTextView(emojiAutoCompleteTextView);

            // The emoji font is applied only to a NonFilteredAutoCompleteTextView. If the font
            // resource is missing, the exception is printed and the default typeface stays.
            if (emojiAutoCompleteTextView instanceof NonFilteredAutoCompleteTextView) {
                try {
                    emojiAutoCompleteTextView.setTypeface(
                            ResourcesCompat.getFont(getContext(), R.font.emojione_android));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }


            // The text is set before the adapter is attached, so this assignment runs no filtering
            // against the emoji list.
            String emojiText = data.getString(KEY_EMOJI_TEXT);
            emojiAutoCompleteTextView.setText(emojiText);

            emojiAutoCompleteTextView.setAdapter(emojiTextAdapter);
        } else {
            emojiComponent.setVisibility(View.GONE);
        }
    }

    /**
     * For request code 16061 the location manager is switched on only if fine location permission
     * is now held.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 16061) {
            if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                myLocationManager.tryTurnOn();
            }
        } else if (requestCode == RC_PLACE_PICKER && resultCode == Activity.RESULT_OK) {
            // The picked place gets the likelihood 1 and its name is saved. The adapter is
            // refilled only when the provider has places, but the field text is set in every case.
            Place place = PlacePicker.getPlace(requireContext(), data);
            MyPlace myPlace = new MyPlace(place.getName().toString(),
                    place.getAddress().toString());
            MyPlaceLikelihood newPlace = new MyPlaceLikelihood(myPlace, 1);

            userPlaceRepository.add(newPlace.getMyPlace().getName());
            IPlace[] values =
                    DataProvider.getInstance().getPlaceProvider().getModel();
            if (values != null && values.length > 0) {
                List<MyPlacesAdapter.ItemModel> itemModelList
                        = prepareItemModelList(values);
                myPlacesAdapter.clear();
                myPlacesAdapter.addAll(itemModelList);
            }

            locationAutoCompleteTextView.setText(newPlace.getMyPlace().getName());
        }
    }

    /**
     * Registers this fragment as a provider observer; onDetach removes the registration.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        DataProviderHelper.bind(this);
    }

    /**
     * getArguments() is expected to hold the bundle set by newInstance. The Realm opened here
     * backs both repositories until onDetach.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        data = getArguments().getBundle(KEY_DATA);

        realm = Realm.getDefaultInstance();
        userPlaceRepository = new UserPlaceRepositoryImpl(realm);
        userTextRepository = new UserTextRepositoryImpl(realm);
    }

    /**
     * Replaces the window animation style of the dialog created by the superclass.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.FullScreenDialogAnimation;

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog__text_editor, container, false);
    }

    /**
     * Unbinding comes before closing the Realm, so no provider update can reach
     * prepareItemModelList after the place repository's Realm is closed.
     */
    @Override
    public void onDetach() {
        DataProviderHelper.unbind(this);
        if (realm != null) {
            realm.close();
            realm = null;
        }

        super.onDetach();
    }

    /**
     * Handles a successful result from the places dialog. The item's stringResId field carries the
     * place name; it is saved, the adapter is refilled when the provider has places, and the name
     * is put into the field.
     */
    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
        if (requestCode == R.id.rc_foursquare_places_dialog
                && resultCode == DialogFragmentCallback.Companion.getRESULT_OK()) {
            SimpleDialogAdapter.ItemData itemData =
                    (SimpleDialogAdapter.ItemData) data.getSerializable(SimpleDialogFragment.KEY_ITEM_DATA);
            String placeName = itemData.stringResId;
            userPlaceRepository.add(placeName);
            IPlace[] values =
                    DataProvider.getInstance().getPlaceProvider().getModel();
            if (values != null && values.length > 0) {
                List<MyPlacesAdapter.ItemModel> itemModelList
                        = prepareItemModelList(values);
                myPlacesAdapter.clear();
                myPlacesAdapter.addAll(itemModelList);
            }

            locationAutoCompleteTextView.setText(placeName);
        }
    }

    /**
     * Only when a permission is permanently denied does the user see a dialog that leads to the
     * app settings; a plain denial shows nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        System.out.println();

        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.permission_required)
                    .setRationale(R.string.place_picker_settings_dialog_rationale)
                    .setNegativeButton(android.R.string.cancel)
                    .setPositiveButton(R.string.settings)
                    .build()
                    .show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        System.out.println();
    }

    /**
     * Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Stores the label's integer so that onActivityCreated can restore it; this parse also
     * requires the label to hold an integer string.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_TEMPERATURE, Integer.parseInt(temperatureTextView.getText().toString()));
    }

    /**
     * Looks up every view that later callbacks use, and wires the temperature label and the locate
     * button.
     */
    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(mobi.cylerix.weathershotapp.R.id.toolbar);

        temperatureComponent = view.findViewById(R.id.component_temperature);
        weatherComponent = view.findViewById(R.id.component_weather);
        locationComponent = view.findViewById(R.id.component_location);
        textComponent = view.findViewById(R.id.component_text);
        emojiComponent = view.findViewById(R.id.component_emoji_text);

        locationAutoCompleteTextView = view.findViewById(R.id.auto_complete_text_view);

        weatherSpinner = view.findViewById(R.id.spinner);

        temperatureTextView = view.findViewById(R.id.temperature_label);
        temperatureTextView.setOnClickListener(textViewClickListener);

        textAutoCompleteTextView = view.findViewById(R.id.text);

        emojiAutoCompleteTextView = view.findViewById(R.id.emoji_text);

        view.findViewById(R.id.locate_yourself_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag check stops a second chooser from stacking on top of one already shown.
                // The isStateSaved check avoids committing a fragment transaction after the state
                // was saved, which would throw IllegalStateException.
                Fragment fragment = getFragment(requireFragmentManager(), "locate_via");
                if (fragment == null) {

                    if (!isStateSaved()) {
                        SimpleDialogFragment simpleDialogFragment =
                                SimpleDialogFragment.newInstance(R.id.rc_locate_via_dialog);
                        simpleDialogFragment.setTitle(getString(R.string.locate_via_title));

                        // Offers two ways to locate: the place picker and a places list. The
                        // result is delivered under R.id.rc_locate_via_dialog.
                        simpleDialogFragment.setItems(new SimpleDialogAdapter.ItemData[] {
                                new SimpleDialogAdapter.ItemData(R.drawable.ic_place_picker,
                                        getString(R.string.locate_via_place_picker)),
                                new SimpleDialogAdapter.ItemData(R.drawable.ic_foursquare,
                                        getString(R.string.locate_via_foursquare))});

                        simpleDialogFragment.show(requireFragmentManager(), "locate_via");
                    }
                }
            }
        });
    }

    /**
     * Returns a new list, so adding the caller's text in onActivityCreated leaves the repository's
     * data unchanged.
     */
    public List<String> prepareUserTextList() {
        return new ArrayList<>(userTextRepository.get());
    }

    /**
     * Sets the label that the save action and onSaveInstanceState parse back as an integer.
     */
    public void setTemperatureTextView(int temperature) {
        this.temperatureTextView.setText(String.valueOf(temperature));
    }

    /**
     * Called by the place provider with its new places. An existing adapter is refilled.
     * Otherwise, for example when the location section was never set up, an adapter is created and
     * attached and the dropdown is opened.
     */
    @Override
    public void update(Observable<PlaceProvider.Observer, IPlace[]> observable, IPlace[] value) {
        if (myPlacesAdapter != null) {
            myPlacesAdapter.clear();
            List<MyPlacesAdapter.ItemModel> itemModelList = prepareItemModelList(value);
            myPlacesAdapter.addAll(itemModelList);
            myPlacesAdapter.notifyDataSetChanged();
        } else {
            myPlacesAdapter = new MyPlacesAdapter(requireContext());
            List<MyPlacesAdapter.ItemModel> itemModelList = prepareItemModelList(value);
            myPlacesAdapter.addAll(itemModelList);
            myPlacesAdapter.notifyDataSetChanged();
            locationAutoCompleteTextView.setAdapter(myPlacesAdapter);
            locationAutoCompleteTextView.setThreshold(1);
            initializeAutoCompleteTextView(locationAutoCompleteTextView);
            postShowDropDown(locationAutoCompleteTextView);
        }
    }
}
