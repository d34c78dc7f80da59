/*
 * Builds a horizontal list of filter previews for one photo. The constructor takes the filter
 * chains from the application's component. Each row then asks the ImageLoader singleton to render
 * the unfiltered bitmap through its chain, at a size derived from the row's ImageView. A tap
 * becomes an OnItemClickEvent post that carries the row position, so the position doubles as the
 * filter id and matches the chain's index in the catalog's list.
 */
package mobi.cylerix.photoweather.fragments.filter_selector;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.examples.imageloaderlibrary.ImageLoader;
import com.examples.imageloaderlibrary.imagesource.BitmapImageSource;
import com.examples.imageloaderlibrary.task.ImageLoadingOptions;
import com.examples.imageloaderlibrary.util.ImageSize;

import java.util.List;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.MyApplication;

import app.photo.filters.FilterCatalog;
import filter.ImageFilter;

import org.greenrobot.eventbus.EventBus;

/**
 * One thumbnail per filter chain of the application's FilterCatalog. Each row applies its
 * chain to the same unfiltered bitmap. A tap posts the row's position as the filter id.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private final Context context;

    private final Bitmap unfilteredBitmap;
    private final String key;
    /**
     * Filter chains in catalog order. The index of a chain is the filter id posted when its row is
     * tapped.
     */
    private List<ImageFilter[]> data;

    public FilterAdapter(Context context, Bitmap unfilteredBitmap, String key) {
        this.context = context;

        this.unfilteredBitmap = unfilteredBitmap;
        this.key = key;

        // The application object must be a MyApplication. Any other type makes the
        // constructor throw ClassCastException.
        Context applicationContext = context.getApplicationContext();

        if (applicationContext instanceof MyApplication) {
            MyApplication application = (MyApplication) applicationContext;

            data = ((FilterCatalog) application
                    .getComponent().filterCatalogProvider.get())
                    .getFilters();

        } else {
            throw new ClassCastException(context.toString() + " must implement MyApplication");
        }
    }

    @NonNull
    private ImageSize getLayoutParamsImageSize(ImageView imageView) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        if (layoutParams.width > 0 && layoutParams.height > 0) {
            return new ImageSize(layoutParams.width * 2, layoutParams.height * 2);

        } else {
            return new ImageSize(512, 512);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ImageFilter[] transformation = data.get(position);

        // Joins the base key, the position and the array's identity string (class name plus hash
        // code) to give each row a distinct key. For example, base "123" and position 2 give
        // "1232" followed by that string.
        String newKey = key + position + transformation.toString();

        BitmapImageSource imageSource = new BitmapImageSource(unfilteredBitmap, newKey);

        ImageSize targetSize = getLayoutParamsImageSize(viewHolder.imageView);

        // Both caches are skipped, so each bind renders the thumbnail again. The unfiltered bitmap
        // is shown as a placeholder until the filtered one arrives.
        ImageLoadingOptions options = new ImageLoadingOptions.Builder()
                .targetSize(targetSize)
                .config(Bitmap.Config.RGB_565)
                .placeHolder(unfilteredBitmap)
                .postTransform(transformation)
                .skipMemoryCache()
                .skipDiskCache()
                .build();

        // The loader receives the view itself, so the loader, not this adapter, sets the result on
        // it.
        ImageLoader.getInstance().display(imageSource, options, viewHolder.imageView, context.getResources());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.holder__filters,
                viewGroup, false);
        return new ViewHolder(itemView);
    }

    public static class OnItemClickEvent {

        private final int filterId;

        public OnItemClickEvent(int filterId) {
            this.filterId = filterId;
        }

        public int getFilterId() {
            return filterId;
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View.OnClickListener itemViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than stored at bind. It is
                // RecyclerView.NO_POSITION (-1) while the holder has no current position, and that
                // value is posted unchanged.
                filterId = getAdapterPosition();
                EventBus.getDefault().post(new OnItemClickEvent(filterId));
            }
        };
        private int filterId;
        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(itemViewClickListener);
            imageView = itemView.findViewById(R.id.holder_fx_image_view);
        }

    }

}
