/*
 * Moves an anchor child into a frame corner that the given view does not cover, and shows or hides
 * a badge and a custom logo from stored preferences. onSizeChanged records the frame's bounds. The
 * anchor's layout listener, added in onFinishInflate, turns those bounds and the anchor's size
 * into four corner candidates. alignToView tests each candidate against a view and changes the
 * anchor's gravity when a better corner wins. The corners read viewBounds, so they are only
 * correct after onSizeChanged has run. updateViews runs at inflation and through run(); it reads
 * the preferences and starts a Glide load for the logo.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.other

import mobi.cylerix.commonjava.math.Rectangle
import mobi.cylerix.commonjava.math.Vector2

import app.photo.filters.AppSettings
import app.photo.filters.SettingsStore

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.transition.TransitionManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions

import dagger.hilt.android.AndroidEntryPoint

import badge.share.ImageLoadListener

import core.util.Action

import java.util.ArrayList
import java.util.HashMap

import javax.inject.Inject

import mobi.cylerix.photoweather.R

@AndroidEntryPoint
open class DynamicLogo : FrameLayout, Action {
    /**
     * The child moved between corners. It is found in onFinishInflate and stays null if the layout
     * has no such id.
     */
    private var anchorView: View? = null
    private var badgeView: View? = null
    private var logoImage: ImageView? = null
    /**
     * Scratch rectangle shared by every hit-rect read, so each read overwrites the previous one.
     */
    private val hitRect = Rect()
    /**
     * Bounds of the view last passed to alignToView, as x, y, width and height in its parent's
     * coordinates.
     */
    private val anchorBounds = Rectangle()
    /**
     * Both lists are cleared and refilled on each alignToView call and hold no state between
     * calls.
     */
    private val nonOverlapping = ArrayList<Rectangle>()
    private val overlapping = ArrayList<Rectangle>()
    /**
     * The frame's own bounds, set in onSizeChanged and read when the corner candidates are built.
     */
    private val viewBounds = Rectangle()
    /**
     * Corner rectangles in preference order. The list is empty until the anchor's first layout,
     * and while it is empty alignToView changes nothing.
     */
    private val candidates = ArrayList<Rectangle>()
    /**
     * Gravity for each candidate, looked up by the same rectangle objects that are put in
     * candidates.
     */
    private val gravities = HashMap<Rectangle, Int>()

    /**
     * Injected by Hilt; updateViews casts it to SettingsStore, so the bound instance must be of
     * that type.
     */
    @Inject
    internal lateinit var settings: AppSettings

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    /**
     * A null view does nothing; otherwise the anchor's gravity may change, animated.
     */
    fun alignToView(view: View?) {
        view?.run {
            getHitRect(hitRect)

            val left = hitRect.left.toFloat()
            val top = hitRect.top.toFloat()
            val width = hitRect.width().toFloat()
            val height = hitRect.height().toFloat()

            anchorBounds.set(left, top, width, height)

            if (!candidates.isEmpty()) {
                nonOverlapping.clear()
                overlapping.clear()

                for (candidate in candidates) {
                    // Axis-aligned test with strict comparisons, so rectangles that only share an
                    // edge do not overlap. Example: with a 400-wide frame and a 50 by 50 anchor,
                    // right-top starts at x 350; a view at x 10 with width 50 ends at 60, which is
                    // less than 350, so right-top is free and wins.
                    val overlaps = anchorBounds.x < candidate.x + candidate.width
                            && anchorBounds.x + anchorBounds.width > candidate.x
                            && anchorBounds.y < candidate.y + candidate.height
                            && anchorBounds.y + anchorBounds.height > candidate.y

                    if (overlaps)
                        overlapping.add(candidate)
                    else
                        nonOverlapping.add(candidate)
                }

                // A free area wins; otherwise take the overlapping area closest to the anchor
                val bestItem = if (nonOverlapping.isNotEmpty())
                    nonOverlapping[0]
                else {
                    // Distance is measured between centres. Each candidate went into one of the
                    // two lists and nonOverlapping is empty here, so overlapping has at least one
                    // item and the !! holds.
                    overlapping.minByOrNull { candidate ->
                        val anchorCenter = anchorBounds.getCenter(Vector2())
                        val candidateCenter = candidate.getCenter(Vector2())
                        Math.hypot((anchorCenter.x - candidateCenter.x).toDouble(), (anchorCenter.y - candidateCenter.y).toDouble())
                    }!!
                }

                // Falls back to 0 when no gravity is stored for the chosen rectangle.
                val gravity = gravities[bestItem] ?: 0

                // The anchor must carry FrameLayout layout params, or this cast throws.
                val anchorLayoutParams = anchorView!!.layoutParams as FrameLayout.LayoutParams
                // This runs on every overlay touch, so relayout only when the gravity really
                // changes.
                if (anchorLayoutParams.gravity != gravity) {
                    // Must come before the gravity change so the transition captures the old and
                    // new positions.
                    TransitionManager.beginDelayedTransition(anchorView!!.parent as ViewGroup, null)
                    anchorLayoutParams.gravity = gravity
                    anchorView!!.requestLayout()
                }
            }
        }
    }

    /**
     * The badge is visible only when the weathershot logo preference is true; a missing preference
     * counts as false.
     */
    fun updateViews() {
        if (badgeView != null) {
            val store = settings as SettingsStore
            val key = store.context.getString(R.string.key_weathershot_logo)
            if (store.preferences.getBoolean(key, false))
                badgeView!!.visibility = VISIBLE
            else
                badgeView!!.visibility = GONE
        }

        if (logoImage != null) {
            val store = settings as SettingsStore
            val key = store.context.getString(R.string.key_custom_logo_switcher)
            if (store.preferences.getBoolean(key, false)) {
                // The stored file name prefix is parsed as the logo's URI; an empty prefix hides
                // the logo instead.
                val fileNamePrefix = (settings as SettingsStore).getFileNamePrefix()
                if (fileNamePrefix.isNotEmpty()) {
                    val logoUri = Uri.parse(fileNamePrefix)

                    val builder = Glide.with(this).asBitmap().load(logoUri)

                    // Skipping the memory cache makes each call decode the image again rather than
                    // reuse a cached bitmap for the same URI.
                    val options = RequestOptions()
                        .skipMemoryCache(true)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                    builder
                        .apply(options)
                        .addListener(ImageLoadListener(this, 0))
                        .submit()
                }
                else
                    logoImage!!.visibility = GONE
            }
            else
                logoImage!!.visibility = GONE
        }
    }

    /**
     * Children are looked up before updateViews, which needs them, is called at the end.
     */
    final override fun onFinishInflate() {
        super.onFinishInflate()

        anchorView = findViewById(R.id.anchorView)
        badgeView = findViewById(R.id.badgeView)
        logoImage = findViewById<ImageView>(R.id.logoImage)

        // On every layout change of the anchor, including its first layout, the four corners sized
        // like the anchor become the candidates, each with its gravity.
        anchorView?.addOnLayoutChangeListener { anchor, _, _, _, _, _, _, _, _ ->
            anchor.getHitRect(hitRect)
            // Example: in a 400 by 300 frame, a 50 by 40 anchor gives right-bottom at x 350, y
            // 260.
            val width = hitRect.width().toFloat()
            val height = hitRect.height().toFloat()
            val leftTop = Rectangle(0f, 0f, width, height)
            val rightTop = Rectangle(viewBounds.width - width, 0f, width, height)
            val rightBottom = Rectangle(viewBounds.width - width, viewBounds.height - height, width, height)
            val leftBottom = Rectangle(0f, viewBounds.height - height, width, height)
            candidates.clear()
            gravities.clear()
            // The first free corner wins, in this order: right-top, right-bottom, left-top, left-bottom.
            candidates.addAll(listOf(rightTop, rightBottom, leftTop, leftBottom))
            gravities[leftTop] = Gravity.START or Gravity.TOP
            gravities[leftBottom] = Gravity.START or Gravity.BOTTOM
            gravities[rightTop] = Gravity.END or Gravity.TOP
            gravities[rightBottom] = Gravity.END or Gravity.BOTTOM
        }

        updateViews()
    }

    /**
     * Keeps viewBounds current for the next corner rebuild.
     */
    final override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)

        getHitRect(hitRect)
        viewBounds.set(hitRect.left.toFloat(), hitRect.top.toFloat(), hitRect.width().toFloat(), hitRect.height().toFloat())
    }

    /**
     * Running this view as an Action refreshes the badge and the logo.
     */
    final override fun run() {
        updateViews()
    }
}
