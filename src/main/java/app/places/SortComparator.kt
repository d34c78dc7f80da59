/*
 * Compares items in one of three modes fixed at construction, with comparisonData supplying what
 * each mode needs. Mode 0 orders Addresses by ascending cost from a map, and compareValues places
 * a null or missing cost first. Mode 2 orders toggle-group buttons unchecked before checked, then
 * unpressed before pressed, then by child index. Mode 4 orders Rationals by closeness to a target
 * ratio. Any other mode throws IllegalArgumentException.
 */
package app.places

import android.location.Address
import android.media.MediaCodecInfo
import android.util.Rational
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

class SortComparator : Comparator<Any?> {

    private val comparisonMode: Int
    private val comparisonData: Any

    constructor(
        data: Any,
        mode: Int
    ) {
        this.comparisonMode = mode
        this.comparisonData = data
    }


    @Suppress("UNCHECKED_CAST")
    override fun compare(first: Any?, second: Any?): Int {
        when (this.comparisonMode) {
            0 -> {
                val addr0 = first as Address?
                val costs = this.comparisonData as HashMap<Address?, Float?>
                val cost0 = costs[addr0]
                val addr1 = second as Address?
                val cost1 = costs[addr1]

                return compareValues(cost0, cost1)
            }

            2 -> {
                val button1 = first as MaterialButton
                val button2 = second as MaterialButton

                var rel = button1.isChecked.compareTo(button2.isChecked)

                if(rel == 0){
                    rel = button1.isPressed.compareTo(button2.isPressed)

                    if(rel == 0) {
                        val group = this.comparisonData as MaterialButtonToggleGroup
                        // The child index breaks the remaining ties, so buttons in the same state
                        // keep their layout order.
                        rel = group.indexOfChild(button1).compareTo(group.indexOfChild(button2))
                    }
                }

                return rel
            }

            4 -> {
                val ratioA = first as Rational
                val ratioB = second as Rational
                val target = this.comparisonData as Rational

                // closeness to the target ratio as smaller over larger; closer ratios sort first
                val numFactorA = ratioA.toFloat()
                // With target 16/9 ≈ 1.78, 4/3 ≈ 1.33 scores 1.33/1.78 ≈ 0.75 and 2/1 scores
                // 1.78/2 ≈ 0.89, so 2/1 sorts before 4/3.
                val numFactorAdj = if (numFactorA > target.toFloat()) target.toFloat() / numFactorA else numFactorA / target.toFloat()

                val numFactorB = ratioB.toFloat()
                val numFactorBadj = if (numFactorB > target.toFloat()) target.toFloat() / numFactorB else numFactorB / target.toFloat()

                return numFactorBadj.compareTo(numFactorAdj)
            }

            else -> throw IllegalArgumentException("comparison mode $comparisonMode")
        }
    }
}
