/*
 * Delivers a typeface to a FontCallback unless cancelled. h passes on the typeface it receives,
 * while g ignores its code and passes the typeface stored at construction.
 */
package app.typeface;

import android.graphics.Typeface;

import com.bumptech.glide.d_2;

public final class TypefaceResultCallback extends d_2 {
    public final FontCallback callback;
    public boolean cancelled;
    public final Typeface typeface;

    public TypefaceResultCallback(FontCallback fontCallback, Typeface typeface2) {
        this.typeface = typeface2;
        this.callback = fontCallback;
    }

    @Override
    public final void g(int i) {
        // Once cancelled is true, neither path calls back, so failures still yield a usable
        // typeface until then.
        if (!this.cancelled) {
            this.callback.onTypefaceResult(this.typeface);
        }
    }

    @Override
    public final void h(Typeface typeface2, boolean z) {
        if (!this.cancelled) {
            this.callback.onTypefaceResult(typeface2);
        }
    }
}
