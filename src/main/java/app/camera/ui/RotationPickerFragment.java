/*
 * Hilt-enabled back-stack fragment that shows a rotation picker with left and right buttons.
 * onCreate copies x, y and z from the RotationData passed under the "rotation" argument into the
 * fragment's own instance. onCreateView builds the binding, and onViewCreated wires ClickListeners
 * of kinds 0 and 1 to the buttons. The component is created lazily under a lock, and injection
 * runs at most once across both onAttach overloads. Attaching also tracks the tag with the
 * back-stack manager and posts an event on the default EventBus; detaching posts another.
 */
package app.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;

import backstack.BackStackFragment;
import binding.RotationPickerBinding;
import app.dispatch2.ComponentManager;
import app.dispatch2.HiltContextWrapper;
import dagger.hilt.android.flags.FragmentGetContextFix;
import events.EventBus;
import dagger.hilt.internal.GeneratedComponentManager;
import mobi.cylerix.photoweather.R;
import app.hilt.fragment.BackPressHandler;
import rotation.RotationData;
import app.shared.PreconditionHelper;
import helpers.ViewModelFactoryHelper;
import views.ViewFinder;

public class RotationPickerFragment extends BackStackFragment implements GeneratedComponentManager {
    /**
     * Volatile so the double-checked creation in generatedComponent() sees a fully built manager
     * from any thread.
     */
    public volatile ComponentManager componentManager;
    /**
     * Guards injection so it happens once even if both onAttach overloads run.
     */
    public boolean injected = false;
    public final Object componentLock = new Object();
    /**
     * Holds the result of the FragmentGetContextFix flag check. getContext() consults it to decide
     * whether a missing base context yields null.
     */
    public boolean contextInitialized;
    public HiltContextWrapper componentContext;
    public RotationPickerBinding binding;
    /**
     * A separate instance that onCreate fills by copying values, so it never shares the argument's
     * object.
     */
    public final RotationData rotation = new RotationData();
    public final ClickListener leftClickListener = new ClickListener(this, 0);
    public final ClickListener rightClickListener = new ClickListener(this, 1);

    /**
     * Builds the wrapper only on the first call. Later calls keep the existing one even if the
     * base context has changed.
     */
    public final void initComponentContext() {
        if (this.componentContext == null) {
            Context context = super.getContext();
            this.componentContext = new HiltContextWrapper(context, this);
            this.contextInitialized = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Null is returned only when there is no base context and the flag is false. Otherwise the
        // wrapper is created if needed and returned.
        if (super.getContext() == null && !this.contextInitialized) {
            return null;
        }
        initComponentContext();
        return this.componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The helper wraps the default factory around this fragment.
        return ViewModelFactoryHelper.createFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Back handling for the back-stack base class is installed here as a BackPressHandler of
        // kind 5.
        setPopBackStackRunnable(new BackPressHandler(this, 5));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        HiltContextWrapper contextWrapper = this.componentContext;
        // Fails if a wrapper already exists for a different activity, so the fragment is never
        // reused across activities.
        PreconditionHelper.checkState(contextWrapper == null || ComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentContext();
        if (!this.injected) {
            this.injected = true;
            ((RotationFragmentComponentBuilder) generatedComponent()).getClass();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initComponentContext();
        if (!this.injected) {
            this.injected = true;
            ((RotationFragmentComponentBuilder) generatedComponent()).getClass();
        }
        // Registers this fragment's tag with the back-stack manager on each attach.
        getBackStackPressedManager().track(getTag());
        EventBus.getDefault().post(new com.facebook.f_2());
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        RotationData current = this.rotation;
        // Requires arguments holding a RotationData under "rotation". Without them, getArguments()
        // or the field reads throw a NullPointerException.
        RotationData serializable = (RotationData) getArguments().getSerializable("rotation");
        float x = serializable.x;
        float y = serializable.y;
        float z = serializable.z;
        current.x = x;
        current.y = y;
        current.z = z;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Both buttons are required. The variable i records which id was looked up last, so the
        // exception names the missing view.
        View inflate = layoutInflater.inflate(2131558612, viewGroup, false);
        int i = R.id.leftButton;
        ImageView imageView = (ImageView) ViewFinder.findChildView(R.id.leftButton, inflate);
        if (imageView != null) {
            i = R.id.rightButton;
            ImageView imageView2 = (ImageView) ViewFinder.findChildView(R.id.rightButton, inflate);
            if (imageView2 != null) {
                LinearLayout layout = (LinearLayout) inflate;
                this.binding = new RotationPickerBinding(layout, imageView, imageView2);
                return layout;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cleared so no views are held after they are destroyed. onViewCreated depends on
        // onCreateView having set the binding again.
        this.binding = null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        EventBus.getDefault().post(new com.bumptech.glide.c_2(0));
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // The inflater is cloned with a Hilt wrapper so views inflated here see the fragment's
        // component.
        return onGetLayoutInflater.cloneInContext(new HiltContextWrapper(onGetLayoutInflater, this));
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((ImageView) this.binding.leftButton).setOnClickListener(this.leftClickListener);
        ((ImageView) this.binding.rightButton).setOnClickListener(this.rightClickListener);
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the lock is taken only while no manager exists, and the second
        // check prevents building two managers.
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
