package app.ui2;

import android.view.View;

import androidx.recyclerview.widget.s0_2;

/**
 * Adds no state. The view passed in goes straight to the superclass.
 */
public final class RecyclerHolder extends s0_2 {

    public RecyclerHolder(View view) {
        super(view);
    }
}
