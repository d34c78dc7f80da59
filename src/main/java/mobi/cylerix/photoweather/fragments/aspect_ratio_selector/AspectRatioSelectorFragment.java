/*
 * Shows the aspect-ratio list in a horizontal RecyclerView with cancel and apply buttons, and
 * reports the outcome over EventBus. The starting ratio travels in the fragment arguments:
 * newInstance stores it, and onCreate reads it into defaultAspectRatio for cancel and back to use.
 * Lifecycle order matters. onAttach registers the "popBackStack" key with the back-stack manager,
 * onViewCreated finds the list and wires the buttons, and onActivityCreated fills the adapter and
 * binds the back handler to that key. Cancel, apply and back each pop the back stack before they
 * post.
 */
package mobi.cylerix.photoweather.fragments.aspect_ratio_selector;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.viewpager.AspectRatio;

import org.greenrobot.eventbus.EventBus;
import aspectratio.ui.AspectRatioSelectedEvent;

/**
 * Lets the user pick an aspect ratio and reports the result over EventBus. Cancel and back post
 * AspectRatioSelectedEvent carrying the ratio passed to newInstance, so a subscriber can restore it.
 * Apply posts an empty OnClickApplyButton.
 */
public class AspectRatioSelectorFragment extends AbstractFragment {

    private RecyclerView recyclerView;
    private AspectRatio defaultAspectRatio;

    /**
     * Putting the ratio in the arguments lets it survive the fragment being recreated; onCreate
     * reads it back under the same key.
     */
    public static AspectRatioSelectorFragment newInstance(AspectRatio defaultAspectRatio) {
        AspectRatioSelectorFragment fragment = new AspectRatioSelectorFragment();
        Bundle args = new Bundle();
        args.putSerializable("default_aspect_ratio", defaultAspectRatio);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pops the back stack first, then posts the original ratio so a subscriber can return to it.
     */
    private View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requireFragmentManager().popBackStack();
            // If newInstance was given null, this dereference throws when cancel is tapped.
            EventBus.getDefault().post(new AspectRatioSelectedEvent(new app.binding.AspectRatio(defaultAspectRatio.getDimensionRatio(), defaultAspectRatio.getDimensionRatioValue())));
        }
    };

    private View.OnClickListener applyButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The apply event carries no ratio, because the tapped choice has already gone out as
            // an AspectRatioModel from the adapter.
            requireFragmentManager().popBackStack();
            EventBus.getDefault().post(new OnClickApplyButton());
        }
    };

    /**
     * Builds five fixed choices: 9:16, 3:4 and 1:1 at rotation 0, then 4:3 and 16:9, which reuse
     * the first two icons turned 90 degrees. Each value is width over height, for example 9/16 =
     * 0.5625.
     */
    public List<AspectRatioAdapter.ItemModel> getItemModelList() {
        final List<AspectRatioAdapter.ItemModel> itemModelList = new ArrayList<>();
        itemModelList.add(new AspectRatioAdapter.ItemModel(
                R.drawable.ic_crop_16_9_white_24dp,
                0,
                new AspectRatio(
                        "9:16",
                        9f / 16f
                )
        ));

        itemModelList.add(new AspectRatioAdapter.ItemModel(
                R.drawable.ic_crop_4_3_white_24dp,
                0,
                new AspectRatio(
                        "3:4",
                        3f / 4f
                )
        ));

        itemModelList.add(new AspectRatioAdapter.ItemModel(
                R.drawable.ic_crop_square_white_24dp,
                0,
                new AspectRatio(
                        "1:1",
                        1f
                )
        ));

        // Same drawable as 3:4 with rotation 90; in landscape the adapter adds another 90, so it
        // is drawn at 180.
        itemModelList.add(new AspectRatioAdapter.ItemModel(
                R.drawable.ic_crop_4_3_white_24dp,
                90,
                new AspectRatio(
                        "4:3",
                        4f / 3f
                )
        ));

        itemModelList.add(new AspectRatioAdapter.ItemModel(
                R.drawable.ic_crop_16_9_white_24dp,
                90,
                new AspectRatio(
                        "16:9",
                        16f / 9f
                )
        ));

        return itemModelList;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // recyclerView was assigned in onViewCreated, which runs before this callback, so it is
        // not null here.
        AspectRatioAdapter adapter = new AspectRatioAdapter();
        adapter.setItemModelList(getItemModelList());
        recyclerView.setAdapter(adapter);

        // Registered under "popBackStack", the same key onAttach passed to addToBackStack. It
        // mirrors the cancel button: pop, then post the original ratio.
        putRunnable("popBackStack", new OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                requireFragmentManager().popBackStack();
                EventBus.getDefault().post(new AspectRatioSelectedEvent(new app.binding.AspectRatio(defaultAspectRatio.getDimensionRatio(), defaultAspectRatio.getDimensionRatioValue())));
                return true;
            }
        });
    }

    @Override
    public void onAttach(@Nullable Context context) {
        super.onAttach(context);
        // Registers the fragment's tag with the key whose listener is bound later, in
        // onActivityCreated.
        getBackStackPressedManager().addToBackStack(
                -1,
                getTag(),
                "popBackStack"
        );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null if the fragment was built without newInstance, and this call then
        // throws.
        defaultAspectRatio = (AspectRatio) getArguments().getSerializable(
                "default_aspect_ratio"
        );
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_aspect_ratio_selector, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(mobi.cylerix.weathershotapp.R.id.recycler_view);
        // The list is filled once in onActivityCreated and never resized afterwards.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
        );

        view.findViewById(R.id.cancel_button).setOnClickListener(cancelButtonClickListener);
        view.findViewById(R.id.apply_button).setOnClickListener(applyButtonClickListener);
    }

    public class OnClickCancelButton {
        private final AspectRatio defaultAspectRatio;

        public OnClickCancelButton(AspectRatio defaultAspectRatio) {
            this.defaultAspectRatio = defaultAspectRatio;
        }

        public AspectRatio getLastAspectRatio() {
            return defaultAspectRatio;
        }
    }

    public class OnClickApplyButton {
    }
}
