/*
 * Shows the crop-mode bottom panel, whose Cancel and Apply buttons post CropCancelEvent or
 * CropApplyEvent on the default EventBus and then pop the back stack. The back key takes the
 * cancel route through the back-stack-pressed manager: onAttach registers this fragment's tag
 * under the key "popBackStack", and onActivityCreated stores the listener under that same key.
 */
package mobi.cylerix.photoweather.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.backstackpressedmanager.api.AbstractFragment;
import com.example.backstackpressedmanager.api.OnBackPressedListener;

import mobi.cylerix.photoweather.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment of crop mode
 */
public class EditorBottomPanelCropFragment extends AbstractFragment {

    private ImageView mCancelButton;
    private ImageView mApplyButton;

    public static Fragment newInstance() {
        return new EditorBottomPanelCropFragment();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_editor__bottom_panel_crop,
                container,
                false
        );
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The key must match the one passed in onAttach. A back press then pops and posts a
        // cancel, just as the Cancel button does.
        putRunnable("popBackStack", new OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                requireFragmentManager().popBackStack();
                EventBus.getDefault().post(new camera.CropCancelEvent());
                return true;
            }
        });
    }

    @Override
    public void onAttach(@Nullable Context context) {
        super.onAttach(context);

        // Registration happens at attach time, before onActivityCreated has stored the listener it
        // refers to.
        getBackStackPressedManager().addToBackStack(-1, getTag(), "popBackStack");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mCancelButton = view.findViewById(R.id.cancel_button);
        mApplyButton = view.findViewById(R.id.apply_button);

        mCancelButton.setOnClickListener(cancelButtonClickListener);
        mApplyButton.setOnClickListener(applyButtonClickListener);
    }

    /**
     * Cancel discards the crop: subscribers get CropCancelEvent and the panel leaves the back
     * stack.
     */
    private View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventBus.getDefault().post(new camera.CropCancelEvent());
            requireFragmentManager().popBackStack();
        }
    };


    /**
     * Apply posts CropApplyEvent for subscribers to commit the crop, then closes the panel the
     * same way.
     */
    private View.OnClickListener applyButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventBus.getDefault().post(new camera.CropApplyEvent());
            requireFragmentManager().popBackStack();
        }
    };




    public class OnClickApplyButtonEvent {

        public OnClickApplyButtonEvent() {
        }
    }


    public class OnClickCancelButtonEvent {

        public OnClickCancelButtonEvent() {
        }
    }


}
