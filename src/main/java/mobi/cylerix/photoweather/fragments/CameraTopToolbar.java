/*
 * Runs the camera screen's top toolbar: it installs its own Toolbar as the activity's action bar,
 * ties it to the activity's drawer, and inflates a menu whose video, flash, switch-camera and
 * aspect-ratio items forward clicks to the CameraMiddlePanelFragment registered under its class
 * name. The fragment lifecycle fixes the order: onViewCreated finds the toolbar and drawer, then
 * onActivityCreated uses them. onCreateOptionsMenu caches the menu items that updateVideoButton,
 * updateAspectRatioButton and updateFlashModeButton later change. Until that menu exists, those
 * updates are skipped, or, for updateVideoButton, cannot work.
 */
package mobi.cylerix.photoweather.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import mobi.cylerix.camera.modes.CameraModes;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.helpers.IntentHelper;
import mobi.cylerix.photoweather.viewpager.AspectRatio;

public class CameraTopToolbar extends Fragment {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;

    private MenuItem aspectRatioMenuItem, flashModeMenuItem, videoModeMenuItem;
    private String ratio;

    /**
     * Finds the middle panel by the tag equal to its class name. It returns null when there is no
     * fragment manager, no fragment with that tag, a fragment of another type, or a detached one,
     * so every caller must null-check.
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
     * Generic form of the same tag lookup; isInstance is false for null, so a missing fragment
     * returns null before isDetached is reached.
     */
    private <T extends Fragment> T getFragment(FragmentManager fragmentManager, Class<T> fragmentClass) {
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentClass.getName());
        if (fragmentClass.isInstance(fragment) && !fragment.isDetached()) {
            return fragmentClass.cast(fragment);
        }
        return null;
    }

    public static CameraTopToolbar newInstance() {
        return new CameraTopToolbar();
    }

    /**
     * Chooses the on or off camcorder icon from the video flag IntentHelper keeps for the
     * activity. It needs videoModeMenuItem, so it must run only after onCreateOptionsMenu.
     */
    private void updateVideoButton() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // update video button icon
        boolean isVideoCamera = IntentHelper.isCameraVideoMode(getActivity());
        if(isVideoCamera) {
            videoModeMenuItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_action_videocam_white));
        }
        else {
            videoModeMenuItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_action_videocam_off_white));
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The toggle drives the drawer from the toolbar's navigation icon; the two strings are its
        // accessibility descriptions.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                toolbar, R.string.openDrawerContentDescRes, R.string.closeDrawerContentDescRes) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // Registering the toggle as listener keeps its icon in step with the drawer slide;
        // syncState matches the icon to the drawer's current open or closed state.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Copies the camera's video flag into editor mode so the editor opens in the same photo or
        // video mode.
        boolean cameraVideoMode = IntentHelper.isCameraVideoMode(getActivity());
        IntentHelper.setEditorMode(getActivity(), cameraVideoMode);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_camera, menu);

        videoModeMenuItem = menu.findItem(R.id.mode_video);
        flashModeMenuItem = menu.findItem(R.id.mode_flash);
        aspectRatioMenuItem = menu.findItem(R.id.aspect_ratio);

        // The launching intent must carry an AspectRatio under "selected_aspect_ratio"; the title
        // below reads it directly.
        AspectRatio aspectRatio = (AspectRatio) getActivity().getIntent().getSerializableExtra("selected_aspect_ratio");

        // The title text depends on orientation, so it is worked out from the current
        // configuration each time the menu is built.
        boolean orientationIsPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        aspectRatioMenuItem.setTitle(aspectRatio.getDimensionRatioWhenInverse(orientationIsPortrait));


        updateVideoButton();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_camera__top_toolbar,
                container,
                false
        );

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each action looks up the middle panel afresh and is silently dropped if none is
        // attached. The video case also refreshes its icon, because the click may have toggled the
        // mode.
        switch (id) {
            case R.id.mode_video:
                CameraMiddlePanelFragment cameraMiddlePanelFragment = getCameraMiddlePanelFragment();
                if (cameraMiddlePanelFragment != null) {
                    cameraMiddlePanelFragment.onClickVideoModeButton();
                }
                updateVideoButton();
                break;
            case R.id.mode_flash:
                CameraMiddlePanelFragment cameraMiddlePanelFragment1 = getCameraMiddlePanelFragment();
                if (cameraMiddlePanelFragment1 != null) {
                    cameraMiddlePanelFragment1.onClickFlashModeButton();
                }
                break;
            case R.id.switch_camera:
                CameraMiddlePanelFragment cameraMiddlePanelFragment2 = getCameraMiddlePanelFragment();
                if (cameraMiddlePanelFragment2 != null) {
                    cameraMiddlePanelFragment2.onClickSwitchCameraButton();
                }
                break;
            case R.id.aspect_ratio:
                CameraMiddlePanelFragment cameraMiddlePanelFragment3 = getCameraMiddlePanelFragment();
                if (cameraMiddlePanelFragment3 != null) {
                    cameraMiddlePanelFragment3.nextRatio();
                }
                break;
        }

        // Handled items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = (Toolbar) view.findViewById(mobi.cylerix.weathershotapp.R.id.toolbar);
        // The drawer lives in the activity layout, outside this fragment's view, so it is looked
        // up on the activity.
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
    }

    /**
     * Keeps the text in ratio and sets it as the title only once the menu item exists.
     */
    public void updateAspectRatioButton(String text) {
        ratio = text;
        if (aspectRatioMenuItem != null) {
            aspectRatioMenuItem.setTitle(text);
            System.out.println();
        }
    }

    /**
     * Maps the flash mode to its icon; any mode not listed leaves the icon unchanged.
     */
    public void updateFlashModeButton(CameraModes.Flash nextMode) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (flashModeMenuItem != null) {
            switch (nextMode) {
                case Off:
                    flashModeMenuItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_action_flash_off_dark));
                    break;
                case Auto:
                    flashModeMenuItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_action_flash_auto_dark));
                    break;
                case On:
                    flashModeMenuItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_action_flash_on_dark));
                    break;
                case RedEyes:
                    flashModeMenuItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_action_remove_red_eye_white));
                    break;
            }
        }
    }
}
