/*
 * Runs the editor's middle panel. It shows the chosen photo or video behind a ViewPager of weather
 * "skin" overlays, where the skins come from the current skin set and aspect ratio. Most editor
 * state lives in the hosting activity's Intent extras rather than in fields: aspect ratio, filter
 * index, background schema, alpha, colour-tool state, user data and the crop flag. That state
 * therefore survives view recreation and is shared with the sibling top and bottom panels. Setup
 * runs in a fixed order: onCreate fetches repositories, onViewCreated binds views,
 * onActivityCreated builds the tools and calls unknown() to wire the pager, then restores the
 * transform config. Tool panels talk back through @Subscribe events, which arrive only between
 * onStart and onStop. Touches on the pager are split between paging, gestures and the view
 * transformer according to currentConfig.
 */
package mobi.cylerix.photoweather.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.example.backstackpressedmanager.api.AttachDetachFragmentCallback;
import com.example.backstackpressedmanager.api.BackStackPressedManager;
import com.example.backstackpressedmanager.api.OnBackPressedListener;
import com.examples.imageloaderlibrary.ImageLoader;
import com.examples.imageloaderlibrary.imagesource.BitmapImageSource;
import com.examples.imageloaderlibrary.imagesource.ByteArrayImageSource;
import com.examples.imageloaderlibrary.imagesource.ContentResolverImageSource;
import com.examples.imageloaderlibrary.imagesource.FileImageSource;
import com.examples.imageloaderlibrary.imagesource.ImageSource;
import com.examples.imageloaderlibrary.listener.SimpleImageLoadingListener;
import com.examples.imageloaderlibrary.process.BitmapTransformation;
import com.examples.imageloaderlibrary.process.ExifOrientationTransformation;
import com.examples.imageloaderlibrary.process.MultiTransformation;
import com.examples.imageloaderlibrary.task.ImageLoadingOptions;
import com.examples.imageloaderlibrary.task.LoadImageTask;
import com.examples.imageloaderlibrary.util.ImageSize;
import com.github.chrisbanes.photoview.PhotoView;
import com.viewpagerindicator.PageIndicator;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.cylerix.appdal.common.model.LatLng;
import mobi.cylerix.commonandroid.annotation.PostDelayed;
import mobi.cylerix.commonandroid.logger.Logcat;
import mobi.cylerix.commonandroid.manager.MyLocationManager;
import mobi.cylerix.commonandroid.manager.MyLocationManagerProvider;
import mobi.cylerix.commonandroid.manager.MyNetworkManager;
import mobi.cylerix.commonandroid.manager.MyNetworkManagerProvider;
import mobi.cylerix.commonandroid.tools.ViewTools;
import mobi.cylerix.commonandroid.widget.InterceptTouchEventFrameLayout;
import mobi.cylerix.commonandroid.widget.newaspectratio.AspectRatioFrameLayout;
import mobi.cylerix.commonjava.base.Lists;
import mobi.cylerix.commonjava.math.Vector3;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.ShapeViewSchemaFactory;
import mobi.cylerix.photoweather.data.repository.OverBitmapToShareProvider;
import mobi.cylerix.photoweather.data.repository.OverBitmapToShareProviderImpl;
import mobi.cylerix.photoweather.data.repository.Session;
import mobi.cylerix.photoweather.data.repository.Settings;
import mobi.cylerix.photoweather.data.repository.UnderBitmapToShareProvider;
import mobi.cylerix.photoweather.data.repository.UnderBitmapToShareProviderImpl;
import mobi.cylerix.photoweather.data.repository.skinsets.SkinSetsRepository;
import mobi.cylerix.photoweather.data.repository.skinsets.SkinSetsRepositoryProvider;
import mobi.cylerix.photoweather.domain.SmartExifInformation;
import mobi.cylerix.photoweather.domain.pojo.VariantAspectRatio;
import mobi.cylerix.photoweather.fragments.aspect_ratio_selector.AspectRatioAdapter;
import mobi.cylerix.photoweather.fragments.aspect_ratio_selector.AspectRatioSelectorFragment;
import mobi.cylerix.photoweather.fragments.background_selector.BackgroundAdapter;
import mobi.cylerix.photoweather.fragments.background_selector.BackgroundSelectorFragment;
import mobi.cylerix.photoweather.fragments.color_selector.ColorAdapter;
import mobi.cylerix.photoweather.fragments.color_selector.ColorSelectorFragment;
import mobi.cylerix.photoweather.fragments.filter_selector.FilterAdapter;
import mobi.cylerix.photoweather.fragments.filter_selector.FilterSelectorFragment;
import mobi.cylerix.photoweather.fragments.skincatalog.SkinCatalogFragment;
import mobi.cylerix.photoweather.fragments.stickers.StickerManager;
import mobi.cylerix.photoweather.fragments.stickers.StickerManagerProvider;
import mobi.cylerix.photoweather.fragments.stickers.c.FragmentC;
import mobi.cylerix.photoweather.fragments.stickers.pages.EmojiPageFragment;
import mobi.cylerix.photoweather.fragments.stickers.top.NormalStateToolbar;
import mobi.cylerix.photoweather.helpers.IntentHelper;
import mobi.cylerix.photoweather.helpers.NetworkRequestHelper;
import mobi.cylerix.photoweather.helpers.OfflineRequestHelper;
import mobi.cylerix.photoweather.presentation.ui.adapters.ToolsAdapter;
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.ShapeView;
import mobi.cylerix.photoweather.presentation.ui.customviews.components.DynamicLogo;
import mobi.cylerix.photoweather.presentation.ui.customviews.components.Street;
import mobi.cylerix.photoweather.presentation.ui.customviews.components.emoji.EmojiWeather;
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.UserTextView;
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.City;
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.CurrentTemperature;
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.CurrentWeatherIcon;
import mobi.cylerix.photoweather.presentation.ui.dialogs.DialogFragmentCallback;
import mobi.cylerix.photoweather.presentation.ui.dialogs.SnapseedLoadingDialogFragment;
import mobi.cylerix.photoweather.presentation.ui.dialogs.TextEditorDialogFragment;
import mobi.cylerix.photoweather.presentation.ui.listeners.SnapseedProgressDialogAsyncTaskListener;
import mobi.cylerix.photoweather.tools.ExtractColorFromImage;
import mobi.cylerix.photoweather.tools.color.ColorableTool;
import mobi.cylerix.photoweather.tools.share.ShareManager;
import mobi.cylerix.photoweather.tools.snapseed.GestureDetectorAdapter;
import mobi.cylerix.photoweather.tools.snapseed.OnActionListenerAdapter;
import mobi.cylerix.photoweather.tools.snapseed.OnPressGestureListenerAdapter;
import mobi.cylerix.photoweather.tools.snapseed.OnTapGestureListenerAdapter;
import mobi.cylerix.photoweather.tools.snapseed.ScrollAxisDetector;
import mobi.cylerix.photoweather.tools.snapseed.SnapseedTransform;
import mobi.cylerix.photoweather.util.EventBusUtils;
import mobi.cylerix.photoweather.util.Utils;
import mobi.cylerix.photoweather.util.ViewUtils;
import mobi.cylerix.photoweather.viewpager.AndroidResource;
import mobi.cylerix.photoweather.viewpager.AspectRatio;
import mobi.cylerix.photoweather.viewpager.Config;
import mobi.cylerix.photoweather.viewpager.DataRepository;
import mobi.cylerix.photoweather.viewpager.PageData;
import mobi.cylerix.photoweather.viewpager.PhotoWeatherAdapter;
import mobi.cylerix.photoweather.viewpager.UserData;
import mobi.cylerix.photoweather.viewpager.api.MyViewPager;
import mobi.cylerix.photoweather.viewpager.api.OnPageChangeListenerAdapter;

import org.apache.commons.lang3.time.DateUtils;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

/**
 * Implements DialogFragmentCallback to receive the text-editor and sticker dialog results.
 * StickerManagerProvider hands out the sticker manager. AttachDetachFragmentCallback lets the
 * fragment react when child panels come and go.
 */
public class EditorMiddlePanelFragment extends BaseFragment implements DialogFragmentCallback,
        StickerManagerProvider, AttachDetachFragmentCallback {

    /**
     * Tag used for Log output and for the Crashlytics warning logged when no aspect ratio was
     * passed in.
     */
    private static final String TAG = "EditorMiddlePanel";

    /**
     * Frame whose dimension ratio follows currentAspectRatio. It also hosts the delayed
     * onRatioContainerChangedAction, so it must be bound before that action is posted.
     */
    AspectRatioFrameLayout aspectRatioLayout;
    /**
     * Built in unknown(). It holds one page per skin layout and the PageData for each page. It is
     * rebuilt by updateAdapterViewAndData whenever the skin set, ratio or user data changes.
     */
    PhotoWeatherAdapter adapter;
    ViewPager viewPager;
    DynamicLogo dynamicLogo;
    /**
     * Its getPosition, getOldPosition and getState are the source of truth for the current page,
     * the previous page and the scroll state. Most page lookups in this class use them rather than
     * viewPager.getCurrentItem().
     */
    OnPageChangeListenerAdapter pageChangeListener;
    /**
     * Position whose page colorableTool last loaded. Comparing it with the old or current position
     * decides whether a page's colours are restored or freshly loaded. Example: after loading page
     * 2, swiping to 3 with lastLoadPosition == 2 restores page 2 and loads page 3.
     */
    int lastLoadPosition = 0;
    StickerManager stickerManager;
    ViewGroup stickerLayer;
    GestureDetectorAdapter gestureDetector;
    /**
     * Last axis reported by the ScrollAxisDetector. While it is VERTICAL, touch events are not
     * forwarded to the pager, so a vertical drag cannot also page sideways.
     */
    ScrollAxisDetector.ScrollAxis _scrollAxis = ScrollAxisDetector.ScrollAxis.NONE;
    /**
     * Current transform mode. It is changed only through changeConfig, which keeps
     * viewTransformer, gestureDetector and this field in step.
     */
    Config currentConfig = Config.NONE;
    /**
     * Created in onActivityCreated. onSaveInstanceState and the page listeners dereference it, so
     * those must not run before that.
     */
    ColorableTool colorableTool;
    /**
     * Transforms the R.id.target view of the current page. The page's background_wrapper, when
     * present, is registered to follow the same transform.
     */
    SnapseedTransform viewTransformer;
    /**
     * False while cropping. It starts as the inverse of the crop_enabled Intent flag, so a
     * recreated fragment in the middle of a crop keeps paging disabled.
     */
    boolean viewPagerTouchEnabled = true;

    /**
     * Set once the share manager has bound the video view and cleared by stopVideo.
     * onRatioContainerChanged uses it to choose between notifying a ratio change and binding the
     * view for the first time.
     */
    private boolean mIsInitVideoView;
    /**
     * While true, onResume does not restart video playback.
     */
    private boolean mIsGalleryOpen;
    private View cropGuideline;
    private ShareManager mShareManager;
    private ViewGroup videoPreview;
    private ViewGroup skinPreviewLayer;
    private View warningPanel;
    private ViewGroup rootView;

    /**
     * Writes the transform state into the activity Intent, not into a Bundle, so it outlives the
     * fragment's views. It runs in onStop. Each null check skips the save when the activity,
     * transformer or target is not there, for example when no page view was ever created.
     */
    private Runnable saveTransformToolInIntent = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                if (getActivity().getIntent() != null) {
                    if (viewTransformer != null) {
                        if (viewTransformer.getTarget() != null) {
                            viewTransformer.onSaveInstanceState(getActivity().getIntent());
                        }
                    }
                }
            }
        }
    };

    /**
     * Reads back what saveTransformToolInIntent stored. It is posted to skinPreviewLayer, so it
     * runs after onActivityCreated has created viewTransformer. If no page target has been set by
     * then, nothing is restored.
     */
    private Runnable restoreTransformToolFromIntent = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                if (getActivity().getIntent() != null) {
                    if (viewTransformer != null) {
                        if (viewTransformer.getTarget() != null) {
                            viewTransformer.onRestoreInstanceState(getActivity().getIntent());
                        }
                    }
                }
            }
        }
    };

    /**
     * Current asynchronous image load. Each new load replaces it, and a load still running is
     * cancelled first so an older result cannot overwrite a newer one.
     */
    private LoadImageTask loadImageTask;
    private PhotoView imagePreview;
    /**
     * Square target size built from the longer display side. For a 1080×1920 screen the request is
     * 1920×1920.
     */
    private ImageSize requestPreviewImageSize;
    private SimpleImageLoadingListener loadImageTaskListener;
    /**
     * Index of the active skin set. It starts from the skin_set_id extra (default 0) and is
     * written back to the Intent when the catalog picks a new set.
     */
    private int currentSkinSetId;
    @NonNull private SkinSetsRepository skinRepository;
    @NonNull private Session session;
    @NonNull private Settings settings;
    /**
     * Re-read from the "selected_aspect_ratio" extra in several places. The Intent copy is
     * authoritative, and this field is the cached value used to query skins.
     */
    AspectRatio currentAspectRatio;
    /**
     * Kept in a field so postDelayed and removeCallbacks act on the same Runnable instance;
     * removeCallbacks only matches that exact instance.
     */
    Runnable onRatioContainerChangedAction;
    PageIndicator pageIndicator;
    /**
     * Renders what goes under the overlay when sharing. It is set on mShareManager once in
     * onActivityCreated.
     */
    private UnderBitmapToShareProvider underBitmapToShareProvider;
    /**
     * Renders the overlay layers (page, logo, stickers) when sharing. It is rebuilt each time a
     * page becomes current and is passed to mShareManager before every share call.
     */
    private OverBitmapToShareProvider overBitmapToShareProvider;
    protected MyNetworkManager myNetworkManager;
    protected MyLocationManager myLocationManager;

    /**
     * Schedules onRatioContainerChanged after delayMillis. The delay lets aspectRatioLayout finish
     * laying out at its new ratio before the share manager measures it.
     */
    public void postDelayedOnRatioContainerChanged(long delayMillis) {
        aspectRatioLayout.postDelayed(onRatioContainerChangedAction, delayMillis);
    }

    /**
     * Cancels a pending ratio-change action. onStop calls it so the action cannot run after the
     * fragment stops.
     */
    public void removeCallbackOnRatioContainerChanged() {
        aspectRatioLayout.removeCallbacks(onRatioContainerChangedAction);
    }

    /**
     * Called from outside around opening the gallery, so that returning from the picker does not
     * auto-play the previous video.
     */
    public void setIsGalleryOpen(boolean isOpen) {
        this.mIsGalleryOpen = isOpen;
    }


    public EditorMiddlePanelFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; every input is read from the hosting activity's Intent.
     */
    public static EditorMiddlePanelFragment newInstance() {
        return new EditorMiddlePanelFragment();
    }

    /**
     * The extra key is the string value of the resource prefkey, not its numeric id, so every
     * reader and writer of the flag must go through the same string resource.
     */
    private boolean getBooleanFromActivity(Activity activity, @StringRes int prefkey, boolean defaultValue) {
        return activity.getIntent().getBooleanExtra(activity.getString(prefkey), defaultValue);
    }

    /**
     * Stores a boolean extra under the string value of prefkey. It is used for the crop_enabled
     * flag read back by getBooleanFromActivity.
     */
    private void putBooleanIntoActivity(Activity activity, @StringRes int prefkey, boolean value) {
        activity.getIntent().putExtra(activity.getString(prefkey), value);
    }

    /**
     * Stores the cropped JPEG bytes. getImageSource gives those bytes top priority the next time
     * an image is loaded.
     */
    private void putByteArrayIntoActivity(Activity activity, @StringRes int prefkey, byte[] value) {
        activity.getIntent().putExtra(activity.getString(prefkey), value);
    }

    /**
     * Collects the semantic values of the skin's components into the text editor arguments.
     */
    static void collectTextEditorArgs(Bundle args, List classNameList, View view) {
        // A view is checked against every type, and a later match overwrites the same keys. Each
        // of these keys is read back by TextEditorDialogFragment and then returned in
        // onDialogResult.
        if (view instanceof CurrentTemperature) {
            args.putBoolean("hasTemperature", true);
            args.putInt("temperature", ((CurrentTemperature) view).getBaseValue());
        }
        if (view instanceof CurrentWeatherIcon) {
            args.putBoolean("hasWeather", true);
            args.putString("weather", ((CurrentWeatherIcon) view).getWeatherCondition());
            args.putString("iconSet", ((CurrentWeatherIcon) view).getWeatherIconSet());
        }
        if (view instanceof Street) {
            args.putBoolean("hasLocation", true);
            args.putString("location", ((Street) view).getText().toString());
        }
        // classNameList covers the whole page, so whenever any Street is present its location wins
        // and City is ignored, whatever order the views are visited in.
        if ((view instanceof City) && !classNameList.contains(Street.class.getName())) {
            args.putBoolean("hasLocation", true);
            args.putString("location", ((City) view).getBaseText());
        }
        if (view instanceof UserTextView) {
            args.putBoolean("hasText", true);
            args.putString("text", ((UserTextView) view).getText().toString());
        }
        // The emoji component uses its own keys, so its text does not clash with the free text
        // under "text".
        if (view instanceof EmojiWeather) {
            args.putBoolean("emoji_component", true);
            args.putString("emoji_text", ((EmojiWeather) view).getText().toString());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Colour-tool state and config go into the activity Intent, where onActivityCreated looks
        // for them. Stickers go into outState and come back only through savedInstanceState.
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        colorableTool.saveInstanceState(bundle);
        // The "colorable_tool" extra also acts as a flag. While it exists, onAdapterViewCreated
        // restores colours instead of loading them from the page.
        requireActivity().getIntent().putExtra("colorable_tool", bundle);
        requireActivity().getIntent().putExtra("current_config", currentConfig);
        stickerManager.saveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The application context must be a WeatherShotApplication and a
        // SkinSetsRepositoryProvider, or these casts throw ClassCastException.
        super.onCreate(savedInstanceState);
        session = ((WeatherShotApplication) requireContext().getApplicationContext()).getSession();
        settings = ((WeatherShotApplication) requireContext().getApplicationContext()).getSettings();
        skinRepository = ((SkinSetsRepositoryProvider) requireContext().getApplicationContext())
                .getSkinSetsRepository();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_editor__middle_panel, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds every view used later. onActivityCreated and unknown() rely on these fields being
        // non-null.
        rootView = (ViewGroup) view.findViewById(R.id.rootView);
        imagePreview = (PhotoView) view.findViewById(R.id.editor_middle_panel_image_view);
        // CENTER_CROP fills the preview without letterboxing, so the crop snapshot taken from this
        // view contains only image pixels.
        imagePreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoPreview = (ViewGroup) view.findViewById(R.id.video_preview);
        skinPreviewLayer = (ViewGroup) view.findViewById(R.id.skin_preview_layer);
        warningPanel = view.findViewById(R.id.warning_panel);
        aspectRatioLayout = (AspectRatioFrameLayout) view.findViewById(R.id.aspect_ratio_layout);
        cropGuideline = view.findViewById(R.id.crop_guideline);
        // The pager and its indicator are looked up through another package's R class, so their
        // ids come from that module's resources.
        viewPager = (ViewPager) view.findViewById(mobi.cylerix.weathershotapp.R.id.view_pager);
        pageIndicator = (PageIndicator) view.findViewById(mobi.cylerix.weathershotapp.R.id.view_pager_indicator);
        dynamicLogo = (DynamicLogo) view.findViewById(R.id.dynamic_logo);
        stickerLayer = (ViewGroup) view.findViewById(R.id.sticker_layer);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Builds the tools, restores state from the Intent and wires the pager. It depends on the
        // views bound in onViewCreated.
        super.onActivityCreated(savedInstanceState);
        myNetworkManager = ((MyNetworkManagerProvider) requireContext().getApplicationContext()).getMyNetworkManager();
        myLocationManager = ((MyLocationManagerProvider) requireContext().getApplicationContext()).getMyLocationManager();
        // Shows the loading dialog when a load starts and removes it on completion or failure. The
        // dialog is found later by the same class-name tag it was shown with.
        loadImageTaskListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted() {
                // The dialog is shown via show(fragmentManager, tag), which commits its own
                // transaction.
                super.onLoadingStarted();
                FragmentManager fragmentManager = requireFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                SnapseedLoadingDialogFragment.newInstance(0).show(fragmentManager, SnapseedLoadingDialogFragment.class.getName());
                transaction.commit();
            }

            @Override
            public void onLoadingComplete(Bitmap loadedImage) {
                FragmentManager fragmentManager = requireFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(SnapseedLoadingDialogFragment.class.getName());
                // The dialog is detached rather than removed, and only if it is still attached, so
                // a second completion does nothing.
                if (fragment != null && !fragment.isDetached()) {
                    fragmentManager.beginTransaction()
                            .detach(fragment)
                            .commit();
                }
                // Hands the bitmap on only after the dialog is gone; onReceiveImage then displays
                // it and extracts its palette.
                onReceiveImage(loadedImage);
            }

            @Override
            public void onLoadingFailed(Throwable throwable) {
                // On failure only the dialog is removed, so the preview keeps whatever bitmap it
                // showed before.
                super.onLoadingFailed(throwable);
                Logcat.ERROR.log((Object) "loadImageTaskListener", throwable);
                FragmentManager fragmentManager = requireFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(SnapseedLoadingDialogFragment.class.getName());
                if (fragment != null && !fragment.isDetached()) {
                    fragmentManager.beginTransaction()
                            .detach(fragment)
                            .commit();
                }
            }
        };
        int max = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        requestPreviewImageSize = new ImageSize(max, max);
        // With no skin_set_id extra, the first skin set (index 0) is used.
        currentSkinSetId = requireActivity().getIntent().getIntExtra(getString(R.string.skin_set_id), 0);
        boolean isVideoMode = IntentHelper.isEditorVideoMode(getActivity());
        // A missing ratio falls back to 4:3 (about 1.333) for photos or 16:9 (about 1.778) for
        // video. It is written back so unknown(), onRatioContainerChanged and the panels read the
        // same value.
        currentAspectRatio = (AspectRatio) requireActivity().getIntent().getSerializableExtra("selected_aspect_ratio");
        if (currentAspectRatio == null) {
            Crashlytics.log(Log.WARN, TAG, "currentAspectRatio = null --> why?");
            if (!isVideoMode) {
                currentAspectRatio = new AspectRatio("4:3", 4f / 3f);
            } else {
                currentAspectRatio = new AspectRatio("16:9", 16f / 9f);
            }
            requireActivity().getIntent().putExtra("selected_aspect_ratio", currentAspectRatio);
        }
        // Posting defers the restore until after this method has created viewTransformer and the
        // pager has had a chance to create the current page.
        skinPreviewLayer.post(restoreTransformToolFromIntent);
        // Must come before the share-manager setters below. It reads rootView's background, which
        // onViewCreated has already bound.
        initShareManager();
        // Video mode hides the photo and shows the video container; photo mode does the reverse
        // and starts the image load at once.
        if (isVideoMode) {
            imagePreview.setVisibility(View.GONE);
            videoPreview.setVisibility(View.VISIBLE);
        } else {
            imagePreview.setVisibility(View.VISIBLE);
            videoPreview.setVisibility(View.GONE);
            startLoadImage();
        }
        // The ratio-change action runs 500 ms later, after the aspect ratio set below has been
        // laid out.
        onRatioContainerChangedAction = this::onRatioContainerChanged;
        postDelayedOnRatioContainerChanged(500);
        viewPagerTouchEnabled = !getBooleanFromActivity(getActivity(), R.string.crop_enabled, false);
        underBitmapToShareProvider = new UnderBitmapToShareProviderImpl(getActivity());
        mShareManager.setUnderBitmapToShareProvider(underBitmapToShareProvider);
        mShareManager.setAsyncTaskListener(new SnapseedProgressDialogAsyncTaskListener(getContext(), getFragmentManager()));
        // Touches on the photo toggle the crop guideline via onImagePreviewTouch.
        imagePreview.addOnTouchEventListener(this::onImagePreviewTouch);
        aspectRatioLayout.setDimensionRatioValue(currentAspectRatio.getDimensionRatioValue());
        aspectRatioLayout.requestLayout();
        // The transformer, gesture detector and colour tool must exist before unknown() and
        // changeConfig, which use all three.
        viewTransformer = new SnapseedTransform(requireContext());
        gestureDetector = new GestureDetectorAdapter(requireContext());
        colorableTool = new ColorableTool();
        // Wires the adapter, page listener, gestures and pager touch routing. It returns early if
        // the fragment has no view.
        unknown();
        // A saved config is reapplied, otherwise the current one (NONE at first). Either way
        // changeConfig pushes the config's bundle to both touch tools.
        if (requireActivity().getIntent().hasExtra("current_config")) {
            changeConfig("onActivityCreated: ", (Config) requireActivity().getIntent().getSerializableExtra("current_config"));
        } else {
            changeConfig("onActivityCreated: ", currentConfig);
        }
        // Restores the colour tool saved by onSaveInstanceState. The extra stays in place, which
        // also makes onAdapterViewCreated restore colours for the saved page.
        if (requireActivity().getIntent().hasExtra("colorable_tool")) {
            Bundle bundle = requireActivity().getIntent().getBundleExtra("colorable_tool");
            colorableTool.restoreInstanceState(bundle);
        }
        // Created after the pager wiring. onAttachFragment2 and onDetachFragment2 therefore check
        // it for null, since children can attach earlier.
        stickerManager = new StickerManager(requireActivity(), stickerLayer);
        if (savedInstanceState != null) {
            stickerManager.restoreInstanceState(savedInstanceState);
        }
        stickerManager.setInterceptTouchEvent(false);
        // If any attached child is a FragmentC, sticker touches are intercepted from the start,
        // matching what onAttachFragment2 would have set.
        for (Fragment fragment : getAttachedFragmentList()) {
            if (fragment instanceof FragmentC) {
                stickerManager.setInterceptTouchEvent(true);
            }
        }
        // Registered under "popBackStack", the same key onAttach and the Cancel button pass to the
        // back-stack manager.
        putRunnable("popBackStack", new OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                // Only when this editor is the last back-stack entry does back ask for
                // confirmation. Returning true consumes the press; false leaves it to normal
                // handling.
                if (requireFragmentManager().getBackStackEntryCount() == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.Light_Dialog);
                    builder.setTitle(getString(R.string.dialog_return_to_camera_title));
                    builder.setMessage(getString(R.string.dialog_return_to_camera_message));
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Leaving the editor clears the preview bundle, colour-tool state and
                            // user data, so the next editor session starts from defaults.
                            requireActivity().getIntent().removeExtra(getContext().getString(R.string.skin_preview_bundle_key));
                            requireActivity().getIntent().removeExtra("colorable_tool");
                            requireActivity().getIntent().removeExtra("user_data");
                            requireFragmentManager().popBackStack();
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancel registers the "popBackStack" key with the back-stack manager
                            // again, as onAttach does.
                            BackStackPressedManager manager = getBackStackPressedManager();
                            manager.addToBackStack(-1, getTag(), "popBackStack");
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    // Button colours are set in the show listener because AlertDialog buttons
                    // exist only once the dialog is shown.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));
                        }
                    });
                    dialog.show();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the crop guideline while the image preview is being touched.
     */
    void onImagePreviewTouch(MotionEvent event) {
        // ACTION_MASK strips the pointer index bits, so the first finger down shows the guideline
        // and the last finger up hides it. Other actions leave it unchanged.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                cropGuideline.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                cropGuideline.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the current page's R.id.target view. The perspective events rotate this view
     * directly.
     */
    public View getTarget() {
        View view = getCurrentAdapterView();
        return view.findViewById(R.id.target);
    }

    /**
     * Displays the bitmap, then extracts its colours on the shared thread-pool executor. That
     * keeps the work off the main thread and out of the serial AsyncTask queue used by other
     * tasks.
     */
    private void onReceiveImage(Bitmap bitmap) {
        imagePreview.setImageBitmap(bitmap);
        ExtractColorFromImage polygonalExtraction = new ExtractColorFromImage();
        polygonalExtraction.setCompleteListener(completeListener);
        polygonalExtraction.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bitmap[]{bitmap});
    }

    /**
     * Stores the extracted palette in the Intent under generatedColorList. When the fragment has
     * no activity, the result is dropped.
     */
    private final ExtractColorFromImage.OnCompleteListener completeListener = new ExtractColorFromImage.OnCompleteListener() {
        @Override
        public void onComplete(@NotNull List<Integer> colors) {
            Intent intent = null;
            if (getActivity() == null) {
                intent = null;
            } else {
                intent = getActivity().getIntent();
            }

            if (intent != null) {
                intent.putIntegerArrayListExtra(getString(R.string.generatedColorList), new ArrayList<>(colors));
            }
        }
    };

    /**
     * Reloads the image with the filter saved in "selected_photo_filter" (default 0). When the
     * Intent holds no image source, nothing happens and the previous task is left alone.
     */
    private void startLoadImage() {
        ImageSource imageSource = getImageSource();
        int previousFilterIndex = requireActivity().getIntent().getIntExtra("selected_photo_filter", 0);
        ImageLoadingOptions options = getImageLoadingOptions(previousFilterIndex);
        if (imageSource != null) {
            if (loadImageTask != null) {
                // Only a RUNNING task is cancelled. A finished or pending task is simply replaced.
                if (loadImageTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadImageTask.cancel(true);
                }
            }
            loadImageTask = ImageLoader.getInstance().load(imageSource, options, loadImageTaskListener);
            loadImageTask.execute();
        }
    }

    /**
     * Each later source overrides an earlier one: cropped bytes beat uri, uri beats bitmap, bitmap
     * beats path. Example: with both image_path and cropped bytes present, the bytes are loaded.
     * The result is null when none is set.
     */
    private ImageSource getImageSource() {
        String path = requireActivity().getIntent().getStringExtra(getResources().getString(R.string.image_path));
        ImageSource result = path != null
                ? new FileImageSource(path)
                : null;
        Bitmap bitmap = requireActivity().getIntent().getParcelableExtra(getResources().getString(R.string.image_bytes));
        result = bitmap != null
                ? new BitmapImageSource(bitmap, "image_bytes")
                : result;
        Uri uri = requireActivity().getIntent().getParcelableExtra(getResources().getString(R.string.image_uri));
        result = uri != null
                ? new ContentResolverImageSource(requireContext().getContentResolver(), uri)
                : result;
        byte[] byteArray = requireActivity().getIntent().getByteArrayExtra(getString(R.string.cropped_bitmap_byte_array));
        result = byteArray != null
                ? new ByteArrayImageSource(byteArray)
                : result;
        return result;
    }

    /**
     * Builds options for one load at the preview size. Both caches are skipped, so each call
     * re-decodes and applies the current filter fresh.
     */
    private ImageLoadingOptions getImageLoadingOptions(int filterIndex) {
        ImageLoadingOptions.Builder builder = new ImageLoadingOptions.Builder();
        builder.targetSize(requestPreviewImageSize);
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving preview memory at the
        // cost of alpha and some colour depth.
        builder.config(Bitmap.Config.RGB_565);
        builder.skipMemoryCache();
        builder.skipDiskCache();
        List<BitmapTransformation> photoFilterList = ((WeatherShotApplication) requireContext()
                .getApplicationContext())
                .getPhotoFilterRepository()
                .getPhotoFilterList();
        // filterIndex indexes the filter list directly. It comes from the Intent or a filter event
        // and must lie within the list's bounds.
        BitmapTransformation photoFilter = photoFilterList.get(filterIndex);
        // The filter runs first, then EXIF orientation, on the decoded bitmap.
        builder.postTransform(new MultiTransformation(photoFilter, this::applyExifOrientation));
        return builder.build();
    }

    /**
     * Only file and content-resolver sources carry EXIF orientation. Bitmap and cropped-byte
     * sources are returned unchanged; cropped bytes were captured from the already-oriented
     * preview.
     */
    final Bitmap applyExifOrientation(Bitmap from) {
        ImageSource imageSource = getImageSource();
        FragmentActivity activity = requireActivity();
        if (imageSource instanceof FileImageSource) {
            String path = activity.getIntent().getStringExtra(getResources().getString(R.string.image_path));
            ExifOrientationTransformation transformation = new ExifOrientationTransformation(path);
            return transformation.transform(from);
        }
        if (imageSource instanceof ContentResolverImageSource) {
            Uri uri = activity.getIntent().getParcelableExtra(getString(R.string.image_uri));
            ExifOrientationTransformation transformation = new ExifOrientationTransformation(requireContext(), uri);
            return transformation.transform(from);
        }
        return from;
    }

    @Override
    public void onPause() {
        super.onPause();
        // In video mode, merging and playback stop on pause; onResume restarts playback unless the
        // gallery is open.
        if (IntentHelper.isEditorVideoMode(getActivity())) {
            stopVideoMerger();
            stopVideo();
        }
        Fragment progressDialogFragment = getFragmentManager().findFragmentByTag(
                SnapseedLoadingDialogFragment.class.getName());
        // Detaches the loading dialog so a load interrupted by pausing does not leave it on
        // screen.
        if (progressDialogFragment != null) {
            if (!progressDialogFragment.isDetached()) {
                getFragmentManager().beginTransaction()
                        .detach(progressDialogFragment)
                        .commit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (IntentHelper.isEditorVideoMode(getActivity())) {
            if (!mIsGalleryOpen) {
                playVideo();
            }
        }
        // The recorded file can vanish while the app is in the background, so the warning is
        // rechecked on every resume.
        updateFileNotFoundWarning();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends @Subscribe delivery begun in onStart. Tool-panel events sent while stopped do not
        // reach this fragment.
        EventBusUtils.unsubscribe(this);
        removeCallbackOnRatioContainerChanged();
        skinPreviewLayer.removeCallbacks(restoreTransformToolFromIntent);
        // Cancels the image load so its listener cannot touch the fragment manager after stopping.
        if (loadImageTask != null) {
            loadImageTask.cancel(true);
        }
        // Runs synchronously so the transform is saved to the Intent before the views can be
        // destroyed.
        saveTransformToolInIntent.run();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with unsubscribe in onStop, so @Subscribe handlers run only while the fragment is
        // started.
        EventBusUtils.subscribe(this);
    }

    /**
     * Each share call sets the description and the current overlay provider, then shares the
     * current page. The image variants also pass the saved filter index.
     */
    public void shareImage(String description) {
        if (mShareManager != null) {
            mShareManager.setShareDescription(description);
            mShareManager.setOverBitmapToShareProvider(overBitmapToShareProvider);
            mShareManager.shareImage((ViewGroup) getCurrentAdapterView(), getFilterGfxId());
            logShareEvent("image");
        }
    }

    public void shareImageGIF(String description) {
        if (mShareManager != null) {
            mShareManager.setShareDescription(description);
            mShareManager.setOverBitmapToShareProvider(overBitmapToShareProvider);
            mShareManager.shareImageGIF((ViewGroup) getCurrentAdapterView(), getFilterGfxId());
            logShareEvent("gif");
        }
    }

    public void shareVideo(String description) {
        if (mShareManager != null) {
            mShareManager.setShareDescription(description);
            mShareManager.setOverBitmapToShareProvider(overBitmapToShareProvider);
            mShareManager.shareVideo((ViewGroup) getCurrentAdapterView());
            logShareEvent("video");
        }
    }

    public void shareVideoGIF(String description) {
        if (mShareManager != null) {
            mShareManager.setShareDescription(description);
            mShareManager.setOverBitmapToShareProvider(overBitmapToShareProvider);
            mShareManager.shareVideoGIF((ViewGroup) getCurrentAdapterView());
            logShareEvent("gif");
        }
    }

    /**
     * Receives a label naming the shared format for each share call.
     */
    private void logShareEvent(final String label) {
    }

    /**
     * In video mode the warning shows when no recording path is stored or the file at that path is
     * missing. In photo mode it is always hidden.
     */
    private void updateFileNotFoundWarning() {
        if (IntentHelper.isEditorVideoMode(getActivity())) {
            String fileRecorded = getActivity().getIntent().getStringExtra(getString(R.string.last_record_path));
            if (fileRecorded != null) {
                File file = new File(fileRecorded);
                if (!file.exists()) {
                    warningPanel.setVisibility(View.VISIBLE);
                } else {
                    warningPanel.setVisibility(View.GONE);
                }
            } else {
                warningPanel.setVisibility(View.VISIBLE);
            }
        } else {
            warningPanel.setVisibility(View.GONE);
        }
    }

    /**
     * The share manager gets rootView's background colour, which onViewCreated must have bound.
     */
    private void initShareManager() {
        mShareManager = new ShareManager(getActivity(), this);
        mShareManager.setBackgroundColor(getBackgroundColor());
    }

    /**
     * Only a ColorDrawable has a single colour to report. Any other background, or none, yields
     * Color.TRANSPARENT (0).
     */
    private int getBackgroundColor() {
        Drawable drawable = rootView.getBackground();
        if (drawable instanceof ColorDrawable) {
            return ((ColorDrawable) drawable).getColor();
        }
        return Color.TRANSPARENT;
    }

    /**
     * Binds the video container and the current page to the share manager and records that binding
     * in mIsInitVideoView.
     */
    private void initVideoView() {
        if (mShareManager != null) {
            mShareManager.initVideoView(videoPreview, (ViewGroup) getCurrentAdapterView());
            mIsInitVideoView = true;
        }
    }

    /**
     * Sets the input path first so the binding in initVideoView uses the newly picked video.
     */
    private void initVideoView(String videoPathIn) {
        if (mShareManager != null) {
            mShareManager.setVideoPathIn(videoPathIn);
        }
        initVideoView();
    }

    private void playVideo() {
        if (mShareManager != null) {
            mShareManager.playVideo();
        }
    }

    /**
     * Clearing mIsInitVideoView makes the next ratio change bind the video view again instead of
     * only notifying it.
     */
    private void stopVideo() {
        if (mShareManager != null) {
            mShareManager.stopVideo();
            mIsInitVideoView = false;
        }
    }

    private void stopVideoMerger() {
        if (mShareManager != null) {
            mShareManager.stopMergeVideoAndView();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs after the layout has settled. It re-reads the ratio from the Intent, pushes it to the
     * share manager and, in video mode, either notifies the bound view or binds it.
     */
    @PostDelayed
    private void onRatioContainerChanged() {
        if (mShareManager != null) {
            if (getActivity() != null) {
                AspectRatio aspectRatio = (AspectRatio) requireActivity()
                        .getIntent()
                        .getSerializableExtra("selected_aspect_ratio");
                currentAspectRatio = aspectRatio;
                mShareManager.setContainerRatio(aspectRatioLayout, aspectRatio);
                if (IntentHelper.isEditorVideoMode(getActivity())) {
                    if (mIsInitVideoView) {
                        mShareManager.onRatioChange();
                    } else {
                        initVideoView();
                    }
                }
            }
        }
    }

    /**
     * Both lookups use the same key from currentAspectRatio and the layout's inverse flag. setData
     * supplies each page's PageData, and clear/addAll replace the layout ids, resolved by resource
     * name through getIdentifier, which returns 0 for an unknown name.
     */
    public void updateAdapterViewAndData() {
        List<PageData> pageDataList = new DataRepository(skinRepository, requireActivity())
                .getPageDataList(currentSkinSetId, currentAspectRatio.getDimensionRatioWhenInverse(aspectRatioLayout.getDimensionRatioInverse()));
        adapter.setData(pageDataList);

        List<VariantAspectRatio> variantAspectRatioList = skinRepository.getSkinsBySkinSetIndexAndRatio(currentSkinSetId,
                currentAspectRatio.getDimensionRatioWhenInverse(aspectRatioLayout.getDimensionRatioInverse()));
        adapter.clear();
        adapter.addAll(Lists.extract(variantAspectRatioList, new Lists.Extractor<VariantAspectRatio, Integer>() {
            @Override
            public Integer extract(VariantAspectRatio target) {
                return getResources().getIdentifier(target.getResourceName(), "layout", requireContext().getPackageName());
            }
        }));
    }

    /**
     * Wires the pager's page listener, the transformer's down/up callbacks, long-press and tap
     * gestures, the adapter and the touch routing, then applies any one-shot skin index. It needs
     * viewTransformer, gestureDetector and colorableTool to exist.
     */
    private void unknown() {
        if (getView() == null) {
            return;
        }
        // Refreshes the ratio from the Intent, which onActivityCreated has already filled, before
        // updateAdapterViewAndData queries skins with it.
        currentAspectRatio = (AspectRatio) requireActivity().getIntent().getSerializableExtra("selected_aspect_ratio");
        final ScrollAxisDetector scrollAxisDetector = new ScrollAxisDetector(requireContext());
        scrollAxisDetector.setCallback(this::onScrollAxisChanged);
        // Both callbacks perform the same page swap. onPageSelected does it only when the pager is
        // already idle; otherwise onPageScrollStateChanged does it when scrolling settles.
        pageChangeListener = new OnPageChangeListenerAdapter() {
            @Override
            public void onPageSelected(int currentPosition, int oldPosition) {
                Log.d(TAG, "onPageSelected: " + currentPosition + " ==> " + oldPosition);
                Log.d(TAG, "onPageSelected: " + getPreviousItem() + " ==> " + getCurrentItem());
                Log.d(TAG, "onPageSelected: " + getLastAdapterView() + " ==> " + getCurrentAdapterView());
                View currentAdapterView = getLastAdapterView();
                View nextAdapterView = getCurrentAdapterView();
                // Holds whenever either the old or the new page view exists.
                boolean fromUser = currentAdapterView != null || nextAdapterView != null;
                Log.d(TAG, "onPageSelected: fromUser=" + fromUser);
                if (fromUser) {
                    // A page change drops the per-page background and opacity, so the new page
                    // starts with its own defaults.
                    requireActivity().getIntent().removeExtra("selected_background");
                    requireActivity().getIntent().removeExtra("selected_alpha");
                    // Any active transform mode is dropped so the new page starts untransformed.
                    if (currentConfig != Config.NONE) {
                        changeConfig("onPageSelected: NONE", Config.NONE);
                    }
                    AndroidResource oldSkinResource = getCurrentItem();
                    String skinName = oldSkinResource != null ? oldSkinResource.getEntryName() : null;
                    String key = skinRepository.getSkinSetByIndex(currentSkinSetId).getName()
                            + "_" + String.valueOf(viewPager.getCurrentItem());
                } else {
                    // Otherwise the old position is recorded as loaded, so its colours are
                    // restored when it is later left.
                    lastLoadPosition = oldPosition;
                }
                int state = getState();
                // While the pager is dragging or settling, the swap waits for
                // onPageScrollStateChanged to reach idle.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    Log.d(TAG, "onPageSelected: " + scrollStateToString(state));
                    if (currentAdapterView != null) {
                        View target = currentAdapterView.findViewById(R.id.target);
                        // The transform is reset only if the transformer still targets the page
                        // being left, so a new page's transform is never cleared by mistake.
                        if (viewTransformer.getTarget() == target && viewTransformer.getTarget() != null) {
                            viewTransformer.resetToDefaultValues();
                        }
                        // Restores the leaving page's original colours only if they were loaded
                        // from that same page.
                        if (lastLoadPosition == oldPosition) {
                            colorableTool.restoreInitialValues(currentAdapterView);
                        }
                        // Puts back the background the page data names for the page being left, or
                        // the "default" schema when it names none.
                        View background = currentAdapterView.findViewById(R.id.background);
                        if (background instanceof ShapeView) {
                            String backgroundName = getLastPageData().getBackgroundName();
                            if (backgroundName != null) {
                                ShapeView.Schema schema = ShapeViewSchemaFactory.INSTANCE.create(backgroundName);
                                ((ShapeView) background).setSchema(schema);
                                ((ShapeView) background).update();
                            } else {
                                ((ShapeView) background).setSchema(ShapeViewSchemaFactory.INSTANCE.create("default"));
                                ((ShapeView) background).update();
                            }
                        }
                        // Opacity is per page, so the leaving page is reset to fully opaque.
                        currentAdapterView.setAlpha(1f);
                    }
                    if (nextAdapterView != null) {
                        View target = nextAdapterView.findViewById(R.id.target);
                        // The new page's target becomes the transform target. The follower list is
                        // cleared first so the old page's background no longer follows.
                        viewTransformer.setTarget(target);
                        viewTransformer.clearViewListToFollowTarget();

                        View background = nextAdapterView.findViewById(R.id.background_wrapper);
                        if (background != null) {
                            viewTransformer.addViewToFollowTarget(background);
                        }
                        // Loads the new page's colours and records its position as loaded.
                        colorableTool.load(nextAdapterView);
                        lastLoadPosition = pageChangeListener.getPosition();
                        Log.d(TAG, "onPageSelected: " + "olorableTool.load() " + pageChangeListener.getPosition());
                        // Sharing from now on renders the new page together with the logo and the
                        // sticker layer.
                        overBitmapToShareProvider = new OverBitmapToShareProviderImpl(nextAdapterView, dynamicLogo, stickerLayer);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int oldState, int newState) {
                Log.d(TAG, "onPageScrollStateChanged: " + scrollStateToString(oldState) + " ==> " + scrollStateToString(newState));
                // At idle the axis detector is reset for the next gesture. The swap runs only if
                // the settled position differs from lastLoadPosition. Example: a drag from page 0
                // to 1 settles at 1 while lastLoadPosition is still 0, so the swap runs.
                if (newState == ViewPager.SCROLL_STATE_IDLE) {
                    Log.d(TAG, "onPageScrollStateChanged: " + scrollStateToString(newState));
                    scrollAxisDetector.resetTouch();
                    boolean fromUser = getPosition() == lastLoadPosition;
                    Log.d(TAG, "onPageScrollStateChanged: theSamePosition=" + fromUser);
                    if (!fromUser) {
                        View currentAdapterView = getLastAdapterView();
                        View nextAdapterView = getCurrentAdapterView();

                        if (currentAdapterView != null) {
                            View target = currentAdapterView.findViewById(R.id.target);
                            if (viewTransformer.getTarget() == target && viewTransformer.getTarget() != null) {
                                viewTransformer.resetToDefaultValues();
                            }
                            // Any failure restoring the old page's colours is caught and printed,
                            // so the new page is still bound.
                            try {
                                colorableTool.restoreInitialValues(currentAdapterView);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            View background = currentAdapterView.findViewById(R.id.background);
                            if (background instanceof ShapeView) {
                                String backgroundName = getLastPageData().getBackgroundName();
                                if (backgroundName != null) {
                                    ShapeView.Schema schema = ShapeViewSchemaFactory.INSTANCE.create(backgroundName);
                                    ((ShapeView) background).setSchema(schema);
                                    ((ShapeView) background).update();
                                } else {
                                    ((ShapeView) background).setSchema(ShapeViewSchemaFactory.INSTANCE.create("default"));
                                    ((ShapeView) background).update();
                                }
                            }
                            currentAdapterView.setAlpha(1f);
                        }
                        if (nextAdapterView != null) {
                            View target = nextAdapterView.findViewById(R.id.target);
                            viewTransformer.setTarget(target);
                            viewTransformer.clearViewListToFollowTarget();
                            View background = nextAdapterView.findViewById(R.id.background_wrapper);
                            if (background != null) {
                                viewTransformer.addViewToFollowTarget(background);
                            }
                            colorableTool.load(nextAdapterView);
                            lastLoadPosition = pageChangeListener.getPosition();
                            Log.d(TAG, "onPageScrollStateChanged: " + "colorableTool.load()" + pageChangeListener.getPosition());
                            overBitmapToShareProvider = new OverBitmapToShareProviderImpl(nextAdapterView, dynamicLogo, stickerLayer);
                        }
                    }
                }
            }
        };
        // While the transformer is being touched, the top and bottom panels intercept touches and
        // fade to 0 over 300 ms. Up and cancel fade them back to 1.
        viewTransformer.addOnActionDownUpListener(new OnActionListenerAdapter() {
            @Override
            public void onActionDown(MotionEvent event) {
                View topFragmentContainer = requireActivity().findViewById(R.id.top_container);
                ((InterceptTouchEventFrameLayout) topFragmentContainer).setInterceptTouchEvent(true);
                // Each fade starts from the current alpha, so a reversal in mid-fade continues
                // smoothly instead of jumping.
                ObjectAnimator topFragmentContainerAnimator = ObjectAnimator.ofFloat(topFragmentContainer, "alpha", topFragmentContainer.getAlpha(), 0);
                View bottomFragmentContainer = requireActivity().findViewById(R.id.bottom_container);
                ((InterceptTouchEventFrameLayout) bottomFragmentContainer).setInterceptTouchEvent(true);
                ObjectAnimator bottomFragmentContainerAnimator = ObjectAnimator.ofFloat(bottomFragmentContainer, "alpha", bottomFragmentContainer.getAlpha(), 0);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(topFragmentContainerAnimator, bottomFragmentContainerAnimator);
                set.setDuration(300);
                set.start();
            }

            @Override
            public void onActionUp(MotionEvent event) {
                View topFragmentContainer = requireActivity().findViewById(R.id.top_container);
                ((InterceptTouchEventFrameLayout) topFragmentContainer).setInterceptTouchEvent(false);
                ObjectAnimator topFragmentContainerAnimator = ObjectAnimator.ofFloat(topFragmentContainer, "alpha", topFragmentContainer.getAlpha(), 1f);
                View bottomFragmentContainer = requireActivity().findViewById(R.id.bottom_container);
                ((InterceptTouchEventFrameLayout) bottomFragmentContainer).setInterceptTouchEvent(false);
                ObjectAnimator bottomFragmentContainerAnimator = ObjectAnimator.ofFloat(bottomFragmentContainer, "alpha", bottomFragmentContainer.getAlpha(), 1f);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(topFragmentContainerAnimator, bottomFragmentContainerAnimator);
                set.setDuration(300);
                set.start();
            }

            @Override
            public void onActionCancel(MotionEvent event) {
                View topFragmentContainer = requireActivity().findViewById(R.id.top_container);
                ((InterceptTouchEventFrameLayout) topFragmentContainer).setInterceptTouchEvent(false);
                ObjectAnimator topFragmentContainerAnimator = ObjectAnimator.ofFloat(topFragmentContainer, "alpha", topFragmentContainer.getAlpha(), 1f);
                View bottomFragmentContainer = requireActivity().findViewById(R.id.bottom_container);
                ((InterceptTouchEventFrameLayout) bottomFragmentContainer).setInterceptTouchEvent(false);
                ObjectAnimator bottomFragmentContainerAnimator = ObjectAnimator.ofFloat(bottomFragmentContainer, "alpha", bottomFragmentContainer.getAlpha(), 1f);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(topFragmentContainerAnimator, bottomFragmentContainerAnimator);
                set.setDuration(300);
                set.start();
            }
        });
        // A long press enables ADVANCED_ON only when the pager is idle, and pulses the target's
        // scale as feedback.
        gestureDetector.addPressGestureListener(new OnPressGestureListenerAdapter() {
            @Override
            public void onLongPress(MotionEvent event) {
                if (pageChangeListener.getState() == ViewPager.SCROLL_STATE_IDLE) {
                    changeConfig("onLongPress: DEFAULT", Config.ADVANCED_ON);
                    View target = viewTransformer.getTarget();
                    float initializeColorValueX = target.getScaleX();
                    float initializeColorValueY = target.getScaleY();
                    // Example: scaleX 1.0 animates to 0.9 and back to 1.0 over 200 ms; the middle
                    // value is 10% below the start.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX",
                            initializeColorValueX,
                            initializeColorValueX - 0.1f * initializeColorValueX,
                            initializeColorValueX);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY",
                            initializeColorValueY,
                            initializeColorValueY - 0.1f * initializeColorValueY,
                            initializeColorValueY);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(scaleX, scaleY);
                    set.setDuration(200);
                    set.start();
                }
            }
        });
        // A single tap inside the target opens the text editor, but only while the share bottom
        // panel is attached and not detached.
        gestureDetector.addTapGestureListener(new OnTapGestureListenerAdapter() {
            @Override
            public void onSingleTapConfirmed(MotionEvent event) {
                View currentAdapterView = adapter.getView(viewPager.getCurrentItem());
                View targetView = currentAdapterView.findViewById(R.id.target);
                if (targetView != null) {
                    // The raw coordinates are screen-relative, matching the bounds check against
                    // the target's on-screen position.
                    if (ViewUtils.isViewInBounds(targetView, (int) event.getRawX(), (int) event.getRawY())) {
                        FragmentManager fragmentManager = requireFragmentManager();
                        EditorBottomPanelShareFragment f = getFragment(fragmentManager, EditorBottomPanelShareFragment.class);
                        if (f != null) {
                            showTextEditor();
                        }
                    }
                }
            }
        });
        adapter = new PhotoWeatherAdapter(requireContext());
        // Each instantiated page calls onAdapterViewCreated, which binds the tools when that page
        // is the current one.
        adapter.setOnViewCreatedListener(this::onAdapterViewCreated);
        viewPager.setAdapter(adapter);
        // All pager touches go through onViewPagerTouch, which decides what reaches the pager, the
        // gesture detector and the transformer.
        viewPager.setOnTouchListener((view, event) -> onViewPagerTouch(scrollAxisDetector, view, event));
        viewPager.addOnPageChangeListener(pageChangeListener);
        updateAdapterViewAndData();
        // The skin index is used once and then removed, so recreating the fragment does not jump
        // back to it.
        if (requireActivity().getIntent().hasExtra(getString(R.string.skin_index))) {
            int skinIndex = requireActivity().getIntent().getIntExtra(getString(R.string.skin_index), 0);
            viewPager.setCurrentItem(skinIndex);
            requireActivity().getIntent().removeExtra(getString(R.string.skin_index));
        }
        // Paging follows viewPagerTouchEnabled, so crop mode also blocks swiping when the pager
        // supports disabling.
        if (viewPager instanceof MyViewPager) {
            ((MyViewPager) viewPager).setPagingEnabled(viewPagerTouchEnabled);
        }
        pageIndicator.setViewPager(viewPager);
    }

    /**
     * The axis decides the mode. HORIZONTAL drops to NONE unless the mode is NONE, ADVANCED_ON,
     * ADVANCED_OFF or ROTATION_XY. VERTICAL turns NONE into MOVE_Y. Any other axis turns
     * ADVANCED_ON into ADVANCED_OFF, reapplies ADVANCED_OFF, keeps ROTATION_XY and drops every
     * other mode to NONE; for example MOVE_Y returns to NONE.
     */
    final void onScrollAxisChanged(ScrollAxisDetector.ScrollAxis axis) {
        System.out.println("onScrollAxisChanged " + axis.name());
        _scrollAxis = axis;
        switch (_scrollAxis) {
            case HORIZONTAL: {
                if (currentConfig != Config.NONE) {
                    if (currentConfig != Config.ADVANCED_ON) {
                        if (currentConfig != Config.ADVANCED_OFF) {
                            if (currentConfig != Config.ROTATION_XY) {
                                changeConfig("onScrollAxisChanged: HORIZONTAL ", Config.NONE);
                            }
                        }
                    }
                }
                break;
            }
            case VERTICAL: {
                if (currentConfig == Config.NONE) {
                    changeConfig("onScrollAxisChanged: VERTICAL ", Config.MOVE_Y);
                }
                break;
            }
            default: {
                if (currentConfig == Config.ADVANCED_ON) {
                    changeConfig("onScrollAxisChanged: DEFAULT ", Config.ADVANCED_OFF);
                } else {
                    if (currentConfig == Config.ADVANCED_OFF) {
                        changeConfig("onScrollAxisChanged: DEFAULT ", Config.ADVANCED_OFF);
                    } else if (currentConfig != Config.ROTATION_XY) {
                        changeConfig("onScrollAxisChanged: DEFAULT ", Config.NONE);
                    }
                }
                break;
            }
        }
    }

    /**
     * The config's bundle is pushed to both touch tools before the field changes, so they always
     * match currentConfig. header only labels the log line.
     */
    private void changeConfig(String header, Config config) {
        viewTransformer.loadArguments(config.getBundle());
        gestureDetector.loadArguments(config.getBundle());

        Config oldValue = currentConfig;
        currentConfig = config;
        Log.d(TAG, header + "changeConfig " + oldValue + " ==> " + config);
    }

    /**
     * Only the current page binds the transformer, background, colours and share provider. Pages
     * built off-screen are skipped, but the logo is updated for every call.
     */
    final void onAdapterViewCreated(View root, int position) {
        if (pageChangeListener.getPosition() == position) {
            Log.d(TAG, "onViewCreated: " + position);
            Log.d(TAG, "onViewCreated: " + adapter.getItem(position));
            Log.d(TAG, "onViewCreated: " + root);

            View target = root.findViewById(R.id.target);

            viewTransformer.setTarget(target);
            viewTransformer.clearViewListToFollowTarget();
            View background = root.findViewById(R.id.background_wrapper);
            if (background != null) {
                viewTransformer.addViewToFollowTarget(background);
            }

            View bg = root.findViewById(R.id.background);
            if (bg instanceof ShapeView) {
                // A background chosen earlier is reapplied from the Intent. Without one, the page
                // keeps its layout background.
                ShapeView.Schema schema = (ShapeView.Schema) requireActivity().getIntent().getSerializableExtra("selected_background");
                if (schema != null) {
                    ((ShapeView) bg).setSchema(schema);
                    ((ShapeView) bg).update();
                }
            }

            // Saved colours are restored only for the page they were saved from. Any other page
            // loads its own colours and becomes the last loaded position.
            if (requireActivity().getIntent().hasExtra("colorable_tool") && lastLoadPosition == position) {
                colorableTool.restoreColor(root);
            } else {
                colorableTool.load(root);
                lastLoadPosition = pageChangeListener.getPosition();
                Log.d(TAG, "onViewCreated: " + "colorableTool.load() " + position);
            }

            overBitmapToShareProvider = new OverBitmapToShareProviderImpl(root, dynamicLogo, stickerLayer);

            // Reapplies the opacity saved in the Intent, fully opaque (1) when none is saved.
            root.setAlpha(requireActivity().getIntent().getFloatExtra("selected_alpha", 1f));
            root.invalidate();
        }

        // The logo follows the transformer's target, so it is refreshed even when this call was
        // for an off-screen page.
        dynamicLogo.update(viewTransformer.getTarget());
    }

    /**
     * While touch is enabled, every event is consumed. Axis detection runs only when the pager is
     * idle. The pager gets the event unless the axis is VERTICAL or the mode is ADVANCED_ON or
     * ROTATION_XY, and the gesture detector and transformer always do.
     */
    final boolean onViewPagerTouch(ScrollAxisDetector scrollAxisDetector, View viewPager, MotionEvent event) {
        if (viewPagerTouchEnabled) {
            if (pageChangeListener.getState() == ViewPager.SCROLL_STATE_IDLE) {
                scrollAxisDetector.onTouchEvent(event);
            }
            if (_scrollAxis != ScrollAxisDetector.ScrollAxis.VERTICAL) {
                if (currentConfig != Config.ADVANCED_ON) {
                    if (currentConfig != Config.ROTATION_XY) {
                        this.viewPager.onTouchEvent(event);
                    }
                }
            }
            gestureDetector.onTouchEvent(event);
            viewTransformer.onTouch(viewPager, event);
            dynamicLogo.update(viewTransformer.getTarget());
            return true;
        }
        // Returns false in crop mode, so the pager's own handling runs with paging switched off.
        return false;
    }

    private void showTextEditor() {
        FragmentManager fragmentManager = requireFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        View view = getCurrentAdapterView();
        // The class-name list is built once for the whole page, so collectTextEditorArgs can check
        // which components exist anywhere on it.
        List<CharSequence> classNameList = ViewTools.getClassNameList(view);

        Bundle args = new Bundle();
        // Each descendant adds its semantic values to args, and the collected args seed the text
        // editor.
        ViewTools.visitViewRecursively(view, child -> collectTextEditorArgs(args, classNameList, child));

        // Request code 1463 is checked in onDialogResult to recognise the editor's result.
        TextEditorDialogFragment f = TextEditorDialogFragment.newInstance(1463, args);
        transaction.setCustomAnimations(R.anim.activity_open_enter, 0, 0, R.anim.activity_close_exit);
        transaction.add(f, TextEditorDialogFragment.class.getName());
        transaction.commit();
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, @Nullable Bundle extras) {
        // Values the editor returned are merged into the Intent's UserData, with absent keys left
        // as they were. The pages are then rebuilt so every instantiated page shows the new data.
        if (requestCode == 1463) {
            if (resultCode == DialogFragmentCallback.Companion.getRESULT_OK()) {
                if (extras != null) {
                    UserData userData = (UserData) requireActivity().getIntent().getSerializableExtra("user_data");
                    if (userData == null) {
                        userData = new UserData();
                    }
                    String semanticsLocation = extras.getString("location");
                    if (semanticsLocation != null) {
                        userData.setPlace(semanticsLocation);
                    }
                    // Integer.MAX_VALUE marks a missing temperature, so only a returned
                    // temperature overwrites the stored one.
                    int semanticsTemperature = extras.getInt("temperature", Integer.MAX_VALUE);
                    if (semanticsTemperature != Integer.MAX_VALUE) {
                        userData.setTemperature(semanticsTemperature);
                    }
                    String semanticsWeather = extras.getString("weather");
                    if (semanticsWeather != null) {
                        userData.setWeatherCondition(semanticsWeather);
                    }
                    String semanticsText = extras.getString("text");
                    if (semanticsText != null) {
                        userData.setCustomText(semanticsText);
                    }
                    String semanticsEmoji = extras.getString("emoji_text");
                    if (semanticsEmoji != null) {
                        userData.setEmoji(semanticsEmoji);
                    }
                    requireActivity().getIntent().putExtra("user_data", userData);
                    List<PageData> pageDataList = new DataRepository(skinRepository, requireActivity())
                            .getPageDataList(currentSkinSetId, currentAspectRatio.getDimensionRatioWhenInverse(aspectRatioLayout.getDimensionRatioInverse()));
                    adapter.setData(pageDataList);
                    adapter.notifyInstantiatedItemList();
                }
            }
        }
        // The sticker manager receives every dialog result, whatever the request code.
        stickerManager.onDialogResult(requestCode, resultCode, extras);
    }

    @Override
    public void onAttach(@Nullable Context context) {
        super.onAttach(context);
        // Registers the "popBackStack" key so the back handler from onActivityCreated is consulted
        // while this fragment is attached.
        getBackStackPressedManager().addToBackStack(-1, getTag(), "popBackStack");
    }

    @Override
    public void onAttachFragment2(@NotNull Fragment attachedFragment) {
        // While a FragmentC child is attached, the sticker layer intercepts touches.
        if (attachedFragment instanceof FragmentC) {
            if (stickerManager != null) {
                stickerManager.setInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public void onDetachFragment2(@NotNull Fragment detachedFragment) {
        // When the FragmentC child leaves, the sticker layer stops intercepting, all stickers are
        // deselected and the current page is made visible again.
        if (detachedFragment instanceof FragmentC) {
            if (stickerManager != null) {
                stickerManager.setInterceptTouchEvent(false);
                stickerManager.deselectAll();
            }
            View currentAdapterView = getCurrentAdapterView();
            if (currentAdapterView != null) {
                currentAdapterView.setVisibility(View.VISIBLE);
            }
        }
        if (detachedFragment instanceof SkinCatalogFragment) {
            // A skin-catalog click is also applied when the catalog detaches, through the same
            // handler as the EventBus event.
            SkinCatalogFragment.OnItemClickEvent event = ((SkinCatalogFragment) detachedFragment).getItemClickEvent();
            if (event != null) {
                onEvent(event);
            }
        }
    }

    @Override
    @NotNull
    public StickerManager getStickerManager() {
        return stickerManager;
    }

    @Subscribe
    public void onEvent(SkinCatalogFragment.OnItemClickEvent event) {
        requireActivity().getIntent().removeExtra("selected_background");
        requireActivity().getIntent().removeExtra("selected_alpha");
        int skinSetIndex = event.getGroupIndex();
        if (skinSetIndex != currentSkinSetId) {
            requireActivity().getIntent().removeExtra("colorable_tool");
        }
        currentSkinSetId = skinSetIndex;
        requireActivity().getIntent().putExtra(getString(R.string.skin_set_id), currentSkinSetId);
        updateAdapterViewAndData();
        viewPager.setCurrentItem(event.getChildIndex(), false);

        AndroidResource currentSkin = getCurrentItem();
        String skinName = currentSkin != null ? currentSkin.getEntryName() : null;

        String key = skinRepository.getSkinSetByIndex(currentSkinSetId).getName()
                + "_" + String.valueOf(viewPager.getCurrentItem());

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(viewPager, "alpha", 0f, 1f);
        alphaAnimator.setDuration(500);
        alphaAnimator.start();
    }

    @Subscribe
    public void onEvent(OpacityFragment.OnClickCancelButton event) {
        getCurrentAdapterView().setAlpha(event.getLastAlpha());
        getCurrentAdapterView().invalidate();
        requireActivity().getIntent().putExtra("selected_alpha", event.getLastAlpha());
    }

    @Subscribe
    public void onEvent(OpacityFragment.OnSeekBarChangeListenerEvent event) {
        getCurrentAdapterView().setAlpha(event.getAlpha());
        getCurrentAdapterView().invalidate();
        requireActivity().getIntent().putExtra("selected_alpha", event.getAlpha());
    }

    @Subscribe
    public void onEvent(final ToolsAdapter.OnItemClickEvent event) {
        switch (event.getTool().getType()) {
            case TOOL_OPACITY: {
                FragmentManager fragmentManager = requireFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                opacityPanel(fragmentManager, transaction);
                transaction.addToBackStack("opacityPanel");
                transaction.commit();
                break;
            }
            case TOOL_FILTER: {
                if (IntentHelper.isEditorVideoMode(getActivity())) {
                    String stringPhrase = getString(R.string.change_filter_available_only_in_photo_mode);
                    Toast.makeText(getContext(), stringPhrase, Toast.LENGTH_SHORT).show();
                } else {
                    FragmentManager fragmentManager = requireFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    filtersPanel(fragmentManager, transaction);
                    transaction.addToBackStack("filtersPanel");
                    transaction.commit();
                }
                break;
            }
            case TOOL_INTERPOLATION: {
                FragmentManager fragmentManager = requireFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                perspectiveSelectorPanel(fragmentManager, transaction);
                transaction.addToBackStack("perspective");
                transaction.commit();
                break;
            }
            case TOOL_COLORABLE_BACKGROUND: {
                // Remembers the colour before the palette opens so a cancel can restore it.
                colorableTool.setLastColor(colorableTool.getColor());
                FragmentManager fragmentManager = requireFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                colorPalettePanel(fragmentManager, transaction);
                transaction.addToBackStack("colorPalettePanel");
                transaction.commit();
                break;
            }
            case TOOL_BACKGROUND_IMAGE: {
                FragmentManager fragmentManager = requireFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                backgroundSelectorPanel(fragmentManager, transaction);
                transaction.addToBackStack("background_selector");
                transaction.commit();
                break;
            }
            case TOOL_OVERLAY: {
                FragmentManager fragmentManager = requireFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                aspectRatioSelectorPanel(fragmentManager, transaction);
                transaction.addToBackStack("aspect_ratio_selector");
                transaction.commit();
                break;
            }
            case TOOL_TEXT: {
                showTextEditor();
                break;
            }
            case TOOL_CROP: {
                if (IntentHelper.isEditorVideoMode(getActivity())) {
                    String stringPhrase = getString(R.string.cropping_available_only_in_photo_mode);
                    Toast.makeText(getContext(), stringPhrase, Toast.LENGTH_SHORT).show();
                } else {
                    // Crop mode is written to the Intent and paging is disabled before the crop
                    // panel is shown. Apply or cancel turns paging back on.
                    putBooleanIntoActivity(getActivity(), R.string.crop_enabled, true);
                    viewPagerTouchEnabled = false;
                    if (viewPager instanceof MyViewPager) {
                        ((MyViewPager) viewPager).setPagingEnabled(false);
                    }
                    FragmentManager fragmentManager = requireFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    cropPanel(fragmentManager, transaction);
                    transaction.addToBackStack("cropPanel");
                    transaction.commit();
                }
                break;
            }
            case TOOL_GENERAL: {
                // The general tool resets opacity to 1, inversion to false, the background to the
                // page default and the colours to their initial values. It also drops the crop and
                // filter, reloads the image, resets the transform and pops one back-stack entry.
                requireActivity().getIntent().putExtra("selected_alpha", 1f);
                getCurrentAdapterView().setAlpha(1f);
                getCurrentAdapterView().invalidate();
                requireActivity().getIntent().putExtra(getString(R.string.inverted_colors), false);
                View background = getCurrentAdapterView().findViewById(R.id.background);
                if (background instanceof ShapeView) {
                    String backgroundName = getLastPageData().getBackgroundName();
                    ShapeView.Schema schema;
                    if (backgroundName != null) {
                        schema = ShapeViewSchemaFactory.INSTANCE.create(backgroundName);
                        ((ShapeView) background).setSchema(schema);
                        ((ShapeView) background).update();
                    } else {
                        schema = ShapeViewSchemaFactory.INSTANCE.create("default");
                        ((ShapeView) background).setSchema(schema);
                        ((ShapeView) background).update();
                    }
                    requireActivity().getIntent().putExtra("selected_background", schema);
                    // The value read here is the false stored just above, so the background ends
                    // up not inverted.
                    boolean invertedColors = requireActivity().getIntent().getBooleanExtra(getString(R.string.inverted_colors), false);
                    ((ShapeView) background).setInverted(invertedColors);
                    ((ShapeView) background).update();
                }
                colorableTool.restoreInitialValues(getCurrentAdapterView());
                // Without the cropped bytes, getImageSource falls back to the original path, uri
                // or bitmap, so the reload shows the uncropped photo.
                requireActivity().getIntent().removeExtra(getString(R.string.cropped_bitmap_byte_array));
                requireActivity().getIntent().putExtra("selected_photo_filter", 0);
                startLoadImage();
                viewTransformer.resetToDefaultValues();
                requireFragmentManager().popBackStack();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Renders the view at its current size into an ARGB_8888 bitmap. The view must already be laid
     * out, because Bitmap.createBitmap throws for a width or height of 0.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    @Subscribe
    public void onEvent(EditorBottomPanelCropFragment.OnClickApplyButtonEvent event) {
        putBooleanIntoActivity(requireActivity(), R.string.crop_enabled, false);
        Bitmap bitmap = getBitmapFromView(imagePreview);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        putByteArrayIntoActivity(requireActivity(), R.string.cropped_bitmap_byte_array, stream.toByteArray());
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imagePreview.setImageBitmap(bitmap);
        viewPagerTouchEnabled = true;
        if (viewPager instanceof MyViewPager) {
            ((MyViewPager) viewPager).setPagingEnabled(true);
        }
    }

    @Subscribe
    public void onEvent(EditorBottomPanelCropFragment.OnClickCancelButtonEvent event) {
        putBooleanIntoActivity(requireActivity(), R.string.crop_enabled, false);
        viewPagerTouchEnabled = true;
        if (viewPager instanceof MyViewPager) {
            ((MyViewPager) viewPager).setPagingEnabled(true);
        }
        startLoadImage();
    }

    @Subscribe
    public void onEvent(EditorTopPanelToolbarFragment.EmptyEvent event) {
        // Restarts the current media: video playback, or a fresh image load.
        if (IntentHelper.isEditorVideoMode(getActivity())) {
            playVideo();
        } else {
            startLoadImage();
        }
    }

    /**
     * @param event on {@link EditorTopPanelToolbarFragment.OnPickImageFromAndroidGalleryEvent} from {@link EditorTopPanelToolbarFragment}
     */
    @Subscribe
    public void onEvent(EditorTopPanelToolbarFragment.OnPickImageFromAndroidGalleryEvent event) {
        IntentHelper.setEditorMode(requireActivity(), false);
        imagePreview.setVisibility(View.VISIBLE);
        videoPreview.setVisibility(View.GONE);
        startLoadImage();
        if (settings.isReadExifInformation()) {
            SmartExifInformation smartExifInformation = readExifInformation();
            if (smartExifInformation != null) {
                showDialogFileContainExifInformation(smartExifInformation);
            }
        } else {
            session.restart();
        }
        updateFileNotFoundWarning();
    }

    @Subscribe
    public void onEvent(EditorTopPanelToolbarFragment.OnPickVideoFromAndroidGalleryEvent event) {
        IntentHelper.setEditorMode(requireActivity(), true);
        imagePreview.setVisibility(View.GONE);
        videoPreview.setVisibility(View.VISIBLE);
        initVideoView(event.getFilePath());
        if (settings.isReadExifInformation()) {
            SmartExifInformation information = null;
            try {
                LatLng geolocation = Utils.getLocationFromVideoFile(event.getFilePath());
                Date date = Utils.getDateFromVideoFile(event.getFilePath());
                // Coordinates count only when non-null and not isIdentity(). A date alone is still
                // enough to build the information.
                if (geolocation != null && !geolocation.isIdentity()) {
                    information = new SmartExifInformation();
                    information.setLatitude(geolocation.getLat());
                    information.setLongitude(geolocation.getLng());
                }
                if (date != null) {
                    if (information == null) {
                        information = new SmartExifInformation();
                    }
                    information.setDate(date);
                }
                if (information != null) {
                    showDialogFileContainExifInformation(information);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            session.restart();
        }
        updateFileNotFoundWarning();
    }

    /**
     * Read EXIF information from Intent.
     *
     * @return object or null if File doesn't contain that information.
     */
    private SmartExifInformation readExifInformation() {
        // The uri is tried first and image_path second, so when both exist the path's result wins,
        // even when it is null.
        SmartExifInformation info = null;
        Uri uri = requireActivity().getIntent().getParcelableExtra(getResources().getString(R.string.image_uri));
        if (uri != null) {
            String filePath = Utils.getFilePath(getContext(), uri);
            if (filePath != null) {
                info = internalReamSmartExifInformation(filePath);
            }
        }
        String path = requireActivity().getIntent().getStringExtra(getString(R.string.image_path));
        if (path != null) {
            info = internalReamSmartExifInformation(path);
        }
        return info;
    }

    /**
     * Used by {@link #readExifInformation()}.
     *
     * @param imagePath - string path to the file.
     * @return - smartExifInformation object or null if the file contains neither Date nor Geolocation info.
     */
    private SmartExifInformation internalReamSmartExifInformation(String imagePath) {
        // Location and date are read separately. An IOException keeps whatever was read before it,
        // so the result may hold only one of the two or be null.
        SmartExifInformation info = null;
        try {
            LatLng geolocation = Utils.getLocationFromExif(imagePath);
            Date date = Utils.getDateFromExif(imagePath);
            if (geolocation != null) {
                info = new SmartExifInformation();
                info.setLatitude(geolocation.getLat());
                info.setLongitude(geolocation.getLng());
            }
            if (date != null) {
                if (info == null) {
                    info = new SmartExifInformation();
                }
                info.setDate(date);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Requests the weather data that matches the file's EXIF information.
     *
     * @param smartExifInformation - information.
     */
    private void showDialogFileContainExifInformation(SmartExifInformation smartExifInformation) {
        // Forwards straight to requestDataDependsOnExif without showing a dialog.
        requestDataDependsOnExif(smartExifInformation);
    }

    /**
     * Requests current or past weather (online or offline) for the EXIF location and date,
     * falling back to the last known location when the file has no coordinates.
     *
     * @param smartExifInformation - information.
     */
    private void requestDataDependsOnExif(@NonNull SmartExifInformation smartExifInformation) {
        // Chooses online or offline, then by the date: within the last hour, older, or absent.
        // Coordinates come from EXIF or else the last known location. With no date, only real EXIF
        // coordinates trigger a request, for the current time. A null last-known location makes no
        // request.
        Session session =
                ((WeatherShotApplication) requireContext().getApplicationContext()).getSession();
        LatLng geolocation = new LatLng(smartExifInformation.getLatitude(), smartExifInformation.getLongitude());
        Date date = smartExifInformation.getDate();

        // Unlike the video path, hasCoordinates here tests only isIdentity().
        boolean hasCoordinates = !geolocation.isIdentity();
        boolean hasDate = date != null;

        if (myNetworkManager.getAvailable()) {
            if (hasDate) {
                // A recent photo restarts the session and requests local weather. In this online
                // branch the location and date are not stored in the session.
                if (isTakenInLastHour(date)) {
                    session.restart();
                    if (hasCoordinates) {
                        NetworkRequestHelper.INSTANCE.requestLocalWeather(requireContext(), geolocation);
                        String message = getString(R.string.toast_exif_location_and_date);
                        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Location lastLocation = myLocationManager.getLastKnowLocation();
                        if (lastLocation != null) {
                            geolocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            NetworkRequestHelper.INSTANCE.requestLocalWeather(requireContext(), geolocation);
                            String message = getString(R.string.toast_exif_date);
                            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // An older photo stores location and date in the session and requests the
                    // weather for that past date.
                    if (hasCoordinates) {
                        session.setLocationFromUser(geolocation.getLat(), geolocation.getLng());
                        session.setDateFromUser(date);
                        NetworkRequestHelper.INSTANCE.requestPastWeather(requireContext(), geolocation, date);
                        String message = getString(R.string.toast_exif_location_and_date);
                        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Location lastLocation = myLocationManager.getLastKnowLocation();
                        if (lastLocation != null) {
                            geolocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            session.setLocationFromUser(geolocation.getLat(), geolocation.getLng());
                            session.setDateFromUser(date);
                            NetworkRequestHelper.INSTANCE.requestPastWeather(requireContext(), geolocation, date);
                            String message = getString(R.string.toast_exif_date);
                            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                if (hasCoordinates) {
                    Date currentDate = new Date();
                    session.setLocationFromUser(geolocation.getLat(), geolocation.getLng());
                    session.setDateFromUser(currentDate);
                    NetworkRequestHelper.INSTANCE.requestPastWeather(requireContext(), geolocation, currentDate);
                    String message = getString(R.string.toast_exif_location);
                    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Offline requests go through OfflineRequestHelper with Realm's default instance. The
            // recent case still stores the location and date in the session.
            if (hasDate) {
                if (isTakenInLastHour(date)) {
                    if (hasCoordinates) {
                        session.setLocationFromUser(geolocation.getLat(), geolocation.getLng());
                        session.setDateFromUser(date);
                        OfflineRequestHelper.requestLocalWeather(Realm.getDefaultInstance(), geolocation);
                        String message = getString(R.string.toast_exif_location_and_date);
                        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Location lastLocation = myLocationManager.getLastKnowLocation();
                        if (lastLocation != null) {
                            geolocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            session.setLocationFromUser(geolocation.getLat(), geolocation.getLng());
                            session.setDateFromUser(date);
                            OfflineRequestHelper.requestLocalWeather(Realm.getDefaultInstance(), geolocation);
                            String message = getString(R.string.toast_exif_date);
                            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (hasCoordinates) {
                        session.setLocationFromUser(geolocation.getLat(), geolocation.getLng());
                        session.setDateFromUser(date);
                        // The offline past request takes only the location; the date is kept in
                        // the session.
                        OfflineRequestHelper.requestPastWeather(Realm.getDefaultInstance(), geolocation);
                        String message = getString(R.string.toast_exif_location_and_date);
                        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Location lastLocation = myLocationManager.getLastKnowLocation();
                        if (lastLocation != null) {
                            geolocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            session.setLocationFromUser(geolocation.getLat(), geolocation.getLng());
                            session.setDateFromUser(date);
                            OfflineRequestHelper.requestPastWeather(Realm.getDefaultInstance(), geolocation);
                            String message = getString(R.string.toast_exif_date);
                            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                if (hasCoordinates) {
                    Date currentDate = new Date();
                    session.setLocationFromUser(geolocation.getLat(), geolocation.getLng());
                    session.setDateFromUser(currentDate);
                    OfflineRequestHelper.requestPastWeather(Realm.getDefaultInstance(), geolocation);
                    String message = getString(R.string.toast_exif_location);
                    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * @param date to check time.
     * @return true when date was taken in last hour (relative to device time).
     */
    private boolean isTakenInLastHour(Date date) {
        // Example: at 12:00 the cutoff is 11:00, so a photo from 11:30 counts and one from exactly
        // 11:00 does not, because after() is strict.
        return date.after(DateUtils.addHours(new Date(), -1));
    }

    /**
     * Fades the current page out over the platform's short animation time, then rebuilds the pages
     * at the new ratio and fades back in. currentAspectRatio is assigned right after the fade
     * starts, so the rebuild at its end already uses the new ratio.
     */
    private void changeAspectRatio(AspectRatio aspectRatio) {
        final View currentAdapterView = adapter.getView(pageChangeListener.getPosition());
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(currentAdapterView, "alpha", currentAdapterView.getAlpha(), 0f);
        alphaAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                adapter.clear();
                aspectRatioLayout.setDimensionRatioValue(aspectRatio.getDimensionRatioValue());
                aspectRatioLayout.requestLayout();
                updateAdapterViewAndData();
                // Pins both positions of the listener to the pager's current item, so the rebuilt
                // page is treated as current and not as a page change.
                pageChangeListener.setOldPosition(viewPager.getCurrentItem());
                pageChangeListener.setPosition(viewPager.getCurrentItem());
                AndroidResource skin = getCurrentItem();
                String skinName = skin != null ? skin.getEntryName() : null;
                String key = skinRepository.getSkinSetByIndex(currentSkinSetId).getName()
                        + "_" + String.valueOf(viewPager.getCurrentItem());
                ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(currentAdapterView, "alpha", currentAdapterView.getAlpha(), 1f);
                fadeInAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                fadeInAnimator.start();
            }
        });
        alphaAnimator.start();
        currentAspectRatio = aspectRatio;
    }

    @Subscribe
    public void onEvent(AspectRatioSelectorFragment.OnClickCancelButton event) {
        AspectRatio lastAspectRatio = event.getLastAspectRatio();
        if (!lastAspectRatio.equals(requireActivity().getIntent().getSerializableExtra("selected_aspect_ratio"))) {
            changeAspectRatio(lastAspectRatio);
            requireActivity().getIntent().putExtra("selected_aspect_ratio", lastAspectRatio);
        }
    }

    @Subscribe
    public void onEvent(AspectRatioAdapter.OnItemClickEvent event) {
        AspectRatio aspectRatio = event.getItemModel().getAspectRatio();
        if (!aspectRatio.equals(requireActivity().getIntent().getSerializableExtra("selected_aspect_ratio"))) {
            changeAspectRatio(aspectRatio);
            requireActivity().getIntent().putExtra("selected_aspect_ratio", aspectRatio);
        }
    }

    @Subscribe
    public void onEvent(BackgroundSelectorFragment.OnClickCancelButton event) {
        View currentAdapterView = getCurrentAdapterView().findViewById(R.id.background);
        if (currentAdapterView instanceof ShapeView) {
            ShapeView.Schema schema = event.getDefaultBackground();
            ((ShapeView) currentAdapterView).setSchema(schema);
            ((ShapeView) currentAdapterView).update();
            requireActivity().getIntent().putExtra("selected_background", schema);
        }
    }

    @Subscribe
    public void onEvent(BackgroundAdapter.OnItemClickEvent event) {
        BackgroundAdapter.ItemModel itemModel = event.getItemModel();
        View currentAdapterView = getCurrentAdapterView().findViewById(R.id.background);
        if (currentAdapterView instanceof ShapeView) {
            ShapeView.Schema schema = itemModel.getData();
            ((ShapeView) currentAdapterView).setSchema(schema);
            ((ShapeView) currentAdapterView).update();
            requireActivity().getIntent().putExtra("selected_background", event.getItemModel().getData());
        }
    }

    @Subscribe
    public void onEvent(FilterAdapter.OnItemClickEvent event) {
        int previousFilterIndex = requireActivity().getIntent().getIntExtra("selected_photo_filter", 0);
        if (event.getFilterId() != previousFilterIndex) {
            ImageSource imageSource = getImageSource();
            ImageLoadingOptions options = getImageLoadingOptions(event.getFilterId());
            if (imageSource != null) {
                if (loadImageTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadImageTask.cancel(true);
                }
                loadImageTask = ImageLoader.getInstance().load(imageSource, options, loadImageTaskListener);
                loadImageTask.execute();
            }
        }
        requireActivity().getIntent().putExtra("selected_photo_filter", event.getFilterId());
    }

    @Subscribe
    public void onEvent(FilterSelectorFragment.OnClickCancelButton event) {
        int previousFilterIndex = requireActivity().getIntent().getIntExtra("selected_photo_filter", 0);
        if (event.getDefaultFilterId() != previousFilterIndex) {
            ImageSource imageSource = getImageSource();
            ImageLoadingOptions options = getImageLoadingOptions(event.getDefaultFilterId());
            if (imageSource != null) {
                if (loadImageTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadImageTask.cancel(true);
                }
                loadImageTask = ImageLoader.getInstance().load(imageSource, options, loadImageTaskListener);
                loadImageTask.execute();
            }
        }
        requireActivity().getIntent().putExtra("selected_photo_filter", event.getDefaultFilterId());
    }

    @Subscribe
    public void onEvent(PerspectiveFragment.OnRotationXChangedEvent event) {
        int rotationX = event.getValue();
        getTarget().setRotationX(rotationX);
    }

    @Subscribe
    public void onEvent(PerspectiveFragment.OnRotationYChangedEvent event) {
        int rotationY = event.getValue();
        getTarget().setRotationY(rotationY);
    }

    @Subscribe
    public void onEvent(PerspectiveFragment.OnRotationZChangedEvent event) {
        int rotationZ = event.getValue();
        getTarget().setRotation(rotationZ);
    }

    @Subscribe
    public void onEvent(PerspectiveFragment.OnAttachEvent event) {
        changeConfig("onEvent: ROTATION_XY", Config.ROTATION_XY);
    }

    @Subscribe
    public void onEvent(PerspectiveFragment.OnDetachEvent event) {
        changeConfig("onEvent: ADVANCED_OFF", Config.ADVANCED_OFF);
    }

    @Subscribe
    public void onEvent(PerspectiveFragment.OnClickCancelButton event) {
        Vector3 defaultRotation = event.getDefaultRotation();
        viewTransformer.setRotation(defaultRotation);
        viewTransformer.applyRotation();
    }

    @Subscribe
    public void onEvent(ColorAdapter.OnItemClickEvent event) {
        if (pageChangeListener.getState() == ViewPager.SCROLL_STATE_IDLE) {
            View view = getCurrentAdapterView();
            if (view != null) {
                colorableTool.color(event.getColor(), view);
            }
        }
    }

    /**
     * The filter index handed to image shares; 0 when none is saved.
     */
    private int getFilterGfxId() {
        return requireActivity().getIntent().getIntExtra("selected_photo_filter", 0);
    }

    @Subscribe
    public void onEvent(ColorSelectorFragment.OnClickCancelButtonEvent event) {
        if (pageChangeListener.getState() == ViewPager.SCROLL_STATE_IDLE) {
            View currentAdapterView = getCurrentAdapterView();
            if (currentAdapterView != null) {
                colorableTool.restoreLastColor(currentAdapterView);
                colorableTool.setColor(colorableTool.getLastColor());
            }
        }
    }

    @Subscribe
    public void onEvent(ColorSelectorFragment.OnClickApplyButtonEvent event) {
        colorableTool.setLastColor(colorableTool.getColor());
    }

    /**
     * Only the upper bound is checked. Returns null when the position is past the adapter's count,
     * for example right after the adapter is cleared.
     */
    @Nullable
    private View getCurrentAdapterView() {
        if (adapter.getCount() > pageChangeListener.getPosition()) {
            return adapter.getView(pageChangeListener.getPosition());
        }
        return null;
    }

    @Nullable
    private View getLastAdapterView() {
        if (adapter.getCount() > pageChangeListener.getOldPosition()) {
            return adapter.getView(pageChangeListener.getOldPosition());
        }
        return null;
    }

    @Nullable
    private AndroidResource getCurrentItem() {
        if (adapter.getCount() > pageChangeListener.getPosition()) {
            return adapter.getItem(pageChangeListener.getPosition());
        }
        return null;
    }

    @Nullable
    private AndroidResource getPreviousItem() {
        if (adapter.getCount() > pageChangeListener.getOldPosition()) {
            return adapter.getItem(pageChangeListener.getOldPosition());
        }
        return null;
    }

    /**
     * Page data for the previous position. The page-swap code uses it to reset the leaving page's
     * background.
     */
    @Nullable
    private PageData getLastPageData() {
        if (adapter.getCount() > pageChangeListener.getOldPosition()) {
            return adapter.getData(pageChangeListener.getOldPosition());
        }
        return null;
    }

    @Subscribe
    public void onEvent(NormalStateToolbar.OnMenuItemClickEvent event) {
        int id = event.getId();
        if (id == R.id.hide_show) {
            View currentView = getCurrentAdapterView();
            if (currentView != null) {
                if (currentView.getVisibility() == View.VISIBLE) {
                    currentView.setVisibility(View.INVISIBLE);
                } else {
                    currentView.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.done_button) {
            requireFragmentManager().popBackStack();
        } else if (id == R.id.delete) {
            stickerManager.removeAll();
        }
    }

    @Subscribe
    public void onEvent(EmojiPageFragment.OnItemClickEvent event) {
        stickerManager.createSticker(event.getAttributes());
    }

    /**
     * Looks a fragment up by its class-name tag. Returns null when none is found, the type differs
     * or it is detached.
     */
    private <T extends Fragment> T getFragment(FragmentManager fragmentManager, Class<T> fragmentClass) {
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentClass.getName());
        if (fragmentClass.isInstance(fragment)) {
            if (!fragment.isDetached()) {
                return fragmentClass.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Queues detaching the fragments in the top and bottom containers on the caller's transaction,
     * each with exit and pop-enter animations. Nothing commits here.
     */
    private void detachFragmentsFromTopAndBottomContainers(FragmentManager fragmentManager, FragmentTransaction transaction) {
        Fragment oldTopFragment = fragmentManager.findFragmentById(R.id.top_container);
        if (oldTopFragment != null) {
            if (!oldTopFragment.isDetached()) {
                transaction.setCustomAnimations(0, R.anim.top_exit__300, R.anim.top_enter__300_delay_300, 0)
                        .detach(oldTopFragment);
            }
        }
        Fragment oldBottomFragment = fragmentManager.findFragmentById(R.id.bottom_container);
        if (oldBottomFragment != null) {
            if (!oldBottomFragment.isDetached()) {
                transaction.setCustomAnimations(0, R.anim.bottom_exit__300, R.anim.bottom_enter__300_delay_300, 0)
                        .detach(oldBottomFragment);
            }
        }
    }

    /**
     * Every panel method follows the same pattern: detach the current panels, then reattach the
     * panel found by tag if it is detached, or add a new one to the bottom container. An already
     * attached panel is left as it is.
     */
    private void cropPanel(FragmentManager fragmentManager, FragmentTransaction transaction) {
        detachFragmentsFromTopAndBottomContainers(fragmentManager, transaction);
        Fragment f = fragmentManager.findFragmentByTag(EditorBottomPanelCropFragment.class.getName());
        if (f != null) {
            if (f.isDetached()) {
                transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                        .attach(f);
            }
        } else {
            f = EditorBottomPanelCropFragment.newInstance();
            transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                    .add(R.id.bottom_container, f, EditorBottomPanelCropFragment.class.getName());
        }
    }

    private void filtersPanel(FragmentManager fragmentManager, FragmentTransaction transaction) {
        detachFragmentsFromTopAndBottomContainers(fragmentManager, transaction);
        Fragment f = fragmentManager.findFragmentByTag(FilterSelectorFragment.class.getName());
        if (f != null) {
            if (f.isDetached()) {
                transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                        .attach(f);
            }
        } else {
            // A new filter panel starts at the filter index saved in the Intent.
            f = FilterSelectorFragment.newInstance(requireActivity().getIntent().getIntExtra("selected_photo_filter", 0));
            transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                    .add(R.id.bottom_container, f, FilterSelectorFragment.class.getName());
        }
    }

    private void perspectiveSelectorPanel(FragmentManager fragmentManager, FragmentTransaction transaction) {
        detachFragmentsFromTopAndBottomContainers(fragmentManager, transaction);
        Fragment f = fragmentManager.findFragmentByTag(PerspectiveFragment.class.getName());
        if (f != null) {
            if (f.isDetached()) {
                transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                        .attach(f);
            }
        } else {
            // A new perspective panel starts from the transformer's current rotation, which its
            // cancel event later restores.
            f = PerspectiveFragment.newInstance(viewTransformer.getRotation());
            transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                    .add(R.id.bottom_container, f, PerspectiveFragment.class.getName());
        }
    }

    private void backgroundSelectorPanel(FragmentManager fragmentManager, FragmentTransaction transaction) {
        detachFragmentsFromTopAndBottomContainers(fragmentManager, transaction);
        Fragment f = fragmentManager.findFragmentByTag(BackgroundSelectorFragment.class.getName());
        if (f != null) {
            if (f.isDetached()) {
                transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                        .attach(f);
            }
        } else {
            // A new background panel gets the page's current schema, or null when the page has no
            // ShapeView background.
            View background = getCurrentAdapterView().findViewById(R.id.background);
            ShapeView.Schema backgroundSelected;
            if (background instanceof ShapeView) {
                backgroundSelected = ((ShapeView) background).getSchema();
            } else {
                backgroundSelected = null;
            }
            f = BackgroundSelectorFragment.newInstance(backgroundSelected);
            transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                    .add(R.id.bottom_container, f, BackgroundSelectorFragment.class.getName());
        }
    }

    private void aspectRatioSelectorPanel(FragmentManager fragmentManager, FragmentTransaction transaction) {
        detachFragmentsFromTopAndBottomContainers(fragmentManager, transaction);
        Fragment f = fragmentManager.findFragmentByTag(AspectRatioSelectorFragment.class.getName());
        if (f != null) {
            if (f.isDetached()) {
                transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                        .attach(f);
            }
        } else {
            // Re-reads the ratio from the Intent so the new panel opens on the stored value.
            currentAspectRatio = (AspectRatio) requireActivity().getIntent().getSerializableExtra("selected_aspect_ratio");
            f = AspectRatioSelectorFragment.newInstance(currentAspectRatio);
            transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                    .add(R.id.bottom_container, f, AspectRatioSelectorFragment.class.getName());
        }
    }

    private void colorPalettePanel(FragmentManager fragmentManager, FragmentTransaction transaction) {
        detachFragmentsFromTopAndBottomContainers(fragmentManager, transaction);
        Fragment f = fragmentManager.findFragmentByTag(ColorSelectorFragment.class.getName());
        if (f != null) {
            if (f.isDetached()) {
                transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                        .attach(f);
            }
        } else {
            f = ColorSelectorFragment.newInstance();
            transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                    .add(R.id.bottom_container, f, ColorSelectorFragment.class.getName());
        }
    }

    private void opacityPanel(FragmentManager fragmentManager, FragmentTransaction transaction) {
        detachFragmentsFromTopAndBottomContainers(fragmentManager, transaction);
        Fragment f = fragmentManager.findFragmentByTag(OpacityFragment.class.getName());
        if (f != null) {
            if (f.isDetached()) {
                transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                        .attach(f);
            }
        } else {
            // A new opacity panel gets the page's current alpha, which its cancel event hands
            // back.
            f = OpacityFragment.newInstance(getCurrentAdapterView().getAlpha());
            transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                    .add(R.id.bottom_container, f, OpacityFragment.class.getName());
        }
    }

}
