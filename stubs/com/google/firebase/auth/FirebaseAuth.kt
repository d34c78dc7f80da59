// Stand-in for Firebase Auth (not served by the registry): one instance per FirebaseApp, keeping its accounts
// (email/password, anonymous, Google/Facebook tokens) in memory for the run, answering through play-services Tasks.
package com.google.firebase.auth

import android.app.Activity
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseAuth private constructor(val app: FirebaseApp) {
    private val byEmail = HashMap<String, FirebaseUser>()
    private val byToken = HashMap<String, FirebaseUser>()
    internal val passwords = HashMap<String, String>()

    var currentUser: FirebaseUser? = null
        private set

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = answer {
        if (email.isBlank() || !email.contains('@')) throw FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
        if (password.length < 6) throw FirebaseAuthException("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more.")
        if (byEmail.containsKey(email.lowercase())) throw FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
        val user = FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").take(28), false)
        user.link(EmailAuthProvider.PROVIDER_ID, email)
        user.email = email
        byEmail[email.lowercase()] = user
        passwords[user.uid] = password
        user
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = answer { emailUser(email, password) }

    private fun emailUser(email: String, password: String): FirebaseUser {
        val user = byEmail[email.lowercase()]
            ?: throw FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")
        if (passwords[user.uid] != password) throw FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.")
        return user
    }

    /**
     * Always makes a new anonymous user here, unlike Firebase Auth, which returns the current user
     * when an anonymous one is already signed in.
     */
    fun signInAnonymously(): Task<AuthResult> = answer { FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").take(28), true) }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = answer {
        if (credential.provider == EmailAuthProvider.PROVIDER_ID) {
            return@answer emailUser(credential.token!!, credential.secret ?: "")
        }
        val token = credential.token ?: throw FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed.")
        byToken.getOrPut(credential.provider + ":" + token) {
            FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").take(28), false).also { it.link(credential.provider, token) }
        }
    }

    /**
     * Only checks that the email is registered and sends nothing, where Firebase Auth emails a
     * reset link.
     */
    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (byEmail.containsKey(email.lowercase())) Tasks.forResult(null)
        else Tasks.forException(FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."))

    /** Web sign-in (Apple) needs a browser and a server: it always reports the flow as cancelled. */
    fun startActivityForSignInWithProvider(activity: Activity, provider: OAuthProvider): Task<AuthResult> =
        Tasks.forException(FirebaseAuthException("ERROR_WEB_CONTEXT_CANCELED", "The web operation was canceled by the user."))

    fun signOut() {
        currentUser = null
    }

    internal fun linkCredential(user: FirebaseUser, credential: AuthCredential): FirebaseUser {
        if (credential.provider == EmailAuthProvider.PROVIDER_ID) {
            val email = credential.token!!.lowercase()
            if (byEmail.containsKey(email)) throw FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
            byEmail[email] = user
            passwords[user.uid] = credential.secret ?: ""
            user.email = credential.token
        } else {
            val key = credential.provider + ":" + credential.token
            if (byToken[key].let { it != null && it !== user }) throw FirebaseAuthException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account.")
            byToken[key] = user
        }
        user.link(credential.provider, credential.token)
        user.isAnonymous = false
        return user
    }

    internal fun forget(user: FirebaseUser, provider: String?) {
        byEmail.values.removeAll { it === user && (provider == null || provider == EmailAuthProvider.PROVIDER_ID) }
        byToken.entries.removeAll { it.value === user && (provider == null || it.key.startsWith("$provider:")) }
        if (provider == null) {
            passwords.remove(user.uid)
            if (currentUser === user) currentUser = null
        }
    }

    /**
     * Tasks come back already complete from this stub, unlike Firebase Auth, whose tasks finish
     * later once the server answers.
     */
    private fun answer(block: () -> FirebaseUser): Task<AuthResult> = try {
        val user = block()
        currentUser = user
        Tasks.forResult(AuthResult(user))
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    companion object {
        private val instances = java.util.IdentityHashMap<FirebaseApp, FirebaseAuth>()

        @JvmStatic
        fun getInstance(): FirebaseAuth = getInstance(FirebaseApp.getInstance())

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseAuth = synchronized(instances) {
            instances.getOrPut(app) { FirebaseAuth(app) }
        }
    }
}

class AuthResult(val user: FirebaseUser?)

open class FirebaseAuthException(val errorCode: String, message: String) : Exception(message)

/** One provider entry of a user ("firebase" first, then each linked provider). */
class UserInfo(val providerId: String, val uid: String, val email: String?, val isEmailVerified: Boolean)

class FirebaseUser internal constructor(private val auth: FirebaseAuth, val uid: String, isAnonymous: Boolean) {
    var isAnonymous = isAnonymous
        internal set
    var email: String? = null
        internal set
    var displayName: String? = null
        internal set
    var photoUrl: Uri? = null
        internal set
    private val links = LinkedHashMap<String, String?>()

    val providerId: String get() = "firebase"

    val providerData: List<UserInfo>
        get() = listOf(UserInfo("firebase", uid, email, false)) + links.map { (p, id) -> UserInfo(p, id ?: uid, email, false) }

    internal fun link(provider: String, id: String?) {
        links[provider] = id
    }

    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> = try {
        Tasks.forResult(AuthResult(auth.linkCredential(this, credential)))
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    fun unlink(provider: String): Task<AuthResult> {
        if (links.remove(provider) == null) return Tasks.forException(FirebaseAuthException("ERROR_NO_SUCH_PROVIDER", "User was not linked to an account with the given provider."))
        auth.forget(this, provider)
        if (provider == EmailAuthProvider.PROVIDER_ID) email = null
        return Tasks.forResult(AuthResult(this))
    }

    fun reauthenticate(credential: AuthCredential): Task<Void> {
        val ok = if (credential.provider == EmailAuthProvider.PROVIDER_ID) auth.passwords[uid] == credential.secret && email.equals(credential.token, true)
        else links[credential.provider] == credential.token
        return if (ok) Tasks.forResult(null)
        else Tasks.forException(FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is incorrect."))
    }

    /**
     * Always succeeds here, while Firebase Auth can fail this call when the last sign-in is too
     * old and ask for reauthentication.
     */
    fun delete(): Task<Void> {
        auth.forget(this, null)
        return Tasks.forResult(null)
    }
}

/** provider: the provider id; token: the id token, access token or email; secret: the password. */
open class AuthCredential internal constructor(val provider: String, internal val token: String?, internal val secret: String? = null)

object GoogleAuthProvider {
    const val PROVIDER_ID = "google.com"

    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(PROVIDER_ID, idToken ?: accessToken)
}

object FacebookAuthProvider {
    const val PROVIDER_ID = "facebook.com"

    @JvmStatic
    fun getCredential(accessToken: String): AuthCredential = AuthCredential(PROVIDER_ID, accessToken)
}

object EmailAuthProvider {
    const val PROVIDER_ID = "password"
    const val EMAIL_PASSWORD_SIGN_IN_METHOD = "password"

    @JvmStatic
    fun getCredential(email: String, password: String): AuthCredential = AuthCredential(PROVIDER_ID, email, password)
}

class OAuthProvider private constructor(val providerId: String) {
    class Builder internal constructor(private val providerId: String) {
        /**
         * Scopes and custom parameters are dropped here, while Firebase's builder passes them on
         * to the provider.
         */
        fun setScopes(scopes: List<String>): Builder = this
        fun addCustomParameter(key: String, value: String): Builder = this
        fun build(): OAuthProvider = OAuthProvider(providerId)
    }

    companion object {
        @JvmStatic
        fun newBuilder(providerId: String, auth: FirebaseAuth): Builder = Builder(providerId)
    }
}
