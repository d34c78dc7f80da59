/*
 * Type code 1 starts a Facebook login on the dialog asking for email and public_profile; every
 * other code stores the argument, cast to String?, as lastEmail.
 */
package app.ui

import com.facebook.login.LoginManager

class ClickActionLambda(
    val target: SocialLoginDialog,
    val type: Int,
) : (Any?) -> Unit {
    override operator fun invoke(it: Any?) {
        when (type) {
            0 -> target.lastEmail = it as String?
            1 -> LoginManager.getInstance().logInWithReadPermissions(target, target.callbackManager, listOf("email", "public_profile"))
            else -> target.lastEmail = it as String?
        }
    }
}
