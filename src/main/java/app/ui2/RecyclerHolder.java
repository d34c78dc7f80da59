/*
 * Holds a RecyclerView item view and adds no state or behavior of its own.
 */
package app.ui2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerHolder extends RecyclerView.ViewHolder {

    public RecyclerHolder(View view) {
        super(view);
    }
}
