/*
 * Wraps another callback so that a font arriving later is first applied to a stored TextPaint
 * through the TextAppearance and then passed on unchanged. Failure reasons are forwarded without
 * touching the paint.
 */
package app.typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.bumptech.glide.d_2;

public final class TextPaintFontCallback extends d_2 {
    public final TextAppearance appearance;
    public final d_2 fallbackCallback;
    public final Context context;
    public final TextPaint paint;

    public TextPaintFontCallback(TextAppearance textAppearance, Context context, TextPaint textPaint, d_2 fontCallback) {
        this.appearance = textAppearance;
        this.context = context;
        this.paint = textPaint;
        this.fallbackCallback = fontCallback;
    }

    @Override
    public final void g(int reason) {
        this.fallbackCallback.g(reason);
    }

    @Override
    public final void h(Typeface typeface, boolean z) {
        // The paint is updated before the wrapped callback runs, so that callback sees the paint
        // already using the new typeface.
        this.appearance.applyTypefaceToPaint(this.context, this.paint, typeface);
        this.fallbackCallback.h(typeface, z);
    }
}
