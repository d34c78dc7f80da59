/*
 * Feeds a list view with rows that show two strings each, taken from an in-memory list of
 * immutable ModelHolder pairs. getView inflates a two-line row only when no recycled view is
 * offered, caches its text views in a ViewHolder stored as the row's tag, and then copies the pair
 * at the requested position into them. The add, addAll and clear methods change the list and,
 * while notifyOnChange is true, tell observers at once; turning it off lets callers batch several
 * edits.
 */
package mobi.cylerix.photoweather.presentation.ui.adapters;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import mobi.cylerix.photoweather.R;

public class TwoLineAdapter extends BaseAdapter {

    /**
     * Immutable pair of strings shown as one row; toString gives, for example,
     * ModelHolder{line1='a', line2='b'}.
     */
    public static class ModelHolder {
        public final String line1;

        public final String line2;

        public ModelHolder(String line1, String line2) {
            this.line1 = line1;
            this.line2 = line2;
        }

        @Override
        public String toString() {
            return "ModelHolder{" +
                    "line1='" + line1 + '\'' +
                    ", line2='" + line2 + '\'' +
                    '}';
        }
    }

    /**
     * Row cache kept as the row view's tag; the text colors are applied once here, so recycled
     * rows keep them and are not recolored on each bind.
     */
    public class ViewHolder {
        final View itemView;
        int adapterPosition;

        TextView text1;
        TextView text2;

        ViewHolder(final View itemView) {
            this.itemView = itemView;
            text1 = itemView.findViewById(android.R.id.text1);
            text1.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimary));
            text2 = itemView.findViewById(android.R.id.text2);
            text2.setTextColor(ContextCompat.getColor(context, R.color.colorTextSecondary));
        }

        public void setAdapterPosition(int adapterPosition) {
            this.adapterPosition = adapterPosition;
        }
    }

    private final Context context;
    private final List<ModelHolder> itemList = new ArrayList<>();
    /**
     * While false, edits change the list silently; setting it back to true does not notify by
     * itself, so callers must call notifyDataSetChanged after a batch.
     */
    private boolean notifyOnChange = true;

    public TwoLineAdapter(Context context) {
        this.context = context;
    }

    private void onBindViewHolder(ViewHolder holder, ModelHolder modelHolder, int position) {
        holder.text1.setText(modelHolder.line1);
        holder.text2.setText(modelHolder.line2);
    }

    public void add(ModelHolder modelHolder) {
        itemList.add(modelHolder);
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void addAll(Collection<ModelHolder> collections) {
        itemList.addAll(collections);
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void addAll(ModelHolder... collections) {
        itemList.addAll(Arrays.asList(collections));
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        itemList.clear();
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public ModelHolder getItem(int i) {
        return itemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when rows are added ahead of others or the
        // list is cleared.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled view must have been built by this adapter, since its tag is cast to
        // ViewHolder.
        if (convertView == null) {
            final View view = LayoutInflater.from(context)
                    .inflate(R.layout.two_line_list_item_wrapper, parent, false);

            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setAdapterPosition(position);
        onBindViewHolder(holder, itemList.get(position), position);
        return holder.itemView;
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }
}
