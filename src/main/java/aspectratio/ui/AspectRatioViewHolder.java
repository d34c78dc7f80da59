/*
 * Holds one aspect ratio row's icon and label views, together with its adapter and its bound item;
 * a tap anywhere on the row goes to a NavigationClickListener built with this holder.
 */
package aspectratio.ui;

import app.explore.MultiTypeAdapter;

import app.tasks.NavigationClickListener;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class AspectRatioViewHolder extends RecyclerView.ViewHolder {

    public final MultiTypeAdapter adapter;

    /**
     * The constructor does not set it, so it stays null until assigned.
     */
    public AspectRatioItem item;

    public final ImageView icon;

    public final TextView label;

    public AspectRatioViewHolder(
            MultiTypeAdapter adapter,
            View view
    ) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(new NavigationClickListener(this, 17));
        this.icon = (ImageView) view.findViewById(2131362771);
        this.label = (TextView) view.findViewById(2131363444);
    }
}
