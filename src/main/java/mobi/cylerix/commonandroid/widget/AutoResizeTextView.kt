/*
 * Sizes a TextView's text to the largest whole-pixel size that fits its available area, found by a
 * binary search that lays the text out with a StaticLayout at each candidate size. adjustTextSize
 * computes the bounds and fills availableArea, then compareTextSize reads that area and reuses
 * workPaint for each trial layout. Size, text, line-limit, caps and typeface changes all re-run
 * the search. The constructors inject typefaceCache before init, and init sets initialized last,
 * so any resize requested before then returns without effect. setText wraps text with the
 * configured prefix and suffix, and can run it through a transformer and a letter-spacing pass.
 */
package mobi.cylerix.commonandroid.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.os.SystemClock
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.ScaleXSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.layout.params.AutoResizeConfig
import app.layout.params.AutoResizeHelper
import autoresize.AutoResizeTextViewInjector
import app.layout.params.ComponentHolder
import data.DataSource
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.android.internal.managers.ViewComponentManager
import measure.MeasurePass
import app.sorting.MeasureLog
import transform.TextTransformer
import androidx.core.math.MathUtils

open class AutoResizeTextView : AppCompatTextView, GeneratedComponentManager<Any> {
	@JvmField
	var maxLines = 0
	private var textTransformer: TextTransformer? = null
	private var letterSpacing = 0f
	private lateinit var config: AutoResizeConfig

    private lateinit var resizer: AutoResizeHelper
    private var workPaint: TextPaint? = null
    private val availableArea = RectF()
    private var initialized = false
    private var measureTextSize = true
    private var unconstrainedWidth = false
    /**
     * Size from the most recent AT_MOST width spec; with WRAP_CONTENT width it stands in for
     * measuredWidth, which follows the current text size.
     */
    private var measuredWidthSpec = 0
    private val measureLog = MeasureLog(2)

	constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
		// Injection runs first so that typefaceCache is set when init loads a typeface from an
		// asset.
		ensureInjected()
		init(context, attrs, 0, 0)
	}

	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
		context!!, attrs, defStyleAttr
	) {
		ensureInjected()
		init(context, attrs, defStyleAttr, 0)
	}
	fun adjustTextSize() {
		var minTextSize: Float
		var maxTextSize: Float
		var height: Int
		var topPadding: Int
		var bottomPadding: Int
		var availableWidth: Int
		if (!measureTextSize) {
			return
		}
		if (!initialized) {
			return
		}
		checkLayoutMeasureLog()
		minTextSize = config.minTextSize
		maxTextSize = config.textSize
		// Int.MIN_VALUE marks a minimum taken from the view's height, e.g. 100 px high with
		// minHeightPercent 0.2 gives 20 px; Int.MAX_VALUE does the same for the maximum below.
		if (minTextSize == Int.MIN_VALUE.toFloat()) {
			minTextSize = measuredHeight * config.minHeightPercent
		}
		if (config.textSize == Int.MAX_VALUE.toFloat()) {
			maxTextSize = measuredHeight * config.maxHeightPercent
		}
		height = measuredHeight
		topPadding = compoundPaddingTop
		bottomPadding = compoundPaddingBottom
		// Ratio mode sizes from the parent and sets min equal to max, e.g. heightRatio 0.5 with a
		// 200 px parent gives 100; then high starts below low, the loop never runs and that size
		// is used as is.
		if (config.heightRatio > 0f || config.widthRatio > 0f) {
			val parent = parent as? ViewGroup
			if (parent != null) {
				height = parent.measuredHeight
				topPadding = parent.paddingTop
				bottomPadding = parent.paddingBottom
				if (config.heightRatio > 0f) {
					maxTextSize = height * config.heightRatio
					minTextSize = maxTextSize
				} else {
					maxTextSize = parent.measuredWidth.toFloat() * config.widthRatio
					minTextSize = parent.measuredWidth * config.widthRatio
				}
			}
		}

		if (unconstrainedWidth) {
			availableWidth = Int.MAX_VALUE
		} else {
			val layoutParams = layoutParams
			if (layoutParams != null && layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				availableWidth = measuredWidthSpec - compoundPaddingLeft
			} else {
				availableWidth = measuredWidth - compoundPaddingLeft
			}
			availableWidth -= compoundPaddingRight
		}
		val maxWidth = maxWidth
		if (maxWidth != Int.MAX_VALUE) {
			if (availableWidth > maxWidth) {
				availableWidth = maxWidth
			} else if (availableWidth < Int.MIN_VALUE) {
				availableWidth = Int.MIN_VALUE
			}
		}
		availableArea.right = availableWidth.toFloat()
		availableArea.bottom = (height - bottomPadding - topPadding).toFloat()
		// Left and top stay 0, so a zero or negative width or height counts as empty and leaves
		// the text size unchanged.
		if (availableArea.isEmpty) {
			return
		}
		var low = minTextSize.toInt()
		val top = maxTextSize.toInt()
		val helper = resizer
		val viewId = id
		if (viewId != View.NO_ID) {
			try {
				resources.getResourceName(viewId)
			} catch (e: Resources.NotFoundException) {
				// Ids generated at runtime have no resource name
			}
		}
		// Binary search for the largest text size whose layout fits the available area
		var high = top - 1
		var optimalSize = low
		while (low <= high) {
			val mid = (low + high) ushr 1
			val result = compareTextSize(helper, mid)
			if (result < 0) {
				optimalSize = low
				low = mid + 1
			} else if (result > 0) {
				high = mid - 1
				optimalSize = high
			} else {
				optimalSize = mid
				break
			}
		}
		// The two-argument setTextSize is not overridden here, so this neither changes
		// config.textSize nor re-enters adjustTextSize.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, optimalSize.toFloat())
		// Posting defers the relayout until the current measure or size callback has returned.
		post { requestLayout() }
	}

	/** @return a negative value if text at [size] fits the available area, a positive value otherwise */
	private fun compareTextSize(helper: AutoResizeHelper, size: Int): Int {
		val view = helper.view as AutoResizeTextView
		val paint = view.workPaint
		if (paint == null) {
			view.workPaint = TextPaint()
		} else {
			paint.reset()
		}
		// The paint is copied from the view's paint before the size is changed, so typeface, style
		// and shadow match what will be drawn.
		val textPaint = view.workPaint!!
		textPaint.set(view.paint)
		textPaint.textSize = size.toFloat()
		val transformationMethod = view.transformationMethod
		// Applying the transformation method (for example all caps) measures the same characters
		// that are displayed.
		val text = if (transformationMethod != null) {
			transformationMethod.getTransformation(view.text, view).toString()
		} else {
			view.text.toString()
		}
		val layout = StaticLayout(
			text,
			textPaint,
			availableArea.width().toInt(),
			Layout.Alignment.ALIGN_NORMAL,
			view.lineSpacingMultiplier,
			view.lineSpacingExtra,
			view.includeFontPadding
		)
		// Too many lines counts as too large, whatever the width.
		if (view.getMaxLines() != LAYOUT_MAXLINESV && layout.lineCount > view.getMaxLines()) {
			return 1
		}
		val textRect = helper.textRect
		textRect.bottom = layout.height.toFloat()
		val lineCount = layout.lineCount
		var widestLine = -1
		for (line in 0 until lineCount) {
			// Widths are compared as floats but stored from whole-pixel line ends, so fractional
			// widths are truncated.
			if (widestLine < layout.getLineRight(line) - layout.getLineLeft(line)) {
				widestLine = layout.getLineRight(line).toInt() - layout.getLineLeft(line).toInt()
			}
		}
		textRect.right = widestLine.toFloat()
		textRect.offsetTo(0f, 0f)
		return if (availableArea.contains(textRect)) -1 else 1
	}

	fun applyLetterSpacing(text: CharSequence?, letterSpacingValue: Float) {
		if (text == null) return
		// Insert a non-breaking space between each character
		val spacedText = java.lang.StringBuilder()
		for (i in 0 until text.length) {
			spacedText.append(text[i])
			if (i + 1 < text.length) {
				spacedText.append("\u00A0") // Add non-breaking space
			}
		}
		val spannable = SpannableString(spacedText.toString())
		// Apply ScaleXSpan for the non-breaking spaces
		for (i in 1 until spacedText.toString().length step 2) { // Adjust spacing where NBSP exists
			val spacingMultiplier =
				letterSpacingValue / 10.0f // Adjust scale factor based on desired spacing
			spannable.setSpan(
				ScaleXSpan(spacingMultiplier),
				i,
				i + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			)
		}
		super.setText(spannable, TextView.BufferType.NORMAL)
	}

	/** Restarts the timing log for a new measure pass. */
	private fun checkLayoutMeasureLog() {
		// Each adjustTextSize call leaves exactly one fresh MeasurePass in the log.
		val splits = measureLog.splits
		splits.clear()
		val pass = MeasurePass()
		SystemClock.elapsedRealtime()
		splits.add(pass)
	}

	/**
	 * Keeps the first non-null typeface passed to setTypeface.
	 */
	var defTypeface: Typeface? = null

	override fun getMaxLines(): Int {
		return maxLines
	}

	open fun init(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
		config = AutoResizeConfig(this, context, attrs, defStyleAttr, defStyleRes)
		measureTextSize = config.measureTextSize
		val typefaceName = config.typefaceName
		if (typefaceName != null) {
			setTypefaceFromAsset(typefaceName)
		}
		if (textTransformer != null) {
			val currentText = text
			if (currentText != null) {
				setText(textTransformer!!.transform(currentText.toString()))
			}
		}
		if (letterSpacing != 0f) {
			applyLetterSpacing(text, letterSpacing)
		}
		// Text set during the superclass constructor ran before config existed, so setting it
		// again here adds the prefix and suffix.
		setText(text)
		// Kotlin field initializers run after the superclass constructor and reset maxLines to 0,
		// so the limit is read back from TextView here; 0 becomes unlimited.
		maxLines = super.getMaxLines()
		if (maxLines == 0) {
			maxLines = LAYOUT_MAXLINESV
		}
		if (config.shadowColor != 0) {
			// On API level M and below the shadow radius is clamped to the range 0 to 25.
			val radius: Float = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
				MathUtils.clamp(config.shadowRadius, 0f, 25f)
			} else {
				config.shadowRadius
			}
			setShadowLayer(radius, config.shadowDx, config.shadowDy, config.shadowColor)
		}
		// initialized is set only after resizer exists, because adjustTextSize reads resizer once
		// initialized is true.
		resizer = AutoResizeHelper(this)
		initialized = true
	}

	final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// EXACTLY and UNSPECIFIED specs keep the last recorded AT_MOST size.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
			measuredWidthSpec = MeasureSpec.getSize(widthMeasureSpec)
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)

		val layoutParams = layoutParams
		// With a WRAP_CONTENT width the width follows the text size itself, so only a height
		// change re-runs the search.
		if (layoutParams != null && layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			if (h != oldh) adjustTextSize()
		} else {
			if (w != oldw || h != oldh) adjustTextSize()
		}
	}

	public final override fun onTextChanged(text: CharSequence?, start: Int, before: Int, after: Int) {
		super.onTextChanged(text, start, before, after)

		// Empty text skips resizing and keeps the previous size.
		if (getText() != null && getText().length > 0) {
			adjustTextSize()
		}
	}

	override fun setAllCaps(allCaps: Boolean) {
		super.setAllCaps(allCaps)
		adjustTextSize()
	}

	override fun setLines(lines: Int) {
		super.setLines(lines)
		maxLines = lines
		adjustTextSize()
	}

	override fun setMaxLines(maxLines: Int) {
		super.setMaxLines(maxLines)
		this.maxLines = maxLines
		adjustTextSize()
	}

	fun setMeasureTextSizeEnabled(enabled: Boolean) {
		measureTextSize = enabled
		adjustTextSize()
	}

	fun setMinTextSize(minTextSize: Float) {
		config.minTextSize = minTextSize
		adjustTextSize()
	}

	final override fun setSingleLine() {
		super.setSingleLine()
		maxLines = 1
		adjustTextSize()
	}

	override fun setSingleLine(singleLine: Boolean) {
		super.setSingleLine(singleLine)
		if (singleLine) {
			maxLines = 1
		} else {
			maxLines = LAYOUT_MAXLINESV
		}
		adjustTextSize()
	}
	private var rawText: CharSequence = ""
	private var preixSuffText: CharSequence = ""
	final override fun setText(text: CharSequence?, type: BufferType?) {
		// rawText keeps the caller's text, with null stored as "". Once config exists, the prefix
		// and suffix are added on every call, so passing getText() back in would wrap the text
		// again.
		rawText = text?:""
		preixSuffText = text?:""
		if (this::config.isInitialized) {
			preixSuffText = config.prefix + rawText + config.suffix
		}
		if (textTransformer != null) {
			preixSuffText = textTransformer!!.transform(preixSuffText.toString())
		}
		if (letterSpacing != 0f) {
			// This path ignores type and sets the spaced text with BufferType.NORMAL.
			applyLetterSpacing(preixSuffText, letterSpacing)
		} else {
			super.setText(preixSuffText, type)
		}
	}

	override fun setTextSize(textSize: Float) {
		// The new value becomes the upper bound for later searches.
		config.textSize = textSize
		super.setTextSize(textSize)

		adjustTextSize()
	}

	override fun setTypeface(tf: Typeface?) {
		super.setTypeface(tf)

		if (defTypeface == null) {
			defTypeface = tf
		}

		adjustTextSize()
	}

	fun setTypefaceFromAsset(assetPath: String) {
		try {
			// Cached typefaces are looked up by asset path first; typefaceName is recorded only
			// after a typeface has been set.
			val tf = typefaceCache?.typefaces?.get(assetPath)

			if (tf != null) {
				typeface = tf
			} else {
				typeface = Typeface.createFromAsset(resources.assets, assetPath)
			}

			config.typefaceName = assetPath
		} catch (e: Exception) {
			// A missing or unreadable font leaves the current typeface in place
		}
	}

	private var componentManager: ViewComponentManager? = null

	final override fun generatedComponent(): Any {
		if (componentManager == null) {
			// The component manager is created on first use and reused afterwards.
			componentManager = ViewComponentManager(this, false)
		}
		return componentManager!!.generatedComponent()
	}
	 var injected = false
	open fun ensureInjected() {
		if (!injected) {
			injected = true
			// The injected flag limits this lookup to one run, even though both constructors call
			// it.
			typefaceCache = ((generatedComponent() as AutoResizeTextViewInjector) as ComponentHolder)
				.dataSourceComponent.dataSourceProvider.get() as DataSource?
		}
	}
    @JvmField protected var typefaceCache: DataSource? = null
	companion object {
		/**
		 * -1 turns off the line-count check in compareTextSize.
		 */
		internal const val LAYOUT_MAXLINESV = -1

	}

}
