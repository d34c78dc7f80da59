/*
 * Shows aspect-ratio choices in a RecyclerView, each row an icon with a text label, and turns a
 * tap into an event. setItemModelList fills the backing list, onCreateViewHolder inflates a row
 * and attaches its click listener, and onBindViewHolder stores the item on the holder and sets the
 * icon rotation and label from the current screen orientation. The holder's listener reads the
 * stored item and converts its ratio into the types the posted event carries.
 */
package mobi.cylerix.photoweather.fragments.aspect_ratio_selector;

import android.content.res.Configuration;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.viewpager.AspectRatio;

import org.greenrobot.eventbus.EventBus;
import aspectratio.ui.AspectRatioItem;
import aspectratio.ui.AspectRatioModel;

/**
 * Lists the aspect-ratio choices. A tap posts AspectRatioModel on the default EventBus rather than
 * calling back into the fragment.
 */
public class AspectRatioAdapter extends RecyclerView.Adapter<AspectRatioAdapter.ViewHolder> {
    /**
     * Owned by the adapter: setItemModelList copies the caller's entries in, so later changes to
     * the caller's list don't reach the rows.
     */
    private final List<ItemModel> itemModelList = new ArrayList<>();

    @Override
    public int getItemCount() {
        return itemModelList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ItemModel itemModel = itemModelList.get(i);
        viewHolder.itemModel = itemModel;

        // Orientation is read again on every bind, so rows bound after a configuration change
        // follow the new orientation.
        boolean isLandscape = viewHolder.textView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int rotation = itemModel.getRotation();
        // In landscape each icon turns a further 90 degrees: a 9:16 item at 0 is drawn at 90, and
        // a 4:3 item at 90 is drawn at 180.
        if(isLandscape) {
            rotation = rotation + 90;
        }
        viewHolder.imageView.setRotation(rotation);
        viewHolder.imageView.setImageResource(itemModel.getId());

        // The inverse flag is true in portrait and false in landscape, so the label depends on the
        // same orientation test as the icon.
        String displayValue = itemModel.getAspectRatio().getDimensionRatioWhenInverse(!isLandscape);
        viewHolder.textView.setText(displayValue);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(
                viewGroup.getContext()
        ).inflate(
                R.layout.holder__aspect_ratio,
                viewGroup,
                false
        );
        return new ViewHolder(view);
    }

    /**
     * Doesn't notify observers, so the list must be set before the adapter is attached, as both
     * selector fragments do.
     */
    public void setItemModelList(final List<ItemModel> itemModelList) {
        this.itemModelList.clear();
        this.itemModelList.addAll(itemModelList);
    }

    public class OnItemClickEvent {
        final ItemModel itemModel;

        public OnItemClickEvent(ItemModel itemModel) {
            this.itemModel = itemModel;
        }

        public ItemModel getItemModel() {
            return itemModel;
        }
    }

    /**
     * Holds one fixed choice: a drawable id, a base icon rotation in degrees, and the ratio it
     * stands for.
     */
    public static class ItemModel {
        private final int rotation;
        private final AspectRatio aspectRatio;
        private final int id;

        public ItemModel(@DrawableRes int id , int rotation, AspectRatio aspectRatio) {
            this.rotation = rotation;
            this.aspectRatio = aspectRatio;
            this.id = id;
        }

        public AspectRatio getAspectRatio() {
            return aspectRatio;
        }

        public int getId() {
            return id;
        }

        public int getRotation() {
            return rotation;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ItemModel itemModel;
        ImageView imageView;
        TextView textView;

        private final View.OnClickListener itemViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the model bound most recently, so a recycled holder posts the item it
                // shows now.
                // The editor and the camera bar take the tapped ratio as AspectRatioModel.
                ItemModel item = ViewHolder.this.itemModel;
                // Copies the ratio's text form and numeric value into the binding-layer
                // AspectRatio that the event types accept.
                app.binding.AspectRatio ratio = new app.binding.AspectRatio(item.getAspectRatio().getDimensionRatio(), item.getAspectRatio().getDimensionRatioValue());
                // The event carries the base rotation from the model, not the landscape-adjusted
                // rotation shown on screen.
                EventBus.getDefault().post(new AspectRatioModel(new AspectRatioItem(item.getId(), item.getRotation(), ratio)));
            }
        };

        public ViewHolder(View itemView) {
            super(itemView);
            // The listener is attached once, when the holder is created, and is reused across
            // every later bind.
            itemView.setOnClickListener(this.itemViewClickListener);

            imageView = itemView.findViewById(mobi.cylerix.weathershotapp.R.id.image_view);
            textView = itemView.findViewById(R.id.text_view);
        }
    }
}
