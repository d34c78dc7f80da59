/*
 * Holds and animates a collection of Snowflake particles for a ParticleView and draws them onto a
 * canvas. setup must run after the view is measured, to fix the reference size and rasterize the
 * snowflake drawable. draw then moves each flake while animating is true and paints it either as a
 * rotated bitmap or, when there is no bitmap, as three crossed lines. applyRotation sets a drift
 * that is added to every flake's position on each frame.
 */
package app.snowflake

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.WindowManager
import androidx.core.content.ContextCompat
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.particle.ParticleView
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

class SnowflakeSet(context: Context, initialCount: Int) : ParticleSet {

	override var count: Int = initialCount
		set(value) {
			// Growing appends new flakes at random positions, while shrinking drops the oldest
			// ones from the front of the list.
			if (value > field) {
				repeat(value - field) {
					flakes.add(Snowflake(this, Random.nextFloat(), Random.nextFloat()))
				}
			}
			else {
				repeat(field - value) {
					flakes.removeAt(0)
				}
			}
			field = value
		}

	override var speed: Float = 0.333f
	/**
	 * The setter stores 0.05 × value and depthOffset multiplies by 20, so depthOffset returns what
	 * was assigned: depth = 2 stores 0.1 and depthOffset gives 2.0.
	 */
	override var depth: Float = 0.0f
		set(value) { field = 0.05f * value
		}

	var viewSize = 1080f

	companion object {
		/**
		 * A single Paint shared by every SnowflakeSet; draw changes its alpha for each flake.
		 */
		val paint = Paint().apply {
			color = 0xFFFFFFFF.toInt()
			strokeCap = Paint.Cap.ROUND
			strokeWidth = 6f
			isAntiAlias = true
		}
	}

	override var animating: Boolean = true
	var bitmap: Bitmap? = null
	val flakes = ArrayList<Snowflake>(initialCount)
	val frameDuration = (1000 / (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
			.defaultDisplay.refreshRate).toFloat() // ~16f for 60fps
	init {
		repeat(initialCount) {
			flakes.add(it, Snowflake(this, Random.nextFloat(), Random.nextFloat()))
		}
	}

	override fun release() {
		bitmap?.recycle()
	}

	override fun setup(view: ParticleView) {
		// viewSize is the reference for draw's scale factor, so drawing on a canvas the size of
		// the view gives a scale of 1.
		viewSize = min(view.measuredWidth, view.measuredHeight).toFloat()
		// If the drawable is missing, bitmap stays null and draw uses the line fallback.
		ContextCompat.getDrawable(view.context, R.drawable.ic_snowflake)?.run {
			val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
					Bitmap.Config.ARGB_8888)
			val canvas = Canvas(bitmap)
			setBounds(0, 0, canvas.width, canvas.height)
			draw(canvas)
			this@SnowflakeSet.bitmap = bitmap
		}
	}
	val bounds = RectF()

	override val depthOffset get() = depth * 20
	var velocityX = 0f
	var velocityY = 0f

	override fun draw(canvas: Canvas) {
		// E.g. a 540-pixel canvas with viewSize 1080 halves the flake sizes.
		val scale = Math.min(canvas.width, canvas.height) / viewSize
		flakes.forEach { flake ->
			if (animating) {
				flake.velocity.run {
					// Turning the velocity by the flake's spin angle every frame makes its heading
					// circle, so its x component swings and the flake sways sideways.
					flake.rotateVector(this, flake.speed)
					// Horizontal motion comes from the rotated velocity, while the vertical fall
					// depends only on the set's speed; both are divided by frameDuration and the
					// flake's depth.
					flake.x += 0.1f * x / frameDuration / flake.depth
					flake.run {
						x += 0.5f * snowflakeSet.depthOffset / frameDuration / depth
						y += 0.1f * snowflakeSet.speed / frameDuration / depth
					}
					flake.x += velocityX
					flake.y += velocityY
					// Wrap flakes that left the visible area
					var off = 1 - flake.depth
					if (flake.y < -off) flake.y += 1f + off
					if (flake.y > 1f + off) {
						flake.y -= 1f + off
						flake.x = Random.nextFloat()
					}
					if (flake.x < -off) flake.x += 1f + off
					if (flake.x > 1f  + off) flake.x -= 1f + off
				}
			}
			// Positions are fractions of the canvas, so x = 0.5 on a 1000-pixel-wide canvas
			// centres the flake at 500.
			val centerX = flake.x.toFloat() * canvas.width
			val centerY = flake.y.toFloat() * canvas.height
			if (bitmap != null)
				flake.velocity.run {
					// atan2(x, y) with its arguments in this order measures the heading from the y
					// axis, and it is converted to degrees for canvas.rotate.
					val angle = 180 *
							atan2(x.toDouble(), y.toDouble()).toFloat() / PI
					// This is the half-width of the square, so a size-12 flake at scale 1 spans 48
					// pixels.
					val size = 2 * flake.size * scale
					bounds.left = centerX - size
					bounds.top = centerY - size
					bounds.right = centerX + size
					bounds.bottom = centerY + size
					// Larger flakes are drawn more transparent
					var alpha = 255
					// Sizes are whole numbers from 5 to 25, so each one falls in exactly one band;
					// e.g. size 13 gets alpha 210.
					if (flake.size in 5f..10f) alpha = 255
					else if (flake.size in 11f..15f) alpha = 210
					else if (flake.size in 16f..20f) alpha = 170
					else if (flake.size in 21f..25f) alpha = 130
					paint.alpha = alpha
					canvas.save()
					canvas.rotate(angle.toFloat(), centerX, centerY)
					canvas.drawBitmap(bitmap!!, null, bounds, paint)
					canvas.restore()
				}
			else {
				flake.velocity.run {
					// The three segments are 24 × scale long, at angles of x − 1, x and x + 1
					// radians, and they cross at the flake's centre; their angles follow the
					// velocity's x component.
					val halfSize = 12f * scale

					val vxM = halfSize * cos(x - 1f)
					val vyM = halfSize * sin(x - 1f)
					val vxS = halfSize * cos(x)
					val vyS = halfSize * sin(x)
					val vxP = halfSize * cos(x + 1f)
					val vyP = halfSize * sin(x + 1f)

					canvas.drawLine(centerX - vxM, centerY - vyM, centerX + vxM, centerY + vyM,
							paint)
					canvas.drawLine(centerX - vxS, centerY - vyS, centerX + vxS, centerY + vyS,
							paint)
					canvas.drawLine(centerX - vxP, centerY - vyP, centerX + vxP, centerY + vyP,
							paint)
				}
			}
		}
	}

	override fun applyRotation(x: Float, y: Float, r: Int) {
		// Each case copies the input, scaled by 0.025, into the drift with its axes swapped or
		// negated; e.g. r = 0, x = 2, y = 4 gives velocityX 0.05 and velocityY -0.1. Any other r
		// leaves the drift unchanged.
		when (r) {
			0 -> {
				velocityX = 0.025f * x
				velocityY = -0.025f * y
			}
			1 -> {
				velocityX = 0.025f * y
				velocityY = 0.025f * x
			}
			8 -> {
				velocityX = -0.025f * x
				velocityY = 0.025f * y
			}
			9 -> {
				velocityX = -0.025f * y
				velocityY = -0.025f * x
			}
		}
	}
}
