/*
 * Routes many unrelated callback interfaces through one class, whose integer tag is fixed at
 * construction and picks the branch each override takes. Most of the work is in apply. Tag 10
 * rebuilds a CaptionCue from a Bundle, and tag 11 writes one into a Bundle. Both use the same
 * CaptionCue and SpanBundles keys, so the two branches must change together. The other overrides
 * cast their argument, post an event, reset animation frames, create components through registrar
 * calls, or wrap values in Tasks. Where a method switches on the tag, an unmatched tag falls to
 * its else branch rather than failing.
 */
package app.dispatch3

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import androidx.camera.view.PreviewView
import app.activity.result.BaseDialogFragment
import app.activity.result.ResultPayload
import app.camera.ui.OnGalleryFileSelected
import app.captions.ApplicationComponent
import app.captions.CaptionCue
import app.captions.EmphasisSpan
import app.captions.RubyTextSpan
import app.captions.SpanBundles
import app.captions.VerticalRunSpan
import app.checks.Checks
import app.components.InstanceFactory
import app.convert.Converter
import app.events.EventHub
import app.holders.ActivityViewHolder
import app.items.Item
import app.lifecycle.Teardown
import app.mapping.Mapper
import app.metadata.FrameIdFilter
import app.playback.TimedEntry
import app.remote.FetchResult
import app.remote.FetchState
import app.reports.Report
import app.serialization.ReportEncoding
import app.support.ValueHolder
import app.support.VersionEntry
import app.support.VersionPublisher
import app.tasks.ViewModelLazy
import app.video.VideoEncoder
import app.views.ViewBinder
import app.work.BillingResult
import app.work.DialogFragmentA
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.DatabaseRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.perf.FirebasePerfRegistrar
import com.inmobi.media.Y9
import core.util.Action
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.Objects
import okhttp3.Authenticator
import okhttp3.Dns

// One class serving many callbacks; the tag picks the behaviour of each method.
class TaggedDispatcher(
    val tag: Int
) : InstanceFactory, Converter, Continuation<Any?, Any?>, DialogFragmentA, Teardown, FrameIdFilter, Mapper,
    BaseDialogFragment, Authenticator, Dns, SuccessContinuation<Any?, Any?>, ViewBinder {

    /**
     * The preview view is ignored and the tag is fixed at 9. No override here has a tag-9 case, so
     * every method that switches on the tag takes its else branch.
     */
    constructor(view: PreviewView) : this(9)

    // Accepts the frame ids COMM and MLLT; the last id byte is ignored when param1 is 2.
    override fun matchesFrameId(param1: Int, param2: Int, param3: Int, param4: Int, param5: Int): Boolean {
        var bool1: Boolean
        // The tag plays no part here. param2 to param5 are the four id bytes in order. When param1
        // is 2, the fourth byte may be anything, so bytes 67, 79, 77, 0 match with param1 equal to
        // 2 but not with param1 equal to 3.
        if ((param2 == 67) && (param3 == 79) && (param4 == 77) && ((param5 == 77) || (param1 == 2))) {
            bool1 = true
        } else if ((param2 == 77) && (param3 == 76) && (param4 == 76) && ((param5 == 84) || (param1 == 2))) {
            bool1 = true
        }
        else{
            bool1 = false
        }
        return bool1
    }

    /**
     * Each branch casts param1 to the type it expects, so an argument of the wrong type throws
     * ClassCastException instead of returning a value.
     */
    override fun apply(param1: Any?): Any? {
        return when (tag) {
            0 -> {
                val report = param1 as Report
                // Encodes the report with ReportEncoding.json, then turns the encoded text into
                // UTF-8 bytes.
                ReportEncoding.json.encode(report).toByteArray(Charset.forName("UTF-8"))
            }
            // This branch only casts: null passes through as null, and any non-Item argument
            // throws.
            6 -> param1 as Item?
            10 -> {
                // Rebuilds a cue from its bundle form.
                val bundle = param1 as Bundle
                // Spans are read only when the text is present, so a bundle with spans but no text
                // yields a cue with null text and no spans.
                var charSequence: CharSequence? = bundle.getCharSequence(CaptionCue.KEY_TEXT)
                if (charSequence != null) {
                    val spanList = bundle.getParcelableArrayList<Bundle>(CaptionCue.KEY_SPANS)
                    if (spanList != null) {
                        // The SpannableString replaces the plain text, so the returned cue carries
                        // the restored spans.
                        val string = SpannableString.valueOf(charSequence)
                        charSequence = string
                        for (spanBundle in spanList) {
                            val start = spanBundle.getInt(SpanBundles.KEY_START)
                            val end = spanBundle.getInt(SpanBundles.KEY_END)
                            val flags = spanBundle.getInt(SpanBundles.KEY_FLAGS)
                            // The type defaults to -1 when absent, which matches no case below, so
                            // that span is skipped. Types 1 to 4 match the numbers written by tag
                            // 11.
                            val type = spanBundle.getInt(SpanBundles.KEY_TYPE, -1)
                            val params = spanBundle.getBundle(SpanBundles.KEY_PARAMS)
                            when (type) {
                                // Ruby and name spans require both their params bundle and their
                                // string. A missing params bundle throws NullPointerException
                                // through !!, and a missing string throws through requireNonNull.
                                1 -> string.setSpan(
                                    RubyTextSpan(
                                        Objects.requireNonNull(params!!.getString(RubyTextSpan.KEY_TEXT)),
                                        params.getInt(RubyTextSpan.KEY_POSITION)
                                    ), start, end, flags
                                )
                                2 -> string.setSpan(
                                    EmphasisSpan(
                                        params!!.getInt(EmphasisSpan.KEY_MARK_SHAPE),
                                        params.getInt(EmphasisSpan.KEY_MARK_FILL),
                                        params.getInt(EmphasisSpan.KEY_POSITION)
                                    ), start, end, flags
                                )
                                3 -> string.setSpan(VerticalRunSpan(), start, end, flags)
                                4 -> string.setSpan(
                                    ApplicationComponent(
                                        Objects.requireNonNull(params!!.getString(ApplicationComponent.KEY_NAME))
                                    ), start, end, flags
                                )
                            }
                        }
                    }
                }
                // Alignments come back as serializables and may be null, since tag 11 writes them
                // even when they are null.
                val alignment = bundle.getSerializable(CaptionCue.KEY_TEXT_ALIGNMENT) as Layout.Alignment?
                val multiRowAlignment = bundle.getSerializable(CaptionCue.KEY_MULTI_ROW_ALIGNMENT) as Layout.Alignment?
                var bitmap: Bitmap? = bundle.getParcelable<Bitmap>(CaptionCue.KEY_BITMAP_PARCELABLE)
                // A Bitmap parcelable is preferred. Otherwise the PNG bytes written by tag 11 are
                // decoded, and a failed decode leaves the bitmap null.
                if (bitmap == null) {
                    val byteArray = bundle.getByteArray(CaptionCue.KEY_BITMAP_BYTES)
                    bitmap = if (byteArray != null) {
                        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                    } else {
                        null
                    }
                }
                val line: Float
                val lineType: Int
                // Line and line type are read only as a pair. If either key is missing, both fall
                // back to sentinels: -3.4028235E38f, the negative of Float.MAX_VALUE, and
                // Int.MIN_VALUE.
                if (bundle.containsKey(CaptionCue.KEY_LINE) && bundle.containsKey(CaptionCue.KEY_LINE_TYPE)) {
                    line = bundle.getFloat(CaptionCue.KEY_LINE)
                    lineType = bundle.getInt(CaptionCue.KEY_LINE_TYPE)
                } else {
                    line = -3.4028235E38f
                    lineType = Int.MIN_VALUE
                }
                // Each single-value field below falls back to the same sentinels on its own when
                // its key is absent. A bundle written by tag 11 holds all of these keys, so it
                // restores the exact values.
                val lineAnchor = if (bundle.containsKey(CaptionCue.KEY_LINE_ANCHOR)) bundle.getInt(CaptionCue.KEY_LINE_ANCHOR) else Int.MIN_VALUE
                val position = if (bundle.containsKey(CaptionCue.KEY_POSITION)) bundle.getFloat(CaptionCue.KEY_POSITION) else -3.4028235E38f
                val positionAnchor = if (bundle.containsKey(CaptionCue.KEY_POSITION_ANCHOR)) bundle.getInt(CaptionCue.KEY_POSITION_ANCHOR) else Int.MIN_VALUE
                val textSize: Float
                val textSizeType: Int
                // Text size and its type follow the same pair rule as line: both values are read,
                // or both become sentinels.
                if (bundle.containsKey(CaptionCue.KEY_TEXT_SIZE) && bundle.containsKey(CaptionCue.KEY_TEXT_SIZE_TYPE)) {
                    textSize = bundle.getFloat(CaptionCue.KEY_TEXT_SIZE)
                    textSizeType = bundle.getInt(CaptionCue.KEY_TEXT_SIZE_TYPE)
                } else {
                    textSize = -3.4028235E38f
                    textSizeType = Int.MIN_VALUE
                }
                val size = if (bundle.containsKey(CaptionCue.KEY_SIZE)) bundle.getFloat(CaptionCue.KEY_SIZE) else -3.4028235E38f
                val bitmapHeight = if (bundle.containsKey(CaptionCue.KEY_BITMAP_HEIGHT)) bundle.getFloat(CaptionCue.KEY_BITMAP_HEIGHT) else -3.4028235E38f
                // hasWindowColor records whether a colour key was present, because the default
                // colour alone cannot tell the two cases apart.
                var hasWindowColor = true
                val windowColor: Int
                if (bundle.containsKey(CaptionCue.KEY_WINDOW_COLOR)) {
                    windowColor = bundle.getInt(CaptionCue.KEY_WINDOW_COLOR)
                } else {
                    windowColor = -16777216
                    hasWindowColor = false
                }
                // windowColorSet is true only when the stored flag is true and a colour key
                // exists. If the flag is true but there is no colour key, the cue gets -16777216
                // with windowColorSet false.
                val windowColorSet = if (!bundle.getBoolean(CaptionCue.KEY_WINDOW_COLOR_SET, false)) false else hasWindowColor
                val verticalType = if (bundle.containsKey(CaptionCue.KEY_VERTICAL_TYPE)) bundle.getInt(CaptionCue.KEY_VERTICAL_TYPE) else Int.MIN_VALUE
                // Shear is the one field here that defaults to 0.0f rather than to a sentinel.
                val shearDegrees = if (bundle.containsKey(CaptionCue.KEY_SHEAR_DEGREES)) bundle.getFloat(CaptionCue.KEY_SHEAR_DEGREES) else 0.0f
                // The argument order differs from the read order: textSizeType comes before
                // textSize here.
                CaptionCue(
                    charSequence, alignment, multiRowAlignment, bitmap, line, lineType, lineAnchor, position,
                    positionAnchor, textSizeType, textSize, size, bitmapHeight, windowColorSet, windowColor,
                    verticalType, shearDegrees
                )
            }
            11 -> {
                // Writes a cue into a bundle.
                val param = param1 as CaptionCue
                // Text and spans are written only when the text exists. Every remaining field is
                // written unconditionally, sentinels included, so tag 10 finds each key present.
                val localBundle = Bundle()
                val charSequence = param.text
                if (charSequence != null) {
                    localBundle.putCharSequence(CaptionCue.KEY_TEXT, charSequence)
                    // Spans are gathered class by class in a fixed order (ruby, emphasis,
                    // vertical, name), with the type numbers 1 to 4 that tag 10 switches on. Text
                    // that is not Spanned writes no span list.
                    if (charSequence is Spanned) {
                        val spanList = ArrayList<Bundle>()
                        for (rubySpan in charSequence.getSpans(0, charSequence.length, RubyTextSpan::class.java)) {
                            val localBundle1 = Bundle()
                            localBundle1.putString(RubyTextSpan.KEY_TEXT, rubySpan.text)
                            localBundle1.putInt(RubyTextSpan.KEY_POSITION, rubySpan.position)
                            spanList.add(SpanBundles.bundle(charSequence, rubySpan, 1, localBundle1))
                        }
                        for (emphasisSpan in charSequence.getSpans(0, charSequence.length, EmphasisSpan::class.java)) {
                            val localBundle3 = Bundle()
                            localBundle3.putInt(EmphasisSpan.KEY_MARK_SHAPE, emphasisSpan.markShape)
                            localBundle3.putInt(EmphasisSpan.KEY_MARK_FILL, emphasisSpan.markFill)
                            localBundle3.putInt(EmphasisSpan.KEY_POSITION, emphasisSpan.position)
                            spanList.add(SpanBundles.bundle(charSequence, emphasisSpan, 2, localBundle3))
                        }
                        for (verticalSpan in charSequence.getSpans(0, charSequence.length, VerticalRunSpan::class.java)) {
                            // Vertical runs carry no params, which matches tag 10 building them
                            // without reading any.
                            spanList.add(SpanBundles.bundle(charSequence, verticalSpan, 3, null))
                        }
                        for (nameSpan in charSequence.getSpans(0, charSequence.length, ApplicationComponent::class.java)) {
                            val localBundle4 = Bundle()
                            localBundle4.putString(ApplicationComponent.KEY_NAME, nameSpan.name)
                            spanList.add(SpanBundles.bundle(charSequence, nameSpan, 4, localBundle4))
                        }
                        // An empty list is not stored, so tag 10 finds no span key and keeps the
                        // text exactly as written.
                        if (!spanList.isEmpty()) {
                            localBundle.putParcelableArrayList(CaptionCue.KEY_SPANS, spanList)
                        }
                    }
                }
                localBundle.putSerializable(CaptionCue.KEY_TEXT_ALIGNMENT, param.textAlignment)
                localBundle.putSerializable(CaptionCue.KEY_MULTI_ROW_ALIGNMENT, param.multiRowAlignment)
                localBundle.putFloat(CaptionCue.KEY_LINE, param.line)
                localBundle.putInt(CaptionCue.KEY_LINE_TYPE, param.lineType)
                localBundle.putInt(CaptionCue.KEY_LINE_ANCHOR, param.lineAnchor)
                localBundle.putFloat(CaptionCue.KEY_POSITION, param.position)
                localBundle.putInt(CaptionCue.KEY_POSITION_ANCHOR, param.positionAnchor)
                localBundle.putInt(CaptionCue.KEY_TEXT_SIZE_TYPE, param.textSizeType)
                localBundle.putFloat(CaptionCue.KEY_TEXT_SIZE, param.textSize)
                localBundle.putFloat(CaptionCue.KEY_SIZE, param.size)
                localBundle.putFloat(CaptionCue.KEY_BITMAP_HEIGHT, param.bitmapHeight)
                localBundle.putBoolean(CaptionCue.KEY_WINDOW_COLOR_SET, param.windowColorSet)
                localBundle.putInt(CaptionCue.KEY_WINDOW_COLOR, param.windowColor)
                localBundle.putInt(CaptionCue.KEY_VERTICAL_TYPE, param.verticalType)
                localBundle.putFloat(CaptionCue.KEY_SHEAR_DEGREES, param.shearDegrees)
                val bitmap = param.bitmap
                // The bitmap is stored as PNG bytes rather than as a parcelable. Quality 0 loses
                // nothing because PNG is lossless, and the compress result is passed to
                // Checks.checkState.
                if (bitmap != null) {
                    val stream = ByteArrayOutputStream()
                    Checks.checkState(bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream))
                    localBundle.putByteArray(CaptionCue.KEY_BITMAP_BYTES, stream.toByteArray())
                }
                localBundle
            }
            12 -> {
                // An unset time is reported as 0.
                val time = (param1 as TimedEntry).time
                // -9223372036854775807L equals Long.MIN_VALUE + 1. Only that exact value maps to
                // 0; Long.MIN_VALUE itself passes through unchanged.
                if (time == -9223372036854775807L) 0L else time
            }
            13 -> (param1 as VideoEncoder).toValue()
            else -> {
                // Every tag without its own case, 9 included, formats an ActivityViewHolder as
                // label, colon, space, value. For example, label "a" and value 3 give "a: 3".
                val holder = param1 as ActivityViewHolder
                "${holder.label}: ${holder.value}"
            }
        }
    }

    /**
     * Tag 8 and the else branch only cast the argument to ResultPayload, so they act purely as a
     * type check. Tag 23 posts a gallery selection event.
     */
    override fun consume(param1: Any?) {
        when (tag) {
            8 -> param1 as ResultPayload
            23 -> {
                val uri = param1 as Uri?
                if (uri != null) {
                    EventHub.shared().post(OnGalleryFileSelected(uri))
                }
            }
            else -> param1 as ResultPayload
        }
    }

    /**
     * Tags 21 and 22 reset a Lottie view to frame 0 and ignore any other view. Every other tag
     * runs param1 only if the view also implements Action.
     */
    override fun prepareView(param1: View?) {
        when (tag) {
            21 -> {
                if (param1 is LottieAnimationView) {
                    param1.setFrame(0)
                }
            }
            22 -> {
                if (param1 is LottieAnimationView) {
                    param1.setFrame(0)
                }
            }
            else -> {
                if (param1 is Action) {
                    param1.run()
                }
            }
        }
    }

    override fun onPurchasesUpdated(param1: BillingResult, param2: List<*>) {
        // The tag plays no part here; both arguments go to Y9.a unchanged.
        Y9.a(param1, param2)
    }

    override fun createComponent(param1: ViewModelLazy): Any? {
        // Tags without a case, 9 included, fall through to TransportRegistrar.a.
        return when (tag) {
            1 -> FirebasePerfRegistrar.a(param1)
            5 -> DatabaseRegistrar.a(param1)
            16 -> {
                // Collects every VersionEntry from param1 and pairs the list with the shared
                // ValueHolder.
                val versions = param1.getAll(VersionEntry::class.java)
                // Lazily creates the shared holder with double-checked locking.
                var holder = ValueHolder.instance
                if (holder == null) {
                    // Re-reading the field inside the lock stops two threads from both creating a
                    // holder. The first thread to enter stores ValueHolder(0), and later callers
                    // reuse it.
                    synchronized(ValueHolder::class.java) {
                        holder = ValueHolder.instance
                        if (holder == null) {
                            holder = ValueHolder(0)
                            ValueHolder.instance = holder
                        }
                    }
                }
                VersionPublisher(versions, holder)
            }
            26 -> TransportRegistrar.c(param1)
            27 -> TransportRegistrar.b(param1)
            else -> TransportRegistrar.a(param1)
        }
    }

    override fun then(param1: Any?): Task<Any?> {
        // Every tag returns a task already completed with null. The casts only check the
        // argument's type, so a non-null value of another type throws.
        when (tag) {
            17 -> {
                val fetchResult = param1 as FetchResult?
                return Tasks.forResult(null)
            }
            18 -> {
                val fetchState = param1 as FetchState?
                return Tasks.forResult(null)
            }
            else -> {
                val fetchResult = param1 as FetchResult?
                return Tasks.forResult(null)
            }
        }
    }

    /**
     * The tag plays no part here. A failed task becomes a failed task carrying the same exception.
     * A successful task must hold a List.
     */
    override fun then(task: Task<Any?>): Any? {
        val result: Task<Any?>
        if (!task.isSuccessful) {
            result = Tasks.forException(task.exception as Exception)
        } else {
            val resultList: List<*> = task.result as List<*>
            // The first element is cast to String and returned in a completed task. For example,
            // ["x", "y"] gives a task holding "x", and an empty list gives a task holding null.
            result =
                if (resultList.isEmpty()) Tasks.forResult(null) else Tasks.forResult<Any?>(resultList.get(0) as String?)
        }
        return result
    }
}
