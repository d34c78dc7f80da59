/*
 * Hosts the perspective panel's cancel and apply buttons and announces its lifecycle and outcome
 * on the default EventBus. It posts OnAttachEvent on attach and OnDetachEvent on detach, so
 * subscribers can track when the panel is present. The starting rotation arrives as a serialized
 * Vector3 in the arguments. Cancel and back both pop the fragment and post an
 * app.camera.ui.RotationHolder built from that rotation. Apply pops the fragment and posts
 * OnClickApplyButton.
 */
package mobi.cylerix.photoweather.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.backstackpressedmanager.api.AbstractFragment;
import com.example.backstackpressedmanager.api.OnBackPressedListener;

import mobi.cylerix.commonjava.math.Vector3;
import mobi.cylerix.photoweather.R;

import org.greenrobot.eventbus.EventBus;

public class PerspectiveFragment extends AbstractFragment {

    /**
     * Starting rotation, set in onCreate from the rotation argument; it is the vector passed to
     * every RotationHolder posted on cancel or back.
     */
    Vector3 defaultRotation = new mobi.cylerix.commonjava.math.Vector3();


    public static PerspectiveFragment newInstance(Vector3 defaultRotation) {

        PerspectiveFragment fragment = new PerspectiveFragment();
        Bundle args = new Bundle();
        args.putSerializable("rotation", defaultRotation.cpy());
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_perspective, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelButtonClickListener);
        View applyButton = view.findViewById(R.id.apply_button);
        applyButton.setOnClickListener(applyButtonClickListener);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires arguments built by newInstance; without them getArguments() returns null and
        // this line throws.
        defaultRotation.set((mobi.cylerix.commonjava.math.Vector3) bundle.getSerializable("rotation"));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers this fragment's tag under the name popBackStack, which onActivityCreated then
        // binds to the back listener through putRunnable.
        getBackStackPressedManager().addToBackStack(-1, getTag(), "popBackStack");
        // Posted on every attach, pairing with the OnDetachEvent posted from onDetach.
        EventBus.getDefault().post(new OnAttachEvent());
    }


    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().post(new OnDetachEvent());
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        putRunnable("popBackStack", new OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                requireFragmentManager().popBackStack();
                // Back matches cancel: the fragment is removed and the starting rotation is
                // posted.
                EventBus.getDefault().post(new app.camera.ui.RotationHolder(defaultRotation));
                return true;
            }
        });
    }


    private View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View cancelButton) {

            requireFragmentManager().popBackStack();
            EventBus.getDefault().post(new app.camera.ui.RotationHolder(defaultRotation));
        }
    };


    private View.OnClickListener applyButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View applyButton) {

            requireFragmentManager().popBackStack();
            // Apply sends only a marker event that carries no rotation values.
            EventBus.getDefault().post(new OnClickApplyButton());
        }
    };




    public class OnAttachEvent {
    }


    public class OnDetachEvent {
    }


    public class OnClickApplyButton {

    }


    /**
     * Wraps a Vector3 given at construction and returns it from getDefaultRotation; this class
     * never posts it.
     */
    public class OnClickCancelButton {

        private final Vector3 defaultRotation;


        public OnClickCancelButton(Vector3 defaultRotation) {
            this.defaultRotation = defaultRotation;
        }


        public Vector3 getDefaultRotation() {
            return defaultRotation;
        }
    }


    /**
     * The X, Y and Z rotation events each carry one int, fixed at construction and read through
     * getValue; none of them is posted in this class.
     */
    public class OnRotationXChangedEvent {

        final int value;


        public OnRotationXChangedEvent(int value) {
            this.value = value;
        }


        public int getValue() {
            return value;
        }
    }


    public class OnRotationYChangedEvent {

        final int value;


        public OnRotationYChangedEvent(int value) {
            this.value = value;
        }


        public int getValue() {
            return value;
        }
    }


    public class OnRotationZChangedEvent {

        final int value;


        public OnRotationZChangedEvent(int value) {
            this.value = value;
        }


        public int getValue() {
            return value;
        }
    }
}
