/*
 * Receives the typeface chosen once a font request resolves or fails.
 */
package app.typeface;

import android.graphics.Typeface;

public interface FontCallback {
    void onTypefaceResult(Typeface typeface);
}
