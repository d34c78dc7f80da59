/*
 * Shows a horizontal strip of the device's images. When the user picks an image there, or an image
 * or video in the system picker, it records the choice in the host activity's intent, swaps the
 * three camera panels for the editor panels and, if the setting allows, requests weather that
 * matches the file's embedded location and time. onViewCreated binds the views, onActivityCreated
 * fills the strip, and clicks arrive as event-bus events only between onStart and onStop. The
 * mini-gallery click and the picker result both go through enterEditor first and then the EXIF
 * logic. That logic branches on network availability, on whether a date exists and is under an
 * hour old, and on whether coordinates exist, falling back to the device's last known location.
 */
package mobi.cylerix.photoweather.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.commonandroid.manager.MyLocationManager;
import mobi.cylerix.commonandroid.manager.MyLocationManagerProvider;
import mobi.cylerix.commonandroid.manager.MyNetworkManager;
import mobi.cylerix.commonandroid.manager.MyNetworkManagerProvider;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.Session;
import mobi.cylerix.photoweather.domain.SmartExifInformation;
import mobi.cylerix.photoweather.helpers.FileHelper;
import mobi.cylerix.photoweather.helpers.IntentHelper;
import mobi.cylerix.photoweather.helpers.NetworkRequestHelper;
import mobi.cylerix.photoweather.helpers.OfflineRequestHelper;
import mobi.cylerix.photoweather.presentation.ui.adapters.MiniGalleryAdapter;
import mobi.cylerix.photoweather.util.AndroidStorageHelper;
import mobi.cylerix.photoweather.util.EventBusUtils;
import mobi.cylerix.photoweather.util.GalleryIntent;
import mobi.cylerix.photoweather.util.Utils;

import org.apache.commons.lang3.time.DateUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fields hold views bound in onViewCreated and app-wide managers fetched from the application
 * context in onActivityCreated. The application context must be a WeatherShotApplication and
 * implement both provider interfaces, or the casts in onActivityCreated throw ClassCastException.
 */
public class QuickGalleryFragment extends Fragment {

    private static final String TAG = "CameraBottomPanelMiniGa";

    /**
     * Both managers are assigned only in onActivityCreated and are null before it.
     * requestDataDependsOnExif reads them, so it must not run earlier.
     */
    protected MyLocationManager myLocationManager;
    protected MyNetworkManager myNetworkManager;

    /**
     * Pops the top back-stack entry when the bar view, wired in onViewCreated, is tapped.
     */
    private View.OnClickListener barClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = requireFragmentManager();
            fragmentManager.popBackStack();
        }
    };
    /**
     * Session taken from the application in onActivityCreated. The click and result handlers
     * restart it when reading EXIF data is turned off in settings.
     */
    private Session session;
    private RecyclerView recyclerView;
    private View noRecentPhotosLabel;

    /**
     * Builds one transaction that hands all three containers to the editor. For each container it
     * detaches the fragment currently shown there, then reattaches the matching editor fragment
     * found by tag or adds a new one. setCustomAnimations applies to the operations added after
     * it, so each call sits directly before its own detach, attach or add. The tags are class
     * names, so a later call finds the same editor instances and never adds a second copy to a
     * container.
     */
    private void editorTopAndBottomPanel(FragmentManager fragmentManager,
                                         FragmentTransaction fragmentTransaction) {
        // A fragment that is already detached is skipped, so only visible panels are detached and
        // get the exit animation.
        Fragment topFragment = fragmentManager.findFragmentById(R.id.top_container);
        if (topFragment != null && !topFragment.isDetached()) {
            fragmentTransaction.setCustomAnimations(
                    0, R.anim.top_exit__300,
                    R.anim.top_enter__300_delay_300, 0);
            fragmentTransaction.detach(topFragment);
        }
        Fragment middlePanel = fragmentManager.findFragmentById(R.id.middle_container);
        if (middlePanel != null && !middlePanel.isDetached()) {
            fragmentTransaction.setCustomAnimations(
                    R.anim.middle_panel_enter, R.anim.middle_panel_exit, R.anim.middle_panel_pop_enter, R.anim.middle_panel_pop_exit
            );
            fragmentTransaction.detach(middlePanel);
        }
        Fragment bottomFragment = fragmentManager.findFragmentById(R.id.bottom_container);
        if (bottomFragment != null && !bottomFragment.isDetached()) {
            fragmentTransaction.setCustomAnimations(
                    0, R.anim.bottom_exit__300,
                    R.anim.bottom_enter__300_delay_300, 0);
            fragmentTransaction.detach(bottomFragment);
        }

        // Editor
        Fragment editorTopFragment =
                fragmentManager.findFragmentByTag(EditorTopPanelToolbarFragment.class.getName());
        // An existing editor fragment is attached only when it is detached. An attached one needs
        // no operation, which keeps the container from holding two copies.
        if (editorTopFragment != null) {
            if (editorTopFragment.isDetached()) {
                fragmentTransaction.setCustomAnimations(R.anim.top_enter__300_delay_300, 0, 0, R.anim.top_exit__300);
                fragmentTransaction.attach(editorTopFragment);
            }
        } else {
            // First entry into the editor: the fragment is created and added under its class-name
            // tag so the lookup above finds it next time.
            editorTopFragment = EditorTopPanelToolbarFragment.Companion.newInstance();
            fragmentTransaction.setCustomAnimations(R.anim.top_enter__300_delay_300, 0, 0, R.anim.top_exit__300
            );
            fragmentTransaction.add(R.id.top_container, editorTopFragment,
                    EditorTopPanelToolbarFragment.class.getName());
        }
        Fragment editorMiddleFragment =
                fragmentManager.findFragmentByTag(EditorMiddlePanelFragment.class.getName());
        if (editorMiddleFragment != null) {
            if (editorMiddleFragment.isDetached()) {
                fragmentTransaction.setCustomAnimations(
                        R.anim.middle_panel_enter, R.anim.middle_panel_exit,
                        R.anim.middle_panel_pop_enter, R.anim.middle_panel_pop_exit
                );
                fragmentTransaction.attach(editorMiddleFragment);
            }
        } else {
            editorMiddleFragment = EditorMiddlePanelFragment.newInstance();
            fragmentTransaction.setCustomAnimations(
                    R.anim.middle_panel_enter, R.anim.middle_panel_exit,
                    R.anim.middle_panel_pop_enter, R.anim.middle_panel_pop_exit
            );
            fragmentTransaction.add(R.id.middle_container, editorMiddleFragment,
                    EditorMiddlePanelFragment.class.getName());
        }
        Fragment editorBottomFragment =
                fragmentManager.findFragmentByTag(EditorBottomPanelShareFragment.class.getName());
        if (editorBottomFragment != null) {
            if (editorBottomFragment.isDetached()) {
                fragmentTransaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300);
                fragmentTransaction.attach(editorBottomFragment);
            }
        } else {
            editorBottomFragment = EditorBottomPanelShareFragment.newInstance();
            fragmentTransaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300
            );
            fragmentTransaction.add(R.id.bottom_container, editorBottomFragment,
                    EditorBottomPanelShareFragment.class.getName());
        }
    }

    /**
     * popBackStackImmediate removes the top back-stack entry synchronously. The findFragmentById
     * lookups in editorTopAndBottomPanel therefore see the containers as they are after the pop,
     * not before it.
     */
    private void enterEditor() {
        FragmentManager fragmentManager = requireFragmentManager();
        fragmentManager.popBackStackImmediate();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        editorTopAndBottomPanel(fragmentManager, fragmentTransaction);

        // Adding the transaction to the back stack lets Back reverse every detach, attach and add
        // in it, using the pop animations set for each.
        fragmentTransaction.addToBackStack("editorTopAndBottomPanel");
        fragmentTransaction.commit();
    }

    /**
     * Returns null when the file has neither EXIF coordinates nor an EXIF date, or when reading
     * throws IOException. Otherwise it returns an object holding only what was found. With a date
     * but no location, for example, latitude and longitude keep the defaults of a fresh
     * SmartExifInformation.
     */
    private SmartExifInformation internalReamSmartExifInformation(String imagePath) {
        SmartExifInformation smartExifInformation = null;
        try {
            LatLng latLng = Utils.getLocationFromExif(imagePath);
            Date date = Utils.getDateFromExif(imagePath);
            if (latLng != null) {
                smartExifInformation = new SmartExifInformation();
                smartExifInformation.setLatitude(latLng.getLat());
                smartExifInformation.setLongitude(latLng.getLng());
            }
            if (date != null) {
                if (smartExifInformation == null) {
                    smartExifInformation = new SmartExifInformation();
                }
                smartExifInformation.setDate(date);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return smartExifInformation;
    }

    /**
     * Compares against now minus one hour, and after() is strict. At 14:30, a photo from 13:45
     * counts as recent, one from exactly 13:30 does not, and neither does one from 12:00.
     */
    private boolean isTakenInLastHour(Date date) {
        return date.after(DateUtils.addHours(new Date(), -1));
    }

    public static QuickGalleryFragment newInstance() {
        return new QuickGalleryFragment();
    }

    /**
     * Reads the choice that the callers have just written into the activity intent. A content URI
     * is first resolved to a file path and checked for readability. A plain image_path extra is
     * read afterwards without that check, and it overwrites the URI result when both are present.
     * Returns null when neither source yields EXIF data.
     */
    private SmartExifInformation readExifInformation() {
        FragmentActivity activity = getActivity();
        Intent intent = activity.getIntent();
        Uri imageUri = intent.getParcelableExtra(getResources().getString(R.string.image_uri));
        SmartExifInformation smartExifInformation = null;
        if (imageUri != null) {
            String imagePath = Utils.getFilePath(getContext(), imageUri);
            if (FileHelper.INSTANCE.canRead(imagePath)) {
                smartExifInformation = internalReamSmartExifInformation(imagePath);
            }
        }
        String imagePath = intent.getStringExtra(getString(R.string.image_path));
        if (imagePath != null) {
            smartExifInformation = internalReamSmartExifInformation(imagePath);
        }
        return smartExifInformation;
    }

    /**
     * Maps the EXIF facts to one weather request. Online, a date under an hour old restarts the
     * session and asks for local weather. An older date stores location and date in the session
     * and asks for past weather. A location without a date does the same using the current time.
     * Offline, the same split calls OfflineRequestHelper with the default Realm. When coordinates
     * are missing and there is no last known location, nothing is requested and no toast appears.
     * Without a date or coordinates, nothing happens at all.
     */
    private void requestDataDependsOnExif(@NonNull SmartExifInformation smartExifInformation) {
        // Fetches the session from the application again here rather than using the field.
        Session session = ((WeatherShotApplication) requireContext().getApplicationContext()).getSession();
        // The LatLng is built even when EXIF had no coordinates. isIdentity() alone decides
        // whether they count as present.
        LatLng latLng = new LatLng(smartExifInformation.getLatitude(), smartExifInformation.getLongitude());
        Date date = smartExifInformation.getDate();
        boolean hasLatLng = !latLng.isIdentity();
        boolean hasDate = date != null;
        if (myNetworkManager.getAvailable()) {
            if (hasDate) {
                if (isTakenInLastHour(date)) {
                    // In this branch the session is restarted instead of receiving a location and
                    // date from the user.
                    session.restart();
                    if (hasLatLng) {
                        NetworkRequestHelper.INSTANCE.requestLocalWeather(requireContext(), latLng);
                        Toast.makeText(requireContext(),
                                R.string.toast_exif_location_and_date,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The device's last known location stands in for the missing EXIF
                        // coordinates. If it is null, this branch does nothing.
                        Location location = myLocationManager.getLastKnowLocation();
                        if (location != null) {
                            latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            NetworkRequestHelper.INSTANCE.requestLocalWeather(requireContext(), latLng);
                            Toast.makeText(requireContext(),
                                    R.string.toast_exif_date,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (hasLatLng) {
                        session.setLocationFromUser(latLng.getLat(), latLng.getLng());
                        session.setDateFromUser(date);
                        NetworkRequestHelper.INSTANCE.requestPastWeather(requireContext(), latLng, date);
                        Toast.makeText(requireContext(),
                                R.string.toast_exif_location_and_date,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Location location = myLocationManager.getLastKnowLocation();
                        if (location != null) {
                            latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            session.setLocationFromUser(latLng.getLat(), latLng.getLng());
                            session.setDateFromUser(date);
                            NetworkRequestHelper.INSTANCE.requestPastWeather(requireContext(), latLng, date);
                            Toast.makeText(requireContext(),
                                    R.string.toast_exif_date,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                if (hasLatLng) {
                    // Without an EXIF date, the current time is stored as the date and passed to
                    // the past-weather request.
                    date = new Date();
                    session.setLocationFromUser(latLng.getLat(), latLng.getLng());
                    session.setDateFromUser(date);
                    NetworkRequestHelper.INSTANCE.requestPastWeather(requireContext(), latLng, date);
                    Toast.makeText(requireContext(),
                            R.string.toast_exif_location,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (hasDate) {
            if (isTakenInLastHour(date)) {
                if (hasLatLng) {
                    session.setLocationFromUser(latLng.getLat(), latLng.getLng());
                    session.setDateFromUser(date);
                    // Offline requests go to the default Realm instance rather than the network,
                    // and the session gets the location and date first.
                    OfflineRequestHelper.requestLocalWeather(Realm.getDefaultInstance(), latLng);
                    Toast.makeText(requireContext(),
                            R.string.toast_exif_location_and_date,
                            Toast.LENGTH_LONG).show();
                } else {
                    Location location = myLocationManager.getLastKnowLocation();
                    if (location != null) {
                        latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        session.setLocationFromUser(latLng.getLat(), latLng.getLng());
                        session.setDateFromUser(date);
                        OfflineRequestHelper.requestLocalWeather(Realm.getDefaultInstance(), latLng);
                        Toast.makeText(requireContext(),
                                R.string.toast_exif_date,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (hasLatLng) {
                    session.setLocationFromUser(latLng.getLat(), latLng.getLng());
                    session.setDateFromUser(date);
                    // The offline past-weather request gets only the coordinates. The date reaches
                    // the session through setDateFromUser just above.
                    OfflineRequestHelper.requestPastWeather(Realm.getDefaultInstance(), latLng);
                    Toast.makeText(requireContext(),
                            R.string.toast_exif_location_and_date,
                            Toast.LENGTH_LONG).show();
                } else {
                    Location location = myLocationManager.getLastKnowLocation();
                    if (location != null) {
                        latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        session.setLocationFromUser(latLng.getLat(), latLng.getLng());
                        session.setDateFromUser(date);
                        OfflineRequestHelper.requestPastWeather(Realm.getDefaultInstance(), latLng);
                        Toast.makeText(requireContext(),
                                R.string.toast_exif_date,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (hasLatLng) {
            // Offline with coordinates but no date: the current time is stored as the session date
            // before the offline request.
            date = new Date();
            session.setLocationFromUser(latLng.getLat(), latLng.getLng());
            session.setDateFromUser(date);
            OfflineRequestHelper.requestPastWeather(Realm.getDefaultInstance(), latLng);
            Toast.makeText(requireContext(),
                    R.string.toast_exif_location,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Forwards directly to requestDataDependsOnExif. Both click paths and the picker result call
     * it, so it is their shared entry point.
     */
    private void showDialogFileContainExifInformation(@NonNull SmartExifInformation smartExifInformation) {
        requestDataDependsOnExif(smartExifInformation);
    }

    /**
     * Relies on onViewCreated having run first, because it uses recyclerView and
     * noRecentPhotosLabel. With no images found, the label is shown and no adapter is set, so the
     * list stays empty.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.session = ((WeatherShotApplication) requireContext().getApplicationContext()).getSession();

        this.myNetworkManager = ((MyNetworkManagerProvider) requireContext().getApplicationContext()).getMyNetworkManager();
        this.myLocationManager = ((MyLocationManagerProvider) requireContext().getApplicationContext()).getMyLocationManager();

        AndroidStorageHelper androidStorageHelper = new AndroidStorageHelper();
        Context context = requireContext();
        List<File> files = androidStorageHelper.findAllImages(context.getContentResolver());
        if (files.size() != 0) {
            MiniGalleryAdapter miniGalleryAdapter = new MiniGalleryAdapter(context, files);
            recyclerView.setAdapter(miniGalleryAdapter);
        } else {
            noRecentPhotosLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is routed to the picker handling. Any other result goes only to the
        // superclass.
        if (requestCode == 0) {
            onAndroidGalleryResult(resultCode, data);
        }
    }

    /**
     * Each guard (result not OK, null data, null URI, unknown MIME type) returns without changing
     * anything. A type containing "image" stores the URI and enters the editor. One containing
     * "video" must resolve to a readable file path, or a toast reports the failure. Any other type
     * is ignored.
     */
    public void onAndroidGalleryResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri selectedDocument = data.getData();
                if (selectedDocument != null) {
                    Context context = requireContext();
                    ContentResolver contentResolver = context.getContentResolver();
                    String mimeType = contentResolver.getType(selectedDocument);
                    if (mimeType != null) {
                        Intent intent = requireActivity().getIntent();
                        if (mimeType.contains("image")) {
                            intent.putExtra(getResources()
                                    .getString(R.string.image_uri), selectedDocument);
                            // Removing a leftover image_path is required because
                            // readExifInformation lets image_path override the URI. Without this,
                            // a path from an earlier mini-gallery pick would win.
                            intent.removeExtra(getString(R.string.image_path));
                            IntentHelper.setEditorMode(getActivity(), false);
                            intent.putExtra(getString(R.string.image_source_from), "camera_android_galley");

                            // The editor panels switch before any EXIF data is read, so a missing
                            // or failed read does not stop the editor from opening.
                            enterEditor();

                            Context applicationContext = context.getApplicationContext();
                            if (applicationContext instanceof WeatherShotApplication) {
                                // With EXIF reading turned off, the session is restarted instead,
                                // so earlier user-set location and date are not reused.
                                if (((WeatherShotApplication) applicationContext).getSettings().isReadExifInformation()) {
                                    SmartExifInformation smartExifInformation = this.readExifInformation();
                                    if (smartExifInformation != null) {
                                        this.showDialogFileContainExifInformation(smartExifInformation);
                                    }
                                } else {
                                    this.session.restart();
                                }
                            }
                        } else if (mimeType.contains("video")) {
                            String videoPath = Utils.getFilePath(getContext(), selectedDocument);
                            if (FileHelper.INSTANCE.canRead(videoPath)) {
                                intent.putExtra(getString(R.string.last_record_path), videoPath);
                                IntentHelper.setEditorMode(getActivity(), true);

                                enterEditor();

                                Context applicationContext = context.getApplicationContext();
                                if (applicationContext instanceof WeatherShotApplication) {
                                    if (((WeatherShotApplication) applicationContext).getSettings().isReadExifInformation()) {
                                        try {
                                            SmartExifInformation smartExifInformation = null;
                                            LatLng latLng = Utils
                                                    .getLocationFromVideoFile(videoPath);
                                            Date date = Utils.getDateFromVideoFile(videoPath);
                                            // For video, coordinates count only when non-null and
                                            // not identity. For images, any non-null LatLng is
                                            // stored and the identity test happens later in
                                            // requestDataDependsOnExif.
                                            if (latLng != null && !latLng.isIdentity()) {
                                                smartExifInformation = new SmartExifInformation();
                                                smartExifInformation
                                                        .setLatitude(latLng.getLat());
                                                smartExifInformation
                                                        .setLongitude(latLng.getLng());
                                            }
                                            // A date alone still builds the object. So a video
                                            // with a date and no location still leads to a
                                            // request, using the last known device location.
                                            if (date != null) {
                                                if (smartExifInformation == null) {
                                                    smartExifInformation = new SmartExifInformation();
                                                }
                                                smartExifInformation.setDate(date);
                                            }
                                            if (smartExifInformation != null) {
                                                showDialogFileContainExifInformation(smartExifInformation);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        session.restart();
                                    }
                                }
                            } else {
                                // Shown when the resolved video path cannot be read. The intent
                                // and the panels are left unchanged.
                                Toast.makeText(
                                        getActivity(),
                                        R.string.failed_to_load_video_file,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The view comes from fragment_quick_gallery, which must contain the bar, recycler_view and
     * no_recent_photos_label ids looked up in onViewCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(
                R.layout.fragment_quick_gallery, container, false);
    }

    /**
     * A header click opens the system picker for images or videos with this fragment as the
     * caller. The result comes back through onActivityResult and onAndroidGalleryResult.
     */
    @Subscribe
    public void onEvent(MiniGalleryAdapter.OnHeaderClickEvent onHeaderClickEvent) {
        GalleryIntent.openGalleryForPickImageOrVideo(this);
    }

    /**
     * Stores the tapped file's path as image_path. It is not cleared here, and readExifInformation
     * prefers it over any image_uri still left in the intent.
     */
    @Subscribe
    public void onEvent(MiniGalleryAdapter.OnItemClickEvent onItemClickEvent) {
        FragmentActivity activity = requireActivity();
        Intent intent = activity.getIntent();
        intent.putExtra(getResources().getString(R.string.image_path), onItemClickEvent.getImage().getPath());
        // The same editor mode as the picker's image path, since the mini gallery holds images
        // only.
        IntentHelper.setEditorMode(requireActivity(), false);
        intent.putExtra(getString(R.string.image_source_from), "mini_gallery");

        enterEditor();

        // The application is taken from the activity captured above, so it matches the context
        // used for the intent extras.
        Context applicationContext = activity.getApplicationContext();

        if (applicationContext instanceof WeatherShotApplication) {
            if (((WeatherShotApplication) applicationContext).getSettings().isReadExifInformation()) {
                SmartExifInformation smartExifInformation = this.readExifInformation();
                if (smartExifInformation != null) {
                    showDialogFileContainExifInformation(smartExifInformation);
                }
            } else {
                session.restart();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Subscribing only while started means the adapter's click events are handled only while
        // this fragment is visible. Events posted after onStop are not delivered here.
        EventBusUtils.subscribe(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBusUtils.unsubscribe(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bar dismisses the gallery by popping the back stack.
        view.findViewById(R.id.bar).setOnClickListener(barClickListener);

        // The horizontal layout makes the images scroll sideways. setHasFixedSize tells
        // RecyclerView that content changes will not resize the list itself.
        recyclerView = (RecyclerView) view.findViewById(mobi.cylerix.weathershotapp.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);

        // The label stays hidden until onActivityCreated finds no images.
        noRecentPhotosLabel = view.findViewById(R.id.no_recent_photos_label);
    }
}
