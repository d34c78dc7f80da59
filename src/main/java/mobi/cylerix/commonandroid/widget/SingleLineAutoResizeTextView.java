/*
 * A text view that picks one text size so that a reference string of capitals and digits fits the
 * view's height, less a padding fraction, and then draws the text itself on a single line.
 * adjustTextSize binary-searches candidate pixel sizes with a SizeTester, which measures the
 * reference string's bounds on a copy of the view's paint. The bounds from the chosen size are
 * kept for onDraw. The size is recomputed when the height changes, when the text changes to
 * non-empty, and when caps or the typeface change. A typeface can come from an asset path
 * attribute, looked up first in an application-wide cache when the Application provides one.
 */
package mobi.cylerix.commonandroid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import mobi.cylerix.commonandroid.R;
import mobi.cylerix.commonandroid.data.TypefaceCache;
import mobi.cylerix.commonandroid.data.TypefaceCacheProvider;

// TODO: split and maybe swap functionalities. Something more fast and convenient optimized for
// TODO: drawing and avoid classes and values supporting character breaking for example
public class SingleLineAutoResizeTextView extends AppCompatTextView {

    private static final boolean DEBUG = true;
    private static final String TAG = "SingleLineAutoResizeTex";

    /**
     * Reference string whose tight bounds stand in for the tallest glyphs the text may contain.
     */
    private static final String ALPHABET = "A B C D E F G H I K L M N O P R S T U V W X Y Z 1 2 3 4 5 6 7 8 9";
    private TypefaceCache typefaceCache;
    private Typeface defTypeface;
    private PropertiesExtra propertiesExtra;
    /**
     * Stays false (its default) through the super constructor and most of onCreate, so
     * adjustTextSize does nothing until setup finishes.
     */
    private boolean initialized;
    private Paint textPaint;
    private Rect bounds;
    /**
     * Fraction of the view height kept free of glyphs, split evenly above and below by onDraw.
     */
    private float fontPadding;
    /**
     * Left and top stay 0, so right and bottom act as width and height.
     */
    private final RectF availableSpace;
    private SizeTester sizeTester;

    public SingleLineAutoResizeTextView(Context context) {
        super(context);
        // These fields are set before onCreate, because onCreate reaches setTypeface and builds a
        // tester that uses textPaint and bounds.
        this.initialized = false;
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.bounds = new Rect();
        this.availableSpace = new RectF();
        this.fontPadding = 0;
        onCreate(context, null, 0, 0);
    }

    public SingleLineAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialized = false;
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.bounds = new Rect();
        this.availableSpace = new RectF();
        this.fontPadding = 0;
        onCreate(context, attrs, 0, 0);
    }

    public SingleLineAutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialized = false;
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.bounds = new Rect();
        this.availableSpace = new RectF();
        this.fontPadding = 0;
        onCreate(context, attrs, defStyleAttr, 0);
    }

    private void adjustTextSize() {
        if (!initialized) {
            return;
        }
        availableSpace.right = getMeasuredWidth();
        availableSpace.bottom = getMeasuredHeight();
        if (availableSpace.isEmpty()) {
            return;
        }
        // Copies the view's own paint so the search measures with the current typeface and flags.
        textPaint = new TextPaint(getPaint());
        textPaint.setColor(getCurrentTextColor());
        // Searches sizes from height*(1-fontPadding) up to just below height*(2-fontPadding).
        // Example: height 100 with fontPadding 0.2 gives start 80 and end 180.
        int textSize = binarySearch((int) (availableSpace.height() - availableSpace.height() * fontPadding),
                (int) (availableSpace.height() * 2 - availableSpace.height() * fontPadding), sizeTester, availableSpace);
        // Tests the chosen size once more, so that bounds and textPaint hold that size for onDraw.
        sizeTester.onTestSize(textSize, availableSpace);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Posted rather than called directly, because this can run inside onSizeChanged during
        // layout; the new layout request then runs after the current pass.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * The tester returns only 1 or -1, never 0, so the loop runs until the range is empty. The
     * result is start just before a fitting test, or mid-1 after a too-tall test, whichever branch
     * ran last. Example: start 0, end 4 (3 after the decrement), sizes up to 1 fit. mid 1 fits, so
     * lastBest is 0 and start becomes 2. mid 2 is too tall, so lastBest and end become 1. The loop
     * ends and returns 1.
     */
    private int binarySearch(int start, int end, SizeTester sizeTester, RectF availableSpace) {
        Log.d(TAG, "binarySearch() called with: start = [" + start + "], end = [" + end + "], sizeTester = [" + sizeTester + "], availableSpace = [" + availableSpace + "]");
        int lastBest = start;
        int mid;
        // Counts iterations only for the result log line.
        LoopCounter loopCounter = new LoopCounter();
        end--;
        while (start <= end) {
            // Unsigned shift halves the sum correctly even if start+end overflows int.
            mid = (start + end) >>> 1;
            int midValCmp = sizeTester.onTestSize(mid, availableSpace);
            if (midValCmp < 0) {
                lastBest = start;
                start = mid + 1;
            } else if (midValCmp > 0) {
                lastBest = end = mid - 1;
            } else {
                return mid;
            }
            loopCounter.loop();
        }
        Log.d(TAG, "binarySearch() result: loopCount = [" + loopCounter.getCount() + "], textSize = [" + lastBest + "]");
        return lastBest;
    }

    private Typeface createTypefaceFromAsset(String fontAssetPath) {
        return Typeface.createFromAsset(getResources().getAssets(), fontAssetPath);
    }

    public Typeface getDefTypeface() {
        return defTypeface;
    }

    protected void onCreate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        propertiesExtra = new PropertiesExtra(context, attrs, defStyleAttr, defStyleRes);
        // The typeface cache is used only when the Application implements TypefaceCacheProvider;
        // otherwise fonts load straight from assets.
        if (context.getApplicationContext() instanceof TypefaceCacheProvider) {
            typefaceCache = ((TypefaceCacheProvider) context.getApplicationContext()).getTypefaceCache();
        }
        if (propertiesExtra.fontAssetPath != null) {
            setTypefaceFromAsset(propertiesExtra.fontAssetPath);
        }
        sizeTester = new SizeTester() {
            @Override
            public int onTestSize(int textSize, RectF availableSpace) {
                textPaint.setTextSize(textSize);
                textPaint.getTextBounds(ALPHABET, 0, ALPHABET.length(), bounds);
                if (bounds.height() > availableSpace.height() - availableSpace.height() * fontPadding) {
                    return 1;
                } else {
                    return -1;
                }
            }
        };
        initialized = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Does not call super, so TextView's own text drawing is replaced by this single drawText.
        textPaint.setColor(getCurrentTextColor());
        // Lifts the baseline by the reference descent and lowers it by half the padding. Example:
        // height 100, fontPadding 0.2, bounds top -70 and bottom 2 give a baseline at 72-2+10 =
        // 80, with glyph tops at 10.
        canvas.translate(0, -bounds.bottom + fontPadding * availableSpace.height() / 2);
        canvas.drawText(getText().toString(), 0, bounds.height(), textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only height matters to the search, so width-only changes are skipped.
        if (h != oldh) {
            adjustTextSize();
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Empty text keeps the previous size.
        if (getText() != null && getText().length() > 0) {
            adjustTextSize();
        }
    }

    public void restoreDefaultTypeface() {
        if (defTypeface != null) {
            // defTypeface is the first typeface passed to setTypeface, unless setDefTypeface
            // replaced it.
            if (defTypeface != getTypeface()) {
                setTypeface(defTypeface);
            }
        }
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        adjustTextSize();
    }

    public void setDefTypeface(Typeface defTypeface) {
        this.defTypeface = defTypeface;
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
        if (defTypeface == null) {
            // Records the first typeface as the default that restoreDefaultTypeface returns to.
            defTypeface = typeface;
        }
        adjustTextSize();
    }

    public void setTypefaceFromAsset(String fontAssetPath) {
        try {
            Typeface typeface = null;
            // A typeface loaded from assets here is not stored in the cache by this method.
            if (typefaceCache != null) {
                typeface = typefaceCache.get(fontAssetPath);
            }
            if (typeface != null) {
                setTypeface(typeface);
            } else {
                setTypeface(createTypefaceFromAsset(fontAssetPath));
            }
            // Reached only if loading succeeded, so a failed load leaves both the typeface and the
            // recorded path unchanged.
            propertiesExtra.fontAssetPath = fontAssetPath;
        } catch (Exception e) {
            // ignore
        }
    }

    private interface SizeTester {
        int onTestSize(int textSize, RectF availableSpace);
    }

    private class LoopCounter {

        private int loopCount;

        public int getCount() {
            return loopCount;
        }

        public void loop() {
            ++loopCount;
        }

    }

    private class PropertiesExtra {

        private String fontAssetPath;

        private PropertiesExtra(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SingleLineAutoResizeTextView, defStyleAttr, defStyleRes);
            // The path stays null when the attribute is absent, which tells onCreate to skip asset
            // loading.
            if (typedArray.hasValue(R.styleable.SingleLineAutoResizeTextView_SingleLineAutoResizeTextView_fontFilePath)) {
                fontAssetPath = typedArray.getString(R.styleable.SingleLineAutoResizeTextView_SingleLineAutoResizeTextView_fontFilePath);
            }
            // Writes the outer view's fontPadding, defaulting to 0 (no padding).
            fontPadding = typedArray.getFloat(R.styleable.SingleLineAutoResizeTextView_SingleLineAutoResizeTextView_fontPadding, 0);
            typedArray.recycle();
        }

    }

}
