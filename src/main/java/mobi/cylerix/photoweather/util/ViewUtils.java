/*
 * Static helpers that change a view's layout params, padding, pivot, text size or transform scale,
 * and then call requestLayout so the change takes effect on the next layout pass. The recursive
 * variants walk a ViewGroup depth-first and apply the same per-view step to each descendant.
 * applyScale turns a uniform scale factor into real layout values and resets the transform scale
 * to 1. singleOnGlobalLayout runs a task once, after the next global layout. Most helpers call
 * getLayoutParams() directly, so the view must already have layout params, which normally means it
 * is attached to or inflated into a parent.
 */
package mobi.cylerix.photoweather.util;

import android.graphics.Rect;
import android.os.Build;
import androidx.percentlayout.widget.PercentLayoutHelper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ViewUtils
{
	public static void apply(View view, int width, int height)
	{
		view.getLayoutParams().width  = width;
		view.getLayoutParams().height = height;
		
		view.requestLayout();   
	}
	

	public static void applyHeightMatchParent(View view)
	{
		view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		
		view.requestLayout();
	}


	public static void applyHeightWrapContent(View view)
	{
		view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		view.requestLayout();
	}


	/**
	 * Copies the last measured size into the layout params, fixing the view at that pixel size.
	 * Before the first measure pass the measured size is 0, which would give the view a fixed size
	 * of 0 by 0.
	 */
	public static void applyMeasure(View view)
	{
		view.getLayoutParams().width  = view.getMeasuredWidth();
		view.getLayoutParams().height = view.getMeasuredHeight();

		view.requestLayout();
	}


	/**
	 * Depth-first: the parent is fixed first, then each child in index order, down the whole
	 * subtree.
	 */
	public static void applyMeasureRecursive(View view)
	{
		applyMeasure(view);

		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				applyMeasureRecursive(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	
	public static void applyScale(View view, float scale)
	{
		// scale size
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// The > 0 guard leaves MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 unchanged. For example,
		// width 200 with scale 1.5 becomes 300, while MATCH_PARENT stays MATCH_PARENT. The cast
		// truncates toward zero, so 201 times 0.5 gives 100.
		if (layoutParams.width > 0) layoutParams.width = (int) (layoutParams.width * scale);
		if (layoutParams.height > 0) layoutParams.height = (int) (layoutParams.height * scale);
		
		// scale margins
		if (layoutParams instanceof ViewGroup.MarginLayoutParams)
		{
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
			
			// Margins are scaled whatever their sign, so a margin of 10 with scale 0.75 becomes 7
			// after truncation.
			marginLayoutParams.leftMargin   = (int) (marginLayoutParams.leftMargin * scale);
			marginLayoutParams.topMargin    = (int) (marginLayoutParams.topMargin * scale);
			marginLayoutParams.rightMargin  = (int) (marginLayoutParams.rightMargin * scale);
			marginLayoutParams.bottomMargin = (int) (marginLayoutParams.bottomMargin * scale);
		}
		
		// scale paddings
		view.setPadding((int) (view.getPaddingLeft() * scale),
				        (int) (view.getPaddingTop() * scale),
				        (int) (view.getPaddingRight() * scale),
				        (int) (view.getPaddingBottom() * scale));
		
		// scale pivot
		view.setPivotX(view.getPivotX() * scale);
		// The pivot is scaled with the size, so it stays at the same relative point of the resized
		// view.
		view.setPivotY(view.getPivotY() * scale);
		// Any transform scale, such as one set by scale(), is reset to 1 so the resize is not
		// applied twice on top of it.
		view.setScaleX(1);
		view.setScaleY(1);
		
		view.requestLayout();
	}
	
	
	public static void applyScaleRecursive(View view, float scale)
	{
		applyScale(view, scale);
		
		// font scale
		if (view instanceof TextView)
		{
			// Text is scaled only here and not in applyScale, so a single-view call leaves font
			// size unchanged.
			applyScaleToFont((TextView) view, scale);
		}

		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				applyScaleRecursive(((ViewGroup) view).getChildAt(i), scale);
			}
		}
	}


	private static void applyScaleToFont(TextView textView, float scale)
	{
		// The size is read and set in raw pixels, so the result does not depend on the user's
		// font-scale setting; for example, 30px with scale 0.5 becomes 15px.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
		
		textView.requestLayout();
	}
	
	
	public static void applyScaleToPercentLayoutParams(View view, float scale)
	{
		// The cast throws ClassCastException unless the parent produced percent layout params.
		// Unlike applyScaleRecursive, this does not scale text and does not visit children.
		PercentLayoutHelper.PercentLayoutParams layoutParams = (PercentLayoutHelper.PercentLayoutParams) view.getLayoutParams();
		
		// scale size
		layoutParams.getPercentLayoutInfo().widthPercent *= scale;
		layoutParams.getPercentLayoutInfo().heightPercent *= scale;
		
		// scale margins
		layoutParams.getPercentLayoutInfo().leftMarginPercent *= scale;
		layoutParams.getPercentLayoutInfo().topMarginPercent *= scale;
		layoutParams.getPercentLayoutInfo().rightMarginPercent *= scale;
		layoutParams.getPercentLayoutInfo().bottomMarginPercent *= scale;
		
		// scale paddings
		view.setPadding((int) (view.getPaddingLeft() * scale),
				        (int) (view.getPaddingTop() * scale),
				        (int) (view.getPaddingRight() * scale),
				        (int) (view.getPaddingBottom() * scale));
		
		// scale pivot
		view.setPivotX(view.getPivotX() * scale);
		view.setPivotY(view.getPivotY() * scale);
		view.setScaleX(1);
		view.setScaleY(1);
		
		view.requestLayout();
	}
	
	
	public static void applyWidthMatchParent(View view)
	{
		view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		
		view.requestLayout();
	}


	public static void applyWidthMatchParentHeightMatchParent(View view)
	{
		view.getLayoutParams().width  = ViewGroup.LayoutParams.MATCH_PARENT;
		view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		
		view.requestLayout();   
	}


	public static void applyWidthMatchParentHeightWrapContent(View view)
	{
		view.getLayoutParams().width  = ViewGroup.LayoutParams.MATCH_PARENT;
		view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		view.requestLayout();   
	}


	public static void applyWidthWrapContent(View view)
	{
		view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		view.requestLayout();
	}


	public static void applyWidthWrapContentHeightMatchParent(View view)
	{
		view.getLayoutParams().width  = ViewGroup.LayoutParams.WRAP_CONTENT;
		view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		
		view.requestLayout();   
	}


	public static void applyWidthWrapContentHeightWrapContent(View view)
	{
		view.getLayoutParams().width  = ViewGroup.LayoutParams.WRAP_CONTENT;
		view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		view.requestLayout();   
	}


	public static int getLpHeight(View view)
	{
		return view.getLayoutParams().height;
	}


	public static int getLpWidth(View view)
	{
		return view.getLayoutParams().width;
	}


	public static boolean isViewInBounds(View view, int x, int y)
	{
		Rect outRect = new Rect();
		int[] location = new int[2];
		view.getLocalVisibleRect(outRect);
		view.getLocationOnScreen(location);
		// getLocalVisibleRect gives the visible part in the view's own coordinates, and offsetting
		// by the on-screen location moves it into screen coordinates, so x and y must be raw
		// screen coordinates. For example, a view at (100,200) showing (0,0,50,40) becomes
		// (100,200,150,240), which contains (120,210).
		outRect.offset(location[0], location[1]);
		return outRect.contains(x, y);
	}
	
	
	/**
	 * This changes only the drawing transform. Layout params are not touched, so the space the
	 * view takes in its parent stays the same.
	 */
	public static void scale(View view, float scale)
	{
		view.setScaleX(scale);
		view.setScaleY(scale);
		
		view.requestLayout();  
	}


	public static void setHeight(View view, int height)
	{
		view.getLayoutParams().height = height;
		
		view.requestLayout();   
	}


	public static void setSize(View view, int size)
	{
		view.getLayoutParams().width  = size;
		view.getLayoutParams().height = size;

		view.requestLayout();   
	}


	public static void setWidth(View view, int width)
	{
		view.getLayoutParams().width = width;
		
		view.requestLayout();   
	}
	
	
	/**
	 * The listener removes itself before running the task, so the task runs exactly once. A layout
	 * that the task itself triggers does not call it again.
	 */
	public static void singleOnGlobalLayout(final View layout, final Runnable runnable)
	{
		layout.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				//**************************************************
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				else
				{
					//noinspection deprecation
					layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				
				//**************************************************
				runnable.run();
			}
		});
	}
}
