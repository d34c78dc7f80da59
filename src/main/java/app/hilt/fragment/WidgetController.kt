/*
 * Manages sticker views placed on a FrameLayout. It turns attribute maps into views, lets the user
 * edit them, and turns them back into position-aware data. viewAttributes links each live view to
 * its ElementData, and viewStack keeps the views in the order they were added, so later views sit
 * on top. inflateElement builds a view through the type adapters, styles it, and centers it after
 * layout. collectElements does the reverse and stores each center as a fraction of the parent's
 * size. refresh chains the two, and onFragmentResult writes edit results into both the view and
 * its ElementData.
 */
package app.hilt.fragment

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import adapters.ImageViewAdapter
import adapters.TextViewAdapter

import android.graphics.RectF
import androidx.core.content.res.ResourcesCompat
import com.caverock.androidsvg.SVG

import com.bumptech.glide.Glide

import common.WeatherRepository

import detector.ReportDialogBinding
import viewutil.onLocationInView

import app.dispatch.PresenterHolder

import app.dialogs.ShapeSchemaProvider



import detectors.DragGestureDetector
import detectors.TransformGestureDetector
import gesture.TransformGestureListener
import com.bumptech.glide.load.engine.DiskCacheStrategy



import inflation.ViewSpec

import java.io.IOException
import java.util.Locale
import java.util.Stack

import kotlin.math.ceil
import kotlin.math.min

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel

import model.ElementData

import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository

import ee.ActivityResultListener

import gesture2.GestureOptions

import gesture.DragListener
import gesture.ScaleListener
import transform.TransformState



class WidgetController(
    fragmentActivity: FragmentActivity,
    container: FrameLayout?,
    settings: AppSettings,
    dataViewModel: DataViewModel,
    weatherIconRepository: WeatherIconRepository,
    session: Session
) : ActivityResultListener {

    val activity: FragmentActivity = fragmentActivity
    var container: FrameLayout? = container
    /**
     * Keys are the live sticker views. Every add or remove must also update viewStack, or the two
     * go out of step.
     */
    val viewAttributes = LinkedHashMap<View, ElementData>()
    val hitRect = Rect()
    var touchEnabled = true
    var selectionEnabled = true
    val selectedViews = ArrayList<View>()
    /**
     * Holds the views in the order they were added. Result bundles for request 256 index into it,
     * and collectElements uses it to order its output.
     */
    val viewStack = Stack<View>()

    var selectedView: View? = null
    /**
     * Its payload is used as the map from type name to adapter, which init fills in.
     */
    val typeAdapters = PresenterHolder(16)

    val valueResolver = WeatherRepository(
        fragmentActivity, settings, dataViewModel, weatherIconRepository, session
    )

    /**
     * Converts 12 dp to pixels for the current density, so a density of 2.0 gives 24 px.
     */
    val minSizePx: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 12f, fragmentActivity.resources.displayMetrics
    )

    /**
     * This one instance is shared by every sticker view. The container gets its own listener,
     * created with 1.
     */
    val touchListener = StickerTouchListener(this, 0)
    val transformDetector: ReportDialogBinding
    val gestureHandler: GestureOptions

    init {
        // The unchecked cast assumes the payload is a String-keyed LinkedHashMap. createView then
        // picks the "TextView" or "ImageView" adapter from it by name.
        @Suppress("UNCHECKED_CAST")
        val adapters = typeAdapters.payload as LinkedHashMap<String, Any>
        adapters["TextView"] = TextViewAdapter()
        adapters["ImageView"] = ImageViewAdapter(1)

        this.container?.setOnTouchListener(StickerTouchListener(this, 1))

        // Each detector gets a listener bound to this binding, so move, drag and scale gestures
        // all update the shared TransformState.
        transformDetector = ReportDialogBinding().apply {
            gestureListener = this@WidgetController
            state = TransformState()
            entries = ArrayList()
            moveDetector = TransformGestureDetector(fragmentActivity, TransformGestureListener(this, 0))
            rotateDetector = DragGestureDetector(fragmentActivity, DragListener(this, 0))
            scaleDetector = ScaleGestureDetector(fragmentActivity, ScaleListener(this, 0))
        }

        // Enables long-press, confirmed single-tap and double-tap events. This controller and two
        // sticker callbacks are registered as listeners.
        gestureHandler = GestureOptions(fragmentActivity).apply {
            rightListeners.add(this@WidgetController)
            topListeners.add(GestureCallback(this@WidgetController))
            topListeners.add(StickerGestureListener(this@WidgetController))
            restoreState(Bundle().apply {
                putBoolean("long_press_enabled", true)
                putBoolean("single_tap_confirmed_enabled", true)
                putBoolean("double_tap_enabled", true)
            })
        }
    }

    fun adjustImageViewSize(
        view: View,
        attrs: LinkedHashMap<String, Any>
    ) {
        // For a compound view the image is child 0. Any other view leaves the method with nothing
        // done.
        val imageView = when (view) {
            is ImageView -> view
            is ViewGroup -> view.getChildAt(0) as ImageView?
            else -> null
        } ?: return

        // Fit the image into half of the shorter screen side, keeping its aspect ratio
        val displayMetrics = activity.resources.displayMetrics
        val maxSize = min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2f
        // Needs "width" and "height" as numeric strings. getValue throws if either key is absent.
        val ratio = (attrs.getValue("width") as String).toFloat() / (attrs.getValue("height") as String).toFloat() / 1f
        // maxSize / maxSize is 1, so an image taller than it is wide fills the height. On a
        // 1080×1920 screen maxSize is 540: a 200×100 image (ratio 2) becomes 540×270, and a
        // 100×200 image (ratio 0.5) becomes 270×540.
        val (newWidth, newHeight) =
        if (ratio < maxSize / maxSize) {
            (maxSize * ratio) to maxSize
        } else {
            maxSize to (maxSize / ratio)
        }
        // A missing key or a null value means no scaling. With "1.5", the 540×270 case above
        // becomes 810×405.
        val scaleOverride = if(attrs.containsKey("scaleOverride")){
            (attrs["scaleOverride"] as String?)?.toFloat() ?: 1f
        } else{
            1f
        }
        imageView.layoutParams.width = (newWidth * scaleOverride).toInt()
        imageView.layoutParams.height = (newHeight * scaleOverride).toInt()

        // The image source is chosen in order: srcProvider resolved to an asset path, then src,
        // then text drawn to a bitmap. If none is present, the image is left unset.
        if(attrs.containsKey("srcProvider")){
            val srcName = attrs.getValue("srcProvider") as String
            val correctSrc = valueResolver.resolve(srcName, attrs)
            Glide.with(activity).load(Uri.parse("file:///android_asset/$correctSrc")).into(imageView)

        }else {
            if (attrs["src"] != null) {
                val src = attrs["src"] as String

                if(src.startsWith("R.drawable.")){
                    // Strips the 11-character "R.drawable." prefix, so "R.drawable.sun" looks up
                    // the drawable named "sun". getIdentifier returns 0 when no such resource
                    // exists.
                    val resourceName = src.substring(11, src.length)
                    imageView.setImageResource(view.resources.getIdentifier(resourceName, "drawable", view.context.packageName))
                }
                else {
                    // Any src whose lower-cased name contains "svg" anywhere is parsed as an SVG
                    // asset.
                    if (src.lowercase(Locale.getDefault()).contains("svg")) {
                        val assets = imageView.resources.assets
                        val stream = assets.open(src)
                        // The stream is closed even when parsing throws, and errors from closing
                        // are swallowed.
                        val svg = try {
                            SVG.getFromInputStream(stream)
                        } finally {
                            try {
                                stream.close()
                            } catch (e: IOException) {
                            }
                        }
                        // A size given in percent, or none, reads as -1.
                        val documentWidth = svg.documentWidth.takeIf { it > 0 }
                        val documentHeight = svg.documentHeight.takeIf { it > 0 }
                        val viewBox: RectF? = svg.documentViewBox
                        // Use the declared size when both lengths are usable, else derive one side from the view box
                        val picture =
                            if (documentWidth == null || documentHeight == null) {
                                // Only the width is usable, so the height comes from the view box
                                // ratio. A width of 100 with a 200×50 view box renders at
                                // 100×ceil(100·50/200) = 100×25.
                                if (documentWidth != null && viewBox != null) {
                                    svg.renderToPicture(
                                        ceil(documentWidth).toInt(),
                                        ceil(documentWidth * viewBox.height() / viewBox.width()).toInt()
                                    )
                                } else if (documentHeight != null && viewBox != null) {
                                    svg.renderToPicture(
                                        ceil(documentHeight * viewBox.width() / viewBox.height()).toInt(),
                                        ceil(documentHeight).toInt()
                                    )
                                } else {
                                    // With no usable size on either side, the picture falls back
                                    // to a fixed 512×512.
                                    svg.renderToPicture(512, 512)
                                }
                            } else {
                                svg.renderToPicture(
                                    ceil(documentWidth).toInt(),
                                    ceil(documentHeight).toInt()
                                )
                            }
                        val drawable = PictureDrawable(picture)
                        imageView.setImageDrawable(drawable)
                    } else {
                        // Other assets skip both the memory and the disk cache, so each inflate
                        // reads the file again.
                        Glide.with(view).load("file:///android_asset/$src").skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView)

                    }
                }
            } else{
                if(attrs["text"] != null){
                    // Text-only images are drawn into a bitmap with the bundled emoji font.
                    val bitmap = ShapeSchemaProvider.createBitmap(attrs["text"] as String, ResourcesCompat.getFont(activity, R.font.hurme_noto_color_emoji))
                        imageView.setImageBitmap(bitmap)
                    }
            }
        }
    }

    fun adjustTextViewStyle(
        view: View,
        attrs: LinkedHashMap<String, Any>
    ) {
        // For a compound view the text is child 1, next to the image at child 0.
        val textView = when (view) {
            is TextView -> view
            is ViewGroup -> view.getChildAt(1) as TextView?
            else -> null
        } ?: return

        // The resolved text replaces any text the adapter set.
        if (attrs["textProvider"] != null) {
            val textProvider = attrs["textProvider"] as String
            val text = valueResolver.resolve(textProvider, attrs)
            textView.setText(text)
        }

        // Doubles whatever size the adapter applied, so 14 px becomes 28 px. It runs once per
        // inflate.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.textSize * 2f)
        // Text geometry is given in the image's declared units. It is mapped to the laid-out image
        // size, which adjustImageViewSize must already have set.
        if(view is ViewGroup) {
            val imageView = view.getChildAt(0)
            // Scale factors from the declared image size to its laid-out size
            val widthScale = if ((attrs.getValue("width") as String).toFloat() > 0) (imageView.layoutParams.width) / (attrs.getValue("width") as String).toFloat() else{1f}
            val heightScale = if ((attrs.getValue("height") as String).toFloat() > 0) (imageView.layoutParams.height) / (attrs.getValue("height") as String).toFloat() else{1f}

            if (attrs.containsKey("textWidth")) {
                val widthOverride = (attrs.getValue("textWidth") as String).toFloat()
                (textView.getLayoutParams().width) = (widthOverride * widthScale).toInt()
            }

            if (attrs.containsKey("textHeight")) {
                val heightOverride = (attrs.getValue("textHeight") as String).toFloat()
                (textView.getLayoutParams().height) = (heightOverride * heightScale).toInt()
            }

            // The margins need FrameLayout params, which the cast assumes. With widthScale 2.7, a
            // textStartX of "20" gives a leftMargin of 54.
            if (attrs.containsKey("textStartX")) {
                val textStartX = (attrs.getValue("textStartX") as String).toFloat()
                ((textView.getLayoutParams() as FrameLayout.LayoutParams).leftMargin) = (widthScale * textStartX).toInt()
            }

            if (attrs.containsKey("textStartY")) {
                val textStartY = (attrs.getValue("textStartY") as String).toFloat()
                ((textView.getLayoutParams() as FrameLayout.LayoutParams).topMargin) = (heightScale * textStartY).toInt()
            }

            // This runs after textProvider, so it also applies to resolved text. Values other than
            // "upper" and "lower" leave the text unchanged.
            if (attrs.containsKey("textCase")) {
                when (attrs.getValue("textCase") as String) {
                    "upper" ->  {
                        textView.setText(textView.text.toString().uppercase(Locale.ROOT))
                    }
                    "lower" ->  {
                        textView.setText(textView.text.toString().lowercase(Locale.ROOT))
                    }
                }
            }
        }
    }

    fun removeAllViews() {
        // Removing through the iterator lets the map shrink during the loop without a
        // concurrent-modification error. Each view leaves the container, the stack and the map.
        viewAttributes.entries.iterator().apply {
            while (hasNext()) {
                val view = next().key
                container?.removeView(view)
                viewStack.remove(view)
                remove()
                selectedView = null
            }
        }
    }

    /** Inflates every sticker again, so the provider texts (place, temperature) show the current values. */
    fun refresh() {
        // Must run before removeAllViews, because it reads positions from the views that are about
        // to be removed.
        val elements = collectElements()
        removeAllViews()
        loadElements(elements)
    }

    fun removeElementView(view: View) {

        // Clears the view from all three places so the map and the stack stay in step.
        container?.removeView(view)
        viewStack.remove(view)
        viewAttributes.remove(view)

        if (view == selectedView) {
            selectedView = null
        }
    }

    /**
     * Reuses the shared hitRect, and assumes every view has a ViewGroup parent. The ElementData
     * objects are updated in place, and the returned list holds those same objects.
     */
    fun collectElements(): ArrayList<ElementData> {

        // Store each element's center as a fraction of its parent's size
        viewAttributes.entries.forEach { viewPlacement ->
            viewPlacement.key.getHitRect(hitRect)
            viewPlacement.apply {
                // A hit rect with left 100 and width 200 in a 1000-px-wide parent gives x = (100 +
                // 100) / 1000 = 0.2.
                value.x = (hitRect.left + hitRect.width() * 0.5f) / (key.parent as ViewGroup).width
                value.y = (hitRect.top + hitRect.height() * 0.5f) / (key.parent as ViewGroup).height
            }
        }
        // Output follows viewStack order, bottom to top, so reloading restores the stacking.
        return arrayListOf<ElementData>()
            .apply { viewStack.forEach { add(viewAttributes.getValue(it)) } }
    }

    /**
     * Pushes the views in list order, which preserves the order collectElements produced. When
     * container is null, nothing is added.
     */
    fun loadElements(data: ArrayList<ElementData>) {
        data.iterator().apply {
            while (hasNext()) {
                val element = next()
                container?.run {
                    val view = inflateElement(element, this)
                    viewAttributes[view] = element
                    viewStack.push(view)
                    view.setOnTouchListener(touchListener)
                }
            }
        }
    }

    /**
     * Returns every view that contains the point, with the bottom-most first. Coordinates are
     * truncated to ints before the test.
     */
    fun findViewsAt(x: Float, y: Float) = ArrayList<View>().apply {
        viewStack.forEach { if (onLocationInView(it, x.toInt(), y.toInt())) { add(it) }
        }
    }

    fun clearSelection() {
        // Deselects each view and empties the list in the same pass.
        selectedViews.iterator().apply {
            while (hasNext()) {
                next().isSelected = false
                remove()
            }
        }
    }

    fun inflateElement(element: ElementData, layout: FrameLayout): View {
        val attrs = element.attributes
        println("inflate($attrs)")
        val type = attrs["type"] as String?
        val context = layout.context
        // A missing or unrecognized type falls back to an ImageView.
        val view = when (type) {
            "TextView" -> (typeAdapters.createView(context,
                ViewSpec("TextView", attrs.map { Pair(it.key, it.value) }),
                layout) as TextView).also { view ->
                    adjustTextViewStyle(view, attrs)
                }
            "CompoundView" -> (typeAdapters.createView(context, ViewSpec("CompoundView", attrs.map { Pair(it.key, it.value) }), layout) as ViewGroup).also { view ->
                adjustImageViewSize(view, attrs)
                // The image is sized before the text, because the text scale reads the image's
                // laid-out size.
                adjustTextViewStyle(view, attrs)
            }
            else ->
            (typeAdapters.createView(context,
                ViewSpec("ImageView", attrs.map { Pair(it.key, it.value) }),
                layout) as ImageView).also { adjustImageViewSize(it, attrs) } }.apply {

            // The "id" attribute must be a numeric string, or toInt throws. When the key is
            // absent, withDefault supplies a new generated id without storing it in attrs.
            id = (attrs.withDefault { View.generateViewId().toString() }.getValue("id") as String).toInt()
        }
        println("inflate $attrs")
        // Width and height are still 0 before layout, so the view stays hidden until the posted
        // block can center it.
        view.visibility = View.INVISIBLE
        layout.post {
            // For x = 0.2 on a 1000-px layout with a 200-px view, view.x = 200 − 100 = 100, which
            // puts the view's center back at the saved fraction.
            view.x = element.x * layout.width - view.width * 0.5f
            view.y = element.y * layout.height - view.height * 0.5f
            view.visibility = View.VISIBLE
        }

        // Added after the post is queued. The posted block runs on a later pass of the main loop,
        // once the view has been attached.
        layout.addView(view)
        return view
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, bundle: Bundle?) {
        when (requestCode) {
            // Text edit result: empty text removes the element
            256 -> when {
                resultCode == Activity.RESULT_OK -> { bundle?.run {
                        // Here "id" is an index into viewStack, not a view id.
                        val index = getInt("id", -1)
                        val newText = getString("text")
                        if (newText == null || newText.isEmpty()) {
                            removeElementView(viewStack[index])
                        } else {
                            val view = viewStack[index]
                            val element = viewAttributes.getValue(view)
                            // Removing the provider keeps the typed text, so a later refresh does
                            // not resolve it again.
                            element.attributes.remove("textProvider")
                            element.attributes["text"] = newText
                            (view as TextView).text = newText
                        }
                    } } }
            R.id.request_color_picker -> when {
                resultCode == Activity.RESULT_OK -> { bundle?.run {
                    // Here "id" is a real view id, found under the container.
                    val view = container?.findViewById<TextView>(getInt("id"))
                    if(view != null) {
                        val text = getString("text")
                        val element = viewAttributes.getValue(view)
                        element.attributes.remove("textProvider")
                        // A missing text is stored as an empty string, but the view receives it as
                        // null.
                        element.attributes["text"] = text ?: ""
                        view.text = text
                        val color = getInt("color", 0)
                        // A color of 0 counts as no change.
                        if (color != 0) {
                            // Masking drops alpha, so 0xFF336699 is stored as "#336699".
                            element.attributes["textColor"] = "#%06X".format(0xFFFFFF and color)
                            view.setTextColor(color)
                        }
                    }
                } } } } }

    /** Told of the sticker view each touch selects (the editor drops it with its view). */
    var listener: ((View) -> Unit)? = null


    fun addElement(attributes: LinkedHashMap<String, Any>) {
        val element = ElementData()
        element.attributes = attributes
        container?.run {
            // Registers the view the same way loadElements does, on top of the stack and with the
            // shared touch listener.
            val view = inflateElement(element, this)
            viewAttributes[view] = element
            viewStack.push(view)

            view.setOnTouchListener(touchListener)
        }
    }

    /** Adds a sticker for each picked catalog item (its attribute map, copied). */
    fun addStickers(items: List<Map<String, Any?>>) {
        @Suppress("UNCHECKED_CAST")
        items.forEach { addElement(LinkedHashMap(it) as LinkedHashMap<String, Any>) }
    }

    /**
     * Copies the view's current position, rotation and scale into the detector's state, so the
     * next gesture continues from where the view already is.
     */
    fun syncTransform(view: View) {
        transformDetector.state.run {
            translation.x = view.x
            translation.y = view.y
            rotation.z = view.rotation
            scale.x = view.scaleX
            scale.y = view.scaleY
        }
    }
}
