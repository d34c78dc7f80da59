/*
 * Shows background choices as a ShapeView preview with a name, and turns a tap into an event. Each
 * ItemModel keeps two schemas: data, which a tap sends out, and displaySchema, which only the
 * preview draws. The preview is built from data by default and can be replaced with a separate
 * schema. onBindViewHolder stores the item on its holder, so the click listener always sends the
 * item the row currently shows.
 */
package mobi.cylerix.photoweather.fragments.background_selector;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.ShapeView;

import org.greenrobot.eventbus.EventBus;
import background.BackgroundApplyEvent;
import background.BackgroundItem;

/**
 * Lists the background choices. A tap posts BackgroundApplyEvent on the default EventBus carrying the
 * bound item.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {
    private final List<ItemModel> itemModelList = new ArrayList<>();

    /**
     * Same as calling the constructor directly; it does no extra setup.
     */
    public static BackgroundAdapter newInstance() {
        return new BackgroundAdapter();
    }

    @Override
    public int getItemCount() {
        return this.itemModelList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ItemModel itemModel = this.itemModelList.get(i);
        viewHolder.itemModel = itemModel;

        // A recycled holder still carries the previous row's schema, so the schema is set before
        // update on every bind.
        viewHolder.imageView.setSchema(itemModel.displaySchema);
        viewHolder.imageView.update();
        viewHolder.textView.setText(itemModel.name);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(
                viewGroup.getContext()
        ).inflate(
                R.layout.holder__background,
                viewGroup,
                false
        );
        return new ViewHolder(view);
    }

    /**
     * Doesn't notify observers, so the list must be set before the adapter is attached.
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
     * data is what a tap sends; displaySchema only drives the preview drawing.
     */
    public static class ItemModel {
        private final ShapeView.Schema data;
        private final String name;
        private ShapeView.Schema displaySchema;

        public ItemModel(ShapeView.Schema data, String name) {
            this.data = data;
            this.name = name;
            // The preview starts as a Schema built from data, so setDisplaySchema can change the
            // preview without changing what a tap sends.
            this.displaySchema = new ShapeView.Schema(data);
        }

        public ShapeView.Schema getData() {
            return data;
        }

        public String getName() {
            return name;
        }

        public void setDisplaySchema(ShapeView.Schema displaySchema) {
            this.displaySchema = displaySchema;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ItemModel itemModel;
        ShapeView imageView;
        TextView textView;

        private final View.OnClickListener itemViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends getData, not the display schema, so a custom preview never reaches
                // subscribers.
                EventBus.getDefault().post(new BackgroundApplyEvent(new BackgroundItem(ViewHolder.this.itemModel.getData())));
            }
        };

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this.itemViewClickListener);

            imageView = itemView.findViewById(mobi.cylerix.weathershotapp.R.id.image_view);
            textView = itemView.findViewById(R.id.text_view);
        }
    }
}
