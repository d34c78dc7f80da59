/*
 * Reads one resource id from the view's custom XML attributes, defaulting to -1 when it is unset,
 * and recycles the TypedArray. It then posts a ResourceRunnable with this view, that id and 5, so
 * the runnable runs later on the view's message queue rather than during construction.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.advanced;

import tasks.ResourceRunnable;

import app.eventbus.index.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView {
	public static final int DEFAULT_ID = 0;

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.CUSTOM_IMAGE_VIEW,
				0, 0);
		int resourceId = typedArray.getResourceId(0, -1);
		typedArray.recycle();

		post(new ResourceRunnable(this, resourceId, 5));
	}
}
