/*
 * Base RecyclerView adapter whose items come from a single-selection model. The item count and
 * each bound item are read from the model. Each holder stores the item it receives before the
 * subclass's onBindModel draws it. Subclasses supply the view holders.
 */
package mobi.cylerix.commonandroid.control;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import mobi.cylerix.commonjava.control.Selectable;
import mobi.cylerix.commonjava.control.SingleSelectionModel;

public abstract class SingleSelectionRecyclerViewAdapter
        <VH extends SingleSelectionRecyclerViewAdapter.ViewHolder<T>, T extends Selectable>
        extends RecyclerView.Adapter<VH> {

    protected final SingleSelectionModel<T> selectionModel;

    public SingleSelectionRecyclerViewAdapter(SingleSelectionModel<T> selectionModel) {
        this.selectionModel = selectionModel;

        // When nothing is selected yet, the first index is selected so the list starts with a
        // selection.
        if (selectionModel.getSelectedItem() == null) {
            selectionModel.setSelectedIndex(0);
        }
    }

    @Override
    public int getItemCount() {
        return selectionModel.size();
    }

    public SingleSelectionModel<T> getSelectionModel() {
        return selectionModel;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.setModel(selectionModel.getItem(position));
    }

    public static abstract class ViewHolder<T> extends RecyclerView.ViewHolder {

        protected T model;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Being final, this guarantees the model field is set before onBindModel runs.
         */
        final public void setModel(T model) {
            this.model = model;
            onBindModel(model);
        }

        protected abstract void onBindModel(T model);
    }
}
