/*
 * Shows the editor tools from the shared ToolsAdapterData as a RecyclerView grid, using as many 80
 * dp columns as fit the screen width. The adapter observes the data only between onStart and
 * onStop. On attach the fragment pushes a "popBackStack" key to the back-stack manager. The
 * listener registered under that key in onActivityCreated pops the fragment manager's back stack
 * and reports the back press as handled.
 */
package mobi.cylerix.photoweather.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.backstackpressedmanager.api.AbstractFragment;
import com.example.backstackpressedmanager.api.OnBackPressedListener;

import mobi.cylerix.commonandroid.util.ScreenUtils;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.presentation.ui.adapters.ToolsAdapter;
import mobi.cylerix.photoweather.storage.ToolsAdapterData;

public class EditorBottomPanelToolsFragment extends AbstractFragment
{

    public static EditorBottomPanelToolsFragment newInstance()
    {
        Bundle args = new Bundle();
        EditorBottomPanelToolsFragment fragment = new EditorBottomPanelToolsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private RecyclerView recyclerView;

    private ToolsAdapterData adapterData;
    private ToolsAdapter adapter;

    public EditorBottomPanelToolsFragment()
    {
        // The data comes from getInstance() in the constructor, so it is available before any
        // lifecycle callback runs.
        adapterData = ToolsAdapterData.getInstance();
    }

    /**
     * Scales by the display density; for example, 80 dp at density 2.0 gives 160 px.
     */
    private float dpToPx(Context context, int value)
    {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_editor__bottom_panel_tools, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // recyclerView is assigned in onViewCreated, which runs before onActivityCreated, so it is
        // set by this point.
        adapter = new ToolsAdapter(adapterData.getToolList());
        recyclerView.setAdapter(adapter);

        putRunnable("popBackStack", new OnBackPressedListener()
        {
            @Override
            public boolean onBackPressed()
            {
                final FragmentManager fragmentManager = requireFragmentManager();
                fragmentManager.popBackStack();
                return true;
            }
        });
    }

    @Override
    public void onAttach(@org.jetbrains.annotations.Nullable Context context) {
        super.onAttach(context);

        // The key is pushed at attach time, before onActivityCreated registers the listener stored
        // under the same name.
        getBackStackPressedManager().addToBackStack(-1, getTag(), "popBackStack");
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Observing starts here and stops in onStop, so data changes only reach the adapter while
        // the fragment is started.
        adapterData.addObserver(adapter);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        adapterData.deleteObserver(adapter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final int widthPx = ScreenUtils.getWidthPixels(requireContext());
        // 80 dp converted to pixels.
        final float columnWidthPx = dpToPx(requireContext(), 80);

        recyclerView = view.findViewById(mobi.cylerix.weathershotapp.R.id.recycler_view);
        // The column count is the screen width divided by the column width, truncated. For
        // example, 1080 px / 160 px = 6.75 gives 6 columns.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), (int) (widthPx / columnWidthPx), GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }
}
