/*
 * Shows the editor's bottom bar with skins, filters and tools buttons; each button currently only
 * shows a short toast naming itself.
 */
package mobi.cylerix.photoweather.fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import mobi.cylerix.photoweather.R;

public class EditorBottomPanelFragment extends Fragment {

    public static EditorBottomPanelFragment newInstance(){
        return new EditorBottomPanelFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editor__bottom_panel, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // All three ids must exist in the inflated layout, since each lookup result is used
        // without a null check.
        view.findViewById(R.id.skins_button).setOnClickListener(skinsButtonClickListener);
        view.findViewById(R.id.filters_button).setOnClickListener(filtersButtonClickListener);
        view.findViewById(R.id.tools_button).setOnClickListener(toolsButtonClickListener);
    }


    /**
     * The toasts use getContext(), which is only non-null while the fragment is attached.
     */
    private View.OnClickListener skinsButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(getContext(), "skins", Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener filtersButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(getContext(), "filters", Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener toolsButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(getContext(), "tools", Toast.LENGTH_SHORT).show();
        }
    };
}
