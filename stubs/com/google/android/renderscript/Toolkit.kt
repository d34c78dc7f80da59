// Stand-in for the RenderScript Intrinsics Replacement Toolkit (com.google.android.renderscript),
// which no registry serves: the blend, blur and 3x3 convolve calls that the app's filters make,
// done in plain Kotlin on the bitmap's pixels.
package com.google.android.renderscript

import android.graphics.Bitmap

object Toolkit {

    /** Blends [sourceBitmap] into [destBitmap] (same size) in place. */
    fun blend(mode: BlendingMode, sourceBitmap: Bitmap, destBitmap: Bitmap) {
        val w = destBitmap.width
        val h = destBitmap.height
        val src = IntArray(w * h).also { sourceBitmap.getPixels(it, 0, w, 0, 0, w, h) }
        val dst = IntArray(w * h).also { destBitmap.getPixels(it, 0, w, 0, 0, w, h) }
        for (i in dst.indices) {
            var out = 0
            for (shift in intArrayOf(24, 16, 8, 0)) {
                val s = (src[i] shr shift) and 0xff
                val d = (dst[i] shr shift) and 0xff
                out = out or ((s * d / 255) shl shift)
            }
            dst[i] = out
        }
        destBitmap.setPixels(dst, 0, w, 0, 0, w, h)
    }

    /** A box blur of the given radius; returns a new bitmap. */
    fun blur(inputBitmap: Bitmap, radius: Int = 5): Bitmap {
        val w = inputBitmap.width
        val h = inputBitmap.height
        val pixels = IntArray(w * h).also { inputBitmap.getPixels(it, 0, w, 0, 0, w, h) }
        val out = IntArray(w * h)
        for (y in 0 until h) for (x in 0 until w) {
            val sum = IntArray(4)
            var n = 0
            for (dy in -radius..radius) for (dx in -radius..radius) {
                val p = pixels[(y + dy).coerceIn(0, h - 1) * w + (x + dx).coerceIn(0, w - 1)]
                for (c in 0..3) sum[c] += (p shr (24 - c * 8)) and 0xff
                n++
            }
            out[y * w + x] = (0..3).fold(0) { acc, c -> acc or ((sum[c] / n) shl (24 - c * 8)) }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888)
    }

    /** Convolves the colour channels with a 3x3 kernel; alpha is kept. Returns a new bitmap. */
    fun convolve(inputBitmap: Bitmap, coefficients: FloatArray): Bitmap {
        val w = inputBitmap.width
        val h = inputBitmap.height
        val pixels = IntArray(w * h).also { inputBitmap.getPixels(it, 0, w, 0, 0, w, h) }
        val out = IntArray(w * h)
        for (y in 0 until h) for (x in 0 until w) {
            var color = pixels[y * w + x] and 0xff000000.toInt()
            for (shift in intArrayOf(16, 8, 0)) {
                var sum = 0f
                for (ky in 0..2) for (kx in 0..2) {
                    val p = pixels[(y + ky - 1).coerceIn(0, h - 1) * w + (x + kx - 1).coerceIn(0, w - 1)]
                    sum += ((p shr shift) and 0xff) * coefficients[ky * 3 + kx]
                }
                color = color or (sum.toInt().coerceIn(0, 255) shl shift)
            }
            out[y * w + x] = color
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888)
    }
}
