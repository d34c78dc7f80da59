/*
 * Shows Tool entries in a RecyclerView, each as a text label with the tool's icon drawn above it.
 * A click posts an OnItemClickEvent with the bound tool on the default EventBus. As a
 * ToolsAdapterData.Observer, the adapter redraws every row when update() is called. The list is
 * held by reference, so changes made to it elsewhere appear after that callback.
 */
package mobi.cylerix.photoweather.presentation.ui.adapters;

import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.presentation.model.Tool;
import mobi.cylerix.photoweather.storage.ToolsAdapterData;

import org.greenrobot.eventbus.EventBus;

public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ViewHolder>
        implements ToolsAdapterData.Observer {

    private final List<Tool> toolList;

    public ToolsAdapter(List<Tool> toolList) {
        this.toolList = toolList;
    }

    @Override
    public int getItemCount() {
        return toolList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Tool tool = toolList.get(position);
        // Stored so the click listener posts the tool bound at click time, since holders are
        // recycled.
        holder.tool = tool;
        Drawable drawable = ContextCompat.getDrawable(holder.textView.getContext(), tool.getImageResId());
        // The arguments are start, top, end and bottom, so the icon sits above the text at its
        // intrinsic size.
        holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
        // The label comes from the tool type's id.
        holder.textView.setText(tool.getType().getId());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View photoView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.holder__tool, viewGroup, false);
        return new ViewHolder(photoView);
    }

    @Override
    public void update() {
        // The callback says nothing about which items changed, so every row is rebound.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        private Tool tool;

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new OnItemClickEvent(tool));
            }
        };



        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView
                    .findViewById(R.id.text_view);
            itemView.setOnClickListener(itemClickListener);
        }

    }

    /**
     * Subscribers receive the clicked Tool through getTool.
     */
    public class OnItemClickEvent {

        private final Tool tool;

        public OnItemClickEvent(Tool tool) {
            this.tool = tool;
        }

        public Tool getTool() {
            return tool;
        }

    }

}
