/*
 * Runs the camera screen's middle panel: a camera preview inside an aspect-ratio frame, with a
 * ViewPager of weather overlay pages over it that the user can page through, drag, scale and tap.
 * A capture in photo mode is decoded twice on one background thread. The first decode is a
 * screen-sized preview that is put into the activity intent before the editor panels are opened.
 * The second is a larger JPEG file with EXIF data. In video mode, capture toggles recording, and
 * recording can only be stopped after a three-second timer has run out. Most state shared with
 * other screens lives in the host activity's Intent extras, such as the aspect ratio, skin set,
 * skin index, user data and image source. Lifecycle order matters: onCreate loads settings and
 * repositories, onViewCreated finds the views, and onActivityCreated restores the ratio before it
 * wires gestures and fills the adapter.
 */
package mobi.cylerix.photoweather.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.example.backstackpressedmanager.api.AbstractFragment;
import com.example.backstackpressedmanager.api.AttachDetachFragmentCallback;
import com.examples.imageloaderlibrary.decoder.ImageDecoder;
import com.examples.imageloaderlibrary.decoder.ImageDecoderImpl;
import com.examples.imageloaderlibrary.imagesource.ByteArrayImageSource;
import com.examples.imageloaderlibrary.util.ImageSize;
import com.viewpagerindicator.PageIndicator;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.IndexedValue;

import mobi.cylerix.appdal.cache.dao.OfflineLocationDao;
import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.camera.camera.base.Photo;
import mobi.cylerix.camera.interfaces.ICameraEvents;
import mobi.cylerix.camera.model.BasePhotoVideoModel;
import mobi.cylerix.camera.model.RatioModel;
import mobi.cylerix.camera.model.ResolutionModel;
import mobi.cylerix.camera.model.ScaleType;
import mobi.cylerix.camera.model.TransformationModel;
import mobi.cylerix.camera.modes.CameraModes;
import mobi.cylerix.camera.views.CameraView;
import mobi.cylerix.commonandroid.manager.MyLocationManager;
import mobi.cylerix.commonandroid.manager.MyLocationManagerProvider;
import mobi.cylerix.commonandroid.tools.ExifTool;
import mobi.cylerix.commonandroid.tools.ViewTools;
import mobi.cylerix.commonandroid.util.OrientationManager;
import mobi.cylerix.commonandroid.util.TimingLoggerKt;
import mobi.cylerix.commonandroid.widget.AutoResizeTextView;
import mobi.cylerix.commonandroid.widget.InterceptTouchEventFrameLayout;
import mobi.cylerix.commonandroid.widget.newaspectratio.AspectRatioFrameLayout;
import mobi.cylerix.commonjava.base.Lists;
import mobi.cylerix.commonjava.collect.Iterators;
import mobi.cylerix.commonjava.math.Rectangle;
import mobi.cylerix.commonjava.tools.IOTools;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.billing.BillingProvider;
import mobi.cylerix.photoweather.data.repository.Settings;
import mobi.cylerix.photoweather.data.repository.skinsets.SkinSetsRepository;
import mobi.cylerix.photoweather.data.repository.skinsets.SkinSetsRepositoryProvider;
import mobi.cylerix.photoweather.domain.pojo.VariantAspectRatio;
import mobi.cylerix.photoweather.fragments.skincatalog.SkinCatalogFragment;
import mobi.cylerix.photoweather.fragments.skincatalog.SkinCatalogViewModel;
import mobi.cylerix.photoweather.fragments.skincatalog.a.DataA;
import mobi.cylerix.photoweather.helpers.IntentHelper;
import mobi.cylerix.photoweather.helpers.OfflineRequestHelper;
import mobi.cylerix.photoweather.model.Files;
import mobi.cylerix.photoweather.presentation.ui.activities.MyPermissionActivity;
import mobi.cylerix.photoweather.presentation.ui.customviews.components.Street;
import mobi.cylerix.photoweather.presentation.ui.customviews.components.emoji.EmojiWeather;
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.UserTextView;
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.City;
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.CurrentTemperature;
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.CurrentWeatherIcon;
import mobi.cylerix.photoweather.presentation.ui.dialogs.DialogFragmentCallback;
import mobi.cylerix.photoweather.presentation.ui.dialogs.TextEditorDialogFragment;
import mobi.cylerix.photoweather.tools.snapseed.GestureDetectorAdapter;
import mobi.cylerix.photoweather.tools.snapseed.OnActionListenerAdapter;
import mobi.cylerix.photoweather.tools.snapseed.OnPressGestureListenerAdapter;
import mobi.cylerix.photoweather.tools.snapseed.OnTapGestureListenerAdapter;
import mobi.cylerix.photoweather.tools.snapseed.ScrollAxisDetector;
import mobi.cylerix.photoweather.tools.snapseed.SnapseedTransform;
import mobi.cylerix.photoweather.util.EventBusUtils;
import mobi.cylerix.photoweather.util.ExternalStorage;
import mobi.cylerix.photoweather.util.Toasts;
import mobi.cylerix.photoweather.util.ViewUtils;
import mobi.cylerix.photoweather.viewpager.AndroidResource;
import mobi.cylerix.photoweather.viewpager.AspectRatio;
import mobi.cylerix.photoweather.viewpager.Config;
import mobi.cylerix.photoweather.viewpager.DataRepository;
import mobi.cylerix.photoweather.viewpager.PageData;
import mobi.cylerix.photoweather.viewpager.PhotoWeatherAdapter;
import mobi.cylerix.photoweather.viewpager.UserData;
import mobi.cylerix.photoweather.viewpager.api.OnPageChangeListenerAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements DialogFragmentCallback to receive the text editor's result in onDialogResult.
 * Implements AttachDetachFragmentCallback so that a skin pick made in SkinCatalogFragment is
 * applied when that fragment detaches.
 */
public class CameraMiddlePanelFragment extends AbstractFragment
        implements DialogFragmentCallback,
        AttachDetachFragmentCallback {

    private static final String TAG = "CameraMiddlePanel";

    /**
     * This is the host activity cast to BillingProvider in onCreate. It is read only there, to
     * build the skin catalog view model.
     */
    private BillingProvider billingProvider;

    /**
     * Application settings that decide whether photos are saved permanently and registered in the
     * media database, and whether location goes into EXIF and video metadata.
     */
    private Settings settings;
    private SkinSetsRepository skinRepository;
    /**
     * Obtained from the application in onActivityCreated. It supplies the last known location for
     * the weather request, photo EXIF and video metadata.
     */
    protected MyLocationManager myLocationManager;

    /**
     * Created in setUpGestures and null before then. Every page and item lookup below dereferences
     * it, so they must not run earlier.
     */
    private PhotoWeatherAdapter adapter;
    /**
     * Callbacks handed to the CameraView in onViewCreated. They connect capture, recording and
     * flash changes back to this fragment and its sibling panels.
     */
    private ICameraEvents mICameraEvents = new ICameraEvents() {

        @Override
        public void onCameraError() {
            Toasts.show(getContext(), getResources().getString(R.string.camera_cant_start));
        }

        @Override
        public void onPhotoTaken(final byte[] bytes, final TransformationModel transformationModel) {
            // Both jobs go to the same single HandlerThread, so they run one after the other. The
            // preview job finishes, and posts its UI update, before the file job starts. Because
            // of this, the bitmap extra is always set before the later job replaces it with a file
            // path.
            getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    final ImageDecoder imageDecoder;
                    imageDecoder = new ImageDecoderImpl();
                    try {
                        // The bound is the longer display side used as a square. For example, a
                        // 1080x2340 screen gives a 2340x2340 limit. RGB_565 uses two bytes per
                        // pixel, half of ARGB_8888.
                        int maxSize = Math.max(getResources().getDisplayMetrics().widthPixels,
                                getResources().getDisplayMetrics().heightPixels);
                        Bitmap bitmap = imageDecoder.decode(
                                new ByteArrayImageSource(bytes),
                                new ImageSize(maxSize, maxSize),
                                Bitmap.Config.RGB_565
                        );
                        // Applies the TransformationModel that the camera reported with this
                        // capture to the decoded bitmap before it is shown.
                        bitmap = new Photo().transformBitmap(bitmap, transformationModel);

                        // This runs on the UI thread, possibly after the fragment lost its
                        // activity, so the intent is only touched while an activity is attached.
                        final Bitmap previewBitmap = bitmap;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null && getActivity().getIntent() != null) {
                                    getActivity().getIntent().putExtra(getResources().getString(R.string.image_bytes), previewBitmap);
                                    getActivity().getIntent().putExtra(getString(R.string.image_source_from), "taken_photo");
                                }
                                // Opens the editor panels even when the intent could not be
                                // updated. goEditor itself does nothing once the instance state
                                // has been saved.
                                goEditor();
                            }
                        });

                    } catch (IOException e) {
                        // On a decode failure the exception is only printed, so neither the
                        // preview extra nor the editor switch happens from this job.
                        e.printStackTrace();
                    }
                }
            });

            // Second job: decodes a larger bitmap and writes it to disk as the lasting copy of the
            // photo. Its result then replaces the in-memory preview in the intent.
            getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    final ImageDecoder imageDecoder;
                    imageDecoder = new ImageDecoderImpl();
                    try {
                        // The side is derived from the heap limit. Worked example: a maxMemory of
                        // 268435456 bytes divided by 4 is 67108864, its square root is 8192, and
                        // 8192 divided by 3 is 2730.67. The float is truncated by the int cast to
                        // a 2730x2730 decode bound.
                        float maxSize = (float) ((int) (Math.sqrt(Runtime.getRuntime().maxMemory() / 4L) / 3.0));
                        // The rectangle only carries the width and height that are cast back to
                        // ints for the ImageSize below.
                        Rectangle dstOutTmp = new Rectangle(0.0F, 0.0F, maxSize, maxSize);

                        Bitmap bitmap = imageDecoder.decode(
                                new ByteArrayImageSource(bytes),
                                new ImageSize((int) dstOutTmp.width, (int) dstOutTmp.height),
                                Bitmap.Config.RGB_565
                        );
                        bitmap = new Photo().transformBitmap(bitmap, transformationModel);

                        // This is either a permanent file or the temp file, depending on the
                        // auto-save setting. The temp file is deleted again at the next
                        // onActivityCreated.
                        File photoFile = getPhotoFile();
                        // try-with-resources closes the stream even if compress throws. The JPEG
                        // is written at quality 70.
                        try (FileOutputStream photoOut = new FileOutputStream(photoFile)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, photoOut);
                        }

                        // Only auto-saved photos are registered in the media database. Temp files
                        // stay out of it.
                        if (settings.isAutoSavePhoto()) {
                            ExternalStorage.updateFileInDataBase(getContext(), photoFile);
                        }

                        // Kept in a local variable so the main-thread runnable below can capture
                        // it.
                        String filePath = photoFile.getPath();

                        // This swaps the in-memory bitmap extra for the saved file path. It is
                        // posted to the UI thread after the first job's update, so it runs after it.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null && getActivity().getIntent() != null) {
                                    getActivity().getIntent().removeExtra(getResources().getString(R.string.image_bytes));
                                    getActivity().getIntent().putExtra(getResources().getString(R.string.image_path), filePath);
                                }
                            }
                        });

                        // EXIF is written after the path has been posted to the UI thread. The
                        // intent can therefore name the file before its date and location tags
                        // have been applied.
                        ExifTool.Editor editor = new ExifTool().edit(filePath);
                        editor.setDateTime(new Date());
                        if (settings.isSaveLocation()) {
                            // Location goes into the file only when the save-location setting is
                            // on.
                            editor.setLocation(myLocationManager.getLastKnowLocation());
                        }
                        editor.apply();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onSetDirection(CameraModes.Direction direction) {

        }

        @Override
        public void onSetRatio(RatioModel ratioModel) {

        }

        // Mirrors a flash mode change on the top toolbar's button. Nothing happens while the
        // toolbar is missing or detached, as it is during recording.
        @Override
        public void onChangeFlashMode(CameraModes.Flash flashMode) {
            updateFlashModeButton(flashMode);
        }

        // Refreshes the shutter button from the camera's current recording state after a mode
        // change.
        @Override
        public void onSetVideoMode(boolean videoMode) {
            updateShutterButton();
        }

        // When the camera starts, its default video size is published in the intent under the
        // encoder-maximum keys. Whatever later reads those extras sees the same limits.
        @Override
        public void onStart() {
            BasePhotoVideoModel basePhotoVideoModel = mCameraView.getVideoModelDefault();
            requireActivity().getIntent().putExtra(
                    getString(R.string.video_encoder_width_max),
                    basePhotoVideoModel.getWidth());
            requireActivity().getIntent().putExtra(
                    getString(R.string.video_encoder_height_max),
                    basePhotoVideoModel.getHeight());
        }

        @Override
        public void onStartRecording() {
            // Orientation stays locked for the whole recording and is unlocked in onStopRecording.
            orientationManager.lockOrientation();

            DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
            if (drawer != null)
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            // The toolbar is detached inside a back-stack entry named "recording", so
            // onStopRecording can restore it by popping that name. If the toolbar is already
            // missing or detached, no entry is pushed.
            CameraTopToolbar cameraTopToolbar = getFragment(getFragmentManager(), CameraTopToolbar.class);
            if (cameraTopToolbar != null) {
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out, R.anim.alpha_in, R.anim.alpha_out)
                        .detach(cameraTopToolbar)
                        .addToBackStack("recording")
                        .commit();

                // Runs the detach at once instead of on a later main-loop pass, so the toolbar is
                // gone before the bottom panel switches state.
                getFragmentManager().executePendingTransactions();
            }

            CameraBottomPanelFragment cameraBottomPanelFragment = getCameraBottomPanelFragment();
            if (cameraBottomPanelFragment != null) {
                cameraBottomPanelFragment.onStartRecording();
            }
        }

        @Override
        public void onStopRecording() {
            // Undoes onStartRecording in the same steps: orientation, drawer lock, toolbar and
            // bottom panel.
            orientationManager.unlockOrientation();

            DrawerLayout drawer = requireActivity().findViewById(R.id.drawer_layout);
            if (drawer != null)
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            // This pops the "recording" back-stack entry, if one was pushed, which restores the
            // toolbar.
            requireFragmentManager().popBackStackImmediate("recording", FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // The bottom panel is told after the toolbar's back-stack entry has been popped, which
            // is the reverse of the start order.
            CameraBottomPanelFragment cameraBottomPanelFragment = getCameraBottomPanelFragment();
            if (cameraBottomPanelFragment != null) {
                cameraBottomPanelFragment.onStopRecording();
            }

            // A finished recording leads straight into the editor, just as a taken photo does.
            goEditor();
        }
    };

    private void updateFlashModeButton(CameraModes.Flash flash) {
        CameraTopToolbar cameraTopToolbar = getCameraTopToolbar();
        if (cameraTopToolbar != null) {
            cameraTopToolbar.updateFlashModeButton(flash);
        }
    }

    private void updateShutterButton() {
        CameraBottomPanelFragment cameraBottomPanelFragment = getCameraBottomPanelFragment();
        if (cameraBottomPanelFragment != null) {
            cameraBottomPanelFragment.updateShutterButton(mCameraView.isRecording());
        }
    }

    private OrientationManager orientationManager;

    /**
     * Auto-save chooses a permanent photo file. Otherwise a temp file is used, which
     * onActivityCreated deletes at the next start.
     */
    private File getPhotoFile() {
        return settings.isAutoSavePhoto()
                ? Files.getPhotoFile(requireContext())
                : Files.getPhotoTempFile(getContext());
    }

    private File getVideoFile() {
        return Files.getVideoFile();
    }

    /**
     * Root of the inflated layout. It is also used in onStop to cancel posted restore runnables.
     */
    private ViewGroup mFragmentCameraMiddlePanel;
    private CameraView mCameraView;

    /**
     * Armed in onViewCreated and started with each recording. Its onFinish sets
     * stopRecordingAllowed, which makeVideo checks before it stops.
     */
    private CountDownTimer countDownTimer;
    private boolean stopRecordingAllowed;

    /**
     * Returns the page view at the pager listener's current position, or null when that position
     * is not below the adapter's count. For example, with a count of 0 it always returns null. It
     * does the same lookup as getCurrentView.
     */
    @Nullable
    private View getCurrentAdapterView() {
        return adapter.getCount() > pageChangeListener.getPosition()
                ? adapter.getView(pageChangeListener.getPosition())
                : null;
    }

    /**
     * The same bound check as above, returning the adapter item instead of its view.
     */
    private AndroidResource getCurrentItem() {
        return adapter.getCount() > pageChangeListener.getPosition()
                ? adapter.getItem(pageChangeListener.getPosition())
                : null;
    }

    @Nullable
    private View getCurrentView() {
        return adapter.getCount() > pageChangeListener.getPosition()
                ? adapter.getView(pageChangeListener.getPosition())
                : null;
    }

    /**
     * Finds a fragment by the tag convention used here, which is the class name. isInstance is
     * false for null, so a missing tag, a wrong type or a detached fragment all give null.
     */
    private <T extends Fragment> T getFragment(FragmentManager fragmentManager, Class<T> fragmentClass) {
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(fragmentClass.getName());
        if (fragmentClass.isInstance(fragmentByTag) && !fragmentByTag.isDetached()) {
            return fragmentClass.cast(fragmentByTag);
        }
        return null;
    }

    /**
     * The same bound check, but at the listener's old position, which is the page that was shown
     * before the last selection.
     */
    @Nullable
    private View getLastAdapterView() {
        return adapter.getCount() > pageChangeListener.getOldPosition()
                ? adapter.getView(pageChangeListener.getOldPosition())
                : null;
    }

    @Nullable
    private AndroidResource getPreviousItem() {
        return adapter.getCount() > pageChangeListener.getOldPosition()
                ? adapter.getItem(pageChangeListener.getOldPosition())
                : null;
    }

    @Nullable
    private View getPreviousView() {
        return adapter.getCount() > pageChangeListener.getOldPosition()
                ? adapter.getView(pageChangeListener.getOldPosition())
                : null;
    }

    public static CameraMiddlePanelFragment newInstance() {
        return new CameraMiddlePanelFragment();
    }

    /**
     * Only fills the given transaction and leaves the commit to the caller. It detaches whatever
     * is attached in the three camera containers. Then, for each editor panel, it adds the panel
     * under its class-name tag, or attaches it again if it is detached, or leaves it alone if it
     * is already attached. Each setCustomAnimations call applies to the operations added after it,
     * which is why every call sits directly before its own detach, add or attach.
     */
    private void editorTopAndBottomPanel(FragmentManager fragmentManager, FragmentTransaction fragmentTransaction) {
        Fragment topFragment = fragmentManager.findFragmentById(R.id.top_container);
        if (topFragment != null && !topFragment.isDetached()) {
            // The arguments are enter, exit, pop-enter and pop-exit. The camera's top panel slides
            // out, and when popped it comes back in after a 300 ms delay.
            fragmentTransaction.setCustomAnimations(
                    0, R.anim.top_exit__300, R.anim.top_enter__300_delay_300, 0);
            fragmentTransaction.detach(topFragment);
        }

        Fragment middleFragment = fragmentManager.findFragmentById(R.id.middle_container);
        if (middleFragment != null && !middleFragment.isDetached()) {
            fragmentTransaction.setCustomAnimations(
                    R.anim.middle_panel_enter, R.anim.middle_panel_exit,
                    R.anim.middle_panel_pop_enter, R.anim.middle_panel_pop_exit);
            fragmentTransaction.detach(middleFragment);
        }

        Fragment bottomFragment = fragmentManager.findFragmentById(R.id.bottom_container);
        if (bottomFragment != null && !bottomFragment.isDetached()) {
            fragmentTransaction.setCustomAnimations(
                    0, R.anim.bottom_exit__300, R.anim.bottom_enter__300_delay_300, 0);
            fragmentTransaction.detach(bottomFragment);
        }

        // EDITOR MODE APPEARING...

        // TOP PANEL (TOOLBAR)
        Fragment editorTopPanelToolbarFragment = fragmentManager.findFragmentByTag(EditorTopPanelToolbarFragment.class.getName());
        // Reusing the tagged instance keeps its state when the editor is opened a second time.
        // Only a missing panel is created anew.
        if (editorTopPanelToolbarFragment == null) {
            editorTopPanelToolbarFragment = EditorTopPanelToolbarFragment.Companion.newInstance();
            fragmentTransaction.setCustomAnimations(
                    R.anim.top_enter__300_delay_300, 0, 0, R.anim.top_exit__300);
            fragmentTransaction.add(R.id.top_container, editorTopPanelToolbarFragment, EditorTopPanelToolbarFragment.class.getName());
        } else if (editorTopPanelToolbarFragment.isDetached()) {
            fragmentTransaction.setCustomAnimations(
                    R.anim.top_enter__300_delay_300, 0, 0, R.anim.top_exit__300);
            fragmentTransaction.attach(editorTopPanelToolbarFragment);
        }

        // MIDDLE PANEL
        Fragment editorMiddlePanelFragment = fragmentManager.findFragmentByTag(EditorMiddlePanelFragment.class.getName());
        if (editorMiddlePanelFragment == null) {
            editorMiddlePanelFragment = EditorMiddlePanelFragment.newInstance();
            fragmentTransaction.setCustomAnimations(
                    R.anim.middle_panel_enter, R.anim.middle_panel_exit,
                    R.anim.middle_panel_pop_enter, R.anim.middle_panel_pop_exit);
            fragmentTransaction.add(R.id.middle_container, editorMiddlePanelFragment, EditorMiddlePanelFragment.class.getName());
        } else if (editorMiddlePanelFragment.isDetached()) {
            fragmentTransaction.setCustomAnimations(
                    R.anim.middle_panel_enter, R.anim.middle_panel_exit,
                    R.anim.middle_panel_pop_enter, R.anim.middle_panel_pop_exit);
            fragmentTransaction.attach(editorMiddlePanelFragment);
        }

        // BOTTOM PANEL (SHARE)
        Fragment editorBottomPanelShareFragment = fragmentManager.findFragmentByTag(EditorBottomPanelShareFragment.class.getName());
        if (editorBottomPanelShareFragment == null) {
            editorBottomPanelShareFragment = EditorBottomPanelShareFragment.newInstance();
            fragmentTransaction.setCustomAnimations(
                    R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300);
            fragmentTransaction.add(R.id.bottom_container, editorBottomPanelShareFragment, EditorBottomPanelShareFragment.class.getName());
        } else if (editorBottomPanelShareFragment.isDetached()) {
            fragmentTransaction.setCustomAnimations(
                    R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300);
            fragmentTransaction.attach(editorBottomPanelShareFragment);
        }
    }

    @Override
    public void onAttachFragment2(@NotNull Fragment fragment) {
    }

    /**
     * When the skin catalog detaches, its last picked item, if any, is applied through the same
     * path as the EventBus click event.
     */
    @Override
    public void onDetachFragment2(@NotNull Fragment fragment) {
        if (fragment instanceof SkinCatalogFragment) {
            SkinCatalogFragment skinCatalogFragment = (SkinCatalogFragment) fragment;
            SkinCatalogFragment.OnItemClickEvent itemClickEvent = skinCatalogFragment.getItemClickEvent();
            if (itemClickEvent != null) {
                onEvent(itemClickEvent);
            }
        }
    }

    public void onClickFlashModeButton() {
        mCameraView.changeFlashMode();
    }

    public void onClickSwitchCameraButton() {
        mCameraView.switchCamera();
    }

    /**
     * Toggles video mode in the intent for both camera and editor, switches the camera and closes
     * the quick gallery by popping the top back-stack entry. It then rebuilds the ratio list for
     * the new mode. The photo list holds 4:3 and 1:1, and the video list holds 16:9 and 1:1.
     */
    public void onClickVideoModeButton() {
        boolean videoMode = !IntentHelper.isCameraVideoMode(getActivity());

        IntentHelper.setCameraMode(requireActivity(), videoMode);
        IntentHelper.setEditorMode(requireActivity(), videoMode);

        mCameraView.setVideoMode(videoMode);

        QuickGalleryFragment quickGalleryFragment = getFragment(requireFragmentManager(), QuickGalleryFragment.class);
        if (quickGalleryFragment != null) {
            requireFragmentManager().popBackStack();
        }

        if (videoMode == false) {
            aspectRatioList = Arrays.asList(
                    new AspectRatio("4:3", 4f / 3f),
                    new AspectRatio("1:1", 1f / 1f));
        } else // videoMode == true
        {
            aspectRatioList = Arrays.asList(
                    new AspectRatio("16:9", 16f / 9f),
                    new AspectRatio("1:1", 1f / 1f));
        }

        // The new iterator starts from the current index, so its first item is the entry at the
        // same position in the new list. For example, index 0 maps 4:3 to 16:9, and index 1 maps
        // 1:1 to 1:1.
        aspectRatioIterator = Iterators.INSTANCE.cycleWithIndex(aspectRatioList, currentAspectRatio.getIndex());
        IndexedValue<AspectRatio> itemWithIndex = aspectRatioIterator.next();
        // The layout, adapter, intent and toolbar are updated only when the new indexed item
        // differs from the current one.
        if (!itemWithIndex.equals(currentAspectRatio)) {
            currentAspectRatio = itemWithIndex;
            aspectRatioLayout.setDimensionRatioValue(currentAspectRatio.getValue().getDimensionRatioValue());
            aspectRatioLayout.requestLayout();
            updateAdapterViewAndData();

            // Stored as a Serializable extra. initializeExtras reads it back the same way.
            requireActivity().getIntent().putExtra("selected_aspect_ratio", currentAspectRatio.getValue());

            // The ratio's name depends on the frame's inverse flag. The same string picks the
            // skins for the adapter and labels the toolbar button.
            String ratioName = currentAspectRatio.getValue().getDimensionRatioWhenInverse(aspectRatioLayout.getDimensionRatioInverse());
            CameraTopToolbar cameraTopToolbar = getCameraTopToolbar();
            if (cameraTopToolbar != null) {
                cameraTopToolbar.updateAspectRatioButton(ratioName);
            }
        }
    }

    /**
     * Order matters. restoreInstanceState sets currentAspectRatio, which initializeExtras and the
     * later adapter fill both read. setUpGestures needs the views found in onViewCreated and the
     * transformer and detector created just before it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The application must implement MyLocationManagerProvider. Otherwise this cast throws
        // ClassCastException.
        myLocationManager = ((MyLocationManagerProvider) requireContext().getApplicationContext())
                .getMyLocationManager();

        logger.addSplit("onActivityCreated()");

        // Cleared again so that goEditor may commit transactions after a return from a saved
        // state.
        saveInstanceStateCalled = false;

        restoreInstanceState();

        orientationManager = new OrientationManager(getActivity());

        initializeExtras();

        // The skin set to show, taken from the intent. It defaults to set 0 when there is no
        // extra.
        currentSkinSetIndex = getActivity().getIntent().getIntExtra(getString(R.string.skin_set_id), 0);

        Context applicationContext = getContext().getApplicationContext();
        if (applicationContext instanceof WeatherShotApplication) {
            ((WeatherShotApplication) applicationContext).getSession().restart();
        }

        // Removes any temp photo left from an earlier capture that was not auto-saved.
        File photoTempFile = Files.getPhotoTempFile(getContext());
        if (photoTempFile != null) {
            IOTools.delete(photoTempFile.getPath());
        }

        // Requests local weather for the last known location. Without one, the offline location
        // DAO is asked, and its callback makes the same request once a location arrives.
        Location location = myLocationManager.getLastKnowLocation();
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            OfflineRequestHelper.requestLocalWeather(Realm.getDefaultInstance(), latLng);
        } else {
            OfflineLocationDao offlineLocationDao = OfflineLocationDao.getInstance(Realm.getDefaultInstance());
            offlineLocationDao.setCallback(new OfflineLocationDao.Callback() {
                @Override
                public void onReceiveLocation(Location location) {
                    // A null location from the DAO leads to no weather request.
                    if (location != null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        OfflineRequestHelper.requestLocalWeather(Realm.getDefaultInstance(), latLng);
                    }
                }
            });
            offlineLocationDao.request();
        }

        // Sets the frame's ratio without animation before the adapter is filled, so the ratio name
        // used to pick skins matches the frame.
        aspectRatioLayout.setDimensionRatioValue(currentAspectRatio.getValue().getDimensionRatioValue());

        String ratioName = currentAspectRatio.getValue().getDimensionRatioWhenInverse(aspectRatioLayout.getDimensionRatioInverse());
        CameraTopToolbar cameraTopToolbar = getCameraTopToolbar();
        if (cameraTopToolbar != null) {
            cameraTopToolbar.updateAspectRatioButton(ratioName);
        }

        // Both objects must exist before setUpGestures, which attaches listeners to them and
        // routes every touch through them.
        viewTransformer = new SnapseedTransform(getContext());
        gestureDetector = new GestureDetectorAdapter(getContext());
        setUpGestures();

        logger.dumpToLog();
    }

    /**
     * Resets the editor-related extras for a new camera session: background, alpha, transform
     * state and every image source are removed, the filter becomes 0 and inverted colors false.
     */
    private void initializeExtras() {
        Intent intent = requireActivity().getIntent();
        intent.removeExtra(getString(R.string.transform_tool_bundle_key));
        intent.removeExtra("bundle");
        intent.removeExtra("selected_background");
        intent.removeExtra("selected_aspect_ratio");
        intent.putExtra("selected_photo_filter", 0);
        intent.putExtra(getString(R.string.inverted_colors), false);
        intent.removeExtra("selected_alpha");

        intent.removeExtra(getString(R.string.image_path));
        intent.removeExtra(getString(R.string.image_bytes));
        intent.removeExtra(getString(R.string.image_uri));
        intent.removeExtra(getString(R.string.cropped_bitmap_byte_array));
        intent.removeExtra(getString(R.string.image_source_from));

        // The ratio was just removed above, so this writes currentAspectRatio back and the extra
        // matches the restored selection.
        if (requireActivity().getIntent().getSerializableExtra("selected_aspect_ratio") == null) {
            requireActivity().getIntent().putExtra("selected_aspect_ratio", currentAspectRatio.getValue());
        }
    }

    /**
     * The timing logger is reset before super.onCreate, so its splits cover the whole creation
     * sequence.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        logger.reset(TAG, "matrix");
        super.onCreate(savedInstanceState);

        logger.addSplit("onCreate()");

        // The application context must be a WeatherShotApplication and a
        // SkinSetsRepositoryProvider, and the activity a BillingProvider. Otherwise these casts
        // throw.
        settings = ((WeatherShotApplication) requireContext().getApplicationContext()).getSettings();
        skinRepository = ((SkinSetsRepositoryProvider) requireContext().getApplicationContext()).getSkinSetsRepository();
        billingProvider = ((BillingProvider) requireActivity());

        // The view model is built from the current subscription state and purchases. Only its
        // element list is kept.
        SkinCatalogViewModel viewModel = new SkinCatalogViewModel(
                requireContext(),
                billingProvider.isSubscriber(),
                billingProvider.getPurchasedItemList());
        elementDataA = viewModel.getElementDataA();
    }

    /**
     * Inflates the panel layout and restarts the application session, as onActivityCreated also
     * does.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.addSplit("onCreateView()");

        Context applicationContext = requireContext().getApplicationContext();
        if (applicationContext instanceof WeatherShotApplication) {
            ((WeatherShotApplication) applicationContext).getSession().restart();
        }

        return inflater.inflate(R.layout.fragment_camera__middle_panel, container, false);
    }

    /**
     * quitSafely still delivers messages that are already due, so capture jobs posted without
     * delay finish. Clearing the field makes getBackgroundHandler start a fresh thread if it is
     * used again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBackgroundHandler != null) {
            mBackgroundHandler.getLooper().quitSafely();
            mBackgroundHandler = null;
        }
    }

    /**
     * Handles the result of the text editor opened by showTextEditor with the same request code.
     * On OK, each returned field overwrites the stored UserData, and absent fields leave it
     * unchanged. The pages are then rebuilt from the data repository and the existing pages are
     * refreshed.
     */
    @Override
    public void onDialogResult(int requestCode, int resultCode, @Nullable Bundle resultList) {
        switch (requestCode) {
            case 1463:
                if (DialogFragmentCallback.Companion_2.getRESULT_OK() == resultCode && resultList != null) {
                    // User data lives in the intent as a Serializable. A fresh UserData is used
                    // when none has been stored yet.
                    UserData userData = (UserData) requireActivity().getIntent().getSerializableExtra("user_data");
                    if (userData == null)
                        userData = new UserData();
                    String place = resultList.getString("location");
                    if (place != null) {
                        userData.setPlace(place);
                    }
                    // Integer.MAX_VALUE marks a missing temperature. A bundle without
                    // "temperature" returns that default and keeps the old value.
                    int temperature = resultList.getInt("temperature", Integer.MAX_VALUE);
                    if (temperature != Integer.MAX_VALUE) {
                        userData.setTemperature(temperature);
                    }
                    String code = resultList.getString("weather");
                    if (code != null) {
                        userData.setWeatherCondition(code);
                    }
                    String customText = resultList.getString("text");
                    if (customText != null) {
                        userData.setCustomText(customText);
                    }
                    String emoji = resultList.getString("emoji_text");
                    if (emoji != null) {
                        userData.setEmoji(emoji);
                    }
                    requireActivity().getIntent().putExtra("user_data", userData);
                    List<PageData> pageDataList = new DataRepository(skinRepository, requireActivity())
                            .getPageDataList(
                                    currentSkinSetIndex,
                                    currentAspectRatio.getValue().getDimensionRatioWhenInverse(aspectRatioLayout.getDimensionRatioInverse())
                            );
                    adapter.setData(pageDataList);
                    adapter.notifyInstantiatedItemList();
                }
                break;
        }
    }

    /**
     * Capture button clicks from the bottom panel arrive through EventBus while the fragment is
     * started.
     */
    @Subscribe
    public void onEvent(CameraBottomPanelFragment.OnClickCaptureButtonEvent event) {
        dispatchCapture();
    }

    /**
     * A catalog pick selects a skin set through its group index and a page through its child
     * index. Both are stored in the intent, the pages are reloaded, the pager jumps to the page
     * and fades in over 500 ms.
     */
    @Subscribe
    public void onEvent(SkinCatalogFragment.OnItemClickEvent event) {
        currentSkinSetIndex = event.getGroupIndex();
        requireActivity().getIntent().putExtra(getString(R.string.skin_set_id), currentSkinSetIndex);
        int childIndex = event.getChildIndex();
        requireActivity().getIntent().putExtra(getString(R.string.skin_index), childIndex);

        updateAdapterViewAndData();

        // Runs after the reload, so the child index refers to a page of the newly chosen set.
        viewPager.setCurrentItem(childIndex);

        AndroidResource androidResource = getCurrentItem();
        if (androidResource != null) {
            androidResource.getEntryName();
        }
        String skinKey;
        skinKey = skinRepository.getSkinSetByIndex(currentSkinSetIndex).getName() + "_" + String.valueOf(viewPager.getCurrentItem());

        ObjectAnimator animator = ObjectAnimator.ofFloat(viewPager, "alpha", 0.0f, 1.0f);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        logger.addSplit("onPause()");

        // The camera is stopped on pause and started again in onResume only if the permissions are
        // still granted.
        mCameraView.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        logger.addSplit("onResume()");

        // Resets the flag that goEditor checks, because the fragment can commit transactions again
        // after resuming.
        saveInstanceStateCalled = false;

        boolean requiredPermissionsGranted = EasyPermissions.hasPermissions(requireContext(), MyPermissionActivity.REQUIRED_PERMISSIONS_TO_START);
        if (requiredPermissionsGranted) {
            // The isStarted check keeps the camera from being started twice when startCamera has
            // already run.
            if (!mCameraView.isStarted()) {
                mCameraView.start();
                logger.addSplit("camera starting...");
            }
        }

        logger.dumpToLog();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here until the next start, resume or view creation, goEditor skips its transaction.
        saveInstanceStateCalled = true;
        saveInstanceState();
    }

    @Override
    public void onStart() {
        super.onStart();

        logger.addSplit("onStart()");

        saveInstanceStateCalled = false;

        // EventBus handlers only run between onStart and onStop, which unsubscribes.
        EventBusUtils.subscribe(this);

        logger.dumpToLog();
    }

    @Override
    public void onStop() {
        super.onStop();

        logger.addSplit("onStop()");

        EventBusUtils.unsubscribe(this);

        // Cancels any posted restore of the transform state, then writes the current transform
        // into the intent right away.
        mFragmentCameraMiddlePanel.removeCallbacks(restoreTransformToolFromIntent);
        saveTransformToolInIntent.run();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        logger.addSplit("onViewCreated()");

        saveInstanceStateCalled = false;

        mFragmentCameraMiddlePanel = view.findViewById(R.id.fragment_camera_middle_panel);

        mCameraView = mFragmentCameraMiddlePanel.findViewById(R.id.cameraPreviewContainer);
        mCameraView.setScaleType(ScaleType.UP);
        // Passes the activity intent and the event callbacks to the camera view. The events above
        // report back through mICameraEvents.
        mCameraView.set(
                getContext(),
                getActivity().getIntent(),
                mICameraEvents);

        // A 3000 ms timer with 1000 ms ticks. The ticks are ignored, and only onFinish matters,
        // because it allows stopping.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                stopRecordingAllowed = true;
            }
        };

        // These views must be found before onActivityCreated, where setUpGestures and the ratio
        // setup use them.
        aspectRatioLayout = view.findViewById(R.id.aspect_ratio_layout);
        viewPager = view.findViewById(mobi.cylerix.weathershotapp.R.id.view_pager);
        pageIndicator = view.findViewById(mobi.cylerix.weathershotapp.R.id.view_pager_indicator);
    }

    /**
     * Advances the cycling ratio iterator, so with two ratios each call alternates between them.
     * The current page fades out first. The frame then animates to the new ratio after the
     * resize_offset delay, and the pages are rebuilt for that ratio and faded back in. The intent
     * extra and the toolbar label change at once, before the animations end.
     */
    public void nextRatio() {
        currentAspectRatio = aspectRatioIterator.next();

        final View viewToAnimate = adapter.getView(pageChangeListener.getPosition());
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                viewToAnimate,
                "alpha",
                viewToAnimate.getAlpha(),
                0f);
        animator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                float dimensionRatioValue = currentAspectRatio.getValue().getDimensionRatioValue();
                Animator resizeAnimator = aspectRatioLayout.animateTo(dimensionRatioValue);
                resizeAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                resizeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        updateAdapterViewAndData();

                        ObjectAnimator animator = ObjectAnimator.ofFloat(
                                adapter.getView(pageChangeListener.getPosition()),
                                "alpha",
                                0f, 1f);
                        animator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                        animator.start();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Turns off text-size measuring on every AutoResizeTextView inside the
                        // pager while the frame is resizing.
                        ViewTools.visitViewRecursively(viewPager, new ViewTools.ViewVisitor() {
                            @Override
                            public void visitView(View view) {
                                if (view instanceof AutoResizeTextView) {
                                    ((AutoResizeTextView) view).setMeasureTextSizeEnabled(false);
                                }
                            }
                        });
                    }
                });
                resizeAnimator.setStartDelay(getResources().getInteger(R.integer.resize_offset));
                resizeAnimator.start();
            }
        });
        animator.start();

        // Runs right away, so readers of the intent see the new ratio while the animations are
        // still running.
        requireActivity().getIntent().putExtra("selected_aspect_ratio", currentAspectRatio.getValue());

        String ratioName = currentAspectRatio.getValue().getDimensionRatioWhenInverse(aspectRatioLayout.getDimensionRatioInverse());
        CameraTopToolbar cameraTopToolbar = getCameraTopToolbar();
        if (cameraTopToolbar != null) {
            cameraTopToolbar.updateAspectRatioButton(ratioName);
        }
    }

    /**
     * Collects what the current page shows into dialog arguments: temperature, weather and icon
     * set, location, user text and emoji. Each comes with a has flag. Then it adds a
     * TextEditorDialogFragment with request code 1463, whose result returns through
     * onDialogResult.
     */
    private void showTextEditor() {
        FragmentManager fragmentManager = requireFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        View currentView = getCurrentView();
        // The class names in the page's view tree. Only the Street check below uses them.
        List<CharSequence> classNameList = ViewTools.getClassNameList(currentView);
        Bundle dataSetArgs = new Bundle();

        ViewTools.visitViewRecursively(currentView, view -> {
            if (view instanceof CurrentTemperature) {
                dataSetArgs.putBoolean("hasTemperature", true);
                dataSetArgs.putInt("temperature", ((CurrentTemperature) view).getBaseValue());
            }

            if (view instanceof CurrentWeatherIcon) {
                dataSetArgs.putBoolean("hasWeather", true);
                CurrentWeatherIcon icon = (CurrentWeatherIcon) view;
                dataSetArgs.putString("weather", icon.getWeatherCondition());
                dataSetArgs.putString("iconSet", icon.getWeatherIconSet());
            }

            if (view instanceof Street) {
                dataSetArgs.putBoolean("hasLocation", true);
                dataSetArgs.putString("location", ((Street) view).getText().toString());
            }

            // City supplies the location only when the page has no Street view. A page with both
            // always reports the Street text, whatever the visit order.
            if (view instanceof City) {
                if (!classNameList.contains(Street.class.getName())) {
                    dataSetArgs.putBoolean("hasLocation", true);
                    dataSetArgs.putString("location", ((City) view).getBaseText());
                }
            }

            if (view instanceof UserTextView) {
                dataSetArgs.putBoolean("hasText", true);
                dataSetArgs.putString("text", ((UserTextView) view).getText().toString());
            }

            if (view instanceof EmojiWeather) {
                dataSetArgs.putBoolean("emoji_component", true);
                dataSetArgs.putString("emoji_text", ((EmojiWeather) view).getText().toString());
            }
        });

        TextEditorDialogFragment dialogFragment;
        dialogFragment = TextEditorDialogFragment.newInstance(1463, dataSetArgs);

        fragmentTransaction.setCustomAnimations(
                R.anim.activity_open_enter, 0,
                0, R.anim.activity_close_exit
        );
        // Added under its class-name tag without a container view. The transaction is committed
        // without a back-stack entry.
        fragmentTransaction.add(dialogFragment, TextEditorDialogFragment.class.getName());
        fragmentTransaction.commit();
    }

    /**
     * Returns null when there is no fragment manager, no fragment with the class-name tag, or only
     * a detached one.
     */
    @Nullable
    private CameraBottomPanelFragment getCameraBottomPanelFragment() {
        CameraBottomPanelFragment cameraBottomPanelFragment = null;

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment fragmentByTag = fragmentManager.findFragmentByTag(CameraBottomPanelFragment.class.getName());

            if (fragmentByTag instanceof CameraBottomPanelFragment && !fragmentByTag.isDetached()) {
                cameraBottomPanelFragment = (CameraBottomPanelFragment) fragmentByTag;
            }
        }

        return cameraBottomPanelFragment;
    }

    /**
     * The same lookup as above for the top toolbar. It is null while recording, because the
     * toolbar is detached then.
     */
    @Nullable
    private CameraTopToolbar getCameraTopToolbar() {
        CameraTopToolbar cameraTopToolbar = null;

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment fragmentByTag = fragmentManager.findFragmentByTag(CameraTopToolbar.class.getName());

            if (fragmentByTag instanceof CameraTopToolbar && !fragmentByTag.isDetached()) {
                cameraTopToolbar = (CameraTopToolbar) fragmentByTag;
            }
        }

        return cameraTopToolbar;
    }

    /**
     * Does nothing until the fragment has a view. Otherwise it wires the scroll-axis detector, the
     * transformer's touch listeners, the page listener, long-press and tap gestures, and the
     * adapter. Last it routes all pager touches through one listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setUpGestures() {
        if (getView() != null) {
            ScrollAxisDetector axisDetector = new ScrollAxisDetector(requireContext());
            // Maps the detected scroll axis to a transform config. Horizontal drops back to NONE
            // unless an advanced mode or NONE is active. Vertical turns NONE into MOVE_Y. Any
            // other axis ends advanced mode as ADVANCED_OFF, or otherwise resets to NONE.
            axisDetector.setCallback(currentScrollAxis -> {
                System.out.println("CameraMiddlePanelFragment.onScrollAxisChanged " + currentScrollAxis.name());

                _scrollAxis = currentScrollAxis;

                switch (_scrollAxis) {
                    case HORIZONTAL: {
                        if (currentConfig != Config.NONE
                                && currentConfig != Config.ADVANCED_ON
                                && currentConfig != Config.ADVANCED_OFF) {
                            changeConfig(Config.NONE);
                        }
                    }
                    break;
                    case VERTICAL: {
                        if (currentConfig == Config.NONE) {
                            changeConfig(Config.MOVE_Y);
                        }
                    }
                    break;
                    default: {
                        if (currentConfig == Config.ADVANCED_ON || currentConfig == Config.ADVANCED_OFF) {
                            changeConfig(Config.ADVANCED_OFF);
                        } else {
                            changeConfig(Config.NONE);
                        }
                        break;
                    }
                }
            });

            // While a finger is down on the overlay, the top panel fades out over 300 ms and both
            // panels intercept touches, so drags are not taken by their buttons. Up and cancel
            // reverse this. The containers must be InterceptTouchEventFrameLayout instances for
            // these casts.
            viewTransformer.addOnActionDownUpListener(new OnActionListenerAdapter() {
                @Override
                public void onActionUp(MotionEvent event) {
                    View topPanel = getActivity().findViewById(R.id.top_container);
                    ((InterceptTouchEventFrameLayout) topPanel).setInterceptTouchEvent(false);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(topPanel, "alpha", topPanel.getAlpha(), 1f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animator);
                    animatorSet.setDuration(300);
                    animatorSet.start();

                    InterceptTouchEventFrameLayout bottomPanel = getActivity().findViewById(R.id.bottom_container);
                    bottomPanel.setInterceptTouchEvent(false);
                }

                @Override
                public void onActionDown(MotionEvent event) {
                    View topPanel = getActivity().findViewById(R.id.top_container);
                    ((InterceptTouchEventFrameLayout) topPanel).setInterceptTouchEvent(true);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(topPanel, "alpha", topPanel.getAlpha(), 0f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animator);
                    animatorSet.setDuration(300);
                    animatorSet.start();

                    InterceptTouchEventFrameLayout bottomPanel = getActivity().findViewById(R.id.bottom_container);
                    bottomPanel.setInterceptTouchEvent(true);
                }

                @Override
                public void onActionCancel(MotionEvent event) {
                    View topPanel = getActivity().findViewById(R.id.top_container);
                    ((InterceptTouchEventFrameLayout) topPanel).setInterceptTouchEvent(false);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(topPanel, "alpha", topPanel.getAlpha(), 1f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animator);
                    animatorSet.setDuration(300);
                    animatorSet.start();

                    InterceptTouchEventFrameLayout bottomPanel = getActivity().findViewById(R.id.bottom_container);
                    bottomPanel.setInterceptTouchEvent(false);
                }
            });

            // Both the gesture detector and, further down, the transformer start from the NONE
            // config bundle, so they agree before the first touch.
            Bundle initialArgs = Config.NONE.getBundle();
            gestureDetector.loadArguments(initialArgs);

            // Tracks old position, position and scroll state for the lookups above. On a selection
            // it binds the transformer to the new page's target. A previous target is reset only
            // if the transformer still held it. The page's background is made to follow the
            // target. The config goes back to NONE, and the page index is stored in the intent.
            pageChangeListener = new OnPageChangeListenerAdapter() {

                @Override
                public void onPageSelected(int oldPosition, int position) {
                    Log.d(TAG, "onPageSelected: " + oldPosition + " ==> " + position);
                    Log.d(TAG, "onPageSelected: " + getPreviousItem() + " ==> " + getCurrentItem());
                    Log.d(TAG, "onPageSelected: " + getLastAdapterView() + " ==> " + getCurrentAdapterView());

                    boolean fromUser = false;

                    View previousView = getLastAdapterView();
                    View currentView = getCurrentAdapterView();
                    // A selection counts as from the user when either the old or the new page view
                    // exists in the adapter.
                    if (previousView != null || currentView != null) {
                        fromUser = true;
                    }
                    Log.d(TAG, "onPageSelected: fromUser=" + fromUser);

                    if (fromUser) {
                        AndroidResource androidResource = getCurrentItem();
                        if (androidResource != null) {
                            androidResource.getEntryName();
                        }
                        String skinKey = skinRepository.getSkinSetByIndex(currentSkinSetIndex).getName() + "_" + String.valueOf(viewPager.getCurrentItem());
                    }

                    // A selection while idle, such as setCurrentItem without a drag, rebinds at
                    // once. During a drag, rebinding waits for onPageScrollStateChanged to report
                    // idle.
                    if (getState() == ViewPager.SCROLL_STATE_IDLE) {
                        if (previousView != null) {
                            View previousTarget = previousView.findViewById(R.id.target);
                            if (viewTransformer.getTarget() == previousTarget && viewTransformer.getTarget() != null) {
                                viewTransformer.resetToDefaultValues();
                            }
                        }

                        if (currentView != null) {
                            View currentTarget = currentView.findViewById(R.id.target);
                            viewTransformer.setTarget(currentTarget);
                            viewTransformer.clearViewListToFollowTarget();
                            View background = currentView.findViewById(R.id.background_wrapper);
                            if (background != null) {
                                viewTransformer.addViewToFollowTarget(background);
                            }
                        }
                    }

                    if (currentConfig != Config.NONE) {
                        changeConfig(Config.NONE);
                    }

                    getActivity().getIntent().putExtra(getString(R.string.skin_index), position);
                }

                @Override
                public void onPageScrollStateChanged(int oldState, int state) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // Resets axis detection whenever scrolling settles, so the next gesture
                        // chooses its axis afresh.
                        axisDetector.resetTouch();

                        // Rebinding happens only when the settled page differs from the previous
                        // one. A drag that snaps back keeps the current target and transform.
                        if (this.getOldPosition() != this.getPosition()) {
                            View previousView = getLastAdapterView();
                            View currentView = getCurrentAdapterView();
                            if (previousView != null) {
                                View previousTarget = previousView.findViewById(R.id.target);
                                if (viewTransformer.getTarget() == previousTarget &&
                                        viewTransformer.getTarget() != null) {
                                    viewTransformer.resetToDefaultValues();
                                }
                            }

                            if (currentView != null) {
                                View currentTarget = currentView.findViewById(R.id.target);
                                viewTransformer.setTarget(currentTarget);
                                viewTransformer.clearViewListToFollowTarget();
                                View background = currentView.findViewById(R.id.background_wrapper);
                                if (background != null) {
                                    viewTransformer.addViewToFollowTarget(background);
                                }
                            }
                        }
                    }
                }
            };

            gestureDetector.addPressGestureListener(new OnPressGestureListenerAdapter() {
                @Override
                public void onLongPress(MotionEvent motionEvent) {
                    // Advanced mode starts only while the pager is idle. A 200 ms pulse scales the
                    // target down by a tenth and back, for example from 1.0 to 0.9 to 1.0.
                    if (pageChangeListener.getState() == ViewPager.SCROLL_STATE_IDLE) {
                        changeConfig(Config.ADVANCED_ON);

                        View target = viewTransformer.getTarget();
                        float scaleX = target.getScaleX();
                        float scaleY = target.getScaleY();

                        ObjectAnimator animX = ObjectAnimator.ofFloat(
                                target,
                                "scaleX",
                                scaleX,
                                scaleX - (scaleX * 0.1f),
                                scaleX);
                        ObjectAnimator animY = ObjectAnimator.ofFloat(
                                target,
                                "scaleY",
                                scaleY,
                                scaleY - (scaleY * 0.1f),
                                scaleY);

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animX, animY);
                        animatorSet.setDuration(200);
                        animatorSet.start();
                    }
                }
            });

            gestureDetector.addTapGestureListener(new OnTapGestureListenerAdapter() {
                @Override
                public void onSingleTapConfirmed(MotionEvent e) {
                    // Taps are tested against the target using raw screen coordinates. A tap
                    // inside it opens the text editor. A tap outside it focuses the camera. Pages
                    // without a target ignore taps.
                    View inflatedView = adapter.getView(viewPager.getCurrentItem());
                    View target = inflatedView.findViewById(R.id.target);
                    if (target != null) {
                        if (ViewUtils.isViewInBounds(target,
                                (int) e.getRawX(),
                                (int) e.getRawY())) {
                            showTextEditor();
                        } else {
                            ResolutionModel resolutionModel = new ResolutionModel(
                                    aspectRatioLayout.getWidth(),
                                    aspectRatioLayout.getHeight());
                            // Focus uses the event's coordinates relative to the touched view,
                            // together with the frame's current size as the resolution.
                            mCameraView.setFocus(e.getX(), e.getY(), resolutionModel);
                        }
                    }
                }
            });

            viewTransformer.loadArguments(initialArgs);

            adapter = new PhotoWeatherAdapter(requireContext());
            // Binds the transformer to a page's target as soon as the current page is inflated.
            // The first page gets no onPageSelected, so this covers it.
            adapter.setOnViewCreatedListener((inflatedView, position) -> {
                if (pageChangeListener.getPosition() == position) {
                    View target = inflatedView.findViewById(R.id.target);
                    viewTransformer.setTarget(target);
                    viewTransformer.clearViewListToFollowTarget();

                    View background = inflatedView.findViewById(R.id.background_wrapper);
                    if (background != null)
                        viewTransformer.addViewToFollowTarget(background);
                }
            });
            viewPager.setAdapter(adapter);
            // Returning true consumes every event, so the pager only scrolls when this listener
            // forwards the event. Vertical drags and advanced mode keep the event from the pager,
            // letting the overlay move instead of the page. The axis detector only sees events
            // while the pager is idle.
            viewPager.setOnTouchListener((v, event) -> {
                if (pageChangeListener.getState() == ViewPager.SCROLL_STATE_IDLE) {
                    axisDetector.onTouchEvent(event);
                }

                if (_scrollAxis != ScrollAxisDetector.ScrollAxis.VERTICAL && currentConfig != Config.ADVANCED_ON) {
                    viewPager.onTouchEvent(event);
                }

                gestureDetector.onTouchEvent(event);
                viewTransformer.onTouch(v, event);
                return true;
            });
            // Registered after the adapter is set, so page callbacks can always reach a non-null
            // adapter.
            viewPager.addOnPageChangeListener(pageChangeListener);

            // First fill of the pages. The indicator is bound afterwards, so it sees the loaded
            // page count.
            updateAdapterViewAndData();

            pageIndicator.setViewPager(viewPager);
        }
    }

    /**
     * Writes the transformer's state into the activity intent, but only when an activity, an
     * intent and a bound target all exist. onStop runs it.
     */
    private Runnable saveTransformToolInIntent = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && getActivity().getIntent() != null) {
                if (viewTransformer != null && viewTransformer.getTarget() != null) {
                    viewTransformer.onSaveInstanceState(getActivity().getIntent());
                }
            }
        }
    };

    /**
     * The counterpart that reads the transform state back from the intent, with the same guards.
     */
    private Runnable restoreTransformToolFromIntent = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && getActivity().getIntent() != null) {
                if (viewTransformer != null && viewTransformer.getTarget() != null) {
                    viewTransformer.onRestoreInstanceState(getActivity().getIntent());
                }
            }
        }
    };

    /**
     * Public entry point that starts the preview. It does nothing before the view exists or when
     * the camera is already running.
     */
    public void startCamera() {
        logger.reset(TAG, "startCamera");

        if (mCameraView != null && !mCameraView.isStarted()) {
            mCameraView.start();
        }

        logger.dumpToLog();
    }

    /**
     * The index is kept in the activity intent rather than the outState bundle.
     * restoreInstanceState reads it at the next onActivityCreated.
     */
    private void saveInstanceState() {
        if (currentAspectRatio != null) {
            requireActivity().getIntent().putExtra("aspect_ratio_index", currentAspectRatio.getIndex());
        }
    }

    /**
     * Builds the ratio list for the mode stored in the intent and positions the cycle at the saved
     * index, which defaults to 0. For example, video mode with index 1 makes 1:1 current, and the
     * next nextRatio call returns 16:9.
     */
    private void restoreInstanceState() {
        if (IntentHelper.isCameraVideoMode(getActivity()) == false) {
            aspectRatioList = Arrays.asList(
                    new AspectRatio("4:3", 4f / 3f),
                    new AspectRatio("1:1", 1f / 1f));
        } else // IntentHelper.isCameraVideoMode(getActivity()) == true
        {
            aspectRatioList = Arrays.asList(
                    new AspectRatio("16:9", 16f / 9f),
                    new AspectRatio("1:1", 1f / 1f));
        }

        int startIndex = requireActivity().getIntent().getIntExtra("aspect_ratio_index", 0);
        aspectRatioIterator = Iterators.INSTANCE.cycleWithIndex(aspectRatioList, startIndex);
        currentAspectRatio = aspectRatioIterator.next();
        requireActivity().getIntent().putExtra("selected_aspect_ratio", currentAspectRatio.getValue());
    }

    /**
     * Loads the config's bundle into both the transformer and the gesture detector, so their
     * behaviour changes together. Only then is it recorded as current.
     */
    private void changeConfig(Config arguments) {
        viewTransformer.loadArguments(arguments.getBundle());
        gestureDetector.loadArguments(arguments.getBundle());
        Config oldConfig = currentConfig;
        currentConfig = arguments;

        Log.d(TAG, "changeConfig " + oldConfig + " ==> " + arguments);
    }

    /**
     * Rebuilds the pages for the current skin set and ratio. The page data and the list of layouts
     * come from the same set index and ratio name, so they line up. Each layout is found by its
     * resource name through getIdentifier, which returns 0 for an unknown name. It needs the
     * adapter from setUpGestures.
     */
    public void updateAdapterViewAndData() {
        PhotoWeatherAdapter photoWeatherAdapter = (PhotoWeatherAdapter) this.adapter;

        List<PageData> pageDataList;
        pageDataList = new DataRepository(
                skinRepository,
                requireActivity()).getPageDataList(currentSkinSetIndex,
                currentAspectRatio.getValue().getDimensionRatioWhenInverse(aspectRatioLayout.getDimensionRatioInverse())
        );
        photoWeatherAdapter.setData(pageDataList);
        // Layout resource ids of the skins matching the current aspect ratio.
        List<VariantAspectRatio> variantAspectRatioList;
        variantAspectRatioList = skinRepository.getSkinsBySkinSetIndexAndRatio(currentSkinSetIndex, currentAspectRatio.getValue().getDimensionRatioWhenInverse(aspectRatioLayout.getDimensionRatioInverse()));
        adapter.clear();
        adapter.addAll(Lists.extract(variantAspectRatioList, value -> getResources().getIdentifier(
                ((VariantAspectRatio) value).getResourceName(),
                "layout",
                requireContext().getPackageName())
        ));
    }

    /**
     * Collects timing splits across the lifecycle. It is reset in onCreate and startCamera and
     * dumped to the log afterwards.
     */
    private TimingLoggerKt logger = new TimingLoggerKt();

    /**
     * Set in onSaveInstanceState and cleared in onStart, onResume, onViewCreated and
     * onActivityCreated. It lets goEditor avoid committing a transaction after the state has been
     * saved.
     */
    private boolean saveInstanceStateCalled = false;

    /**
     * Pairs the ratio with its index in aspectRatioList. The index is what survives in the intent.
     */
    private IndexedValue<AspectRatio> currentAspectRatio;
    private List<AspectRatio> aspectRatioList;
    /**
     * A cycling iterator over aspectRatioList, created again whenever the list changes with the
     * mode.
     */
    private Iterator<IndexedValue<AspectRatio>> aspectRatioIterator;

    private int currentSkinSetIndex;
    private OnPageChangeListenerAdapter pageChangeListener;

    private AspectRatioFrameLayout aspectRatioLayout;
    private ViewPager viewPager;
    private PageIndicator pageIndicator;

    private SnapseedTransform viewTransformer;
    private GestureDetectorAdapter gestureDetector;

    /**
     * Filled in onCreate from the skin catalog view model.
     */
    List<DataA> elementDataA;

    /**
     * The last axis reported by the detector. It decides whether touches are forwarded to the
     * pager.
     */
    private ScrollAxisDetector.ScrollAxis _scrollAxis = ScrollAxisDetector.ScrollAxis.NONE;

    /**
     * Tracks which transform config is loaded, so the axis callback and page changes can decide
     * whether to switch.
     */
    private Config currentConfig = Config.NONE;

    /**
     * Switches to the editor by swapping all three panels in one transaction. It is skipped after
     * onSaveInstanceState, where a commit would throw IllegalStateException. The named back-stack
     * entry lets Back reverse the swap and restore the camera panels.
     */
    private void goEditor() {
        if (saveInstanceStateCalled == false) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            editorTopAndBottomPanel(fragmentManager, fragmentTransaction);
            fragmentTransaction.addToBackStack("editorTopAndBottomPanel");
            fragmentTransaction.commit();
        }
    }

    /**
     * The same permission set that onResume requires before starting the camera.
     */
    private boolean hasAllPermissionToSafeWorkCamera() {
        return EasyPermissions.hasPermissions(requireContext(), MyPermissionActivity.REQUIRED_PERMISSIONS_TO_START);
    }

    /**
     * Reports false before the camera view has been found.
     */
    public boolean isRecording() {
        if (mCameraView != null) {
            return mCameraView.isRecording();
        } else
            return false;
    }

    /**
     * Does nothing without the required permissions. Otherwise the mode stored in the intent
     * chooses between a photo and starting or stopping video.
     */
    public void dispatchCapture() {
        if (hasAllPermissionToSafeWorkCamera()) {
            if (IntentHelper.isCameraVideoMode(getActivity()) == false) {
                makePhoto();
            } else // Video
            {
                makeVideo();
            }
        }
    }

    /**
     * Acts as a toggle. Stopping is refused with a toast until the three-second timer has
     * finished. For example, a tap at 2 s keeps recording and a tap at 4 s stops it. Starting
     * stores the video path in the intent, adds the location when it is known and allowed, and
     * arms the timer.
     */
    public void makeVideo() {
        if (mCameraView.isVideoMode()) {
            if (mCameraView.isRecording()) {
                if (stopRecordingAllowed) {
                    mCameraView.stopVideo();
                    // Cleared after stopping, so the next recording must run another three seconds
                    // before it can be stopped.
                    stopRecordingAllowed = false;
                } else {
                    Toasts.show(getContext(), getString(R.string.camera_cant_stop_record));
                }
            } else {
                String videoPath = getVideoFile().getAbsolutePath();
                requireActivity().getIntent().putExtra(getString(R.string.last_record_path), videoPath);
                Location location = myLocationManager.getLastKnowLocation();
                if (location != null && settings.isSaveLocation()) {
                    mCameraView.setLocation(
                            (float) location.getLatitude(),
                            (float) location.getLongitude());
                }
                mCameraView.setVideoPath(videoPath);
                mCameraView.startVideo();
                countDownTimer.start();
            }
        }
    }

    /**
     * The result comes back asynchronously through onPhotoTaken.
     */
    public void makePhoto() {
        if (!mCameraView.isVideoMode()) {
            mCameraView.makePhoto();
        }
    }

    /**
     * Lazily created handler on one background thread. It is released in onDestroy.
     */
    private Handler mBackgroundHandler;

    /**
     * Creates the "background" HandlerThread on first use. Since there is only one thread, posted
     * jobs run in the order they were posted.
     */
    private Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread handlerThread = new HandlerThread("background");
            handlerThread.start();
            mBackgroundHandler = new Handler(handlerThread.getLooper());
        }
        return mBackgroundHandler;
    }
}
