/*
 * Lists recent places in a vertical RecyclerView and shows a "no recent localizations" label when
 * there are none. onActivityCreated loads the first data from the PlaceProvider of the
 * DataProvider singleton, using views found in onViewCreated, which runs first. update handles
 * later place arrays whenever a provider calls it. While the fragment is started it listens on the
 * EventBus for item clicks and closes itself by popping the back stack.
 */
package mobi.cylerix.photoweather.fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.cylerix.appdal.model.IPlace;
import mobi.cylerix.appdal.providers.DataProvider;
import mobi.cylerix.appdal.providers.Observable;
import mobi.cylerix.appdal.providers.PlaceProvider;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.presentation.ui.adapters.LocalizationAdapter;
import mobi.cylerix.photoweather.util.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;

public class EditorBottomPanelLocalizationsFragment extends Fragment
        implements PlaceProvider.Observer {

    private RecyclerView recyclerView;
    private LocalizationAdapter adapter;
    private TextView noRecentLocalizationsLabel;

    @Override
    public void update(Observable<PlaceProvider.Observer, IPlace[]> source, IPlace[] data) {
        if (adapter != null) {
            if (adapter.getData().length > 0) {
                if (data != null && data.length > 0) {
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                    noRecentLocalizationsLabel.setVisibility(View.GONE);
                }
            } else {
                noRecentLocalizationsLabel.setVisibility(View.VISIBLE);
            }
        } else {
            if (data != null && data.length > 0) {
                adapter = new LocalizationAdapter();
                adapter.setData(data);
                if (recyclerView != null) {
                    recyclerView.setAdapter(adapter);
                    noRecentLocalizationsLabel.setVisibility(View.GONE);
                }
            } else {
                noRecentLocalizationsLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onEvent(LocalizationAdapter.OnItemClickEvent event) {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Events arrive only between onStart and onStop, so clicks are not handled while the
        // fragment is stopped.
        EventBusUtils.subscribe(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBusUtils.unsubscribe(this);
    }

    public static EditorBottomPanelLocalizationsFragment newInstance() {
        return new EditorBottomPanelLocalizationsFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads the provider's current model at once; null or empty shows the label and creates no
        // adapter.
        DataProvider dataProvider = DataProvider.getInstance();
        PlaceProvider placeProvider = dataProvider.getPlaceProvider();

        IPlace[] places = placeProvider.getModel();

        if (places != null && places.length > 0) {
            adapter = new LocalizationAdapter();
            adapter.setData(places);
            recyclerView.setAdapter(adapter);

            noRecentLocalizationsLabel.setVisibility(View.GONE);
        } else {
            noRecentLocalizationsLabel.setVisibility(View.VISIBLE);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(
                R.layout.fragment_editor__bottom_panel_localizations,
                container,
                false
        );

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(mobi.cylerix.weathershotapp.R.id.recycler_view);
        // Vertical list with dividers; a fixed size lets the list skip re-measuring itself when
        // items change.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        noRecentLocalizationsLabel = view.findViewById(R.id.no_recent_localizations_label);
    }

}
