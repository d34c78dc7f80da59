/*
 * Shows a dialog list of icon-and-text rows built from an ItemData array. The items come from the
 * constructor or setItems. setItems only swaps the reference, so the caller must notify the
 * adapter for the list to redraw. A click calls the optional OnItemClickListener with the bound
 * item and its layout position.
 */
package mobi.cylerix.photoweather.presentation.ui.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

import mobi.cylerix.photoweather.R;

public class SimpleDialogAdapter extends RecyclerView.Adapter<SimpleDialogAdapter.ViewHolder> {

    /**
     * Stays null after the no-argument constructor, so items must be set before the list is laid
     * out, because getItemCount reads its length.
     */
    private ItemData[] items;
    private OnItemClickListener itemClickListener;

    public SimpleDialogAdapter() {
        super();
    }

    public SimpleDialogAdapter(ItemData[] items) {
        super();
        this.items = items;
    }

    public ItemData[] getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog__simple_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.itemData = items[position];
        // Items built with the one-argument constructor carry a drawableResId of 0.
        holder.imageView.setImageResource(items[position].drawableResId);
        // Shows stringResId as literal text rather than resolving it as a resource; a null value
        // is shown as "null".
        holder.textView.setText(String.valueOf(items[position].stringResId));
    }

    public void setItems(ItemData[] value) {
        items = value;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView textView;
        private ItemData itemData;

        private View.OnClickListener itemViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it can be set or replaced after the rows
                // are bound; with none set, clicks are ignored.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(itemData, getLayoutPosition());
                }
            }
        };

        public ViewHolder(View view) {
            super(view);
            // The image_view id comes from the mobi.cylerix.weathershotapp R class and text_view
            // from this app's R, so the row layout must contain both ids.
            imageView = view.findViewById(mobi.cylerix.weathershotapp.R.id.image_view);
            textView = view.findViewById(R.id.text_view);
            view.setOnClickListener(itemViewClickListener);
        }

    }

    public interface OnItemClickListener {

        void onItemClick(ItemData itemData, int index);

    }

    /**
     * Fields are public and mutable, and the class is Serializable.
     */
    public static class ItemData implements Serializable {

        public int drawableResId;
        public String stringResId;

        public ItemData(int drawableResId, String stringResId) {
            this.drawableResId = drawableResId;
            this.stringResId = stringResId;
        }

        public ItemData(String stringResId) {
            this.stringResId = stringResId;
        }

    }

}
