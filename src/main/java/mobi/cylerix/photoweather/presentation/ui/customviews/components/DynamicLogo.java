/*
 * Frame layout holding logos that moves its target_logo child to one of its four corners to keep
 * it clear of another view. A layout listener on the target records four corner candidate
 * rectangles of the target's size and their gravities, using this layout's size captured in
 * onSizeChanged; update then takes the other view's bounds, and internalUpdate picks a corner and
 * animates the gravity change. Separately, updateVisibility shows or hides the built-in logo and
 * loads the user's custom logo from the app settings, after inflation and on each refresh.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.examples.imageloaderlibrary.ImageLoader;
import com.examples.imageloaderlibrary.imagesource.ContentResolverImageSource;
import com.examples.imageloaderlibrary.listener.SimpleImageLoadingListener;
import com.examples.imageloaderlibrary.task.ImageLoadingOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.cylerix.commonjava.base.Refreshable;
import mobi.cylerix.commonjava.math.Rectangle;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.Settings;

public class DynamicLogo extends FrameLayout implements Refreshable {

    private ImageView customLogo;

    /**
     * Maps each candidate corner rectangle to the Gravity flags that place the target there;
     * filled by the target's layout listener and looked up by Rectangle equality.
     */
    private final Map<Rectangle, Integer> gravityMap = new HashMap<>();

    /**
     * Candidate corners in preference order right-top, right-bottom, left-top, left-bottom; empty
     * until the target has been laid out.
     */
    private final List<Rectangle> hostList = new ArrayList<>();

    /**
     * Bounds of the view to avoid, reused across update calls rather than allocated each time.
     */
    private final Rectangle impulse = new Rectangle();

    /**
     * Scratch Rect reused by each getHitRect call here; its values are copied into a Rectangle
     * straight away.
     */
    private final Rect outRect = new Rect();

    private final List<Rectangle> notOverlappingRectangleList = new ArrayList<>();

    /**
     * This layout's own bounds, set in onSizeChanged; only its width and height are used, to place
     * the right and bottom candidates.
     */
    private final Rectangle myHitRect = new Rectangle();

    private View target;

    private View weatherShotLogo;

    private final List<Rectangle> overlappingRectangleList = new ArrayList<>();

    public DynamicLogo(@NonNull Context context) {
        super(context);
        onCreate(context, null, 0, 0);
    }

    public DynamicLogo(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        onCreate(context, attrs, 0, 0);
    }

    public DynamicLogo(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreate(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DynamicLogo(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onCreate(context, attrs, defStyleAttr, defStyleRes);
    }

    private void handleStylesAttributes(TypedArray typedArray) {
    }

    /**
     * Chooses the first candidate in hostList order that does not overlap the impulse, else the
     * overlapping one with the smallest intersectionFactor, earlier ones winning ties. Example: if
     * the impulse covers only the top-right corner, rt overlaps and rb is chosen.
     */
    private void internalUpdate(final Rectangle impulse) {
        // nothing to choose from
        if (hostList.size() <= 0) {
            return;
        }

        // clear list containers
        notOverlappingRectangleList.clear();
        overlappingRectangleList.clear();

        // split list into not overlapping and overlapping collections
        for (Rectangle target : hostList) {
            if (impulse.overlaps(target)) {
                overlappingRectangleList.add(target);
            } else {
                notOverlappingRectangleList.add(target);
            }
        }

        Rectangle targetRectangle;

        // pick the first free position, otherwise the least overlapping one
        if (notOverlappingRectangleList.size() > 0) {
            targetRectangle = notOverlappingRectangleList.get(0);
        } else {
            targetRectangle = overlappingRectangleList.get(0);
            float value = impulse.intersectionFactor(targetRectangle);

            for (int i = 1; i < overlappingRectangleList.size(); i++) {
                Rectangle currentRectangle = overlappingRectangleList.get(i);
                float currentValue = impulse.intersectionFactor(currentRectangle);
                if (currentValue < value) {
                    targetRectangle = currentRectangle;
                    value = currentValue;
                }
            }
        }

        Integer gravity = gravityMap.get(targetRectangle);
        LayoutParams layoutParams = (LayoutParams) target.getLayoutParams();
        // Only a real gravity change starts a transition on the target's parent and requests
        // layout, so repeated updates with the same result cause no animation.
        if (layoutParams.gravity != gravity) {
            TransitionManager.beginDelayedTransition((ViewGroup) target.getParent());
            layoutParams.gravity = gravity;
            target.requestLayout();
        }
    }

    /**
     * Reads the styled attributes for this view and recycles the array as soon as the handler
     * returns.
     */
    private void onCreate(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        final TypedArray typedArray = context.obtainStyledAttributes(
                attributeSet,
                R.styleable.ActionBar,
                defStyleAttr,
                defStyleRes);

        handleStylesAttributes(typedArray);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        target = findViewById(R.id.target_logo);
        weatherShotLogo = findViewById(R.id.weathershot_logo);
        customLogo = findViewById(R.id.custom_logo);

        // Candidates depend on the target's size, so they are rebuilt on each of its layout
        // changes; before the first one, internalUpdate returns without doing anything.
        if (target != null) {
            target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // obtain target hitRect
                    v.getHitRect(outRect);

                    // create target rectangle
                    final Rectangle targetRectangle = new Rectangle();
                    // Only its width and height are used below; the candidate corners are placed
                    // in this layout's coordinates.
                    targetRectangle.set(outRect.left, outRect.top, outRect.width(), outRect.height());

                    // create possible positions
                    final Rectangle lt = new Rectangle(0f, 0f, targetRectangle.width, targetRectangle.height);
                    // Right and bottom candidates subtract the target size from this layout's
                    // size, e.g. a 1080x1920 layout and a 200x100 target give rt at (880, 0) and
                    // rb at (880, 1820).
                    final Rectangle rt = new Rectangle(myHitRect.width - targetRectangle.width, 0, targetRectangle.width, targetRectangle.height);
                    final Rectangle rb = new Rectangle(myHitRect.width - targetRectangle.width, myHitRect.height - targetRectangle.height, targetRectangle.width, targetRectangle.height);
                    final Rectangle lb = new Rectangle(0f, myHitRect.height - targetRectangle.height, targetRectangle.width, targetRectangle.height);

                    // add every rectangle to hostList
                    hostList.clear();
                    hostList.add(rt);
                    hostList.add(rb);
                    hostList.add(lt);
                    hostList.add(lb);

                    // set each position gravity
                    gravityMap.put(lt, Gravity.START | Gravity.TOP);
                    gravityMap.put(lb, Gravity.START | Gravity.BOTTOM);
                    gravityMap.put(rt, Gravity.END | Gravity.TOP);
                    gravityMap.put(rb, Gravity.END | Gravity.BOTTOM);
                }
            });
        }

        // Runs after the child views are found, since it needs weatherShotLogo and customLogo.
        updateVisibility();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // getHitRect gives bounds in the parent's coordinates, but only the width and height carry
        // over to the candidates.
        getHitRect(outRect);
        myHitRect.set(outRect.left, outRect.top, outRect.width(), outRect.height());
    }

    @Override
    public void refresh() {
        updateVisibility();
    }

    /**
     * The parameter shadows the target field and is the view to avoid; its hit rect is in its own
     * parent's coordinates while the candidates are in this layout's, so the comparison assumes
     * the two line up.
     */
    public void update(View target) {
        target.getHitRect(outRect);
        impulse.set(outRect.left, outRect.top, outRect.width(), outRect.height());
        internalUpdate(impulse);
    }

    public void updateVisibility() {

        // Nothing changes unless the application object is a WeatherShotApplication, which
        // supplies the settings.
        if (getContext().getApplicationContext() instanceof WeatherShotApplication) {
            final Settings settings = ((WeatherShotApplication) getContext().getApplicationContext()).getSettings();

            if (weatherShotLogo != null) {
                if (settings.isWeatherShotLogoEnabled()) {
                    weatherShotLogo.setVisibility(View.VISIBLE);
                } else {
                    weatherShotLogo.setVisibility(View.GONE);
                }
            }

            if (customLogo != null) {
                if (settings.isCustomLogoEnabled()) {
                    String customLogoUri = settings.getCustomLogo();
                    // An empty stored URI hides the custom logo instead of attempting a load.
                    if (!customLogoUri.isEmpty()) {
                        Uri uri = Uri.parse(customLogoUri);
                        final ContentResolverImageSource source = new ContentResolverImageSource(getContext().getContentResolver(), uri);
                        final ImageLoadingOptions options = new ImageLoadingOptions.Builder()
                                .skipDiskCache()
                                .skipMemoryCache()
                                .config(Bitmap.Config.ARGB_8888)
                                .build();

                        // The custom logo becomes visible only once its bitmap arrives; until then
                        // it keeps its previous visibility.
                        final SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(Bitmap bitmap) {
                                customLogo.setImageBitmap(bitmap);
                                customLogo.setVisibility(View.VISIBLE);
                            }
                        };

                        // Loading runs on the shared thread pool and bypasses both caches, so a
                        // replaced image behind the same URI is read afresh.
                        ImageLoader.getInstance().load(source, options, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        customLogo.setVisibility(View.GONE);
                    }
                } else {
                    customLogo.setVisibility(View.GONE);
                }
            }
        }
    }
}
