/*
 * Signs the current user out of the provider they signed in with: Facebook through LoginManager,
 * Google through the fragment's googleClient, and nothing for any other provider. Both branches of
 * the when on signOutMethod run the same provider check, so its value does not change the outcome.
 */
package app.ui

import android.content.DialogInterface
import auth.UserAccount
import com.facebook.login.LoginManager

internal class SignOutClickListener2(
    private val signOutMethod: Int,
    private val firebaseUser: UserAccount,
    private val socialLoginFragment: SocialLoginFragment
) : DialogInterface.OnClickListener {

    /**
     * The which argument, the button that was pressed, is ignored, so any button triggers the
     * sign-out.
     */
    public override fun onClick(dialogInterface: DialogInterface, which: Int) {
        when (signOutMethod) {
            0 -> {
                if (firebaseUser.signInProvider() == "facebook.com") {
                    LoginManager.getInstance().logOut()
                } else if (firebaseUser.signInProvider() == "google.com") {
                    this.socialLoginFragment.googleClient.signOut()
                }
            }
            else -> {
                if (firebaseUser.signInProvider() == "facebook.com") {
                    LoginManager.getInstance().logOut()
                } else if (firebaseUser.signInProvider() == "google.com") {
                    this.socialLoginFragment.googleClient.signOut()
                }
            }
        }
    }
}
