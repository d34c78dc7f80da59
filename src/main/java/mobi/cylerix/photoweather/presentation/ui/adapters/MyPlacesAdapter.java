/*
 * Shows ItemModel rows in a list, each row displaying its line1 text in the text1 view of
 * item_my_place. getView inflates a row when no recycled view is given. In every case it wraps the
 * row in a holder and binds the item at that position. The holder constructor also applies the
 * primary text color.
 */
package mobi.cylerix.photoweather.presentation.ui.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mobi.cylerix.photoweather.R;

public class MyPlacesAdapter extends ArrayAdapter<MyPlacesAdapter.ItemModel> {

    public MyPlacesAdapter(@NonNull Context context) {
        // The layout given to ArrayAdapter is the same one getView inflates itself.
        super(context, R.layout.item_my_place);
    }

    /**
     * The cast holds because getView only ever passes a SimpleListItem1ViewHolder.
     */
    private void onBindViewHolder(ViewHolder viewHolder, int position) {
        ItemModel item = getItem(position);
        SimpleListItem1ViewHolder holder = (SimpleListItem1ViewHolder) viewHolder;
        holder.textView1.setText(item.line1);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        SimpleListItem1ViewHolder holder;
        // A new view is inflated only when no recycled one is passed in. A recycled view is
        // wrapped in a fresh holder, which looks up text1 again and reapplies the color.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_my_place, parent, false);
            holder = new SimpleListItem1ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = new SimpleListItem1ViewHolder(convertView);
        }

        onBindViewHolder(holder, position);

        return convertView;
    }

    /**
     * toString returns line1, so ArrayAdapter features that rely on toString, such as its filter,
     * work on the displayed text.
     */
    public static class ItemModel {
        String line1;

        public ItemModel() {}

        public ItemModel(String line1) {
            this.line1 = line1;
        }

        public String getLine1() {
            return line1;
        }

        public void setLine1(String line1) {
            this.line1 = line1;
        }

        @Override
        public String toString() {
            return line1;
        }
    }

    class ViewHolder {

        final View itemView;

        ViewHolder(View itemView) {
            this.itemView = itemView;
        }

    }

    class SimpleListItem1ViewHolder extends ViewHolder {

        final TextView textView1;

        SimpleListItem1ViewHolder(View itemView) {
            super(itemView);
            // The row layout must contain the platform id text1, or textView1 is null and the next
            // line fails.
            textView1 = itemView.findViewById(android.R.id.text1);
            textView1.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextPrimary));
        }

    }

}
