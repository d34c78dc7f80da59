/*
 * Shows a horizontal list of five fixed aspect ratios plus start and end buttons, with Hilt
 * injection wired by hand. onCreate reads the default ratio from the arguments, onCreateView
 * builds the binding, onViewCreated sets up the RecyclerView and the button listeners, and
 * onActivityCreated fills the adapter, so the lifecycle order is what makes recyclerView available
 * there. The Hilt context wrapper is made on first attach, and the component holder is made lazily
 * under a lock.
 */
package aspectratio.ui;

import app.explore.MultiTypeAdapter;

import app.hilt.fragment.BackPressHandler;

import app.shared.PreconditionHelper;

import app.dispatch2.ComponentManager;
import app.dispatch2.HiltContextWrapper;

import dagger.hilt.android.flags.FragmentGetContextFix;

import databinding.FragmentAspectRatioBinding;

import app.binding.AspectRatio;

import helpers.ViewModelFactoryHelper;

import androidx.viewbinding.ViewBindings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backstack.BackStackFragment;

import dagger.hilt.internal.GeneratedComponentManager;

import java.util.ArrayList;

public class AspectRatioFragment extends BackStackFragment implements GeneratedComponentManager {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    public FragmentAspectRatioBinding binding;
    /**
     * Volatile so that the double-checked locking in generatedComponent hands other threads a
     * fully built holder.
     */
    public volatile ComponentManager componentManagerHolder;
    public HiltContextWrapper componentManager;

    public AspectRatio defaultAspectRatio;

    public final AspectRatioClickListener startClickListener = new AspectRatioClickListener(this, 0);

    public final AspectRatioClickListener endClickListener = new AspectRatioClickListener(this, 1);

    public boolean contextInjected;
    /**
     * Makes sure generatedComponent is requested once, even if both onAttach overloads run.
     */
    public boolean injected = false;
    public final Object lock = new Object();
    public RecyclerView recyclerView;

    public final void initComponentManager() {
        // Only the first call builds the wrapper, so it keeps the context of the first attach;
        // onAttach(Activity) rejects a later attach to a different activity.
        if (this.componentManager == null) {
            this.componentManager = new HiltContextWrapper(super.getContext(), this);
            this.contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Before the first attach contextInjected is still false, so this returns null as the
        // platform would; after that the wrapper from the first attach is returned, even while
        // detached if contextInjected is true.
        if (super.getContext() == null && !this.contextInjected) {
            return null;
        }
        initComponentManager();
        return this.componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The platform's default factory is passed to ViewModelFactoryHelper, and whatever that
        // returns is used for this fragment's view models.
        return ViewModelFactoryHelper.createFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        MultiTypeAdapter adapter = new MultiTypeAdapter();
        ArrayList<AspectRatioItem> items = new ArrayList<>();
        // Each ratio is stored as width over height, e.g. 9/16 = 0.5625; each portrait entry
        // reuses the icon id of its landscape twin with rotation 90 instead of 0, as 9:16 does
        // with 16:9.
        items.add(new AspectRatioItem(2131231438, 90, new AspectRatio("9:16", 0.5625f)));
        items.add(
            new AspectRatioItem(
                2131231439,
                90,
                new AspectRatio("3:4", 0.75f)));
        items.add(
            new AspectRatioItem(
                2131231440,
                0,
                new AspectRatio("1:1", 1.0f)));
        items.add(
            new AspectRatioItem(
                2131231439,
                0,
                new AspectRatio("4:3", 1.3333334f)));
        items.add(
            new AspectRatioItem(
                2131231438,
                0,
                new AspectRatio("16:9", 1.7777778f)));
        ((ArrayList) adapter.items).clear();
        ((ArrayList) adapter.items).addAll(items);
        // recyclerView must already be set, and onViewCreated sets it before this callback runs.
        this.recyclerView.setAdapter(adapter);
        super.setPopBackStackRunnable(new BackPressHandler(this, 6));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        HiltContextWrapper contextWrapper = this.componentManager;
        // A second attach to a different activity fails here, because the wrapper still holds the
        // first context.
        PreconditionHelper.checkState(contextWrapper == null || ComponentManager.findActivity(contextWrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentManager();
        if (!this.injected) {
            this.injected = true;
            ((Teardown) generatedComponent()).getClass();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initComponentManager();
        if (!this.injected) {
            this.injected = true;
            ((Teardown) generatedComponent()).getClass();
        }
        // Only this overload registers the fragment's tag with the back-press manager.
        getBackStackPressedManager().register(getTag());
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getArguments must be non-null, so the fragment needs an arguments bundle; if the key is
        // absent, defaultAspectRatio is left null.
        this.defaultAspectRatio = (AspectRatio) getArguments().getSerializable("default_aspect_ratio");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(2131558573, viewGroup, false);
        // Tracks the view id that is reported when a required view is missing.
        int missingId = 2131361967;
        ImageView imageView =
            (ImageView)
                ViewBindings.findChildViewById(view, 2131361967);
        // Views are checked in order, and missingId is moved ahead before each lookup, so the
        // exception names the first view that is absent.
        if (imageView != null) {
            missingId = 2131362237;
            ImageView imageView2 =
                (ImageView)
                    ViewBindings.findChildViewById(view, 2131362237);
            if (imageView2 != null) {
                missingId = 2131363178;
                RecyclerView recyclerView =
                    (RecyclerView)
                        ViewBindings.findChildViewById(view, 2131363178);
                if (recyclerView != null) {
                    this.binding =
                        new FragmentAspectRatioBinding(
                            (LinearLayout) view,
                            imageView,
                            imageView2,
                            recyclerView);
                    return view;
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the destroyed view tree be collected; reading binding after
        // this throws.
        this.binding = null;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Views inflated through this fragment get a Hilt wrapper around the inflater as their
        // context.
        return inflater.cloneInContext(new HiltContextWrapper(inflater, this));
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Reads binding, which onCreateView has either set or failed with an exception.
        this.recyclerView = this.binding.recyclerView;
        this.recyclerView.setHasFixedSize(true);
        getContext();
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, not reversed.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        this.binding.startButton.setOnClickListener(this.startClickListener);
        this.binding.endButton.setOnClickListener(this.endClickListener);
    }

    @Override
    public final Object generatedComponent() {
        // The unlocked read skips locking once the holder exists; the second check inside the lock
        // stops two threads from each creating a holder.
        if (this.componentManagerHolder == null) {
            synchronized (this.lock) {
                if (this.componentManagerHolder == null) {
                    this.componentManagerHolder = new ComponentManager(this);
                }
            }
        }
        return this.componentManagerHolder.generatedComponent();
    }
}
