/*
 * Bottom-panel fragment that previews the editor's filters on its current photo and closes through
 * cancel, apply or back. It takes the photo from the activity's EditorViewModel and loads it once
 * at no more than 512 by 512 through the ImageLoader. Only when loading completes does it create
 * the FilterAdapter, which posts a filter id on each tap. A pending load is cancelled in onStop
 * and restarted in onStart while no adapter exists yet. Cancel and back report the default filter
 * id from the arguments, so the editor can return to it, while apply only closes the panel and
 * leaves the last tapped filter in place.
 */
package mobi.cylerix.photoweather.fragments.filter_selector;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.backstackpressedmanager.api.AbstractFragment;
import com.example.backstackpressedmanager.api.OnBackPressedListener;
import com.examples.imageloaderlibrary.ImageLoader;
import com.examples.imageloaderlibrary.imagesource.BitmapImageSource;
import com.examples.imageloaderlibrary.imagesource.ContentResolverImageSource;
import com.examples.imageloaderlibrary.imagesource.FileImageSource;
import com.examples.imageloaderlibrary.imagesource.ImageSource;
import com.examples.imageloaderlibrary.listener.SimpleImageLoadingListener;
import com.examples.imageloaderlibrary.task.ImageLoadingOptions;
import com.examples.imageloaderlibrary.task.LoadImageTask;
import com.examples.imageloaderlibrary.util.ImageSize;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.viewmodels.EditorViewModel;

import org.greenrobot.eventbus.EventBus;

public class FilterSelectorFragment extends AbstractFragment {

    /**
     * Bounds the decoded photo on both sides; the filter thumbnails are then rendered from that
     * bitmap.
     */
    private static final int FILTER_ICON_MAX_SIZE = 512;

    private FilterAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Read from the arguments in onCreate, and reported by cancel and back.
     */
    private int defaultFilterId;

    /**
     * Holds the load from its start until onStop. It stays set after the load completes, and
     * together with adapter it keeps onStart from loading again.
     */
    private LoadImageTask loadImageTask;

    private View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requireFragmentManager().popBackStack();

            // Back posts FilterAdapter.OnItemClickEvent, but cancel posts its own event type
            // carrying the same default id.
            EventBus.getDefault().post(new OnClickCancelButton(defaultFilterId));
        }
    };
    private View.OnClickListener applyButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No event is posted, so the filter chosen by the last tap stays applied.
            requireFragmentManager().popBackStack();
        }
    };

    private ImageLoadingOptions getImageLoadingOptions() {
        // Loads as RGB_565 without caches. The byte count of the resulting bitmap becomes the
        // fallback cache key in onReceiveImage.
        return new ImageLoadingOptions.Builder()
                .targetSize(new ImageSize(FILTER_ICON_MAX_SIZE, FILTER_ICON_MAX_SIZE))
                .config(Bitmap.Config.RGB_565)
                .skipMemoryCache()
                .skipDiskCache()
                .build();
    }

    /** The editor's photo, which the editor keeps in the activity's EditorViewModel. */
    private EditorViewModel getEditorViewModel() {
        return new ViewModelProvider(requireActivity()).get(EditorViewModel.class);
    }

    /**
     * When several are present, later checks win: URI over bitmap over path. Returns null
     * if none is set, and then nothing is loaded and the list stays empty.
     */
    private ImageSource getImageSource() {
        ImageSource result = null;

        EditorViewModel editor = getEditorViewModel();

        String imagePath = editor.getPhotoPath();

        if (imagePath != null) {
            result = new FileImageSource(imagePath);
        }

        Bitmap imageBytes = editor.getBitmap();

        if (imageBytes != null) {
            // Every in-memory bitmap gets the same fixed key, "image_bytes".
            result = new BitmapImageSource(imageBytes, "image_bytes");
        }

        String imageUri = editor.getPhotoUri();

        if (imageUri != null) {
            result = new ContentResolverImageSource(requireContext().getContentResolver(), Uri.parse(imageUri));
        }

        return result;
    }

    /**
     * @deprecated use {@link #newInstance(int)} instead
     */
    @Deprecated
    public static FilterSelectorFragment newInstance() {
        // Sets no arguments, although onCreate reads the default id from them.
        return new FilterSelectorFragment();
    }

    public static FilterSelectorFragment newInstance(int defaultFilterId) {
        FilterSelectorFragment fragment = new FilterSelectorFragment();
        Bundle args = new Bundle();
        // onCreate reads this key back.
        args.putInt("default_filter_id", defaultFilterId);
        fragment.setArguments(args);
        return fragment;
    }

    private void onReceiveImage(Bitmap image) {
        // The byte count is the key only when neither a path nor a URI is set. For example, a 512
        // by 384 RGB_565 bitmap at two bytes per pixel gives "393216". A URI wins over a path,
        // matching the order in getImageSource.
        String key = String.valueOf(image.getByteCount());

        EditorViewModel editor = getEditorViewModel();

        String imagePath = editor.getPhotoPath();

        if (imagePath != null) {
            key = imagePath;
        }

        String imageUri = editor.getPhotoUri();

        if (imageUri != null) {
            key = imageUri;
        }

        // A new adapter is created each time an image arrives, and its presence also tells onStart
        // that the load is done.
        adapter = new FilterAdapter(requireContext(), image, key);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onViewCreated has already run by this point, so recyclerView is set when the image
        // arrives.
        startImageLoad();

        putRunnable("popBackStack", new OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                requireFragmentManager().popBackStack();

                // Reposts the default id as if its row had been tapped, so the editor restores
                // that filter as the panel closes.
                EventBus.getDefault().post(new FilterAdapter.OnItemClickEvent(defaultFilterId));

                return true;
            }
        });
    }

    @Override
    public void onAttach(@org.jetbrains.annotations.Nullable Context context) {
        super.onAttach(context);

        // Registers the tag under the "popBackStack" key; the listener for that key is stored in
        // onActivityCreated.
        getBackStackPressedManager().addToBackStack(-1, getTag(), "popBackStack");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Expects the arguments Bundle from newInstance(int). A Bundle without this key gives 0.
        defaultFilterId = args.getInt("default_filter_id");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editor__bottom_panel_filters, container, false);
    }

    private void startImageLoad() {
        ImageSource imageSource = getImageSource();
        ImageLoadingOptions imageLoadingOptions = getImageLoadingOptions();

        if (imageSource != null) {
            loadImageTask = ImageLoader
                    .getInstance()
                    .load(imageSource, imageLoadingOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(Bitmap loadedImage) {
                            onReceiveImage(loadedImage);
                        }
                    });

            // Started from onActivityCreated, and again from onStart if onStop cancelled it
            // before the image arrived.
            loadImageTask.execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // On the first start, onActivityCreated has already begun the load. This branch therefore
        // runs only after onStop cancelled a load that had not yet produced an adapter, or when
        // there is no image source at all.
        if (loadImageTask == null && adapter == null) {
            startImageLoad();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (loadImageTask != null) {
            // Clearing the field lets onStart begin a new load if no adapter has been made yet.
            loadImageTask.cancel(true);
            loadImageTask = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This id comes from mobi.cylerix.weathershotapp.R, not from this package's R.
        recyclerView = view.findViewById(mobi.cylerix.weathershotapp.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);

        View cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelButtonClickListener);

        View acceptButton = view.findViewById(R.id.apply_button);
        acceptButton.setOnClickListener(applyButtonClickListener);
    }

    public class OnClickCancelButton {

        private final int defaultFilterId;

        public OnClickCancelButton(int defaultFilterId) {
            this.defaultFilterId = defaultFilterId;
        }

        public int getDefaultFilterId() {
            return defaultFilterId;
        }
    }

    public class OnClickApplyButton {
    }
}
