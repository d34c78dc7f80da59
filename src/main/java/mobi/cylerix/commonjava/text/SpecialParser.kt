/*
 * Turns a ratio string such as "16:9" into numerator divided by denominator (about 1.78), or a
 * plain number string into its value. Unparsable parts, and any result not above zero, come out as
 * 0.
 */
package mobi.cylerix.commonjava.text

object SpecialParser {

    fun parseDimensionRatio(ratio: String): Float {
        // The trailing run on the whole expression clamps every branch's result, so negative and
        // NaN results also return 0.
        return if(ratio.isNotEmpty()) {
            val length = ratio.length
            val delimiter = ratio.indexOf(':')

            // A colon at the last index falls to the plain-number branch, where "16:" fails to
            // parse and yields 0.
            if(delimiter >= 0 && delimiter < length-1) {
                val num = ratio.substring(0, delimiter)
                val denom = ratio.substring(delimiter+1)

                if(num.isNotEmpty() && denom.isNotEmpty()) {
                    try {
                        // Float division never throws here: "1:0" gives Infinity, which passes the
                        // clamp, while "0:0" gives NaN, which becomes 0.
                        num.toFloat() / denom.toFloat()
                    } catch (numberFormatException: NumberFormatException) {
                        0F
                    }
                } else {
                    0F
                }
            } else {
                if(ratio.isNotEmpty()) {
                    try {
                        ratio.toFloat()
                    } catch (numberFormatException: NumberFormatException) {
                        0F
                    }
                } else {
                    0F
                }
            }
        } else {
            0F
        }.run { if(this>0) this else 0F }
    }

}
