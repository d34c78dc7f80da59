// Stand-in for com.github.clans.fab.FloatingActionMenu (Clans' FloatingActionButton library, not served):
// a menu button (its icon view, with the word "Menu") that shows and hides the child buttons added beside it; a child set GONE stays out.
package com.github.clans.fab

import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

class FloatingActionMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /** The menu button; its art is a placeholder, so it carries a word ("Menu") to be found by. */
    val menuIconView = ImageView(context).apply { setImageResource(android.R.drawable.ic_menu_more); contentDescription = "Menu" }
    var isOpened = false
        private set
    private var closeOnTouchOutside = false
    private var iconToggle: AnimatorSet? = null
    private var menuButtonListener: OnClickListener? = null

    init {
        orientation = VERTICAL
        addView(menuIconView)
        menuIconView.setOnClickListener { v -> menuButtonListener?.onClick(v) ?: toggle(true) }
    }

    fun setClosedOnTouchOutside(close: Boolean) { closeOnTouchOutside = close }
    fun setIconToggleAnimatorSet(set: AnimatorSet) { iconToggle = set }
    fun setOnMenuButtonClickListener(listener: OnClickListener) { menuButtonListener = listener }

    fun toggle(animate: Boolean) = if (isOpened) close(animate) else open(animate)

    fun open(animate: Boolean) = show(true, animate)

    fun close(animate: Boolean) = show(false, animate)

    private fun show(open: Boolean, animate: Boolean) {
        if (isOpened == open) return
        isOpened = open
        for (i in 0 until childCount) getChildAt(i).let { if (it !== menuIconView && it.visibility != View.GONE) it.visibility = if (open) View.VISIBLE else View.INVISIBLE }
        if (animate) iconToggle?.start()
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (child !== menuIconView && !isOpened) child.visibility = View.INVISIBLE
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (closeOnTouchOutside && isOpened && event.action == MotionEvent.ACTION_UP) { close(true); return true }
        return super.onTouchEvent(event)
    }
}
