/*
 * Runs the camera screen's bottom control strip, which holds a capture button, a mini-gallery
 * button and a skin-catalog button. The side buttons swap panels through fragment transactions
 * that are pushed on the back stack. Capture clicks are posted on the default EventBus, and in
 * photo mode with permissions held the button is also made unclickable. Recording state comes from
 * the sibling CameraMiddlePanelFragment found by its tag, and updateShutterButton,
 * onStartRecording and onStopRecording fade the two side buttons out or in. The mini-gallery
 * button's background shows the newest stored image, loaded after the activity is created and
 * again through updateMiniGalleryButton. The view fields are only set in onViewCreated, so the
 * public methods that touch them need the view to exist first.
 */
package mobi.cylerix.photoweather.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.examples.imageloaderlibrary.ImageLoader;
import com.examples.imageloaderlibrary.imagesource.FileImageSource;
import com.examples.imageloaderlibrary.process.ExifOrientationTransformation;
import com.examples.imageloaderlibrary.task.ImageLoadingOptions;
import com.examples.imageloaderlibrary.util.ImageSize;

import java.io.File;

import mobi.cylerix.commonandroid.animation.CommonAnimator;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.fragments.skincatalog.SkinCatalogFragment;
import mobi.cylerix.photoweather.helpers.IntentHelper;
import mobi.cylerix.photoweather.presentation.ui.activities.MyPermissionActivity;
import mobi.cylerix.photoweather.util.AndroidStorageHelper;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

public class CameraBottomPanelFragment extends Fragment {
    /**
     * These stay null until onViewCreated looks them up, so every method that reads them needs the
     * view to be created first.
     */
    private ImageView captureButton;
    private View miniGalleryButton;
    private View skinSetsButton;
    private ImageView miniGalleryBackground;

    /**
     * Compile-time switch read by onActivityCreated and updateMiniGalleryButton; when false, the
     * latest-image load is skipped entirely.
     */
    private static final boolean LOAD_LATEST_IMAGE_AS_BUTTON = true;

    /**
     * Looks up the middle panel by a tag equal to its class name. Returns null when there is no
     * fragment manager, no fragment with that tag, a fragment of another type, or a detached one,
     * so every caller must handle null.
     */
    private CameraMiddlePanelFragment getCameraMiddlePanelFragment() {
        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(CameraMiddlePanelFragment.class.getName());

            if (fragment instanceof CameraMiddlePanelFragment && !fragment.isDetached()) {
                return (CameraMiddlePanelFragment) fragment;
            }
        }

        return null;
    }

    /**
     * Asks the loader for twice the layout size, so 60x60 layout params give 120x120. If either
     * dimension is zero or negative, as with MATCH_PARENT (-1) or WRAP_CONTENT (-2), a fixed
     * 512x512 is used instead.
     */
    @NonNull
    private ImageSize getLayoutParamsImageSize(ImageView imageView) {
        ViewGroup.LayoutParams iamgeViewLayoutParams = imageView.getLayoutParams();

        if (iamgeViewLayoutParams.width > 0 && iamgeViewLayoutParams.height > 0) {
            return new ImageSize(iamgeViewLayoutParams.width * 2, iamgeViewLayoutParams.height * 2);
        }

        return new ImageSize(512, 512);
    }

    /**
     * True only when every permission in REQUIRED_PERMISSIONS_TO_START is granted; requireContext
     * throws if the fragment has no context.
     */
    private boolean isPhotoPermission() {
        return EasyPermissions.hasPermissions(requireContext(), MyPermissionActivity.REQUIRED_PERMISSIONS_TO_START);
    }

    /**
     * Reports false whenever the middle panel can't be found, so the shutter then shows the
     * not-recording state.
     */
    private boolean isRecording() {
        CameraMiddlePanelFragment cameraMiddlePanelFragment = getCameraMiddlePanelFragment();

        if (cameraMiddlePanelFragment != null) {
            return cameraMiddlePanelFragment.isRecording();
        }
        return false;
    }

    /**
     * Only adds operations to the caller's transaction, and the caller names the back-stack entry
     * and commits. setCustomAnimations applies to the operations added after it, so each call sits
     * right before its detach, attach or add. The outgoing panel gets an exit animation, and on
     * Back a pop-enter delayed by 300 so it returns after the gallery slides away.
     */
    private void miniGallery(FragmentManager fragmentManager, FragmentTransaction fragmentTransaction) {
        Fragment bottomFragment = fragmentManager.findFragmentById(R.id.bottom_container);

        if (bottomFragment != null && !bottomFragment.isDetached()) {
            fragmentTransaction.setCustomAnimations(
                    0, R.anim.bottom_exit__300,
                    R.anim.bottom_enter__300_delay_300, 0);
            fragmentTransaction.detach(bottomFragment);
        }

        Fragment quickGalleryFragment = fragmentManager.findFragmentByTag(QuickGalleryFragment.class.getName());

        // An instance that is already attached is left alone, so no duplicate gallery is added to
        // the bottom container.
        if (quickGalleryFragment != null) {
            if (quickGalleryFragment.isDetached()) {
                fragmentTransaction.setCustomAnimations(
                        R.anim.bottom_enter__300_delay_300, 0,
                        0, R.anim.bottom_exit__300);
                fragmentTransaction.attach(quickGalleryFragment);
            }
        } else {
            QuickGalleryFragment newQuickGalleryFragment = QuickGalleryFragment.newInstance();

            fragmentTransaction.setCustomAnimations(
                    R.anim.bottom_enter__300_delay_300, 0,
                    0, R.anim.bottom_exit__300);
            fragmentTransaction.add(R.id.bottom_container, newQuickGalleryFragment, QuickGalleryFragment.class.getName());
        }
    }

    private View.OnClickListener miniGalleryButtonClickListener = v -> showMiniGallery();

    /**
     * Pushes the skin-catalog swap as one back-stack entry named "skin_catalog", so a single Back
     * undoes every detach and add in it.
     */
    private View.OnClickListener skinCatalogButtonClickListener = v -> {
        FragmentManager fragmentManager = requireFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        skinCatalogPanel(fragmentManager, fragmentTransaction);
        fragmentTransaction.addToBackStack("skin_catalog");
        fragmentTransaction.commit();
    };

    public static CameraBottomPanelFragment newInstance() {
        return new CameraBottomPanelFragment();
    }

    /**
     * Same pattern as the skin-catalog listener, but the entry is named "miniGallery"; Back
     * restores the detached bottom panel with its pop animations.
     */
    private void showMiniGallery() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        miniGallery(fragmentManager, fragmentTransaction);
        fragmentTransaction.addToBackStack("miniGallery");
        fragmentTransaction.commit();
    }

    /**
     * Clears both the top and bottom containers, then shows SkinCatalogFragment in the bottom
     * container. The catalog uses the activity open/close animations on entry and on pop exit, not
     * the slide animations.
     */
    private void skinCatalogPanel(FragmentManager fragmentManager, FragmentTransaction fragmentTransaction) {
        Fragment topFragment = fragmentManager.findFragmentById(R.id.top_container);

        if (topFragment != null && !topFragment.isDetached()) {
            fragmentTransaction.setCustomAnimations(
                    0, R.anim.top_exit__300,
                    R.anim.top_enter__300_delay_300, 0);
            fragmentTransaction.detach(topFragment);
        }

        Fragment bottomFragment = fragmentManager.findFragmentById(R.id.bottom_container);

        if (bottomFragment != null && !bottomFragment.isDetached()) {
            fragmentTransaction.setCustomAnimations(
                    0, R.anim.bottom_exit__300,
                    R.anim.bottom_enter__300_delay_300, 0);
            fragmentTransaction.detach(bottomFragment);
        }

        Fragment skinCatalogFragment = fragmentManager.findFragmentByTag(SkinCatalogFragment.class.getName());

        // An attached catalog gets no operation, so repeated taps don't stack extra instances.
        if (skinCatalogFragment != null) {
            if (skinCatalogFragment.isDetached()) {
                fragmentTransaction.setCustomAnimations(
                        R.anim.activity_open_enter,
                        0,
                        0,
                        R.anim.activity_close_exit);
                fragmentTransaction.attach(skinCatalogFragment);
            }
        } else {
            SkinCatalogFragment newSkinCatalogFragment = SkinCatalogFragment.Companion.newInstance();

            fragmentTransaction.setCustomAnimations(
                    R.anim.activity_open_enter,
                    0,
                    0,
                    R.anim.activity_close_exit);
            fragmentTransaction.add(R.id.bottom_container, newSkinCatalogFragment, SkinCatalogFragment.class.getName());
        }
    }

    /**
     * Decodes the newest image from AndroidStorageHelper at the size from
     * getLayoutParamsImageSize, in RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888). It
     * rotates the image per its EXIF orientation and displays it in miniGalleryBackground. Nothing
     * is shown when no image is found or the file is gone. A SecurityException, as when storage
     * access is denied, is only printed, so startup continues.
     */
    private void tryLoadLatestImageIntoMiniGalleryButton() {
        try {
            AndroidStorageHelper storageHelper = new AndroidStorageHelper();
            ContentResolver contentResolver = getContext().getContentResolver();

            File latestImage = storageHelper.findLatestImage(contentResolver);

            if (latestImage != null && latestImage.exists()) {
                FileImageSource lastPhotoImageSource = new FileImageSource(latestImage);
                ImageSize imageSize = getLayoutParamsImageSize(miniGalleryBackground);

                ImageLoadingOptions imageLoadingOptions = new ImageLoadingOptions.Builder()
                        .targetSize(imageSize)
                        .config(Bitmap.Config.RGB_565)
                        .postTransform(new ExifOrientationTransformation(latestImage.getPath()))
                        .build();

                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.display(lastPhotoImageSource, imageLoadingOptions, miniGalleryBackground, getResources());
            }
        } catch (SecurityException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * onActivityCreated runs after onViewCreated, so miniGalleryBackground is already set when the
     * image load starts.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (LOAD_LATEST_IMAGE_AS_BUTTON) {
            tryLoadLatestImageIntoMiniGalleryButton();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera__bottom_panel, container, false);
    }

    /**
     * Marks the capture button selected, then fades both side buttons from 1 to 0 together over
     * the platform's short animation time. Clicks are disabled when the fade starts and the
     * buttons are hidden when it ends, so they can't be tapped while they fade out.
     */
    public void onStartRecording() {
        captureButton.setSelected(true);

        Animator miniGalleryButtonAnimator = CommonAnimator.alpha(miniGalleryButton, 1F, 0F);
        miniGalleryButtonAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                miniGalleryButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                miniGalleryButton.setClickable(false);
            }
        });

        Animator skinSetsButtonAnimator = CommonAnimator.alpha(skinSetsButton, 1F, 0F);
        skinSetsButtonAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                skinSetsButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                skinSetsButton.setClickable(false);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(miniGalleryButtonAnimator, skinSetsButtonAnimator);
        animatorSet.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        animatorSet.start();
    }

    /**
     * Mirror of onStartRecording: each button is made visible before fading from 0 to 1, so the
     * fade can be seen, and becomes clickable only once its fade has ended.
     */
    public void onStopRecording() {
        captureButton.setSelected(false);

        Animator miniGalleryButtonAnimator = CommonAnimator.alpha(miniGalleryButton, 0F, 1F);
        miniGalleryButtonAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                miniGalleryButton.setClickable(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                miniGalleryButton.setVisibility(View.VISIBLE);
            }
        });

        Animator skinSetsButtonAnimator = CommonAnimator.alpha(skinSetsButton, 0F, 1F);
        skinSetsButtonAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                skinSetsButton.setClickable(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                skinSetsButton.setVisibility(View.VISIBLE);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(miniGalleryButtonAnimator, skinSetsButtonAnimator);
        animatorSet.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        animatorSet.start();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        miniGalleryButton = view.findViewById(R.id.camera_bottom_panel_mini_gallery_button);
        miniGalleryButton.setOnClickListener(miniGalleryButtonClickListener);

        captureButton = (ImageView) view.findViewById(R.id.camera_bottom_panel_take_picture_button);
        captureButton.setOnClickListener(captureButtonClickListener);

        skinSetsButton = view.findViewById(R.id.camera_bottom_panel_skin_sets_button);
        skinSetsButton.setOnClickListener(skinCatalogButtonClickListener);

        miniGalleryBackground = (ImageView) view.findViewById(R.id.mini_gallery_background);

        // Must come after the captureButton lookup, since updateShutterButton changes its image
        // and selection.
        updateShutterButton(isRecording());
    }

    /**
     * Every click is posted as an event for other subscribers to act on. In photo mode, when the
     * permissions are held, the button is also made unclickable.
     */
    private View.OnClickListener captureButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new OnClickCaptureButtonEvent());

            if (!IntentHelper.isCameraVideoMode(getActivity())) {
                if (isPhotoPermission()) {
                    captureButton.setClickable(false);
                }
            }
        }
    };

    public void updateMiniGalleryButton() {
        if (LOAD_LATEST_IMAGE_AS_BUTTON) {
            tryLoadLatestImageIntoMiniGalleryButton();
        }
    }

    /**
     * In video mode this sets the video shutter icon and runs the fade for the given state. In
     * photo mode it only sets the photo icon and leaves the side buttons as they are.
     */
    public void updateShutterButton(boolean recording) {
        if (IntentHelper.isCameraVideoMode(getActivity())) {
            captureButton.setImageResource(R.drawable.btn_new_shutter_video);
            if (recording) {
                onStartRecording();
            } else {
                onStopRecording();
            }
        } else {
            captureButton.setImageResource(R.drawable.btn_new_shutter);
        }
    }

    /**
     * Empty marker event; as a non-static inner class, each instance keeps a reference to the
     * fragment that posted it.
     */
    public class OnClickCaptureButtonEvent {
    }
}
