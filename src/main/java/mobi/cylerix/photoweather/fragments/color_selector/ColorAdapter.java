/*
 * Displays a list of color ints as round swatches and posts an editor.ColorSelectedEvent with a
 * swatch's color when it is tapped. The list is filled through the constructor, the add methods or
 * setColorList, and each of these calls notifyDataSetChanged so that every row rebinds. Binding
 * writes the color into the ViewHolder, and the holder's click listener reads that field, so a tap
 * reports the color last bound to that row. The inversion flag only takes effect on the next bind,
 * so it should be set before colors are added.
 */
package mobi.cylerix.photoweather.fragments.color_selector;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.commonjava.graphics.Color;

import org.greenrobot.eventbus.EventBus;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    /**
     * Starts empty. The list-taking constructor and setColorList replace it with the caller's own
     * list object, so later adds also change that caller's list.
     */
    private List<Integer> colorList = new ArrayList<>();
    private boolean isInverted;

    public ColorAdapter() {
    }

    public ColorAdapter(List<Integer> colorList) {
        this.colorList = colorList;
    }

    public void addColor(int color) {
        this.colorList.add(color);
        this.notifyDataSetChanged();
    }

    public void addColors(Collection<Integer> colorCollection) {
        if (colorCollection != null) {
            this.colorList.addAll(colorCollection);
            notifyDataSetChanged();
        }
    }

    public void addColors(int[] colors) {
        if (colors != null) {
            for (int color : colors) {
                this.colorList.add(color);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return colorList.size();
    }

    @Override
    public void onBindViewHolder(ColorAdapter.ViewHolder holder, int position) {
        int color;

        if (isInverted) {
            // With inversion on, both the swatch and the posted color are the value returned by
            // Color.invert, not the stored one.
            color = Color.invert(colorList.get(position));
        } else {
            color = colorList.get(position);
        }

        holder.color = color;

        // Each bind creates a new oval drawable filled with the color and sets it as the preview's
        // background.
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setShape(new OvalShape());
        drawable.getPaint().setColor(color);

        holder.colorPreview.setBackground(drawable);
    }

    @Override
    public ColorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder__color_palette,
                parent, false);
        return new ColorAdapter.ViewHolder(itemView);
    }

    public void setColorList(List<Integer> colorList) {
        if (colorList != null) {
            this.colorList = colorList;
        } else {
            // A null argument empties the current list in place, and that list may be one a caller
            // handed in earlier.
            this.colorList.clear();
        }
        this.notifyDataSetChanged();
    }

    public void setInverted(boolean isInverted) {
        // Nothing is notified here, so rows already bound keep their old colors until they are
        // rebound.
        this.isInverted = isInverted;
    }

    public class OnItemClickEvent {

        private final int color;

        public OnItemClickEvent(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private int color;

        public View colorPreview;
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the color stored by the latest onBindViewHolder for this holder.
                EventBus.getDefault().post(new editor.ColorSelectedEvent(color));
            }
        };

        public ViewHolder(View itemView) {
            super(itemView);
            this.colorPreview = itemView.findViewById(R.id.holder_color_palette_view);
            itemView.setOnClickListener(itemClickListener);
        }

    }

}
