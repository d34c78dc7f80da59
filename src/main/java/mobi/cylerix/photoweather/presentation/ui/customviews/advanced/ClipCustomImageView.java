/*
 * Clipping image view whose picture comes from a drawable resource named in XML. On creation it
 * reads the first attribute of the CustomImageView styleable and asks the image loader to display
 * that resource into this view, bypassing both memory and disk caches and capping decoding at 2048
 * by 2048.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.advanced;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.examples.imageloaderlibrary.ImageLoader;
import com.examples.imageloaderlibrary.imagesource.ImageSource;
import com.examples.imageloaderlibrary.imagesource.ResourceImageSource;
import com.examples.imageloaderlibrary.task.ImageLoadingOptions;
import com.examples.imageloaderlibrary.util.ImageSize;

import mobi.cylerix.commonandroid.widget.ClipImageView;
import mobi.cylerix.photoweather.R;

public class ClipCustomImageView extends ClipImageView {

    private ImageSource source;



    public ClipCustomImageView(final Context context) {
        super(context);
    }

    public ClipCustomImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipCustomImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void handleStyledAttributes(TypedArray typedArray) {
        // Index 0 is the first attribute of the styleable; -1 is returned when the attribute is
        // not set.
        source = new ResourceImageSource(
                getResources(),
                typedArray.getResourceId(0, -1));

        final ImageLoadingOptions options = new ImageLoadingOptions.Builder()
                .skipMemoryCache()
                .skipDiskCache()
                .targetSize(new ImageSize(2048, 2048))
                .build();

        ImageLoader.getInstance().display(source, options, ClipCustomImageView.this, getResources());
    }

    /**
     * The typed array is recycled only after handleStyledAttributes has read it, since a recycled
     * array must not be read again.
     */
    @Override
    protected void onCreate(Context context, AttributeSet attributeSet, int styleId) {
        super.onCreate(context, attributeSet, styleId);

        final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CustomImageView, styleId, 0);
        handleStyledAttributes(typedArray);
        typedArray.recycle();
    }
}
