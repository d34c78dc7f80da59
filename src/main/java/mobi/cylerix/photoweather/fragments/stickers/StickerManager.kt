/*
 * Places movable sticker views inside a container and pairs each view with its Sticker record so
 * stickers can be edited, duplicated, removed, saved and restored. Attribute maps are inflated
 * into TextView or ImageView children by the JSON layout inflater, then registered in the
 * view-to-sticker map and pushed on the stack, whose last element is the topmost sticker. A touch
 * on a sticker moves it to the top of the stack and makes it the target. The container's listener
 * feeds every event to the transform detector, which moves, rotates and scales the target, and to
 * the gesture adapter, which opens a long-press menu or duplicates on double tap. On finger up the
 * target's placement is written back to its Sticker, and saveInstanceState/restoreInstanceState
 * store and rebuild the stickers in stack order.
 */
package mobi.cylerix.photoweather.fragments.stickers

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.math.MathUtils
import androidx.appcompat.app.AlertDialog
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.app.JsonLayoutInflater
import com.example.app.parsers.ImageViewParser
import com.example.app.parsers.TextViewParser
import com.example.app.value.Layout
import com.examples.imageloaderlibrary.ImageLoader
import com.examples.imageloaderlibrary.imagesource.AssetImageSource
import com.examples.imageloaderlibrary.imagesource.TextImageSource
import com.examples.imageloaderlibrary.task.ImageLoadingOptions
import com.examples.imageloaderlibrary.util.ImageSize
import com.examples.imageloaderlibrary.util.ResourceIdentifier
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.io.Serializable
import java.util.Stack

import mobi.cylerix.appdal.providers.DataProvider
import mobi.cylerix.commonandroid.util.BundleBuilder
import mobi.cylerix.commonjava.math.MathUtils2
import mobi.cylerix.commonjava.math.Rectangle
import mobi.cylerix.commonjava.math.Vector2
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.fragments.stickers.data.Sticker
import mobi.cylerix.photoweather.fragments.stickers.data.TextSticker
import mobi.cylerix.photoweather.fragments.stickers.providers.TextProvider
import mobi.cylerix.photoweather.fragments.stickers.touch.Transform
import mobi.cylerix.photoweather.fragments.stickers.touch.TransformGestureDetector
import mobi.cylerix.photoweather.fragments.stickers.touch.TransformGestureDetectorImpl
import mobi.cylerix.photoweather.presentation.ui.dialogs.DialogFragmentCallback
import mobi.cylerix.photoweather.presentation.ui.dialogs.InputDialogFragment
import mobi.cylerix.photoweather.storage.adapter.GeocoderResultAdapter
import mobi.cylerix.photoweather.tools.snapseed.GestureDetectorAdapter
import mobi.cylerix.photoweather.tools.snapseed.OnPressGestureListenerAdapter
import mobi.cylerix.photoweather.tools.snapseed.OnTapGestureListenerAdapter
import mobi.cylerix.photoweather.util.ViewUtils

/**
 * Receives results from the text input dialog it opens through onDialogResult; every sticker view
 * is a child of container, since all removals go through it.
 */
class StickerManager(
        internal val fragmentActivity: FragmentActivity,
        private val container: ViewGroup) : DialogFragmentCallback {

    companion object {
        /**
         * One Gson instance shared by all managers, used when saving and restoring state.
         */
        val gson = GsonBuilder().create()
    }

    /**
     * Sticker the transform gestures act on; set on a sticker's first ACTION_DOWN and after a
     * sticker is placed, and cleared when that view is removed.
     */
    var target: View? = null
    /**
     * LinkedHashMap keeps creation order, so removeAll and the bias update in saveInstanceState
     * visit views in the order they were added; getValue throws for an unknown view, so every view
     * on the stack must also be a key here.
     */
    internal val instantiatedViewMap: MutableMap<View, Sticker> = LinkedHashMap()
    /**
     * Scratch rectangle refilled by getHitRect in getPosition, setPosition and onTransform; its
     * contents only hold right after such a call.
     */
    private val hitRect = Rect()
    /**
     * When false, the container listener returns false and skips the gesture adapter, and
     * onTransform without a target reports false.
     */
    var interceptTouchEvent = true
    /**
     * Lets the sticker listener reorder only on the first ACTION_DOWN of a gesture; the container
     * listener sets it back to true on ACTION_UP or ACTION_CANCEL.
     */
    private var firstBringToFront = true
    private val selectedViewList = ArrayList<View>()
    /**
     * Z-order of sticker views, kept in step with bringToFront so the last element is the one
     * drawn on top; long press and double tap hit-test only that element.
     */
    internal val stack = Stack<View>()
    private val layoutInflater = JsonLayoutInflater()
    private val textProvider = TextProvider(fragmentActivity)

    /**
     * Returns false so the view's own touch handling still runs after the reorder.
     */
    private val stickerTouchListener = View.OnTouchListener { view, event ->
        if (firstBringToFront) {
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    view.bringToFront()
                    // Moves the view to the end of the stack; indexOf gives -1 for a view never
                    // pushed and removeAt(-1) throws, so the view must have gone through
                    // onAfterCreateView.
                    stack.push(stack.removeAt(stack.indexOf(view)))
                    target = view
                    // Seeds the detector with the view's current placement so the gesture
                    // continues from where the sticker is instead of jumping.
                    reset(view)
                    firstBringToFront = false
                }
            }
        }
        false
    }

    private lateinit var transformGestureDetector: TransformGestureDetector
    private lateinit var gestureDetectorAdapter: GestureDetectorAdapter

    /**
     * The parsers must be registered before any inflate, which passes the "TextView" or
     * "ImageView" type to the inflater.
     */
    init {
        layoutInflater.register("TextView", TextViewParser())
        layoutInflater.register("ImageView", ImageViewParser())

        // The listener is set before the lateinit detectors below are assigned; it only reads them
        // when a touch arrives after init has finished.
        container.setOnTouchListener { v, event ->
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    target?.let { view ->
                        reset(view)
                        // Example: parent width 1000, view width 200 and x 450 give horizontalBias
                        // 450 / (1000 - 100) = 0.5.
                        instantiatedViewMap.getValue(view).apply {
                            val parent = view.parent as ViewGroup
                            horizontalBias = view.x / (parent.width - view.width / 2f)
                            verticalBias = view.y / (parent.height - view.height / 2f)
                            rotation = view.rotation
                            scale.x = view.scaleX
                            scale.y = view.scaleY
                        }
                    }
                    firstBringToFront = true
                }
            }

            // The detector is evaluated first, so it sees every event even when
            // interceptTouchEvent is false; only then can the gesture adapter be skipped.
            val result = transformGestureDetector.onTouchEvent(event) && interceptTouchEvent
            if (result) {
                gestureDetectorAdapter.onTouchEvent(event)
            }
            return@setOnTouchListener result
        }

        transformGestureDetector = TransformGestureDetectorImpl(fragmentActivity,
                object : TransformGestureDetector.OnTransformGestureListener {
                    override fun onTransform(transform: Transform): Boolean {
                        // With a target the lambda returns true from inside apply; without one it
                        // falls through to return interceptTouchEvent.
                        target?.apply {
                            getHitRect(hitRect)

                            val parent = parent as ViewGroup

                            // The bounds are the parent's extent shifted by half the view's size.
                            // Example: parent width 1000, view width 200 keeps x in [-100, 900],
                            // so the view's centre stays inside the parent.
                            x = MathUtils.clamp(transform.position.x, -width / 2f,
                                    parent.width - width / 2f)

                            y = MathUtils.clamp(transform.position.y, -height / 2f,
                                    parent.height - height / 2f)

                            rotation = MathUtils2.roundToNearestMultiple(transform.rotation.z, 90f, 2f)
                            // Each axis is limited to 0.25–4, so a pinch that reaches 5 stays at
                            // 4.
                            scaleX = MathUtils.clamp(transform.scale.x, 0.25f, 4f)
                            scaleY = MathUtils.clamp(transform.scale.y, 0.25f, 4f)
                            return true
                        }
                        return interceptTouchEvent
                    }
                })

        gestureDetectorAdapter = GestureDetectorAdapter(fragmentActivity).apply {
            addPressGestureListener(object : OnPressGestureListenerAdapter() {
                override fun onLongPress(e: MotionEvent) {
                    // Stack.lastElement throws on an empty stack, hence the guard.
                    if (!stack.isEmpty()) {
                        // Lookup child view.
                        val view = stack.lastElement()
                        // Only the topmost sticker is tested, using raw screen coordinates; a
                        // press over a lower sticker does nothing.
                        if (ViewUtils.isViewInBounds(view, e.rawX.toInt(), e.rawY.toInt())) {
                            // The new id is written to the view and its attributes so
                            // onDialogResult can find the view with container.findViewById.
                            val id = View.generateViewId()
                            view.id = id

                            instantiatedViewMap.getValue(view).attributes.put("id", "$id")

                            val builder = AlertDialog.Builder(fragmentActivity, R.style.Light_Dialog)
                            val list = mutableListOf<String>()
                            // Edit is offered only for TextView stickers because the edit result
                            // sets text.
                            if (view is TextView) {
                                list.add("Edit")
                            }
                            list.add("Remove")
                            val adapter = ArrayAdapter(fragmentActivity, R.layout.item_emoji_action_menu, list)
                            builder.setAdapter(adapter, DialogInterface.OnClickListener { _, t ->
                                adapter.getItem(t)?.apply {
                                    when (this) {
                                        "Edit" -> {
                                            // The request code routes the result to the
                                            // rc_edit_text_sticker branch of onDialogResult, which
                                            // reads "id" and "text" from the returned bundle.
                                            val dialog = InputDialogFragment.newInstance(R.id.rc_edit_text_sticker, id)
                                            dialog.title = "Enter text"
                                            with (view as TextView) {
                                                dialog.message = text
                                            }
                                            dialog.show(fragmentActivity.supportFragmentManager, "InputDialogFragment")
                                        }
                                        "Remove" -> {
                                            removeView(view)
                                        }
                                    }
                                }
                            })
                            builder.create().show()
                        }
                    }
                }
            })
            addTapGestureListener(object : OnTapGestureListenerAdapter() {
                override fun onDoubleTap(e: MotionEvent) {
                    super.onDoubleTap(e)
                    if (!stack.isEmpty()) {
                        // Lookup child view.
                        val view = stack.lastElement()
                        if (ViewUtils.isViewInBounds(view, e.rawX.toInt(), e.rawY.toInt())) {
                            // Only the topmost sticker under the tap is copied; duplicate builds
                            // the copy from its Sticker data, not from the view.
                            val id = View.generateViewId()
                            view.id = id

                            val sticker = instantiatedViewMap.getValue(view)
                            duplicate(sticker)
                        }
                    }
                }
            })
            // Turns on long press, confirmed single tap and double tap in the adapter.
            loadArguments(BundleBuilder().apply {
                putBoolean("long_press_enabled", true)
                putBoolean("single_tap_confirmed_enabled", true)
                putBoolean("double_tap_enabled", true)
            }.build())
        }
    }

    /**
     * Calculate object's position.
     *
     * @param view Target view
     * @param pivot Relative position of center point
     * @return Object's position
     */
    private fun getPosition(view: View, pivot: Vector2): Vector2 {
        view.getHitRect(hitRect)
        return Vector2(hitRect.left + hitRect.width() * pivot.x,
                hitRect.top + hitRect.height() * pivot.y)
    }

    private fun inflate(attributes: MutableMap<String, String>, parent: ViewGroup, attachToRoot: Boolean): View {
        println("inflate($attributes)")
        // withDefault only affects getValue, not the index operator, so a missing "type" yields
        // null and reaches the else branch that throws.
        val type = attributes.withDefault { "unknown" }["type"]
        val context = container.context
        var view = when (type) {
            "TextView" -> {
                Layout("TextView", attributes.map { Pair(it.key, it.value) }).let {
                    layoutInflater.inflate(context, it, parent).let {
                        it as TextView
                        // When a textProvider attribute is present, TextProvider's text replaces
                        // the inflated text.
                        val identifierString = attributes["textProvider"]
                        identifierString?.let { identifier ->
                            identifier.apply {
                                val text = textProvider.getText(this, attributes)
                                it.text = text
                            }
                        }

                        // The inflated size is doubled in pixels on each inflate, so 24px becomes
                        // 48px.
                        it.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.textSize * 2f)

                        it
                    }
                }
            }
            "ImageView" -> {
                Layout("ImageView", attributes.map { Pair(it.key, it.value) }).let {
                    layoutInflater.inflate(context, it, parent).let {
                        it as ImageView

                        val screenWidth = fragmentActivity.resources.displayMetrics.widthPixels
                        val screenHeight = fragmentActivity.resources.displayMetrics.heightPixels
                        // The box side is a fifth of the shorter screen side; a 1080×1920 screen
                        // gives 216.
                        val maxWidth = Math.min(screenWidth, screenHeight) / 5f

                        val pixels = Rectangle(0f, 0f, maxWidth, maxWidth)
                        // The width and height attributes are required (getValue throws without
                        // them) and only set the aspect ratio, e.g. 400 and 200 give a 2×1
                        // rectangle that fitInside sizes against the box before it becomes the
                        // layout params.
                        val width = attributes.getValue("width").toFloat()
                        val height = attributes.getValue("height").toFloat()
                        val rectangle = Rectangle(0f, 0f, width / height, 1f)

                        with (rectangle) {
                            fitInside(pixels)
                            it.layoutParams.width = this.width.toInt()
                            it.layoutParams.height = this.height.toInt()
                        }

                        // Image sources in order: a srcProvider asset path resolved by
                        // TextProvider, then an asset src through Glide, then text drawn with an
                        // emoji font; with none of them the ImageView gets no image.
                        if (attributes.containsKey("srcProvider")) {
                            with (attributes.getValue("srcProvider")) {
                                val src = textProvider.getText(this, attributes)
                                val options = ImageLoadingOptions.Builder()
                                        .targetSize(ImageSize.ORIGINAL)
                                        .skipMemoryCache()
                                        .skipDiskCache()
                                        .build()
                                ImageLoader.getInstance().display(AssetImageSource(context.resources.assets,
                                        src), options, it, context.resources)
                            }
                        } else {
                            val src = attributes["src"]
                            val text = attributes["text"]
                            if (src != null) {
                                Glide.with(it)
                                        .load("file:///android_asset/$src")
                                        .into(it)
                            } else if (text != null) {
                                // API level N and above uses the Noto color emoji font, older
                                // levels the EmojiOne font.
                                val typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    ResourcesCompat.getFont(fragmentActivity, R.font.noto_color_emoji)
                                } else {
                                    ResourcesCompat.getFont(fragmentActivity, R.font.emojione_android)
                                }
                                val source = TextImageSource(text, text, 256f, typeface
                                )
                                val options = ImageLoadingOptions.Builder()
                                        .skipMemoryCache()
                                        .skipDiskCache()
                                        .config(Bitmap.Config.ARGB_8888)
                                        .build()
                                ImageLoader.getInstance()
                                        .display(source, options, it, it.resources)
                            }
                        }

                        it
                    }
                }
            }
            else -> throw Exception("Type $type is not supported")
        }

        // Here withDefault applies because getValue is used, so a missing id gives -1.
        view.id = attributes.withDefault { (-1).toString() }.getValue("id").toInt()
        // The background attribute is a drawable resource name, looked up in the app's own
        // package.
        attributes["background"]?.let {
            val packageName = fragmentActivity.packageName
            val backgroundId = ResourceIdentifier(it, "drawable", packageName).getIdentifier(fragmentActivity.resources)
            view.setBackgroundResource(backgroundId)
        }

        println("inflate $attributes")

        // inflateSticker passes false, so this attach is only used by direct callers asking for
        // it.
        if (attachToRoot) {
            parent.addView(view)
        }

        return view
    }

    private fun inflateSticker(sticker: Sticker, parent: ViewGroup, attachToRoot: Boolean): View {
        // The view is always inflated detached and attached at the end, so the posted work runs
        // after addView.
        return inflate(sticker.attributes, parent, false).apply {
            // Kept invisible until positioned so it does not show at the container's origin first.
            visibility = View.INVISIBLE
            // The outer post runs after the parent's pending layout and the inner one after the
            // view's own layout, so setPosition measures a laid-out hit rect.
            parent.post {
                requestLayout()
                post {
                    // get actual position and set
                    val position = Vector2(sticker.horizontalBias * parent.width,
                            sticker.verticalBias * parent.height)

                    setPosition(this, position, Vector2(0.5f, 0.5f))

                    rotation = sticker.rotation
                    scaleX = sticker.scale.x
                    scaleY = sticker.scale.y
                    visibility = View.VISIBLE
                    // The freshly placed sticker becomes the target, and reset syncs the detector
                    // to it.
                    target = this
                    reset(this)
                }
            }

            if (attachToRoot) {
                parent.addView(this)
            }
        }
    }

    private fun onAfterCreateView(view: View, sticker: Sticker) {
        // Map entry, stack push and touch listener must all be set; the touch and gesture handlers
        // rely on all three.
        instantiatedViewMap.put(view, sticker)
        stack.push(view)
        view.setOnTouchListener(stickerTouchListener)
        if (sticker is TextSticker) {
            // An empty text with provider "city" is filled from the geocoder model and written
            // back to the sticker, so saved state keeps it; other providers leave the view as
            // inflated.
            if (sticker.text.isEmpty()) {
                when (sticker.provider) {
                    "city" -> {
                        val model = DataProvider.getInstance().geocoderProvider.model
                        val data = GeocoderResultAdapter(model, fragmentActivity.resources).city
                        with (view.findViewById<TextView>(R.id.text)) {
                            text = data
                            sticker.text = data
                        }
                    }
                }
            } else {
                with (view.findViewById<TextView>(R.id.text)) {
                    text = sticker.text
                }
            }
        }
    }

    /**
     * Detaches the visible fragments in the top and bottom containers in one transaction on the
     * "selected_state" back stack entry, so popping it reattaches them with the bottom enter
     * animation.
     */
    private fun onSelect() {
        fragmentActivity.supportFragmentManager.apply {
            val transaction = beginTransaction()
            findFragmentById(R.id.top_container)?.let {
                if (it.isVisible) {
                    transaction.setCustomAnimations(0, R.anim.bottom_exit__300, R.anim.bottom_enter__300, 0)
                    transaction.detach(it)
                }
            }
            findFragmentById(R.id.bottom_container)?.let {
                if (it.isVisible) {
                    transaction.setCustomAnimations(0, R.anim.bottom_exit__300, R.anim.bottom_enter__300, 0)
                    transaction.detach(it)
                }
            }
            transaction.addToBackStack("selected_state")
            transaction.commit()
        }
    }

    /**
     * Copies the view's position, rotation and scale into the detector's transform; called on
     * touch down, on finger up and after placement so each gesture starts from the view's real
     * state.
     */
    internal fun reset(target: View) {
        transformGestureDetector.transform.apply {
            position.x = target.x
            position.y = target.y
            rotation.z = target.rotation
            scale.x = target.scaleX
            scale.y = target.scaleY
        }
    }

    /**
     * Inverse of getPosition: position x 500, hit width 200 and pivot 0.5 give view.x 400.
     */
    internal fun setPosition(view: View, position: Vector2, pivot: Vector2) {
        view.getHitRect(hitRect)
        view.x = position.x - hitRect.width() * pivot.x
        view.y = position.y - hitRect.height() * pivot.y
    }

    /**
     * Builds a Sticker around the attribute map, inflates and attaches it to the container, then
     * registers it.
     */
    fun createSticker(attributes: MutableMap<String, String>) {
        val sticker = Sticker().apply { this.attributes = attributes }
        inflateSticker(sticker, container, true).apply {
            onAfterCreateView(this, sticker)
        }
    }

    fun deselect(view: View) {
        // Only views in the selection list are changed; others are left as they are.
        if (selectedViewList.contains(view)) {
            selectedViewList.remove(view)
            view.isSelected = false
        }
    }

    fun deselectAll() {
        // Iterator removal clears the list while unselecting each view without a concurrent
        // modification error.
        with (selectedViewList.iterator()) {
            while (this.hasNext()) {
                val next = next()
                next.isSelected = false
                remove()
            }
        }
    }

    /**
     * The copy gets its own scale vector and attribute map, so later edits to either do not reach
     * the other; the bias fields are left as a new Sticker has them, and they decide where the
     * copy is placed.
     */
    fun duplicate(sticker: Sticker) {
        Sticker().let {
            it.layoutId = sticker.layoutId
            it.rotation = sticker.rotation
            it.scale = Vector2(sticker.scale)
            it.attributes = sticker.attributes.toMutableMap()
            inflateSticker(it, container, true).apply {
                onAfterCreateView(this, it)
            }
        }
    }

    /**
     * Handles two request codes: the long-press edit, addressed by view id, and code 256,
     * addressed by stack index.
     */
    override fun onDialogResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        when (requestCode) {
            R.id.rc_edit_text_sticker -> {
                if (resultCode == DialogFragmentCallback.RESULT_OK) {
                    if (data != null) {
                        val id = data.getInt("id")
                        val text = data.getString("text")
                        container.findViewById<TextView>(id)?.let {
                            // Dropping textProvider makes a later inflate keep the typed "text"
                            // instead of asking TextProvider again.
                            instantiatedViewMap.getValue(it).attributes.remove("textProvider")
                            with (instantiatedViewMap.getValue(it).attributes) {
                                put("text", text)
                            }
                            it.text = text
                        }
                    }
                }
            }
            // Non-empty text updates a TextSticker and its view; empty text removes the sticker
            // entirely.
            256 -> {
                if (resultCode == DialogFragmentCallback.RESULT_OK) {
                    if (data != null) {
                        val id = data.getInt("id", -1)
                        val text = data.getString("text")
                        with (text) {
                            if (isNotEmpty()) {
                                stack[id].apply {
                                    with (instantiatedViewMap.getValue(this)) {
                                        if (this is TextSticker) {
                                            this.text = text
                                        }
                                    }
                                    (this as TextView).text = this@with
                                }
                            } else {
                                stack[id].apply {
                                    removeView(this)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun removeAll() {
        // Clears container, stack and map together; the iterator's remove keeps the map iteration
        // valid.
        with (instantiatedViewMap.entries.iterator()) {
            while (hasNext()) {
                val key = next().key
                container.removeView(key)
                stack.remove(key)
                remove()
                target = null
            }
        }
    }

    /**
     * Performs removeView's cleanup for each selected view and empties the selection list as it
     * goes.
     */
    fun removeSelectedViews() {
        with (selectedViewList.iterator()) {
            while (hasNext()) {
                val view = next()
                container.removeView(view)
                stack.remove(view)
                instantiatedViewMap.remove(view)
                if (view == target) {
                    target = null
                }
                remove()
            }
        }
    }

    /**
     * Clearing target matters because the container listener calls getValue on it at finger up,
     * which throws once the view is gone from the map.
     */
    fun removeView(view: View) {
        container.removeView(view)
        stack.remove(view)
        instantiatedViewMap.remove(view)
        if (view == target) {
            target = null
        }
    }

    /**
     * Stickers are inflated in saved order and each is pushed on the stack, so the saved order
     * becomes the stack order again.
     */
    fun restoreInstanceState(savedInstanceState: Bundle) {
        if (savedInstanceState.containsKey("json")) {
            val json = savedInstanceState.getString("json")
            val type = object : TypeToken<MutableList<Sticker>>() {}.type
            val restored = gson.fromJson(json, type) as MutableList<Sticker>?
            with (savedInstanceState.getSerializable("json") as List<Sticker>) {
                forEach {
                    inflateSticker(it, container, true).apply {
                        onAfterCreateView(this, it)
                    }
                }
            }
        }
    }

    /**
     * First refreshes each sticker's biases from its view centre over the parent size, e.g. centre
     * 500 in a 1000-wide parent gives 0.5, then lists stickers in stack order so restore rebuilds
     * the same z-order.
     */
    fun saveInstanceState(outState: Bundle) {
        with (instantiatedViewMap.entries.iterator()) {
            while (hasNext()) {
                val next = next()

                val position = getPosition(next.key, Vector2(0.5f, 0.5f))
                val parent = next.key.parent as ViewGroup
                val bias = Vector2(position.x / parent.width,
                        position.y / parent.height)

                with (next.value) {
                    horizontalBias = bias.x
                    verticalBias = bias.y
                }
            }
        }

        val stickerList = mutableListOf<Sticker>()
        stack.forEach {
            stickerList.add(instantiatedViewMap.getValue(it))
        }
        with (gson.toJson(stickerList)) {
            // The list goes under the "json" key that restoreInstanceState checks for.
            outState.putSerializable("json", stickerList as Serializable)
        }
    }
}
