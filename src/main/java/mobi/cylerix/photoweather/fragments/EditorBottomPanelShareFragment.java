/*
 * Drives the editor's bottom share panel. The panel is a floating action menu with two
 * sub-buttons, plus a button that replaces the top and bottom panels with the skin catalog. The
 * sub-buttons read Image/Gif in image mode and Video/Gif in video mode. The mode is set in onStart
 * from the activity's intent, and gallery-pick events received between onStart and onStop switch
 * it afterwards. The host activity must implement Callback and gets 0 for the first choice and 1
 * for the second. Opening the menu pushes the "hide_floating_action_menu" key, whose listener,
 * registered in onActivityCreated, closes the menu on back.
 */
package mobi.cylerix.photoweather.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.example.backstackpressedmanager.api.OnBackPressedListener;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.fragments.skincatalog.SkinCatalogFragment;
import mobi.cylerix.photoweather.helpers.IntentHelper;
import mobi.cylerix.photoweather.util.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;

public class EditorBottomPanelShareFragment extends BaseFragment
{

    /**
     * Implemented by the host activity; itemPosition is 0 for the first button (or the main button
     * in image mode) and 1 for the second.
     */
    public interface Callback
    {
        void onFloatingActionMenuItemClick(int itemPosition);
    }

    public static final int RC_TEXT_EDITOR = 1463;

    /**
     * Set in onAttach from the attaching context, so it holds the activity for the whole attached
     * lifetime.
     */
    private Callback callback;

    private FloatingActionMenu floatingActionMenu;
    private FloatingActionButton firstFloatingActionButton;
    private FloatingActionButton secondFloatingActionButton;

    /**
     * Builds the icon toggle animation. The icon shrinks to 20% on both axes over 50 ms, then
     * grows back to full size over 150 ms.
     */
    private void createCustomAnimation()
    {
        final AnimatorSet animatorSet = new AnimatorSet();

        final ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(floatingActionMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        final ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(floatingActionMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        final ObjectAnimator scaleInX = ObjectAnimator.ofFloat(floatingActionMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        final ObjectAnimator scaleInY = ObjectAnimator.ofFloat(floatingActionMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The image is swapped when the grow phase starts, while the icon is smallest. It
                // shows the close icon while isOpened() is false and the share icon otherwise.
                floatingActionMenu.getMenuIconView().setImageResource(
                        !floatingActionMenu.isOpened()
                                ? R.drawable.ic_close_white_24dp : R.drawable.ic_share_white_24dp);
            }
        });

        animatorSet.play(scaleOutX).with(scaleOutY);
        // after(scaleOutX) holds the grow pair until the shrink ends, so one toggle takes 50 + 150
        // = 200 ms.
        animatorSet.play(scaleInX).with(scaleInY).after(scaleOutX);
        // Set on the whole set, so every child uses an overshoot with tension 2, letting the
        // regrowing icon pass 1.0 before settling.
        animatorSet.setInterpolator(new OvershootInterpolator(2));

        floatingActionMenu.setIconToggleAnimatorSet(animatorSet);
    }

    public static EditorBottomPanelShareFragment newInstance()
    {
        return new EditorBottomPanelShareFragment();
    }

    private void updateFloatingActionButtons()
    {
        // In image mode the main button skips the menu and reports item 0 directly. In video mode
        // the library's default click handling is restored, so both choices can be shown.
        if (!IntentHelper.isEditorVideoMode(getActivity()))
        {
            // image mode

            floatingActionMenu.setOnMenuButtonClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (callback != null)
                    {
                        callback.onFloatingActionMenuItemClick(0);
                    }
                }
            });

            firstFloatingActionButton.setLabelText("Image");
            firstFloatingActionButton.setImageResource(R.drawable.ic_action_photo_dark);
            secondFloatingActionButton.setLabelText("Gif");
            secondFloatingActionButton.setImageResource(R.drawable.ic_action_gif_dark);
        }
        else
        {
            // video mode

            floatingActionMenu.restoreDefaultClickListener();

            firstFloatingActionButton.setLabelText("Video");
            firstFloatingActionButton.setImageResource(R.drawable.ic_action_movie_dark);
            secondFloatingActionButton.setLabelText("Gif");
            secondFloatingActionButton.setImageResource(R.drawable.ic_action_gif_dark);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        createCustomAnimation();

        // Returns true only when it closed an open menu; false lets the back press go on to other
        // handlers.
        putRunnable("hide_floating_action_menu", new OnBackPressedListener()
        {
            @Override
            public boolean onBackPressed()
            {
                boolean result = true;

                if (floatingActionMenu.isOpened())
                {
                    floatingActionMenu.close(true);
                }
                else
                {
                    result = false;
                }

                return result;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // A host that does not implement Callback fails here at attach time, with a message
            // naming the context.
            callback = (Callback) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement Callback");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_editor__bottom_panel_share, container, false);
    }

    /**
     * Repeats the image branch of updateFloatingActionButtons, so picking an image switches the
     * panel without restarting the fragment.
     */
    @Subscribe
    public void onEvent(EditorTopPanelToolbarFragment.OnPickImageFromAndroidGalleryEvent event)
    {
        floatingActionMenu.setOnMenuButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (callback != null)
                {
                    callback.onFloatingActionMenuItemClick(0);
                }
            }
        });

        firstFloatingActionButton.setLabelText("Image");
        firstFloatingActionButton.setImageResource(R.drawable.ic_action_photo_dark);
        secondFloatingActionButton.setLabelText("Gif");
        secondFloatingActionButton.setImageResource(R.drawable.ic_action_gif_dark);
    }

    /**
     * Repeats the video branch of updateFloatingActionButtons when a video is picked.
     */
    @Subscribe
    public void onEvent(EditorTopPanelToolbarFragment.OnPickVideoFromAndroidGalleryEvent event)
    {
        floatingActionMenu.restoreDefaultClickListener();

        firstFloatingActionButton.setLabelText("Video");
        firstFloatingActionButton.setImageResource(R.drawable.ic_action_movie_dark);
        secondFloatingActionButton.setLabelText("Gif");
        secondFloatingActionButton.setImageResource(R.drawable.ic_action_gif_dark);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Subscribing here and unsubscribing in onStop means pick events only reach the views
        // while they exist and the fragment is visible.
        EventBusUtils.subscribe(this);
        // Re-reads the mode from the intent on every start, overriding whatever an earlier event
        // set.
        updateFloatingActionButtons();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        EventBusUtils.unsubscribe(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        floatingActionMenu = (FloatingActionMenu) view.findViewById(R.id.floatingActionMenu);
        // Keeps the menu and both sub-buttons enabled only while the menu is open. Each opening
        // pushes the back key, so the next back press closes the menu instead of leaving the
        // screen.
        floatingActionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener()
        {
            @Override
            public void onMenuToggle(boolean opened)
            {
                floatingActionMenu.setEnabled(opened);
                firstFloatingActionButton.setEnabled(opened);
                secondFloatingActionButton.setEnabled(opened);

                if (opened)
                {
                    getBackStackPressedManager().addToBackStack(getTag(), "hide_floating_action_menu");
                }
            }
        });
        // A touch outside the expanded menu closes it, which fires the toggle listener with false.
        floatingActionMenu.setClosedOnTouchOutside(true);

        // These buttons are assigned after the toggle listener is installed; that listener only
        // dereferences them when a toggle happens, by which time both are set.
        firstFloatingActionButton = (FloatingActionButton) view.findViewById(R.id.first_floating_action_button);
        firstFloatingActionButton.setOnClickListener(firstFloatingActionButtonClickListener);

        secondFloatingActionButton = (FloatingActionButton) view.findViewById(R.id.second_floating_action_button);
        secondFloatingActionButton.setOnClickListener(secondFloatingActionButtonClickListener);

        view.findViewById(R.id.editor_bottom_panel_skins_sets_button).setOnClickListener(skinsSetsButtonClickListener);
    }

    private View.OnClickListener firstFloatingActionButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Both sub-buttons are disabled before dispatching, so a second tap during the closing
            // animation cannot report another choice.
            firstFloatingActionButton.setEnabled(false);
            secondFloatingActionButton.setEnabled(false);

            if (callback != null)
            {
                callback.onFloatingActionMenuItemClick(0);
            }

            floatingActionMenu.close(true);
        }
    };

    private View.OnClickListener secondFloatingActionButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            firstFloatingActionButton.setEnabled(false);
            secondFloatingActionButton.setEnabled(false);

            if (callback != null)
            {
                callback.onFloatingActionMenuItemClick(1);
            }

            floatingActionMenu.close(true);
        }
    };

    private View.OnClickListener skinsSetsButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Remove background of FloatingActionMenu
            floatingActionMenu.setBackgroundColor(Color.TRANSPARENT);

            final FragmentManager fragmentManager = requireFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // All detach, attach and add steps go into this one transaction; the back stack entry
            // "skinsPanel" lets a back press reverse them together.
            skinsSetsPanel(fragmentManager, fragmentTransaction);
            fragmentTransaction.addToBackStack("skinsPanel");
            fragmentTransaction.commit();
        }
    };

    /**
     * setCustomAnimations applies to the operations added after it, so each panel gets its own
     * animations. The arguments are enter, exit, popEnter and popExit, in that order. Example: the
     * top panel leaves with top_exit__300 and, on pop, returns with top_enter__300_delay_300.
     */
    public void skinsSetsPanel(FragmentManager fm, FragmentTransaction ft)
    {
        // hide top panel

        final Fragment topContainer = fm.findFragmentById(R.id.top_container);
        if ((topContainer != null) && !topContainer.isDetached())
        {
            ft.setCustomAnimations(0,
                                        R.anim.top_exit__300,
                                        R.anim.top_enter__300_delay_300,
                                        0);
            ft.detach(topContainer);
        }

        // hide bottom panel

        final Fragment bottomBarFragment = fm.findFragmentById(R.id.bottom_container);
        if ((bottomBarFragment != null) && !bottomBarFragment.isDetached())
        {
            ft.setCustomAnimations(0,
                                        R.anim.bottom_exit__300,
                                        R.anim.bottom_enter__300_delay_300,
                                        0);
            ft.detach(bottomBarFragment);
        }

        // show skins sets panel (skins-chooser)

        final Fragment skinsChooserFragment = fm.findFragmentByTag(SkinCatalogFragment.class.getName());
        // The catalog is found by its class-name tag. A detached catalog is reattached, and an
        // attached one is left alone. When none exists, a new catalog is added into
        // bottom_container, whose own fragment was just detached.
        if (skinsChooserFragment != null)
        {
            if (skinsChooserFragment.isDetached())
            {
                ft.setCustomAnimations(R.anim.activity_open_enter,
                                            0,
                                            0,
                                            R.anim.activity_close_exit);
                ft.attach(skinsChooserFragment);
            }
        }
        else
        {
            final SkinCatalogFragment newSkinCatalogFragment = SkinCatalogFragment.Companion.newInstance();
            ft.setCustomAnimations(R.anim.activity_open_enter,
                                        0,
                                        0,
                                        R.anim.activity_close_exit);
            ft.add(R.id.bottom_container, newSkinCatalogFragment, SkinCatalogFragment.class.getName());
        }
    }
}
