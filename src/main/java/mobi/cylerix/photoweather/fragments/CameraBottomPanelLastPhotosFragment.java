/*
 * Shows a horizontal strip of images from the last 24 hours, read through AndroidStorageHelper and
 * bound to a MiniGalleryAdapter. Tapping the bar pops the latest back-stack entry. Picking an
 * image arrives as an EventBus event, which is only received between onStart and onStop. The
 * handler stores the image path in the activity's intent, pops the back stack, and then swaps the
 * top, middle and bottom containers to the editor panels in one back-stack transaction.
 */
package mobi.cylerix.photoweather.fragments;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.List;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.presentation.ui.adapters.MiniGalleryAdapter;
import mobi.cylerix.photoweather.util.AndroidStorageHelper;
import mobi.cylerix.photoweather.util.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;

public class CameraBottomPanelLastPhotosFragment extends Fragment {
    private MiniGalleryAdapter adapter;
    private View bar;
    private RecyclerView recyclerView;

    /**
     * Adds to the caller's transaction: it detaches whatever sits in the top, middle and bottom
     * containers, then attaches or adds the editor toolbar, middle and share panels. Panels are
     * found by class-name tags and reused when they exist. Since all these steps share one
     * transaction, a single Back reverses the whole switch.
     */
    private void editorTopAndBottomPanel(FragmentManager fragmentManager, FragmentTransaction fragmentTransaction) {
        Fragment topFragment = fragmentManager.findFragmentById(R.id.top_container);

        if (topFragment != null && !topFragment.isDetached()) {
            fragmentTransaction.setCustomAnimations(
                    0, R.anim.top_exit__300,
                    R.anim.top_enter__300_delay_300, 0);
            fragmentTransaction.detach(topFragment);
        }

        Fragment middleContainerFragment = fragmentManager.findFragmentById(R.id.middle_container);

        // The middle container uses one full enter/exit/pop set, both for leaving the camera panel
        // and for showing the editor panel.
        if (middleContainerFragment != null && !middleContainerFragment.isDetached()) {
            fragmentTransaction.setCustomAnimations(
                    R.anim.middle_panel_enter, R.anim.middle_panel_exit,
                    R.anim.middle_panel_pop_enter, R.anim.middle_panel_pop_exit);
            fragmentTransaction.detach(middleContainerFragment);
        }

        Fragment bottomContainerFragment = fragmentManager.findFragmentById(R.id.bottom_container);

        if (bottomContainerFragment != null && !bottomContainerFragment.isDetached()) {
            fragmentTransaction.setCustomAnimations(
                    0, R.anim.bottom_exit__300,
                    R.anim.bottom_enter__300_delay_300, 0);
            fragmentTransaction.detach(bottomContainerFragment);
        }

        // An existing attached toolbar gets no operation; a detached one is reattached, and a new
        // one is only created when the tag finds nothing.
        Fragment toolbarFragment = fragmentManager.findFragmentByTag(EditorTopPanelToolbarFragment.class.getName());

        if (toolbarFragment != null) {
            if (toolbarFragment.isDetached()) {
                fragmentTransaction.setCustomAnimations(
                        R.anim.top_enter__300_delay_300, 0,
                        0, R.anim.top_exit__300);
                fragmentTransaction.attach(toolbarFragment);
            }
        } else {
            EditorTopPanelToolbarFragment newToolbarFragment = EditorTopPanelToolbarFragment.Companion.newInstance();

            fragmentTransaction.setCustomAnimations(
                    R.anim.top_enter__300_delay_300, 0,
                    0, R.anim.top_exit__300);
            fragmentTransaction.add(R.id.top_container, newToolbarFragment, EditorTopPanelToolbarFragment.class.getName());
        }

        Fragment editorMiddleFragment = fragmentManager.findFragmentByTag(EditorMiddlePanelFragment.class.getName());

        if (editorMiddleFragment != null) {
            if (editorMiddleFragment.isDetached()) {
                fragmentTransaction.setCustomAnimations(
                        R.anim.middle_panel_enter, R.anim.middle_panel_exit,
                        R.anim.middle_panel_pop_enter, R.anim.middle_panel_pop_exit);
                fragmentTransaction.attach(editorMiddleFragment);
            }
        } else {
            EditorMiddlePanelFragment newEditorMiddleFragment = EditorMiddlePanelFragment.newInstance();

            fragmentTransaction.setCustomAnimations(
                    R.anim.middle_panel_enter, R.anim.middle_panel_exit,
                    R.anim.middle_panel_pop_enter, R.anim.middle_panel_pop_exit);
            fragmentTransaction.add(R.id.middle_container, newEditorMiddleFragment, EditorMiddlePanelFragment.class.getName());
        }

        Fragment shareFragment = fragmentManager.findFragmentByTag(EditorBottomPanelShareFragment.class.getName());

        if (shareFragment != null) {
            if (shareFragment.isDetached()) {
                fragmentTransaction.setCustomAnimations(
                        R.anim.bottom_enter__300_delay_300, 0,
                        0, R.anim.bottom_exit__300);
                fragmentTransaction.attach(shareFragment);
            }
        } else {
            EditorBottomPanelShareFragment newShareFragment = EditorBottomPanelShareFragment.newInstance();

            fragmentTransaction.setCustomAnimations(
                    R.anim.bottom_enter__300_delay_300, 0,
                    0, R.anim.bottom_exit__300);
            fragmentTransaction.add(R.id.bottom_container, newShareFragment, EditorBottomPanelShareFragment.class.getName());
        }
    }

    /**
     * Pops the most recent back-stack entry, undoing whichever transaction was pushed last.
     */
    private View.OnClickListener barClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getFragmentManager().popBackStack();
        }
    };

    /**
     * Attaches an empty arguments Bundle, so getArguments returns a non-null value.
     */
    public static CameraBottomPanelLastPhotosFragment newInstance() {
        Bundle savedInstanceState = new Bundle();
        CameraBottomPanelLastPhotosFragment cameraBottomPanelLastPhotosFragment = new CameraBottomPanelLastPhotosFragment();
        cameraBottomPanelLastPhotosFragment.setArguments(savedInstanceState);
        return cameraBottomPanelLastPhotosFragment;
    }

    /**
     * The storage query and adapter setup run here because onViewCreated has already assigned
     * recyclerView; each time this runs, a fresh list and adapter are built.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AndroidStorageHelper storageHelper = new AndroidStorageHelper();
        ContentResolver contentResolver = getContext().getContentResolver();

        List<File> last24Hours = storageHelper.last24Hours(contentResolver);

        adapter = new MiniGalleryAdapter(requireContext(), last24Hours);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera__bottom_panel_last_photos, container, false);
    }

    /**
     * The chosen path goes into the activity's own intent under the key from R.string.image_path.
     * popBackStackImmediate runs synchronously, so the containers are back in their earlier state
     * before editorTopAndBottomPanel looks them up. With plain popBackStack, those lookups would
     * still see this panel in place.
     */
    @Subscribe
    public void onEvent(MiniGalleryAdapter.OnItemClickEvent onItemClickEvent) {
        Intent intent = getActivity().getIntent();

        intent.putExtra(getResources().getString(R.string.image_path), onItemClickEvent.getImage().getPath());

        getFragmentManager().popBackStackImmediate();

        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        editorTopAndBottomPanel(fragmentManager, fragmentTransaction);
        fragmentTransaction.addToBackStack("editorTopAndBottomPanel");
        fragmentTransaction.commit();
    }

    /**
     * Subscribing in onStart and unsubscribing in onStop limits item-click handling to while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBusUtils.subscribe(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusUtils.unsubscribe(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bar = view.findViewById(R.id.bar);
        bar.setOnClickListener(barClickListener);

        this.recyclerView = (RecyclerView) view.findViewById(mobi.cylerix.weathershotapp.R.id.recycler_view);

        // Horizontal, not reversed. setHasFixedSize tells the RecyclerView that item changes don't
        // alter its own size, so it can skip a relayout for them.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
    }
}
