/*
 * Shows the background list in a horizontal RecyclerView with cancel and apply buttons, and
 * reports the outcome over EventBus. The starting schema travels in the arguments: newInstance
 * stores it under "default_background" and onCreate reads it back. onAttach registers the
 * "popBackStack" key with the back-stack manager, onViewCreated finds the list and wires the
 * buttons, and onActivityCreated fills the adapter and binds the back handler to that key. Cancel,
 * apply and back each pop the back stack before they post.
 */
package mobi.cylerix.photoweather.fragments.background_selector;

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
import mobi.cylerix.photoweather.data.ShapeViewSchemaFactory;
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.ShapeView;

import org.greenrobot.eventbus.EventBus;
import background.BackgroundCancelEvent;

/**
 * Lets the user pick a background and reports the result over EventBus. Cancel and back post
 * BackgroundCancelEvent with the schema passed to newInstance, and apply posts an empty
 * OnClickApplyButton.
 */
public class BackgroundSelectorFragment extends AbstractFragment {
    private RecyclerView recyclerView;
    private ShapeView.Schema defaultBackground;

    /**
     * Android recreates fragments through a public no-argument constructor, so state has to come
     * from the arguments that newInstance sets.
     */
    public BackgroundSelectorFragment() {
    }

    public static BackgroundSelectorFragment newInstance(ShapeView.Schema defaultBackground) {
        BackgroundSelectorFragment fragment = new BackgroundSelectorFragment();
        Bundle bundle = new Bundle();
        // The schema is stored as Serializable so it survives recreation along with the arguments.
        bundle.putSerializable("default_background", defaultBackground);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requireFragmentManager().popBackStack();
            // Posts defaultBackground as it is, so a null default is sent as null rather than
            // throwing.
            EventBus.getDefault().post(new BackgroundCancelEvent(defaultBackground));
        }
    };

    private View.OnClickListener applyButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requireFragmentManager().popBackStack();
            // The apply event carries no schema, because the tapped choice has already gone out as
            // a BackgroundApplyEvent from the adapter.
            EventBus.getDefault().post(new OnClickApplyButton());
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so recyclerView is already assigned here.
        BackgroundAdapter adapter = new BackgroundAdapter();
        adapter.setItemModelList(getItemModelList());
        this.recyclerView.setAdapter(adapter);

        // Bound to the key registered in onAttach. It mirrors the cancel button: pop, then post
        // the original schema.
        this.putRunnable("popBackStack", new OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                requireFragmentManager().popBackStack();
                EventBus.getDefault().post(new BackgroundCancelEvent(defaultBackground));
                return true;
            }
        });
    }

    @Override
    public void onAttach(@Nullable Context context) {
        super.onAttach(context);
        this.getBackStackPressedManager().addToBackStack(
                -1,
                this.getTag(),
                "popBackStack"
        );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null if the fragment was built without newInstance, and the next line then
        // throws.
        Bundle bundle = this.getArguments();
        this.defaultBackground = (ShapeView.Schema) bundle.getSerializable("default_background");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_background_selector,
                container,
                false
        );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.recyclerView = view.findViewById(mobi.cylerix.weathershotapp.R.id.recycler_view);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(
                new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
        );

        view.findViewById(R.id.cancel_button).setOnClickListener(cancelButtonClickListener);
        view.findViewById(R.id.apply_button).setOnClickListener(applyButtonClickListener);
    }

    /**
     * Builds three fixed entries, None, Radial and Solid, each taking its schema from the factory
     * by key. Only Radial gets a separate preview schema.
     */
    public List<BackgroundAdapter.ItemModel> getItemModelList() {
        final List<BackgroundAdapter.ItemModel> itemModelList = new ArrayList<>();
        ShapeViewSchemaFactory factory = ShapeViewSchemaFactory.INSTANCE;
        itemModelList.add(new BackgroundAdapter.ItemModel(
                factory.create("none"),
                "None"
        ));

        BackgroundAdapter.ItemModel radialModel;
        radialModel = new BackgroundAdapter.ItemModel(
                factory.create("radial"),
                "Radial"
        );
        // The Radial preview draws a fixed two-color radial gradient instead of the factory
        // schema, while a tap still sends the factory schema through getData.
        ShapeView.Schema displaySchema = new ShapeView.Schema();
        displaySchema.setGradientColors(new int[]{0x40000000, 0x00000000});
        displaySchema.setGradientType(ShapeView.GradientType.RADIAL_GRADIENT);
        radialModel.setDisplaySchema(displaySchema);
        itemModelList.add(radialModel);

        itemModelList.add(new BackgroundAdapter.ItemModel(
                factory.create("solid"),
                "Solid"
        ));
        return itemModelList;
    }

    public class OnClickCancelButton {
        private final ShapeView.Schema defaultBackground;

        public OnClickCancelButton(ShapeView.Schema defaultBackground) {
            this.defaultBackground = defaultBackground;
        }

        public ShapeView.Schema getDefaultBackground() {
            return defaultBackground;
        }
    }

    public class OnClickApplyButton {
    }
}
