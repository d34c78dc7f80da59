// Stand-in for AppIntro's AppIntro activity (com.github.appintro, not served): the slides one at a time above a
// "next" button, with the members the migration screen calls; permission results end in the denied/disabled callbacks.
package com.github.appintro

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

abstract class AppIntro : AppCompatActivity() {
    private val slides = ArrayList<Fragment>()
    private var position = -1
    private var buttonsEnabled = true
    private var backLocked = false
    private val container by lazy { FrameLayout(this).apply { id = View.generateViewId() } }
    private val nextButton by lazy { ImageButton(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(nextButton)
        })
        nextButton.setOnClickListener {
            val slide = slides.getOrNull(position)
            if (slide is SlidePolicy && !slide.isPolicyRespected()) slide.onUserIllegallyRequestedNextPage() else goToNextSlide()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (position < 0 && slides.isNotEmpty()) show(0)
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
    }

    /**
     * Only the next button moves between slides in this stub; AppIntro's pager also lets the user
     * swipe.
     */
    fun goToNextSlide() {
        if (position + 1 < slides.size) show(position + 1)
    }

    private fun show(index: Int) {
        position = index
        supportFragmentManager.beginTransaction().replace(container.id, slides[index]).commitNowAllowingStateLoss()
        onPageSelected(index)
    }

    open fun onPageSelected(position: Int) {
    }

    fun setButtonsEnabled(enabled: Boolean) {
        buttonsEnabled = enabled
        nextButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /**
     * Does nothing, and this stub has no skip button at all; AppIntro shows or hides its skip
     * button with this.
     */
    fun setSkipButtonEnabled(enabled: Boolean) {
    }

    fun setSystemBackButtonLocked(locked: Boolean) {
        backLocked = locked
    }

    @Deprecated("AppCompatActivity's")
    override fun onBackPressed() {
        if (!backLocked) super.onBackPressed()
    }

    fun setImageNextButton(image: Drawable) = nextButton.setImageDrawable(image)

    /**
     * Ignored here, as is setColorDoneText below; AppIntro colours its skip button and done label
     * with them.
     */
    fun setColorSkipButton(color: Int) {
    }

    fun setColorDoneText(color: Int) {
    }

    fun setImmersiveMode() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissions.forEachIndexed { i, permission ->
            if (grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permission)) onUserDeniedPermission(permission)
                else onUserDisabledPermission(permission)
                return
            }
        }
    }

    open fun onUserDeniedPermission(permissionName: String) {
    }

    open fun onUserDisabledPermission(permissionName: String) {
    }
}
