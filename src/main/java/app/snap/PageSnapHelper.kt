/*
 * Works out three things for the children of a c0_2 by overriding three methods of w0_2: which
 * child to align, how far (dx, dy) to scroll to align it, and which position a fling should end
 * at. d picks the reference child through findCenterView. b turns a child into a two-axis
 * distance. e turns fling velocity into a target position using estimateFlingItemCount. Two pairs
 * of orientation helpers are cached, and each is rebuilt when the layout manager it was made for
 * changes. e stores lastFlingVelocity before it calls d, and findCenterView reads that value, so
 * the most recent fling affects how the last item is picked.
 */
package app.snap

import android.graphics.PointF
import android.view.View
import androidx.recyclerview.widget.L_2
import androidx.recyclerview.widget.M_2
import androidx.recyclerview.widget.c0_2
import androidx.recyclerview.widget.n0_2
import androidx.recyclerview.widget.w0_2
import kotlin.math.abs

class PageSnapHelper : w0_2() {
    /**
     * The fling helpers are separate from horizontalHelper and verticalHelper and are created only
     * inside e. Each one is replaced when its b is not the same instance as the current layout
     * manager.
     */
    var verticalFlingHelper: L_2? = null
    var horizontalFlingHelper: L_2? = null
    var horizontalHelper: L_2? = null
    var verticalHelper: L_2? = null
    /**
     * e writes this value and findCenterView reads it; it stays 0 until e is first called.
     */
    var lastFlingVelocity = 0

    /**
     * Each axis is computed only when its flag on the layout manager holds, d for x and e for y,
     * and otherwise its distance is 0. Each distance is an edge value minus a reference value, so
     * the result is the signed gap between the two.
     */
    override fun b(layoutManager: c0_2, targetView: View): IntArray {
        var dy = 0
        val dx: Int
        if (layoutManager.d()) {
            val edge: Int
            val reference: Int
            // The last item, whose position plus one equals B(), is handled apart: comparing
            // helper.c with helper.l chooses between the e/k pair and the b/g pair. Every other
            // item is measured by e against D() of the helper's layout manager.
            if (c0_2.G(targetView) + 1 == layoutManager.B()) {
                val helper = getHorizontalHelper(layoutManager)
                if (helper.c(targetView) > helper.l()) {
                    edge = helper.e(targetView)
                    reference = helper.k()
                } else {
                    edge = helper.b(targetView)
                    reference = helper.g()
                }
            } else {
                val helper = getHorizontalHelper(layoutManager)
                edge = helper.e(targetView)
                reference = ((helper as L_2).b as c0_2).D()
            }
            dx = edge - reference
        } else {
            dx = 0
        }
        if (layoutManager.e()) {
            // The last item follows the same rule as on the x axis, and other items use F() of the
            // helper's layout manager as the reference.
            if (c0_2.G(targetView) + 1 == layoutManager.B()) {
                val helper = getVerticalHelper(layoutManager)
                val edge: Int
                val reference: Int
                if (helper.c(targetView) > helper.l()) {
                    edge = helper.e(targetView)
                    reference = helper.k()
                } else {
                    edge = helper.b(targetView)
                    reference = helper.g()
                }
                dy = edge - reference
            } else {
                val helper = getVerticalHelper(layoutManager)
                dy = helper.e(targetView) - ((helper as L_2).b as c0_2).F()
            }
        }
        return intArrayOf(dx, dy)
    }

    /**
     * e is checked before d, so when both flags hold the vertical helper decides the child, and
     * when neither holds no child is returned.
     */
    override fun d(layoutManager: c0_2): View? {
        if (layoutManager.e()) {
            return findCenterView(layoutManager, getVerticalHelper(layoutManager))
        } else if (layoutManager.d()) {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager))
        }
        return null
    }

    /**
     * Returns -1 when no target can be found: the layout manager is not an n0_2, B() is 0, no
     * reference child exists, that child's position is -1, a(lastPosition) returns null, or the
     * estimated item count is 0.
     */
    override fun e(layoutManager: c0_2, velocityX: Int, velocityY: Int): Int {
        this.lastFlingVelocity = if (layoutManager.e()) {
            velocityY
        } else if (layoutManager.d()) {
            velocityX
        } else {
            0
        }
        var result = -1
        if (layoutManager is n0_2) {
            val itemCount = layoutManager.B()
            if (itemCount != 0) {
                val view = d(layoutManager)
                if (view != null) {
                    val position = c0_2.G(view)
                    if (position != -1) {
                        val lastPosition = itemCount - 1
                        // Only the sign of the returned point is used, to flip each estimated item
                        // count, and the point is taken for the last position.
                        val pointF: PointF? = (layoutManager as n0_2).a(lastPosition)
                        if (pointF != null) {
                            var deltaX: Int
                            if (layoutManager.d()) {
                                val helper = this.horizontalFlingHelper
                                if (helper == null || helper.b as c0_2 !== layoutManager) {
                                    this.horizontalFlingHelper = L_2(layoutManager, 0)
                                }
                                deltaX = estimateFlingItemCount(layoutManager, this.horizontalFlingHelper!!, velocityX, 0)
                                if (pointF.x < 0.0f) {
                                    deltaX = -deltaX
                                }
                            } else {
                                deltaX = 0
                            }
                            var deltaY: Int
                            if (layoutManager.e()) {
                                val helper = this.verticalFlingHelper
                                if (helper == null || helper.b as c0_2 !== layoutManager) {
                                    this.verticalFlingHelper = L_2(layoutManager, 1)
                                }
                                deltaY = estimateFlingItemCount(layoutManager, this.verticalFlingHelper!!, 0, velocityY)
                                if (pointF.y < 0.0f) {
                                    deltaY = -deltaY
                                }
                            } else {
                                deltaY = 0
                            }
                            // When e holds, the vertical count overwrites the horizontal one, so a
                            // single axis drives the result even if both flags hold.
                            if (layoutManager.e()) {
                                deltaX = deltaY
                            }
                            // The target is clamped into 0..lastPosition. From position 3 with a
                            // delta of -5 the target is 0, and from position 8 of 10 items with a
                            // delta of 4 it is 9.
                            if (deltaX != 0) {
                                var target = 0
                                val next = position + deltaX
                                if (next >= 0) {
                                    target = next
                                }
                                result = if (target >= itemCount) lastPosition else target
                            }
                        }
                    }
                }
            }
        }
        return result
    }

    // Converts the projected fling distance into a number of items using the average child size
    fun estimateFlingItemCount(
        layoutManager: c0_2,
        helper: M_2,
        velocityX: Int,
        velocityY: Int
    ): Int {
        // The fling on b starts at the origin with unbounded limits, so finalX and finalY are the
        // projected travel along each axis.
        b.fling(0, 0, velocityX, velocityY, Int.MIN_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MAX_VALUE)
        val distances = intArrayOf(b.finalX, b.finalY)
        // Average spacing comes from the lowest- and highest-positioned children that have a valid
        // position. For positions 4 to 7, with a smallest e of 0 and a largest b of 800, each
        // child gets 800 / 4 = 200, and a projected distance of 650 rounds to 3 items.
        val childCount = layoutManager.v()
        var distancePerChild = 1.0f
        if (childCount != 0) {
            var first: View? = null
            var maxPosition = Int.MIN_VALUE
            var minPosition = Int.MAX_VALUE
            var last: View? = null
            for (index in 0 until childCount) {
                val child = layoutManager.u(index)
                val position = c0_2.G(child)
                if (position != -1) {
                    if (position < minPosition) {
                        first = child
                        minPosition = position
                    }
                    if (position > maxPosition) {
                        last = child
                        maxPosition = position
                    }
                }
            }
            if (first != null && last != null) {
                val start = Math.min(helper.e(first), helper.e(last))
                val total = Math.max(helper.b(first), helper.b(last)) - start
                if (total != 0) {
                    distancePerChild = total * 1.0f / (maxPosition - minPosition + 1)
                }
            }
        }
        // With no children or a zero span the divisor stays 1, and a span that yields zero or less
        // returns 0 items.
        if (distancePerChild <= 0.0f) {
            return 0
        }
        // The axis with the larger absolute projection wins, ties go to y, and the sign of that
        // distance is kept.
        val distance = if (abs(distances[0]) > abs(distances[1])) distances[0] else distances[1]
        return Math.round(distance / distancePerChild)
    }

    /**
     * Returns null when there are no children and the single child when there is one. Otherwise it
     * keeps the child whose e lies closest to helper.k(). After a positive lastFlingVelocity, the
     * last item can also be chosen when its b is closer to helper.g() than the best so far.
     * minDistance is not updated in that case, so a later, closer child can still replace it.
     */
    fun findCenterView(layoutManager: c0_2, helper: M_2): View? {
        val childCount = layoutManager.v()
        var view: View? = null
        if (childCount != 0) {
            if (childCount != 1) {
                val startAfterPadding = helper.k()
                val endAfterPadding = helper.g()
                var minDistance = Int.MAX_VALUE
                for (i in 0 until childCount) {
                    val childAt = layoutManager.u(i) ?: continue
                    val decoratedStart = helper.e(childAt)
                    val decoratedEnd = helper.b(childAt)
                    val absDistance = abs(decoratedStart - startAfterPadding)
                    if (absDistance < minDistance) {
                        view = childAt
                        minDistance = absDistance
                    } else if (this.lastFlingVelocity > 0 &&
                        c0_2.G(childAt) + 1 == layoutManager.B() &&
                        abs(decoratedEnd - endAfterPadding) < minDistance
                    ) {
                        view = childAt
                    }
                }
            } else {
                view = layoutManager.u(0)
            }
        }
        return view
    }

    /**
     * Caches one L_2 built with 0 and rebuilds it whenever its b differs from the given layout
     * manager, so a helper made for a previous layout manager is not reused.
     */
    fun getHorizontalHelper(layoutManager: c0_2): M_2 {
        var helper = this.horizontalHelper
        if (helper != null) {
            if (helper.b as c0_2 != layoutManager) {
                helper = L_2(layoutManager, 0)
                this.horizontalHelper = helper
            }
        } else {
            helper = L_2(layoutManager, 0)
            this.horizontalHelper = helper
        }
        return helper
    }

    /**
     * Uses the same caching as the horizontal helper, with the L_2 built with 1.
     */
    fun getVerticalHelper(layoutManager: c0_2): M_2 {
        var helper = this.verticalHelper
        if (helper != null) {
            if (helper.b as c0_2 != layoutManager) {
                helper = L_2(layoutManager, 1)
                this.verticalHelper = helper
            }
        } else {
            helper = L_2(layoutManager, 1)
            this.verticalHelper = helper
        }
        return helper
    }
}
