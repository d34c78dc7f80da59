/*
 * Shows places as rows with a name and a type in a RecyclerView. Each click posts an
 * OnItemClickEvent carrying the bound place on the default EventBus. The data starts as an empty
 * array. setData only swaps the array reference, so the caller must trigger a notify afterwards
 * for the list to redraw.
 */
package mobi.cylerix.photoweather.presentation.ui.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.cylerix.appdal.model.IPlace;
import mobi.cylerix.photoweather.R;

import org.greenrobot.eventbus.EventBus;

public class LocalizationAdapter extends RecyclerView.Adapter<LocalizationAdapter.ViewHolder> {

    /**
     * An empty array lets getItemCount return 0 before setData is called.
     */
    private IPlace[] data = new IPlace[0];

    public LocalizationAdapter() {

    }

    public IPlace[] getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    @Override
    public void onBindViewHolder(LocalizationAdapter.ViewHolder holder, int position) {
        IPlace place = data[position];
        // The place is stored on the holder because holders are recycled; the click listener then
        // posts whichever place is bound at the moment of the click.
        holder.place = place;
        // A null or empty name shows "unknown", and the type below follows the same fallback.
        if (place.getName() != null && !place.getName().isEmpty()) {
            holder.placeName.setText(place.getName());
        } else {
            holder.placeName.setText( "unknown" );
        }
        if (place.getType() != null && !place.getType().isEmpty()) {
            holder.placeCategoryName.setText(place.getType());
        } else {
            holder.placeCategoryName.setText( "unknown" );
        }
    }

    @Override
    public LocalizationAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View photoView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.holder_localization, viewGroup, false);
        return new LocalizationAdapter.ViewHolder(photoView);
    }

    /**
     * Nothing is notified here; the caller must call notifyDataSetChanged or a similar method.
     */
    public void setData(IPlace[] values) {
        data = values;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public IPlace place;
        public TextView placeName;
        public TextView placeCategoryName;

        private final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's place when the click happens, not when the holder is created.
                EventBus.getDefault().post(new OnItemClickEvent(place));
            }
        };

        public ViewHolder(View itemView){
            super(itemView);
            placeName = itemView.findViewById(R.id.placeName);
            placeCategoryName = itemView.findViewById(R.id.placeCategoryName);
            itemView.setOnClickListener(itemClickListener);
        }

    }

    /**
     * A static event, so subscribers can receive it without a reference to the adapter.
     */
    public static class OnItemClickEvent {

        private final IPlace place;

        public OnItemClickEvent(IPlace place) {
            this.place = place;
        }

        public IPlace getPlace() {
            return place;
        }

    }
}
