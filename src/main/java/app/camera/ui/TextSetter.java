/*
 * Runnable that sets one of two fixed string resources on a TextView. Mode 0 picks the first and
 * any other mode the second.
 */
package app.camera.ui;

import android.widget.TextView;

public final class TextSetter implements Runnable {
    public final int mode;
    public final TextView textView;

    public TextSetter(TextView textView, int mode) {
        this.mode = mode;
        this.textView = textView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // setText must run on the thread that owns the view, so whoever posts this
                // runnable decides where it runs.
                this.textView.setText(2131951807);
                return;
            default:
                this.textView.setText(2131951805);
        }
    }
}
