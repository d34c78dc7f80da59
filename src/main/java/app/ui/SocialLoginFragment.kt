/*
 * Builds the account screen of the "social" Firebase app: Google, Facebook and Apple rows plus an
 * email form, each styled by which providers the current user has already linked. onCreateView
 * finds every required view and keeps them in a ProviderSignInBinding. It prepares the Google
 * client and result launcher, registers the Facebook callback and wires each row to a
 * SocialLoginClickListener before the first updateButtons call. Those listeners call back into the
 * launcher, client, callback manager and confirm dialog held here, so onCreateView must finish
 * before any row is clicked. onDestroyView undoes the registrations and clears binding, and
 * signOut ends both Firebase sessions and the provider sessions before dismissing.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import app.activity.result.ActivityResultListener
import app.callback.CallbackAdapter
import app.databinding.ProviderSignInBinding
import app.events.ActivityListResetEvent
import app.handlers.ClickValueRetriever
import app.premium.SocialBadgeController
import app.settings.DialogClickListener
import whitelist.ClickListenerWrapper
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import mobi.cylerix.photoweather.features.social.model.SocialUser
import org.greenrobot.eventbus.EventBus
import java.util.regex.Pattern

class SocialLoginFragment : BaseDialogFragment() {

    lateinit var googleActivityContract: ActivityResultLauncher<Intent>
    lateinit var googleClient:           GoogleSignInClient
    val emailPattern: Pattern = Pattern.compile("^[\\w-.]+@([\\w-]+\\.)+[\\w-]{2,4}$")
    var viewModel: SocialBadgeController? = null
    /**
     * Shared with the Facebook branch of SocialLoginClickListener; onCreateView registers it with
     * LoginManager and onDestroyView unregisters it.
     */
    val callbackManager: CallbackManagerImpl = CallbackManagerImpl()
    /**
     * Non-null from a successful onCreateView until onDestroyView; updateButtons does nothing
     * outside that window.
     */
    var binding: ProviderSignInBinding? = null

    override
    fun onCreate(
        icon : Bundle?
    ) {
        super.onCreate(icon)
        // Style 0 is DialogFragment.STYLE_NORMAL; the second argument is a theme resource.
        setStyle(0, 2132017615)
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(2131558828, container, false)
        // On the first missing view, id holds its resource id
        var id = 2131362194
        // Each lookup leaves the block on null, so the throw below runs only for a failed lookup,
        // with id naming it; views checked without a name must exist but are not kept in the
        // binding.
        run {
            val button = ViewBindings.findChildViewById<Button>(view, id) ?: return@run
            id = 2131362195
            val appleLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run
            id = 2131362196
            val facebookLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run
            id = 2131362197
            val googleLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run
            id = 2131362485
            val emailEditText = ViewBindings.findChildViewById<TextInputEditText>(view, id) ?: return@run
            id = 2131362486
            val passwordEditText = ViewBindings.findChildViewById<TextInputEditText>(view, id) ?: return@run
            id = 2131362487
            val passwordRepeatEditText = ViewBindings.findChildViewById<TextInputEditText>(view, id) ?: return@run
            id = 2131362500
            ViewBindings.findChildViewById<TextInputLayout>(view, id) ?: return@run
            id = 2131362689
            ViewBindings.findChildViewById<Guideline>(view, id) ?: return@run
            id = 2131362690
            ViewBindings.findChildViewById<Guideline>(view, id) ?: return@run
            id = 2131362745
            ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = 2131362747
            val facebookIcon = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = 2131362749
            ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = 2131362780
            val formLayout = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = 2131362799
            val infoText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = 2131363057
            ViewBindings.findChildViewById<TextInputLayout>(view, id) ?: return@run
            id = 2131363058
            ViewBindings.findChildViewById<TextInputLayout>(view, id) ?: return@run
            id = 2131363412
            ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = 2131363431
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = 2131363432
            val facebookText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = 2131363433
            val googleText = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = 2131363446
            ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run

            val root = view as ConstraintLayout
            val f = ProviderSignInBinding(root, button, appleLayout, facebookLayout, googleLayout, emailEditText,
                passwordEditText, passwordRepeatEditText, facebookIcon, formLayout, infoText, facebookText, googleText)
            binding = f

            button.setOnClickListener(
                ClickValueRetriever(15, f, this))

            //********************************  Google Sign In  *********************************//

            val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.m)
            builder.b(getString(2131951938))
            builder.a.add(GoogleSignInOptions.o)
            builder.a.add(GoogleSignInOptions.n)
            val gso: GoogleSignInOptions = builder.build()

            // The Google click listener uses this client's sign-in intent and signOut calls on it,
            // so neither may run before this line.
            googleClient = GoogleSignIn.getClient(root.context, gso)

            // The launch result goes to an ActivityResultListener bound to this fragment;
            // onDestroyView unregisters this launcher, and each new view registers a fresh one.
            googleActivityContract = registerForActivityResult(androidx.fragment.app.e0(5),
                ActivityResultListener(this, 15))

            // Each provider row wraps a SocialLoginClickListener: mode 0 for Google, 1 for
            // Facebook, and the two-argument constructor for Apple.
            googleLayout.setOnClickListener(
                ClickListenerWrapper(
                    SocialLoginClickListener(0, f, this)))

            //********************************  Facebook Sign In  *********************************//

            LoginManager.getInstance().registerCallback(callbackManager, CallbackAdapter(this, 5))

            // Forced visible here, but updateButtons below hides it again when both Facebook and a
            // password are linked.
            facebookLayout.visibility = View.VISIBLE
            facebookLayout.isClickable = true

            facebookLayout.setOnClickListener(
                ClickListenerWrapper(
                    SocialLoginClickListener(1, f, this)))

            //********************************  Apple Sign In   **********************************//

            appleLayout.setOnClickListener(
                ClickListenerWrapper(
                    SocialLoginClickListener(f, this)))

            // Runs after all listeners are set, so the rows first show the state of the current
            // user.
            updateButtons ()

            return root
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Works on the current user of the "social" app; with no user nothing is called, otherwise the
     * task's result goes to ReauthListener with this fragment and the same credential.
     */
    fun reauthenticate(credential: AuthCredential) {
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser?.
        D(credential)?.addOnCompleteListener(
            ReauthListener(0, credential, this))
    }

    fun logError (
        alert:     String
        ,
        exception: Exception
    ) {
        // The toast needs an attached context and is skipped after detaching; the log entry is
        // always written.
        getContext()?.let { Toast.makeText(it, alert, Toast.LENGTH_LONG).show() }
        Log.e("UserLogIn", alert, exception)
    }

    public
    fun showConfirmDialog (
        activity: Context
    ) {
        // The positive label is the same string resource updateButtons puts on linked rows, and
        // its click goes to ConfirmClickListener bound to this fragment; cancel only gets a
        // DialogClickListener.
        val alertDialog: AlertDialog       = AlertDialog.Builder(activity, 2132017709)
                .setTitle       (                    getString(2131951956)  )
                .setMessage     (                    getString(2131952331) )
                .setPositiveButton (2131952330
                    ,
                    ConfirmClickListener(this, 0)
                ).setNegativeButton(android.R.string.cancel
                    ,                   DialogClickListener(3))
                .create()
            alertDialog.show()
    }


    companion object {
        const val DEFAULT_MODE = 0
    }

    public
    fun updateButtons() {
        // Does nothing once onDestroyView has cleared binding.
        val f = binding ?: return
        val user: FirebaseUser?             = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser
        // Provider ids of the linked accounts; with no user the list is empty, so the Google and
        // Facebook rows take their unlinked look and the form shows.
        val providers: List<String>  = user?.providerData?.map { it.providerId } ?: emptyList()
        val activity: Context      = (f.root as ConstraintLayout).context


        //********************************  Sign Out & Email Sign Up   *********************************//

        val facebookColorGray = ContextCompat.getColor(activity, 2131100757)
        val nativeButtonLayout = f.formLayout as LinearLayout
        val passwordChangeButton = f.actionButton as Button
        // "password" is the Firebase provider id for email and password accounts; with it the
        // email form is hidden and the action button turns white with black text.
        val hasPassword            = providers.contains("password")
        if (hasPassword) {
            nativeButtonLayout.visibility = View.GONE
            passwordChangeButton.setBackgroundColor(Color.WHITE)
            passwordChangeButton.setText(2131952330)
            passwordChangeButton.setTextColor(Color.BLACK)
        } else {
            nativeButtonLayout.visibility = View.VISIBLE

            val profileChangeButton = f.emailEditText as TextInputEditText
            val email               = user?.email
            // A null or blank email leaves the field empty and editable; otherwise it shows the
            // email and is disabled.
            if (email == null || email.isBlank()) {
                profileChangeButton.setText(null)
                profileChangeButton.setTextColor(ContextCompat.getColor(activity, 2131100762))
                profileChangeButton.isEnabled               = true
            } else {
                profileChangeButton.setText(user?.email)
                profileChangeButton.setTextColor(ContextCompat.getColor(activity, 2131100763))
                profileChangeButton.isEnabled   = false
            }

            passwordChangeButton.setBackgroundColor(facebookColorGray)
            passwordChangeButton.setText(2131951657)
            passwordChangeButton.setTextColor(Color.WHITE)
        }



        //********************************  Google Sign In   *********************************//

        val isSignedIn: Boolean  = providers.contains (GoogleAuthProvider.PROVIDER_ID)
        val googleSignInGroup = f.googleButton as ConstraintLayout
        val googleSignInText = f.googleText as TextView
        // Three cases, e.g. for providers ["google.com"] the row turns white with black text; a
        // linked password as well hides the row, and no Google link gives a gray row with white
        // text.
        if (isSignedIn) {
            if (hasPassword) {
                googleSignInGroup.visibility = View.GONE
            } else {
                googleSignInText.setText      (2131952330)
                googleSignInText.setTextColor (Color.BLACK)
                googleSignInGroup.setBackgroundColor  (Color.WHITE)
            }
        } else {
            googleSignInText.setText      (2131951915)
            googleSignInText.setTextColor (Color.WHITE)
            googleSignInGroup.setBackgroundColor(facebookColorGray)
        }


        //********************************  Facebook Sign In   *********************************//

        val facebookColorBlue = ContextCompat.getColor(activity, 2131099869)
        val isAuthenticated: Boolean = providers.contains(FacebookAuthProvider.PROVIDER_ID)
        val facebookIcon = f.facebookIcon as ImageView
        val facebookSignInGroup = f.facebookButton as ConstraintLayout
        val facebookSignInText = f.facebookText as TextView
        // Same three cases as Google; the linked look also tints the icon blue, and the unlinked
        // look clears the tint on a blue row.
        if (isAuthenticated) {
            if (hasPassword) {
                facebookSignInGroup.visibility = View.GONE
            } else {
                facebookSignInText.setText   (2131952330)
                facebookSignInText.setTextColor (Color.BLACK)
                facebookSignInGroup.setBackgroundColor(Color.WHITE)
                facebookIcon.imageTintList = ColorStateList.valueOf(facebookColorBlue)
            }
        } else {
            facebookSignInText.setText      (2131951914)
            facebookSignInText.setTextColor      (Color.WHITE)
            facebookSignInGroup.setBackgroundColor(facebookColorBlue)
            facebookIcon.imageTintList = null
        }


        //********************************  Apple Sign In  *********************************//

        (f.appleButton as ConstraintLayout).visibility = View.GONE
    }


    override fun onDestroyView() {
        // Undoes both registrations from onCreateView and clears binding before the base class
        // tears the view down; googleActivityContract is lateinit, so this expects onCreateView to
        // have reached the Google setup.
        googleActivityContract.unregister()
        LoginManager.getInstance().unregisterCallback(callbackManager)
        binding = null

        super.onDestroyView()
    }

    public
    fun signOut(user: SocialUser) {
        // Calls h on both the "social" and the default FirebaseAuth instances, then d on
        // LoginManager and googleClient, dismisses even when state is already saved, and hands an
        // ActivityListResetEvent carrying user to f on the default EventBus.
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).h()
        FirebaseAuth.getInstance().h()
        LoginManager.getInstance().d()
        googleClient.d()
        dismissAllowingStateLoss()
        EventBus.getDefault().f(ActivityListResetEvent(user))
    }
}
