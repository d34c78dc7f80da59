/*
 * Shows an opacity seek bar with cancel and apply buttons and reports through the default
 * EventBus. The starting value comes from the last_alpha argument or, after recreation, from the
 * saved alpha; the bar is set from it in onActivityCreated, after onViewCreated has attached the
 * listener. Every progress change posts a camera.OpacityApplyEvent with a 0–1 ratio. Cancel and
 * back both pop the fragment and post camera.OpacityCancelEvent with the opening value. Apply pops
 * without posting.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.backstackpressedmanager.api.AbstractFragment;
import com.example.backstackpressedmanager.api.OnBackPressedListener;

import mobi.cylerix.photoweather.R;

import org.greenrobot.eventbus.EventBus;

public class OpacityFragment extends AbstractFragment {

    /**
     * Value passed in when the fragment opened, read from the arguments in onCreate; it is the
     * value carried by every cancel event.
     */
    private float lastAlpha = 0.0f;
    /**
     * Value used to position the seek bar in onActivityCreated; it is also what
     * onSaveInstanceState writes under the key alpha.
     */
    private float alpha = 0.0f;
    private TextView progressTextView;
    private SeekBar seekBar;


    public static Fragment newInstance(float lastAlpha) {
        Fragment fragment = new OpacityFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat("last_alpha", lastAlpha);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editor__bottom_panel_opacity_seekbar, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        progressTextView = view.findViewById(R.id.progress_text_view);
        seekBar = view.findViewById(R.id.opacity_seek_bar);
        seekBar.setOnSeekBarChangeListener(opacitySeekBarChangeListener);

        view.findViewById(R.id.cancel_button).setOnClickListener(cancelButtonClickListener);
        view.findViewById(R.id.apply_button).setOnClickListener(applyButtonClickListener);
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat("alpha", alpha);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires arguments set by newInstance; without them getArguments() returns null and this
        // line throws.
        lastAlpha = bundle.getFloat("last_alpha");
    }


    @Override
    public void onAttach(@org.jetbrains.annotations.Nullable Context context) {
        super.onAttach(context);
        // Registers this fragment's tag with the back-stack manager under the name popBackStack,
        // the same name onActivityCreated uses when it binds the back listener with putRunnable.
        getBackStackPressedManager().addToBackStack(-1, getTag(), "popBackStack");
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state takes priority over the argument, so recreation restores the saved alpha
        // rather than lastAlpha.
        if (savedInstanceState != null && savedInstanceState.containsKey("alpha")) {
            alpha = savedInstanceState.getFloat("alpha");
        } else {
            alpha = lastAlpha;
        }
        // Maps the 0–1 alpha onto the bar's range; e.g. alpha 0.35 with max 100 gives progress 35.
        // A change of progress here reaches the listener, which posts an apply event for that
        // value.
        seekBar.setProgress((int) (alpha * seekBar.getMax()));

        // Back is handled like cancel: the fragment is popped, then the opening value is posted.
        putRunnable("popBackStack", new OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                requireFragmentManager().popBackStack();
                EventBus.getDefault().post(new camera.OpacityCancelEvent(lastAlpha));
                return true;
            }
        });
    }


    private SeekBar.OnSeekBarChangeListener opacitySeekBarChangeListener =  new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Normalises progress to 0–1 using the bar's max; e.g. progress 50 of 100 gives 0.5,
            // shown as "50%". The percentage is truncated, so a ratio of 0.999 shows "99%".
            float ratio = progress / (float)seekBar.getMax();
            String progressText = (int)(ratio * 100) + "%";
            progressTextView.setText(progressText);
            // Posted on every change, including changes set from code, because fromUser is not
            // checked.
            EventBus.getDefault().post(new camera.OpacityApplyEvent(ratio));
        }


        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}


        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    };


    private View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View cancelButton) {

            requireFragmentManager().popBackStack();
            // Posts the value captured when the fragment opened, not the slider's current
            // position.
            EventBus.getDefault().post(new camera.OpacityCancelEvent(lastAlpha));
        }
    };


    private View.OnClickListener applyButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View applyButton) {

            // Apply only pops; the last OpacityApplyEvent posted while sliding is the final value
            // receivers got.
            requireFragmentManager().popBackStack();
        }
    };




    public class OnClickApplyButton {

    }


    /**
     * Holds a float given at construction and returns it from getLastAlpha. Being a non-static
     * inner class, it needs an OpacityFragment instance to be created.
     */
    public class OnClickCancelButton {

        private final float lastAlpha;


        public OnClickCancelButton(float lastAlpha) {
            this.lastAlpha = lastAlpha;
        }


        public float getLastAlpha() {
            return lastAlpha;
        }
    }


    /**
     * Carries one alpha float, fixed at construction and read through getAlpha; like the other
     * inner classes, it needs an enclosing OpacityFragment instance.
     */
    public class OnSeekBarChangeListenerEvent {

        private final float alpha;


        public OnSeekBarChangeListenerEvent(float alpha) {
            this.alpha = alpha;
        }


        public float getAlpha() {
            return alpha;
        }
    }
}
