/*
 * Play services success listener that forwards the task result to a stored callback. Kind 0 passes
 * it unchanged to a SocialClickHandler. Any other kind passes it, as a Firestore QuerySnapshot, to
 * a WidgetPhotoLoader.
 */
package app.camera.ui;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

import app.widget.loader.WidgetCompanion;
import app.widget.loader.WidgetPhotoLoader;
import mobi.cylerix.photoweather.features.widget.WeatherShotWidgetProvider;

public final class SuccessHandler implements OnSuccessListener {
    public final int kind;
    public final Function1 callback;

    public SuccessHandler(int kind, Function1 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        // The callback's class must match kind, or the cast throws ClassCastException.
        Function1 function1 = this.callback;
        switch (this.kind) {
            case 0:
                ((SocialClickHandler) function1).invoke(result);
                return;
            default:
                WidgetCompanion companion = WeatherShotWidgetProvider.Companion;
                ((WidgetPhotoLoader) function1).invoke((com.google.firebase.firestore.QuerySnapshot) result);
        }
    }
}
