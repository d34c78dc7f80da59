/*
 * Handles a click on the sign-in form in one of two modes, chosen by which constructor built it.
 * The Apple mode builds an apple.com provider request with email and name scopes and a locale
 * parameter. It then sends the resulting Firebase task to a TaskCompleteListener on the fragment.
 * The other mode hides the message view and shows a forgot-password alert with a custom layout,
 * with a DialogHolder set as its show listener.
 */
package app.ui

import android.view.View

import com.google.firebase.auth.FirebaseAuth

import java.util.ArrayList
import java.util.Locale

import app.databinding.CommentInputBinding
import app.dialog.AlertDialogBuilder
import app.preferences.PreferenceUtils
import app.shared.AppleSignInRequestBuilder
import app.di.TaskCompleteListener

import mobi.cylerix.photoweather.R

class SignInClickHandler private constructor(
    private val type: Int,
    private val binding: CommentInputBinding,
    private val fragment: SocialLoginDialog,
    private val auth: FirebaseAuth,
) : (View) -> Unit {

    /**
     * Only the parameter order tells the two public constructors apart: binding, fragment, auth
     * gives type 1 (forgot password), and binding, auth, fragment gives type 0 (Apple sign-in).
     * Swapping the last two arguments switches the mode.
     */
    constructor(binding: CommentInputBinding, fragment: SocialLoginDialog, auth: FirebaseAuth) : this(
        1,
        binding,
        fragment,
        auth,
    )

    constructor(binding: CommentInputBinding, auth: FirebaseAuth, fragment: SocialLoginDialog) : this(
        0,
        binding,
        fragment,
        auth,
    )

    override operator fun invoke(it: View) {
        when (type) {
            0 -> {

                val partnerPassSignInRequestBuilder =
                    AppleSignInRequestBuilder.newProviderBuilder("apple.com", FirebaseAuth.getInstance())

                val scopes =
                    listOf("email", "name")

                // The scopes are copied into an ArrayList because Bundle.putStringArrayList
                // accepts only that type.
                val scopesList = ArrayList(scopes)
                partnerPassSignInRequestBuilder.providerBundle.putStringArrayList(
                    "com.google.firebase.auth.KEY_PROVIDER_SCOPES",
                    scopesList
                )

                // The saved app language wins. A missing or blank value falls back to the device
                // language, so "" on an English device becomes "en".
                var lang =
                    PreferenceUtils.getDefaultSharedPreferences(binding.container.context)
                        .getString("key_app_language", "")

                if (lang != null) {
                    if (lang.isBlank()) lang = Locale.getDefault().language
                    if (null == lang) {
                        lang = Locale.getDefault().language
                    }
                } else {
                    lang = Locale.getDefault().language
                }

                partnerPassSignInRequestBuilder.customParameters.putString("locale", lang)



                val provider = partnerPassSignInRequestBuilder.providerBundle
                val completeListener = TaskCompleteListener(fragment, 4)

                // Use the task auth already holds, else start the sign-in with the provider
                val prevResultTask = auth.d()
                // If auth already holds a task, the listener is attached to it and no new sign-in
                // is started.
                if (prevResultTask != null) {
                    prevResultTask.addOnCompleteListener(completeListener)
                } else {
                    auth.i(fragment.requireActivity(), AppleSignInRequestBuilder(provider, 20))
                        .addOnCompleteListener(completeListener)
                }


            }
            else -> {

                // The inline message is hidden before the reset dialog opens.
                binding.messageView.visibility = View.GONE
                val builder = AlertDialogBuilder(
                    it.context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                )

                // The view is cleared and a layout id is set, so the content is given only as the
                // forgot-password layout resource.
                builder.params.apply {
                    view = null
                    viewLayoutResId = R.layout.dialog_view_forgot_password
                }
                builder.setTitle(R.string.forgot_password_request_action_title)
                builder.setMessage(R.string.forgot_password_request_action_message)
                builder.params.iconId = android.R.drawable.ic_dialog_email

                // Both buttons get null listeners, so any click handling beyond the builder's
                // default comes from the show listener.
                val dialog = builder.setPositiveButton(android.R.string.ok, null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()

                // The listener is attached before show() so that it runs when the dialog first
                // appears. It gets the binding, fragment, auth and this dialog.
                dialog.setOnShowListener(
                    DialogHolder(binding, fragment, auth, dialog)
                )

                dialog.show()


            }
        }
    }
}
