/*
 * Feeds a spinner with weather icons, one per Model, each naming a condition and an icon set. Both
 * the closed view and the drop-down rows look up an asset path in the application's icon
 * repository, first by set name and then by condition, decode that asset into a bitmap and show it
 * in the row's image view. Row views are recycled through a SimpleItem holder stored as the view's
 * tag, and getPosition maps a condition back to its index so a caller can preselect it.
 */
package mobi.cylerix.photoweather.presentation.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.WeatherShotApplication;

public class WeatherIconAdapter extends BaseAdapter {

    /**
     * One spinner entry: condition picks the icon within the set named by setName.
     */
    public static class Model {
        public String condition;
        public String setName;
    }

    public class ViewHolder {
        final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Holder for a row's image view and the model last bound to it.
     */
    public class SimpleItem extends ViewHolder {
        ImageView imageView;
        Model itemModel;

        public SimpleItem(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(mobi.cylerix.weathershotapp.R.id.image_view);
        }
    }

    private final Context context;
    private final List<Model> items = new ArrayList<>();

    public WeatherIconAdapter(Context context, List<Model> items) {
        this.context = context;
        // Items are copied into the adapter's own list, so later changes to the caller's list do
        // not reach the spinner.
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Builds a drop-down row from the drop-down item layout; apart from the layout it binds
     * exactly as getCustomView does.
     */
    private View getCustomDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.custom_spinner_drop_down_item, parent, false);

            holder = new SimpleItem(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder instanceof SimpleItem) {
            final Model model = items.get(position);
            ((SimpleItem) holder).itemModel = model;

            try {
                // The repository comes from the application object, so icons are bound only when
                // that object is a WeatherShotApplication.
                if (context.getApplicationContext() instanceof WeatherShotApplication) {
                    String iconPath = (String) (((WeatherShotApplication) context.getApplicationContext())
                            .getWundergroundIconsRepository())
                            .getMap(model.setName)
                            .get(model.condition);

                    Bitmap bitmap;
                    // Try-with-resources closes the asset stream even if decoding throws; an
                    // IOException from opening is only printed and leaves the row's current image
                    // in place.
                    try (InputStream stream = context.getAssets().open(iconPath)) {
                        bitmap = BitmapFactory.decodeStream(stream);
                    }

                    ((SimpleItem) holder).imageView.setImageBitmap(bitmap);
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

        return convertView;
    }

    /**
     * Builds the closed spinner view from the spinner item layout, binding the icon the same way
     * as the drop-down rows.
     */
    private View getCustomView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.custom_spinner_item, parent, false);

            holder = new SimpleItem(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder instanceof SimpleItem) {
            final Model model = items.get(position);
            ((SimpleItem) holder).itemModel = model;

            try {
                if (context.getApplicationContext() instanceof WeatherShotApplication) {
                    String iconPath = (String) (((WeatherShotApplication) context.getApplicationContext())
                            .getWundergroundIconsRepository())
                            .getMap(model.setName)
                            .get(model.condition);

                    Bitmap bitmap;
                    try (InputStream stream = context.getAssets().open(iconPath)) {
                        bitmap = BitmapFactory.decodeStream(stream);
                    }

                    ((SimpleItem) holder).imageView.setImageBitmap(bitmap);
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomDropDownView(position, convertView, parent);
    }

    @Override
    public Model getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Linear scan returning the index of the first item whose condition equals the given one, or
     * null when none matches, so callers must check for null before unboxing.
     */
    public Integer getPosition(String condition) {
        for (int i = 0; i < items.size(); i++) {
            Model model = items.get(i);
            if (model.condition.equals(condition)) {
                return i;
            }
        }

        return null;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
