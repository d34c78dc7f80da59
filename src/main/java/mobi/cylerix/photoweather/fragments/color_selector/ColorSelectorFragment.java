/*
 * Bottom-panel fragment that shows a horizontal row of color swatches and closes through cancel,
 * apply or the back key. onViewCreated finds the RecyclerView and wires the buttons.
 * onActivityCreated, which the fragment lifecycle runs later, builds the ColorAdapter and attaches
 * it. Colors come from the basic palette resource, followed by an optional list passed in the
 * activity's intent, and an intent flag turns on inversion. Each exit pops the back stack and
 * posts an editor event: cancel and back post ColorCancelEvent, and apply posts ColorApplyEvent.
 */
package mobi.cylerix.photoweather.fragments.color_selector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.backstackpressedmanager.api.AbstractFragment;
import com.example.backstackpressedmanager.api.OnBackPressedListener;

import java.util.List;

import mobi.cylerix.photoweather.R;

import org.greenrobot.eventbus.EventBus;

public class ColorSelectorFragment extends AbstractFragment {

    private ColorAdapter adapter;

    private RecyclerView recyclerView;

    private View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requireFragmentManager().popBackStack();

            EventBus.getDefault().post(new editor.ColorCancelEvent());
        }
    };
    private View.OnClickListener acceptButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requireFragmentManager().popBackStack();

            EventBus.getDefault().post(new editor.ColorApplyEvent());
        }
    };

    public static ColorSelectorFragment newInstance() {
        return new ColorSelectorFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The extra's key is the text of a string resource. A missing extra means no inversion.
        boolean isInverted = requireActivity().getIntent().getBooleanExtra(getString(R.string.inverted_colors), false);
        adapter = new ColorAdapter();
        // Inversion is set before the colors are added, so the first bind already uses it.
        adapter.setInverted(isInverted);
        adapter.addColors(getResources().getIntArray(R.array.basic_color_palette));
        // Generated colors are appended after the basic palette. A missing extra yields null,
        // which addColors ignores.
        adapter.addColors(requireActivity().getIntent().getIntegerArrayListExtra(getString(R.string.generatedColorList)));
        recyclerView.setAdapter(adapter);

        // This key must match the one registered in onAttach, so that the back-stack manager can
        // find this listener. Returning true marks the back press as handled.
        putRunnable("popBackStack", new OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                requireFragmentManager().popBackStack();

                EventBus.getDefault().post(new editor.ColorCancelEvent());

                return true;
            }
        });

    }

    @Override
    public void onAttach(@org.jetbrains.annotations.Nullable Context context) {
        super.onAttach(context);

        // Registers this fragment's tag under the "popBackStack" key; the listener for that key is
        // only stored later, in onActivityCreated.
        getBackStackPressedManager().addToBackStack(-1, getTag(), "popBackStack");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editor__bottom_panel_colors_palette, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);

        View cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelButtonClickListener);

        View acceptButton = view.findViewById(R.id.apply_button);
        acceptButton.setOnClickListener(acceptButtonClickListener);
    }

    /**
     * Appends to the list rather than replacing it. The adapter only exists after
     * onActivityCreated, so a call before that throws NullPointerException.
     */
    public void setAdapter(List<Integer> colorList) {
        adapter.addColors(colorList);
    }

    public class OnClickApplyButtonEvent {
    }

    public class OnClickCancelButtonEvent {
    }

}
