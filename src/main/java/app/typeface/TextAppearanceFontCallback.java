/*
 * Carries a font retrieval result back into a TextAppearance. On success it stores the font with
 * the appearance's textStyle, marks it loaded and calls h with false. On failure it marks the font
 * loaded and forwards the reason through g.
 */
package app.typeface;

import compat.FontRetrievalCallback;

import android.graphics.Typeface;

import com.bumptech.glide.d_2;

public final class TextAppearanceFontCallback extends FontRetrievalCallback {
    public final d_2 callback;
    public final TextAppearance textAppearance;

    public TextAppearanceFontCallback(TextAppearance textAppearance, d_2 callback) {
        this.textAppearance = textAppearance;
        this.callback = callback;
    }

    @Override
    public final void onFontRetrievalFailed(int i) {
        // Setting fontLoaded on failure too means later loadFont calls return the fallback instead
        // of retrying.
        this.textAppearance.fontLoaded = true;
        this.callback.g(i);
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        TextAppearance textAppearance2 = this.textAppearance;
        textAppearance2.typefaceValue = Typeface.create(typeface, textAppearance2.textStyle);
        this.textAppearance.fontLoaded = true;
        this.callback.h(this.textAppearance.typefaceValue, false);
    }
}
