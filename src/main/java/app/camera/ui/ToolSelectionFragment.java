/*
 * Hilt-enabled back-stack fragment that shows the editing tools in a grid. The tool list lives in
 * a ListenerRegistry. onActivityCreated may drop the background tool, then wraps the list in a
 * ToolListAdapter on the RecyclerView that onViewCreated configured. onStart registers the adapter
 * with the registry and onStop removes it. Selecting the DONE tool pops the back stack, and a
 * RemoveBackgroundEvent deletes the background entry and refreshes the grid.
 */
package app.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import androidx.fragment.app.FragmentActivity;
import backstack.BackStackFragment;
import app.dispatch2.ComponentManager;
import app.dispatch2.HiltContextWrapper;
import dagger.hilt.android.flags.FragmentGetContextFix;
import events.RemoveBackgroundEvent;
import org.greenrobot.eventbus.Subscribe;
import dagger.hilt.internal.GeneratedComponentManager;
import app.hilt.fragment.BackPressHandler;
import app.camera.recording.DispatchHolder;
import dagger.hilt.internal.Preconditions;
import toollist.ToolListAdapter;
import tools.ToolSelectedEvent;
import tools.ToolItem;
import tools.EditingTool;
import util.ListenerRegistry;
import helpers.ViewModelFactoryHelper;
import views.ViewFinder;

public class ToolSelectionFragment extends BackStackFragment implements GeneratedComponentManager {
    /**
     * Volatile so the double-checked creation in generatedComponent() publishes a fully built
     * manager.
     */
    public volatile ComponentManager componentManager;
    /**
     * Ensures injection happens once even if both onAttach overloads run.
     */
    public boolean injected = false;
    public final Object componentLock = new Object();
    public boolean contextInitialized;
    public HiltContextWrapper componentContext;
    public DispatchHolder binding;
    /**
     * Set in onViewCreated, which runs before onActivityCreated uses it.
     */
    public RecyclerView recyclerView;
    /**
     * Built in onActivityCreated. onStart, onStop and the background event all use it, so they
     * depend on that having run.
     */
    public ToolListAdapter toolAdapter;
    /**
     * Holds both the tool items and the listener vector. The adapter is registered here while the
     * fragment is started.
     */
    public final ListenerRegistry toolState = new ListenerRegistry(1);

    public final void initComponentContext() {
        if (this.componentContext == null) {
            Context context = super.getContext();
            this.componentContext = new HiltContextWrapper(context, this);
            this.contextInitialized = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        if (super.getContext() == null && !this.contextInitialized) {
            return null;
        }
        initComponentContext();
        return this.componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactoryHelper.createFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The registry's own list is used, not a copy, so removing an item here also changes what
        // the adapter shows.
        ArrayList list = (ArrayList) this.toolState.items;
        // The flag defaults to true, so the background tool is dropped only when the argument is
        // present and false. Without arguments, every tool stays.
        if (getArguments() != null && !getArguments().getBoolean("includeBgToolOnStart", true)) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                if (((ToolItem) it.next()).getEditingTool() == EditingTool.BACKGROUND) {
                    it.remove();
                    // Stops after the first match, so at most one background entry is removed.
                    break;
                }
            }
        }
        this.toolAdapter = new ToolListAdapter(list);
        this.recyclerView.setAdapter(this.toolAdapter);
        // Back handling for the back-stack base class is a BackPressHandler of kind 3.
        setPopBackStackRunnable(new BackPressHandler(this, 3));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        HiltContextWrapper contextWrapper = this.componentContext;
        // Fails if an existing wrapper belongs to a different activity.
        Preconditions.checkState(contextWrapper == null || ComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentContext();
        if (!this.injected) {
            this.injected = true;
            ((FragmentC) generatedComponent()).getClass();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initComponentContext();
        if (!this.injected) {
            this.injected = true;
            ((FragmentC) generatedComponent()).getClass();
        }
        // Registers this fragment's tag with the back-stack manager on attach.
        getBackStackPressedManager().track(getTag());
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = DispatchHolder.inflateLayout(layoutInflater, viewGroup);
        FragmentActivity activity = getActivity();
        // The callback is tied to the view lifecycle owner, so androidx removes it when the view
        // is destroyed. With no activity, no callback is added.
        if (activity != null) {
            activity.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new ToolBackPressCallback(this));
        }
        return (FrameLayout) this.binding.primary;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cleared so no views are held after they are destroyed.
        this.binding = null;
    }

    @Subscribe
    public void onEvent(ToolSelectedEvent toolSelectedEvent) {
        if (toolSelectedEvent.getTool().getEditingTool() == EditingTool.DONE) {
            // Only the DONE tool closes this fragment. Every other selection is ignored here.
            getParentFragmentManager().popBackStack();
        }
    }

    @Subscribe
    public void onEvent(RemoveBackgroundEvent removeBackgroundEvent) {
        EditingTool toolType = EditingTool.BACKGROUND;
        // Removes at most the first background entry. When none is present, the list stays the
        // same but the adapter is still notified.
        Iterator it = ((ArrayList) this.toolState.items).iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (((ToolItem) it.next()).getEditingTool() == toolType) {
                it.remove();
                break;
            }
        }
        // A full refresh. It throws if the event arrives before onActivityCreated has built the
        // adapter.
        this.toolAdapter.notifyDataSetChanged();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        return inflater.cloneInContext(new HiltContextWrapper(inflater, this));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registration happens before the adapter joins the registry, and onStop undoes the two in
        // reverse order.
        ViewFinder.register(this);
        ListenerRegistry registry = this.toolState;
        ToolListAdapter adapter = this.toolAdapter;
        synchronized (registry) {
            // A null adapter throws, so onStart relies on onActivityCreated having already run.
            if (adapter == null) {
                throw new NullPointerException();
            }
            // The contains check keeps one adapter entry even if onStart runs again without an
            // onStop.
            if (!((Vector) registry.listeners).contains(adapter)) {
                ((Vector) registry.listeners).addElement(adapter);
            }
        }
    }

    @Override
    public final void onStop() {
        // removeElement does nothing if the adapter is not registered, so an extra onStop is
        // harmless.
        ListenerRegistry registry = this.toolState;
        ToolListAdapter adapter = this.toolAdapter;
        synchronized (registry) {
            ((Vector) registry.listeners).removeElement(adapter);
        }
        ViewFinder.unregister(this);
        super.onStop();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        int screenWidth = requireContext().getResources().getDisplayMetrics().widthPixels;
        // This is 80dp in pixels. Example: 1080px wide at density 2.625 gives 210px, and
        // 1080 / 210 = 5.14, truncated to 5 columns.
        float columnWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0f, requireContext().getResources().getDisplayMetrics());
        // The secondary view of the inflated holder is the grid, so onCreateView must have set the
        // binding.
        this.recyclerView = (RecyclerView) this.binding.secondary;
        requireContext();
        // One column per 80dp of screen width
        GridLayoutManager manager = new GridLayoutManager(requireContext(), (int) (((float) screenWidth) / columnWidth));
        this.recyclerView.setLayoutManager(manager);
        // Tells RecyclerView that adapter changes do not change its own size.
        this.recyclerView.setHasFixedSize(true);
    }

    @Override
    public final Object generatedComponent() {
        // The lock is taken only while no manager exists. The inner check stops two threads from
        // each building one.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }
}
