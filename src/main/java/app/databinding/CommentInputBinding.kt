/*
 * Wraps the comment_input layout's root view and looks up each of its child views once, when the
 * binding is built, so callers read them as properties. The private constructor leaves inflate as
 * the only way to make one: it inflates the layout with the given parent and attach flag and hands
 * the result to the constructor. Every lookup ends in !!, so a layout lacking any of these ids
 * fails with a NullPointerException while the binding is built, not later when the view is used.
 */
package app.databinding

import android.opengl.GLSurfaceView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper
import mobi.cylerix.photoweather.R

/** View binding of layout/comment_input.xml, the social sign-in dialog. */
class CommentInputBinding private constructor(val root: View) {
    val surfaceView: GLSurfaceView = root.findViewById(R.id.surfaceView)!!
    val googleButton: Button = root.findViewById(R.id.googleButton)!!
    val facebookButton: Button = root.findViewById(R.id.facebookButton)!!
    val emailInput: EditText = root.findViewById(R.id.emailInput)!!
    val passwordInput: EditText = root.findViewById(R.id.passwordInput)!!
    val confirmPasswordInput: EditText = root.findViewById(R.id.confirmPasswordInput)!!
    val displayNameInput: EditText = root.findViewById(R.id.displayNameInput)!!
    val viewFlipper: ViewFlipper = root.findViewById(R.id.viewFlipper)!!
    val loginButton: Button = root.findViewById(R.id.loginButton)!!
    val signUpButton: Button = root.findViewById(R.id.signUpButton)!!
    val forgotPasswordText: TextView = root.findViewById(R.id.forgotPasswordText)!!
    val toggleModeText: TextView = root.findViewById(R.id.toggleModeText)!!
    val termsText: TextView = root.findViewById(R.id.termsText)!!
    val termsTextRegister: TextView = root.findViewById(R.id.termsTextRegister)!!
    val skipButton: Button = root.findViewById(R.id.skipButton)!!
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)!!

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            CommentInputBinding(inflater.inflate(R.layout.comment_input, parent, attachToParent))
    }
}
