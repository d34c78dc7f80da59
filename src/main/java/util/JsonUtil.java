package util;

import android.view.View;

import mobi.cylerix.photoweather.presentation.ui.controller.Spring_8;

/**
 * The skin controllers' layout-change listeners, told apart by kind. Kind 3 (Spring_8): the turning content takes
 * the anchor's centre as its pivot, so the sun rides an arc about the anchor as update turns it.
 */
public final class JsonUtil implements View.OnLayoutChangeListener {
	private final Object target;
	private final int kind;

	public JsonUtil(Object target, int kind) {
		this.target = target;
		this.kind = kind;
	}

	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom,
							   int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (kind == 3) {
			View content = ((Spring_8) target).rotatingView;
			// The anchor and the content share a parent, so the anchor's centre less the content's
			// corner is the pivot in the content's own coordinates.
			content.setPivotX((left + right) / 2f - content.getLeft());
			content.setPivotY((top + bottom) / 2f - content.getTop());
		}
	}
}
