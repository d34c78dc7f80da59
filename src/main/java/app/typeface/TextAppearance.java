/*
 * Reads a text appearance style into fields and applies them to a TextPaint, loading the font
 * synchronously or asynchronously. The constructor reads size, colors, style, font family, shadow
 * and letter spacing from two styleable arrays. resolveTypeface builds a fallback typeface.
 * loadFont tries the font resource once and caches the outcome through fontLoaded. fetchFont
 * reports a typeface to a callback, starting an async fetch through TextAppearanceFontCallback
 * when the font is not settled yet. applyToPaint sets typeface, color, shadow, size and letter
 * spacing, and the typeface is reapplied when an async font arrives.
 */
package app.typeface;

import compat.ResourceCache;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.media.session.b;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import com.bumptech.glide.d_2;

import res.Styleables;

public final class TextAppearance {
    public final String familyName;
    public final int fontFamilyIndex;
    public final int fontResId;
    public boolean fontLoaded = false;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;
    public ColorStateList textColor;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final int textStyle;
    public float textSize;
    public Typeface typefaceValue;

    public TextAppearance(Context context, int textAppearanceId) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(textAppearanceId, Styleables.TEXT_APPEARANCE);
        // Attribute indexes follow Styleables.TEXT_APPEARANCE; a missing size gives 0.
        this.textSize = obtainStyledAttributes.getDimension(0, 0.0f);
        this.textColor = b.d(context, obtainStyledAttributes, 3);
        b.d(context, obtainStyledAttributes, 4);
        b.d(context, obtainStyledAttributes, 5);
        this.textStyle = obtainStyledAttributes.getInt(2, 0);
        // The family index defaults to 1, which resolveTypeface maps to sans serif.
        this.fontFamilyIndex = obtainStyledAttributes.getInt(1, 1);
        // Index 12 wins over 10 when present, and that one index supplies both the font resource
        // id and the family name string.
        int i = obtainStyledAttributes.hasValue(12) ? 12 : 10;
        this.fontResId = obtainStyledAttributes.getResourceId(i, 0);
        this.familyName = obtainStyledAttributes.getString(i);
        obtainStyledAttributes.getBoolean(14, false);
        this.shadowColor = b.d(context, obtainStyledAttributes, 6);
        this.shadowDx = obtainStyledAttributes.getFloat(7, 0.0f);
        this.shadowDy = obtainStyledAttributes.getFloat(8, 0.0f);
        this.shadowRadius = obtainStyledAttributes.getFloat(9, 0.0f);
        // The array is recycled before the second one is obtained and must not be read after this
        // point.
        obtainStyledAttributes.recycle();
        TypedArray obtainStyledAttributes2 = context.obtainStyledAttributes(textAppearanceId, Styleables.LETTER_SPACING);
        // hasLetterSpacing records whether the style sets a value, so that applyTypefaceToPaint
        // otherwise leaves the paint's spacing alone.
        this.hasLetterSpacing = obtainStyledAttributes2.hasValue(0);
        this.letterSpacing = obtainStyledAttributes2.getFloat(0, 0.0f);
        obtainStyledAttributes2.recycle();
    }

    /**
     * Fills typefaceValue only when it is null, first from the family name with textStyle and then
     * from the family index. For example, no name, index 2 and style 1 give Typeface.create(SERIF,
     * 1). Any index other than 1, 2 or 3 falls back to Typeface.DEFAULT.
     */
    public final void resolveTypeface() {
        Typeface typeface = this.typefaceValue;
        int style = this.textStyle;
        if (typeface == null) {
            String str = this.familyName;
            if (str != null) {
                this.typefaceValue = Typeface.create(str, style);
            }
        }
        if (this.typefaceValue == null) {
            int family = this.fontFamilyIndex;
            if (family == 1) {
                this.typefaceValue = Typeface.SANS_SERIF;
            } else if (family == 2) {
                this.typefaceValue = Typeface.SERIF;
            } else if (family != 3) {
                this.typefaceValue = Typeface.DEFAULT;
            } else {
                this.typefaceValue = Typeface.MONOSPACE;
            }
            this.typefaceValue = Typeface.create(this.typefaceValue, style);
        }
    }

    /**
     * Loads the font resource at most once per instance. After the first call, fontLoaded
     * short-circuits and returns the cached typeface, whether or not the resource loaded.
     */
    public final Typeface loadFont(Context context) {
        if (this.fontLoaded) {
            return this.typefaceValue;
        }
        if (!context.isRestricted()) {
            // Missing or unsupported fonts are dropped silently and other failures are logged. In
            // both cases the fallback from resolveTypeface is used.
            try {
                Typeface font = ResourceCache.getFont(context, this.fontResId);
                // A null result clears typefaceValue, so resolveTypeface below rebuilds the
                // fallback.
                this.typefaceValue = font;
                if (font != null) {
                    this.typefaceValue = Typeface.create(font, this.textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException unused) {
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + this.familyName, e);
            }
        }
        resolveTypeface();
        this.fontLoaded = true;
        return this.typefaceValue;
    }

    /**
     * If the font is already settled, the callback's h is called at once with true. Otherwise
     * TextAppearanceFontCallback later calls h with false on success, or g with a code on failure.
     * The fallback typeface is resolved first either way.
     */
    public final void fetchFont(Context context, d_2 callback) {
        if (canLoadFontSynchronously(context)) {
            loadFont(context);
        } else {
            resolveTypeface();
        }
        int resId = this.fontResId;
        // A zero resource id means there is nothing to fetch, so the current fallback is final.
        if (resId == 0) {
            this.fontLoaded = true;
        }
        if (this.fontLoaded) {
            callback.h(this.typefaceValue, true);
            return;
        }
        try {
            ResourceCache.getFontAsync(context, resId, new TextAppearanceFontCallback(this, callback));
        } catch (Resources.NotFoundException unused) {
            // A missing resource marks the font settled and reports code 1. Other errors are
            // logged and report -3.
            this.fontLoaded = true;
            callback.g(1);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + this.familyName, e);
            this.fontLoaded = true;
            callback.g(-3);
        }
    }

    /**
     * Returns true only when the resource id is non-zero, the context is not restricted and
     * ResourceCache.loadFont returns a typeface. The typeface is not kept here; loadFont obtains
     * it again through ResourceCache.getFont.
     */
    public final boolean canLoadFontSynchronously(Context context) {
        Typeface typeface = null;
        if (this.fontResId != 0) {
            ThreadLocal threadLocal = ResourceCache.localCache;
            if (!context.isRestricted()) {
                typeface = ResourceCache.loadFont(context, this.fontResId, new TypedValue(), 0, null, false, true);
            }
        }
        if (typeface != null) {
            return true;
        }
        return false;
    }

    public final void applyToPaint(Context context, TextPaint textPaint, d_2 callback) {
        applyFontWithCallback(context, textPaint, callback);
        ColorStateList colorStateList = this.textColor;
        // -16777216 is 0xFF000000, which is opaque black, and is used when no text color is set.
        // Otherwise the color for the paint's drawableState is picked, falling back to the list's
        // default.
        int color = -16777216;
        if (colorStateList != null) {
            color = colorStateList.getColorForState(textPaint.drawableState, colorStateList.getDefaultColor());
        }
        textPaint.setColor(color);
        ColorStateList colorStateList2 = this.shadowColor;
        // A zero shadow color is fully transparent, so without a shadow color the shadow layer
        // draws nothing visible.
        int shadow = 0;
        if (colorStateList2 != null) {
            shadow = colorStateList2.getColorForState(textPaint.drawableState, colorStateList2.getDefaultColor());
        }
        textPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, shadow);
    }

    /**
     * When the font can load now it is applied directly. Otherwise the fallback is applied at once
     * and fetchFont starts with a TextPaintFontCallback, which reapplies the real font to the same
     * paint when it arrives.
     */
    public final void applyFontWithCallback(Context context, TextPaint textPaint, d_2 callback) {
        if (canLoadFontSynchronously(context)) {
            applyTypefaceToPaint(context, textPaint, loadFont(context));
            return;
        }
        resolveTypeface();
        applyTypefaceToPaint(context, textPaint, this.typefaceValue);
        fetchFont(context, new TextPaintFontCallback(this, context, textPaint, callback));
    }

    public final void applyTypefaceToPaint(Context context, TextPaint textPaint, Typeface typeface) {
        // A non-null result from this helper replaces the typeface; null keeps the original.
        Typeface adjusted = com.bumptech.glide.e_2.n(context.getResources().getConfiguration(), typeface);
        if (adjusted != null) {
            typeface = adjusted;
        }
        textPaint.setTypeface(typeface);
        // Styles requested but not provided by the typeface are simulated
        int fakeStyle = (typeface.getStyle() ^ -1) & this.textStyle;
        boolean z = false;
        // Example: textStyle 3 (bold italic) on a typeface whose style is 1 (bold) gives ~1 & 3 =
        // 2, so there is no fake bold but a -0.25 skew imitates italics.
        textPaint.setFakeBoldText((fakeStyle & 1) != 0);
        if ((fakeStyle & 2) != 0) {
            z = true;
        }
        textPaint.setTextSkewX(z ? -0.25f : 0.0f);
        textPaint.setTextSize(this.textSize);
        if (this.hasLetterSpacing) {
            textPaint.setLetterSpacing(this.letterSpacing);
        }
    }
}
