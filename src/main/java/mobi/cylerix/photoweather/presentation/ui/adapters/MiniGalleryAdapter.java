/*
 * Shows thumbnails of image files in a RecyclerView, preceded by a single header cell at position
 * 0. The item count is the file count plus one, and adapter position p (p > 0) maps to file index
 * p - 1. A header click posts OnHeaderClickEvent and an image click posts OnItemClickEvent with
 * its file, both on the default EventBus. The file list is held by reference, so changes to it
 * show only after the owner notifies the adapter.
 */
package mobi.cylerix.photoweather.presentation.ui.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import mobi.cylerix.photoweather.R;

import org.greenrobot.eventbus.EventBus;

public class MiniGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SIMPLE_ITEM = 1;

    private final List<File> imageFileList;
    private final Context context;

    public MiniGalleryAdapter(Context context, List<File> imageFileList) {
        this.imageFileList = imageFileList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so an empty list still yields one item.
        return imageFileList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is an image.
        return (position == 0) ? TYPE_HEADER : TYPE_SIMPLE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The header has no data to bind; its click listener is set once in its constructor.
        if (viewHolder instanceof Header) {
            // do nothing
        } else if (viewHolder instanceof SimpleItem) {
            // Shifts past the header, so position 3 shows file index 2.
            File file = imageFileList.get(position - 1);
            SimpleItem holder = ((SimpleItem) viewHolder);
            // Kept on the holder so a click posts the file currently bound to this recycled
            // holder.
            holder.image = file;
            // Glide loads the file into the ImageView and first shows a preview at one tenth of
            // the size while the full image loads.
            Glide.with(context)
                    .load(file)
                    .thumbnail(0.1f)
                    .into(holder.imageView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Only the two types returned by getItemViewType are handled; any other value would return
        // null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HEADER: {
                View photoView = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.holder__mini_gallery_header, viewGroup, false);
                viewHolder = new Header(photoView);
                break;
            }
            case TYPE_SIMPLE_ITEM: {
                View photoView = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.holder__mini_gallery, viewGroup, false);
                viewHolder = new SimpleItem(photoView);
                break;
            }
        }
        return viewHolder;
    }

    public class SimpleItem extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public File image;

        private final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new OnItemClickEvent(image));
            }
        };

        public SimpleItem(View itemView) {
            super(itemView);
            imageView = itemView
                    .findViewById(R.id.holder_mini_gallery_image_view);
            itemView.setOnClickListener(itemClickListener);
        }

    }

    public class Header extends RecyclerView.ViewHolder {

        private final View.OnClickListener itemViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new OnHeaderClickEvent());
            }
        };

        public Header(View itemView) {
            super(itemView);
            itemView.setOnClickListener(itemViewClickListener);
        }

    }

    /**
     * Subscribers tell the two click kinds apart by event class.
     */
    public class OnHeaderClickEvent { }

    public class OnItemClickEvent {

        private final File image;

        public OnItemClickEvent(File image) {
            this.image = image;
        }

        public File getImage() {
            return image;
        }

    }

}
