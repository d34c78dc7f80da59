/*
 * Signs a user in to the Firebase app named "social" through Google, Facebook, email sign-in,
 * email sign-up or an anonymous account, all shown in one full-screen dialog. Every successful
 * path hands the Firebase user to handleCurrentUser, which returns the stored user or reads or
 * creates its document, stores it in the controller and closes with RESULT_OK and a "user"
 * parcelable. Facebook login is wired only once its SDK is initialised, either while the view is
 * built or when a sticky FacebookSdkInitializedEvent arrives between onStart and onStop. The
 * binding is shared by all callbacks and cleared in onDestroyView, so later callbacks reach it
 * null-safely.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.core.view.isVisible
import com.google.firebase.firestore.Source as EventCategory
import app.data.Analytics
import app.databinding.CommentInputBinding
import events.FacebookSdkInitializedEvent
import app.render.BackgroundRenderer
import app.premium.BillingManager
import app.premium.SocialBadgeController
import app.shared.NavigationArgs
import mobi.cylerix.photoweather.R
import whitelist.ClickListenerWrapper
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import mobi.cylerix.photoweather.features.social.model.SocialUser
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.regex.Pattern

class SocialLoginDialog : ResultDialogFragment() {
override fun isAutoDismissEnabled() = false
override fun onAttach(context: Context) {
super.onAttach(context)
// The application context must be Hilt's generated component manager, and the controller must
// really be a SocialBadgeController, or these casts throw.
val component = (context.applicationContext as dagger.hilt.internal.GeneratedComponentManager<*>).generatedComponent() as app.di.AppComponent
userManagerRepository = component.socialBadgeController.get() as SocialBadgeController
// The ID token requested for the web client id is what GoogleAuthProvider.getCredential needs
// later, so the Google flow cannot work without it.
val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).run {
requestIdToken(
getString(
R.string.default_web_client_id
)
)
requestEmail()
requestProfile()
build()
}
googleSignInClient = GoogleSignIn.getClient(context, gso)
}
override fun onCreate(savedInstanceState: Bundle?) {
super.onCreate(savedInstanceState)
setStyle(STYLE_NORMAL, R.style.SocialLoginDialog)
}
override fun onCreateDialog(savedInstanceState: Bundle?) = super.onCreateDialog(savedInstanceState).apply {
setOnKeyListener { _, keyCode, event ->
if (event.action != KeyEvent.ACTION_UP) {
false
} else {
when (keyCode) {
KeyEvent.KEYCODE_SEARCH -> {
true
}
// Consuming the key-up of back keeps it from reaching the dialog's own handling, so the dialog is
// left through a finished sign-in.
KeyEvent.KEYCODE_BACK -> {
true
}
else -> {
false
}
}
}
}
// The window resizes above the soft keyboard, so the inputs stay visible.
window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
}
override fun onCreateView(
inflater: LayoutInflater,
container: ViewGroup?,
savedInstanceState: Bundle?
): View? {
val binding = CommentInputBinding.inflate(inflater, container, false)
this.binding = binding
binding.surfaceView.setRenderer(BackgroundRenderer(requireContext()))
// FirebaseApp.getInstance throws IllegalStateException if no app named "social" has been
// initialised.
val firebaseApp = FirebaseApp.getInstance("social")
val auth = FirebaseAuth.getInstance(firebaseApp)
// Registration happens in onCreateView, before the fragment starts, which the activity result API
// requires.
val googleResult = registerForActivityResult(
androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
) { result ->
val accountTask = GoogleSignIn.getSignedInAccountFromIntent(result.data)
val account = if (accountTask.isSuccessful) accountTask.result else null
if (account == null) {
showError(getString(mobi.cylerix.instaweather.R.string.social_onFailureListener_message_google), accountTask.exception)
return@registerForActivityResult
}
setProgressVisible(true)
// Only the ID token is passed; the access token argument stays null.
auth.signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null))
.addOnCompleteListener { task ->
if (task.isSuccessful) {
// On success the progress bar stays visible; handleCurrentUser hides it once the user is resolved.
task.result?.user?.let(this@SocialLoginDialog::handleCurrentUser)
} else {
setProgressVisible(false)
showError(getString(mobi.cylerix.instaweather.R.string.social_onFailureListener_message_google), task.exception)
}
}
}
// A client missing from onAttach makes this click throw instead of launching nothing.
binding.googleButton.setOnClickListener(ClickListenerWrapper { googleResult.launch(googleSignInClient?.signInIntent ?: throw NullPointerException("googleSignInClient")) })
// Until the SDK is ready the button stays inert; onFacebookSdkInitialized enables it later.
if (com.facebook.FacebookSdk.isInitialized()) {
setupFacebookLogin()
} else {
binding.facebookButton.isEnabled = false
binding.facebookButton.isClickable = false
}
binding.skipButton.setOnClickListener(ClickListenerWrapper {
// Passing true disables the inputs and shows progress; the failure branch passes false to undo
// this.
setFormEnabled(binding, true)
auth.signInAnonymously()
.addOnCompleteListener { task ->
if (task.isSuccessful) {
task.result?.user?.let(this@SocialLoginDialog::handleCurrentUser)
} else {
setFormEnabled(binding, false)
showError(getString(mobi.cylerix.instaweather.R.string.social_addOnCompleteListener_message_anonymous), task.exception)
}
}
})
binding.forgotPasswordText.paintFlags = binding.forgotPasswordText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
binding.forgotPasswordText.setOnClickListener(ClickListenerWrapper {
val email = binding.emailInput.text.toString()
if (emailPattern.matcher(email).matches()) {
auth.sendPasswordResetEmail(email)
}
})
binding.toggleModeText.paintFlags = binding.toggleModeText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
// Each tap shows the flipper's next child, wrapping around after the last one.
binding.toggleModeText.setOnClickListener { binding.viewFlipper.showNext() }
binding.loginButton.setOnClickListener {
val email = binding.emailInput.text.toString()
val password = binding.passwordInput.text.toString()
setFormEnabled(binding, true)
auth.signInWithEmailAndPassword(email, password)
.addOnCompleteListener { task ->
if (task.isSuccessful) {
task.result?.user?.let(this@SocialLoginDialog::handleCurrentUser)
} else {
setFormEnabled(binding, false)
showError(getString(mobi.cylerix.instaweather.R.string.social_addOnCompleteListener_message_with_email), task.exception)
}
}
}
binding.termsText.text = Html.fromHtml(getString(R.string.social_terms))
// LinkMovementMethod makes the links in the terms text clickable.
binding.termsText.movementMethod = LinkMovementMethod.getInstance()
binding.displayNameInput.addTextChangedListener(ValidationTextWatcher(binding, this, 0))
binding.displayNameInput.customSelectionActionModeCallback = DisabledSelectionActionModeCallback()
// A saved display name wins over the one of the signed-in account
val displayName = savedInstanceState?.getString("displayName") ?: auth.currentUser?.displayName
// With neither a saved nor an account name, the field is set to an empty string.
binding.displayNameInput.setText(displayName ?: "")
binding.termsTextRegister.text = Html.fromHtml(getString(R.string.social_terms))
binding.termsTextRegister.movementMethod = LinkMovementMethod.getInstance()
binding.signUpButton.setOnClickListener(ClickListenerWrapper {
val email = binding.emailInput.text.toString()
val password = binding.passwordInput.text.toString()
setFormEnabled(binding, true)
FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).createUserWithEmailAndPassword(email, password)
.addOnCompleteListener { task ->
if (task.isSuccessful) {
task.result?.user?.let(this@SocialLoginDialog::handleCurrentUser)
} else {
setFormEnabled(binding, false)
showError(getString(mobi.cylerix.instaweather.R.string.social_addOnCompleteListener_message_with_email), task.exception)
}
}
})
// An already signed-in user is handed to handleCurrentUser, which closes the dialog with RESULT_OK
// once the user is resolved.
auth.currentUser?.let {
handleCurrentUser(it)
}
return binding.root
}
/**
 * Being sticky, an event posted before registration in onStart is still delivered; removing it
 * keeps it from being delivered again.
 */
@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
fun onFacebookSdkInitialized(event: FacebookSdkInitializedEvent) {
EventBus.getDefault().removeStickyEvent(event)
setupFacebookLogin()
}
private fun handleCurrentUser(user: FirebaseUser) {
val socialUser = userManagerRepository.currentUser?.user
// The signed-in account is already the stored one: hand it back right away
if (user.uid == socialUser?.id) {
setProgressVisible(false)
val bundle = Bundle()
bundle.putParcelable("user", socialUser)
resultData = bundle
resultCode = Activity.RESULT_OK
dismissAllowingStateLoss()
return
}
// A user not matching the stored one is looked up by uid (a new account gets its document); success
// stores the user, follows its document (as MainActivity does for a stored user) and closes with RESULT_OK
// and the user bundle.
Analytics.users()
.document(user.uid)
.get(EventCategory.DEFAULT)
.addOnCompleteListener { task ->
if (task.isSuccessful) {
// The typed name wins, then the account name, then the part of the email before '@' (an email with
// local part "abc" gives "abc"), and "Guest" only when all are missing.
val name = binding?.displayNameInput?.text?.toString().takeUnless { it.isNullOrBlank() } ?: user.displayName ?: user.email?.substringBefore('@') ?: "Guest"
// toObject yields null when the document does not exist; a new SocialUser is then written, without
// waiting for that write to finish.
val socialUser = task.result?.toObject(SocialUser::class.java)
?: SocialUser(id = user.uid, displayName = name, searchName = name.lowercase()).also { Analytics.users().document(user.uid).set(it) }
userManagerRepository.updateUser(NavigationArgs(requireContext().applicationContext, socialUser).also { it.startListening() })
setProgressVisible(false)
resultData = Bundle().apply { putParcelable("user", socialUser) }
resultCode = Activity.RESULT_OK
dismissAllowingStateLoss()
} else {
// On a failed read the form is re-enabled so the user can try again.
binding?.let { setFormEnabled(it, false) }
showError(getString(mobi.cylerix.instaweather.R.string.general_error), task.exception)
}
}
}
override fun onSaveInstanceState(outState: Bundle) {
// Read back in onCreateView, where it takes precedence over the account's display name.
outState.putString("displayName", binding?.displayNameInput?.text?.toString())
super.onSaveInstanceState(outState)
}
private fun setupFacebookLogin() {
// Results reach this callback through callbackManager, the same instance onDestroyView
// unregisters.
LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
override fun onSuccess(result: LoginResult) {
setProgressVisible(true)
val credential = FacebookAuthProvider.getCredential(result.accessToken.token)
FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signInWithCredential(credential)
.addOnFailureListener {
setProgressVisible(false)
showError(getString(mobi.cylerix.instaweather.R.string.social_onFailureListener_message_facebook), it)
}
.addOnCompleteListener { task ->
if (task.isSuccessful) {
task.result?.user?.let(this@SocialLoginDialog::handleCurrentUser)
}
}
}
// A cancelled Facebook login leaves the form as it was, with no message.
override fun onCancel() = Unit
override fun onError(error: FacebookException) {
showError(getString(mobi.cylerix.instaweather.R.string.social_onFailureListener_message_facebook), error)
}
})
binding?.facebookButton?.run {
isEnabled = true
isClickable = true
setOnClickListener(
ClickListenerWrapper {
// The login is started with this fragment as the caller, asking for email and public profile.
LoginManager.getInstance().logInWithReadPermissions(this@SocialLoginDialog, listOf("email", "public_profile"))
}
)
}
}
override fun onStart() {
super.onStart()
EventBus.getDefault().register(this)
}
/**
 * Unregistering before super.onStop stops Facebook events once the dialog is no longer visible.
 */
override fun onStop() = EventBus.getDefault().unregister(this).run {
super.onStop()
}
override fun onDestroyView() {
// Without an initialised Facebook SDK no callback was registered, and LoginManager cannot be made.
if (com.facebook.FacebookSdk.isInitialized()) LoginManager.getInstance().unregisterCallback(callbackManager)
// The key listener is removed together with the view.
dialog?.setOnKeyListener(null)
binding = null
super.onDestroyView()
}
private fun showError(text: String, throwable: Throwable?) {
context?.let {
Toast.makeText(it, text, Toast.LENGTH_LONG).show()
}
Log.e("UserLogIn", text, throwable)
}
/**
 * The flag is inverted for the inputs: true disables them and shows the progress bar, false
 * enables them and hides it.
 */
private fun setFormEnabled(binding: CommentInputBinding, enabled: Boolean) = with (binding) {
emailInput.isEnabled = !enabled
passwordInput.isEnabled = !enabled
confirmPasswordInput.isEnabled = !enabled
loginButton.isEnabled = !enabled
setProgressVisible(enabled)
}
/**
 * Does nothing when the view is gone, which protects callbacks that finish after onDestroyView.
 */
private fun setProgressVisible(visible: Boolean) = binding?.run{
progressBar.isVisible = visible
}
var binding: CommentInputBinding? = null
lateinit var userManagerRepository : SocialBadgeController
var socialRepository : BillingManager? = null
internal var googleSignInClient: GoogleSignInClient? = null
/**
 * A single manager per dialog instance, used for both registering and unregistering the Facebook
 * callback.
 */
val callbackManager = CallbackManagerImpl()
/**
 * The address needs a word-character local part, one or more dotted domain labels and a final
 * label of two to four characters.
 */
private val emailPattern = Pattern.compile("^[\\w-.]+@([\\w-]+\\.)+[\\w-]{2,4}$")
/**
 * The pattern is case-insensitive and matches either of the two words.
 */
val appNamePattern = Pattern.compile("(?i)(weathershot)|(photoplace)")
val invalidCharPattern = Pattern.compile("""[!~`€|£¢¥•√π÷×¶∆°©®™✓@#$%^&*\-+();:={}\[\],./<>?"'\\]""")
var lastEmail: String? = null
companion object {
@JvmStatic
fun newInstance() = SocialLoginDialog().apply { arguments = Bundle().apply { putInt("request_code", 1547) } }
}
}
