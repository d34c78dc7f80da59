/*
 * Holds three untyped slots, primary, secondary and tertiary, that each constructor and method
 * reads as a different type. State merging, a settings URL, layout measuring, SVG picture
 * rendering and id lookup all share these slots. The kind constructor fills them either with three
 * default visibility states or with a listener list, a state holder and an adapter over it, and
 * updateState uses the last form for compare-and-set updates that notify the listeners. The get
 * and set operators, setStates and getStates treat the slots as one CameraModeMapping per BaseView
 * ordinal. The other methods cast the slots to what they need, so the caller must fill them
 * accordingly or a ClassCastException follows.
 */
package render

import stateholder.StateHolder
import stateholder.StateHolderFactory
import stateholder.StateHolderAdapter
import android.graphics.Picture
import android.net.Uri
import android.util.Log
import app.render.Bounds
import java.lang.reflect.Method
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.HashMap
import java.util.Stack
import java.util.concurrent.CopyOnWriteArrayList
import errors.IllegalEnumException
import svg.Container
import svg.Document
import svg.Element
import svg.RenderState
import svg.Style
import svg.WeatherRepository
import loadstate.BaseView
import loadstate.CameraModeMapping
import loadstate.DefaultState
import loadstate.ExplicitState
import loadstate.StatePair
import loadstate.MergedStates
import loadstate.VisibilityEvent
import appinfo.AppInfo
import v0.d_2
import v0.e_2

class SvgRenderer {

    var primary: Any?=null
    var secondary: Any?=null
    var tertiary: Any?=null

    // Kind 5 starts every slot at the default state; any other kind sets up listeners and a state holder
    constructor(kind: Int) {
        when (kind) {
            5 -> {
                val initial = VisibilityEvent.DEFAULT
                primary = initial
                secondary = initial
                tertiary = initial
            }
            else -> {
                // A copy-on-write list lets updateState iterate the listeners while others are
                // added or removed; the adapter wraps the same holder that updateState later reads
                // from secondary.
                primary = CopyOnWriteArrayList<(MergedStates) -> Unit>()
                val holder = StateHolderFactory.create(null)
                secondary = holder
                tertiary = StateHolderAdapter(holder)
            }
        }
    }

    constructor(primary: Method, secondary: Method, tertiary: Method) {
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    constructor()

    companion object {
        // Merges the three policies independently through pickState, using the current value from
        // currentStates, or VisibilityEvent.DEFAULT when currentStates is null, and always passing
        // latestStates.availability as the availability input. For the availability policy, the
        // latest availability also serves as the target. The result keeps both latestStates and
        // pendingStates.
        fun mergeStates(
            container: SvgRenderer,
            currentStates: MergedStates?,
            latestStates: StatePair,
            pendingStates: StatePair?
        ): MergedStates {
            val defaultPolicy = VisibilityEvent.DEFAULT

            val availabilityPolicy =
                pickState(
                    currentStates?.availability ?: defaultPolicy,
                    latestStates.availability,
                    latestStates.availability,
                    pendingStates?.availability
                )
            val userInteractionPolicy =
                pickState(
                    currentStates?.userInteraction ?: defaultPolicy,
                    latestStates.availability,
                    latestStates.userInteraction,
                    pendingStates?.userInteraction
                )
            val appRefreshPolicy =
                pickState(
                    currentStates?.appRefresh ?: defaultPolicy,
                    latestStates.availability,
                    latestStates.appRefresh,
                    pendingStates?.appRefresh
                )

            return MergedStates(
                availabilityPolicy,
                userInteractionPolicy,
                appRefreshPolicy,
                latestStates,
                pendingStates
            )
        }

        fun pickState(
            currentPolicyState: CameraModeMapping,
            latestAvailabilityPolicyState: CameraModeMapping,
            latestTargetPolicy: CameraModeMapping,
            pendingTargetPolicy: CameraModeMapping?
        ): CameraModeMapping {
            // With nothing pending, the latest target wins outright, whatever the current state
            // is.
            if (pendingTargetPolicy == null) return latestTargetPolicy
            return when {
                // Otherwise the pending target replaces the current state when the current state
                // is anything but DefaultState, when the latest availability and the pending
                // target are both VisibilityEvent, or when the pending target is ExplicitState;
                // for example, a DefaultState current with an ExplicitState pending yields the
                // pending state.
                currentPolicyState !is DefaultState ||
                        (latestAvailabilityPolicyState is VisibilityEvent &&
                                pendingTargetPolicy is VisibilityEvent) ||
                        pendingTargetPolicy is ExplicitState -> pendingTargetPolicy

                else -> currentPolicyState
            }
        }
    }

    /**
     * Reads the holder in secondary, applies transform and tries compareAndSet, repeating with a
     * fresh read whenever compareAndSet returns false, so transform may run several times and
     * should have no side effects. A result equal to the previous value returns without writing or
     * notifying. After a successful set, each listener in primary receives the new value once,
     * unless it is null.
     */
    fun updateState(transform: (MergedStates?) -> MergedStates?) {
        var updated: MergedStates?
        do {
            val holder = secondary as StateHolder
            val current = holder.value
            val previous = current as MergedStates?
            updated = transform(previous)
            if (previous == updated) return
        } while (!holder.compareAndSet(current, updated))
        if (updated != null) {
            for (listener in primary as CopyOnWriteArrayList<(MergedStates) -> Unit>) {
                listener(updated)
            }
        }
    }

    /**
     * Slot order is availability in primary, userInteraction in secondary and appRefresh in
     * tertiary, the same order that get and set use for BaseView ordinals 0, 1 and 2.
     */
    fun setStates(states: StatePair) {
        primary =
            states.availability
        tertiary =
            states.appRefresh
        secondary =
            states.userInteraction
    }

    /**
     * The casts succeed only while the slots hold CameraModeMapping values, as after setStates,
     * set or the kind 5 constructor.
     */
    fun getStates(): StatePair = StatePair(
        primary as CameraModeMapping,
        secondary as CameraModeMapping,
        tertiary as CameraModeMapping
    )

    /**
     * The casts are nullable, so an empty slot yields null; an ordinal above 2 throws
     * IllegalEnumException.
     */
    operator fun get(loadType: BaseView): CameraModeMapping? {
        return when (loadType.ordinal) {
            0 -> primary as CameraModeMapping?
            1 -> secondary as CameraModeMapping?
            2 -> tertiary as CameraModeMapping?
            else -> throw IllegalEnumException(0)
        }
    }

    inline operator fun set(type: BaseView, state: CameraModeMapping) {
        when (type.ordinal) {
            0 -> primary = state
            1 -> secondary = state
            2 -> tertiary = state
            else -> throw IllegalEnumException(0)
        }
    }


    /**
     * Reads the slots of the builder argument, not of this instance: tertiary is the host and
     * primary the AppInfo. The path segments are spi, v2, platforms, android, gmp, the app id and
     * settings, followed by build_version and display_version as query parameters, and Uri.Builder
     * encodes each segment and value.
     */
    @Throws(MalformedURLException::class)
    fun buildSettingsUrl(builder: SvgRenderer): URL {
        val uri = Uri.Builder()
            .scheme("https")
            .authority(builder.tertiary as String)
            .appendPath("spi")
            .appendPath("v2")
            .appendPath("platforms")
            .appendPath("android")
            .appendPath("gmp")
            .appendPath((builder.primary as AppInfo).appId)
            .appendPath("settings")
            .appendQueryParameter(
                "build_version",
                (builder.primary as AppInfo).buildInfo.buildVersion
            )
            .appendQueryParameter(
                "display_version",
                (builder.primary as AppInfo).buildInfo.displayVersion
            )
            .build()

        // The URL constructor throws MalformedURLException when it rejects the built string, and
        // the method declares that exception.
        return URL(uri.toString())
    }


    /**
     * Gives the list in primary a typed name for collectMatchConstraints, and the cast is repeated
     * on every read.
     */
    private val updateWidgetFlag: ArrayList<d_2>
        get() = primary as ArrayList<d_2>

    /**
     * Runs the measure and returns true if the widget requires a second measure
     *
     * @param level
     * @param constraintWidget
     * @return true if a second measure is required
     */
    fun measure(level: Int, widgetFactory: androidx.constraintlayout.widget.e_2, constraintWidget: d_2): Boolean {
        // Loads the measurer held in secondary from the widget: the two behavior codes from p0,
        // horizontalDimension from q(), verticalDimension from k(), isMeasuredNeeded cleared and
        // level as measureRequest.
        val containerWidth = constraintWidget.p0
        val measurer = secondary as WidgetMeasurement
        measurer.horizontalBehavior = containerWidth[0]
        measurer.verticalBehavior = containerWidth[1]
        measurer.horizontalDimension = constraintWidget.q()
        measurer.verticalDimension = constraintWidget.k()
        measurer.isMeasuredNeeded = false
        measurer.measureRequest = level
        // Behavior code 3 with a ratio resolved as code 4 is measured with behavior code 1
        val strategy: Boolean = measurer.horizontalBehavior == 3
        val heightBehavior: Boolean = measurer.verticalBehavior == 3
        val ratio: Boolean = strategy && constraintWidget.W > 0f
        val widthRatio: Boolean = heightBehavior && constraintWidget.W > 0f
        val behaviors = constraintWidget.t
        // For example, p0 of [3, 3], a W of 1.5 and t of [4, 0] turn the horizontal behavior into
        // 1 and leave the vertical behavior at 3.
        if (ratio && behaviors[0] == 4) {
            measurer.horizontalBehavior = 1
        }
        if (widthRatio && behaviors[1] == 4) {
            measurer.verticalBehavior = 1
        }
        // After widgetFactory.b runs with the measurer, the measurer's measuredWidth,
        // measuredHeight, hasBaseline and baselineDistance are passed to the widget through O, L,
        // E and I.
        widgetFactory.b(constraintWidget, measurer)
        constraintWidget.O(measurer.measuredWidth)
        constraintWidget.L(measurer.measuredHeight)
        constraintWidget.E = measurer.hasBaseline
        constraintWidget.I(measurer.baselineDistance)
        // measureRequest goes back to 0, and the result is true only if isMeasuredNeeded became
        // true during the call to b, because it was reset to false beforehand.
        measurer.measureRequest = 0
        return measurer.isMeasuredNeeded
    }

    fun applyMeasuredSize(
        v: e_2,
        nextRequestId: Int, width: Int, height: Int
    ) {
        // Saves b0 and c0 and zeroes them while O and L receive width and height, then restores
        // the saved values with negatives raised to 0; for example, a saved b0 of -5 comes back as
        // 0 and a saved 12 stays 12.
        val calMinWidth: Int = v.b0
        val calMinHeight: Int = v.c0
        v.b0 = 0
        v.c0 = 0
        v.O(width)
        v.L(height)

        if (calMinWidth < 0) {
            v.b0 = 0
        } else {
            v.b0 = calMinWidth
        }

        if (calMinHeight < 0) {
            v.c0 = 0
        } else {
            v.c0 = calMinHeight
        }

        // The container in tertiary receives nextRequestId in t0_3 before U() is called.
        val container = tertiary as e_2
        container.t0_3 = nextRequestId

        container.U()

    }

    /**
     * Search all the widgets for MatchConstraints variants
     *
     * @param node
     */
    fun collectMatchConstraints(node: e_2) {
        // Clearing first means the list in primary holds only this pass's matches, each child
        // added at most once in q0 order.
        updateWidgetFlag.clear()
        val count = node.q0.size
        for (lookupResult in 0 until count) {
            val constraintWidget = node.q0[lookupResult] as d_2
            val dimensionZero = constraintWidget.p0
            // Behavior code 3 on either axis
            if (dimensionZero[0] == 3
                || dimensionZero[1] == 3
            ) {
                updateWidgetFlag.add(constraintWidget)
            }
        }
        val treeWalker = node.s0
        // The flag on s0 is set after the scan whether or not any child matched.
        treeWalker.b = true
    }


    /**
     * Records into a Picture of widthPx by heightPx through a WeatherRepository pointed at this
     * renderer. With no Document in primary, it logs a warning and returns an empty recording, and
     * endRecording runs in both cases so the Picture is always finished.
     */
    fun renderPicture(widthPx: Int, heightPx: Int): Picture {
        val picture = Picture()
        val canvas = picture.beginRecording(widthPx, heightPx)
        val viewPort = Bounds(0f, 0f, widthPx.toFloat(), heightPx.toFloat())
        val renderer = WeatherRepository()
        renderer.canvas = canvas
        renderer.owner = this
        val document = primary as Document?
        if (document == null) {
            Log.w("SVGAndroidRenderer", "Nothing to render. Document is empty.")
        } else {
            val viewBox = document.viewBox
            val aspectRatio = document.aspectRatio
            // Builds a fresh state with the default style, no viewport and spacePreserve off, and
            // pushes a copy onto stateStack before the document's spacePreserve is applied, so the
            // copy keeps the defaults.
            renderer.state = RenderState()
            renderer.stateStack = Stack()
            renderer.updateStyle(renderer.state, Style.defaultStyle())
            val state = renderer.state
            state.viewPort = null
            state.spacePreserve = false
            renderer.stateStack.push(RenderState(state))
            renderer.matrixStack = Stack()
            renderer.parentStack = Stack()
            val spacePreserve = document.spacePreserve
            if (spacePreserve != null) {
                renderer.state.spacePreserve = spacePreserve
            }
            renderer.statePush()
            // Bounds start as the full viewport, and a document width or height that is set is
            // converted with toPixels against the viewport size; for example, a 300 by 200 request
            // with no document height keeps a height of 200.
            val bounds = Bounds(viewPort)
            val width = document.width
            if (width != null) {
                bounds.width = width.toPixels(renderer, bounds.width)
            }
            val height = document.height
            if (height != null) {
                bounds.height = height.toPixels(renderer, bounds.height)
            }
            renderer.render(document, bounds, viewBox, aspectRatio)
            renderer.statePop()
        }
        picture.endRecording()
        return picture
    }

    /**
     * Accepts a reference wrapped in matching double or single quotes and unescapes the inner
     * quote of that kind, then drops backslash-newline pairs and turns backslash-A into a newline.
     * Only a result of the form # followed by an id resolves, and anything else gives null.
     */
    fun resolveReference(reference: String?): Element? {
        if (reference == null) return null

        // Clean up quotes and inner escapes
        val trimmed = when {
            reference.length > 1 && reference.startsWith("\"") && reference.endsWith("\"") ->
                reference.substring(1, reference.length - 1).replace("\\\"", "\"")
            reference.length > 1 && reference.startsWith("'") && reference.endsWith("'") ->
                reference.substring(1, reference.length - 1).replace("\\'", "'")
            else ->
                reference
        }
            .replace("\\\n", "")
            .replace("\\A", "\n")

        // For example, the quoted reference "#logo" becomes #logo and looks up the id logo.
        return if (trimmed.length > 1 && trimmed.startsWith("#")) {
            val id = trimmed.substring(1)
            if (id.isNotEmpty()) {
                val document = primary as Document
                // The document itself is matched by its own id before the cache is consulted.
                if (id == document.id) return document
                val cache = tertiary as HashMap<String, Element?>
                // The code checks containsKey instead of reading for null because misses are
                // cached as null too, so an unknown id walks the tree only once per cache.
                if (cache.containsKey(id)) {
                    cache[id]
                } else {
                    val found = findById(document, id)
                    cache[id] = found
                    found
                }
            } else null
        } else {
            null
        }
    }

    /**
     * Depth-first, pre-order search: it checks the container itself, then each Element child in
     * order, and descends into a child that is also a Container before moving to the next sibling,
     * so the first match wins. Children that are not Elements are skipped, and obj must itself be
     * an Element or the first cast fails.
     */
    fun findById(obj: Container, id: String?): Element? {
        val e1 = obj as Element
        if (id == e1.id) return e1
        for (obj in obj.children) {
            if (obj !is Element) continue
            val e = obj
            if (id == e.id) return e
            // If this element is a container, search its children too
            if (obj is Container) {
                val res = findById(obj, id)
                if (res != null) return res
            }
        }
        return null
    }


}
