/*
 * Routes a selection in the main drawer's menu to its action. Most items build a drawer listener,
 * store it on the host fragment and register it with the drawer layout. One item opens an external
 * page, and one starts Google sign-in or shows an account dialog. The constructor keeps the
 * fragment, the drawer binding, the context and three activity launchers. onMenuItemSelected
 * unwraps these with !!, so it needs an instance made by this constructor.
 */
package app.settings

// Moved aside from WidgetSettingsHandler.kt: the main drawer's role (MenuItemListener), which waits
// for the drawer's classes to build. This file stays out of the build (build/left-out.txt).

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.activity.result.ActivityLauncher
import app.callbacks2.ActionDialogClickListener
import app.camera.ui.MenuDrawerListener
import app.config.AppVariant
import app.drawer.DrawerBinding
import app.menu.MenuItemListener
import app.preference.PreferenceChangeListener
import app.ui.DrawerActionListener
import app.ui.DrawerItemListener
import app.ui.DrawerLinkListener
import app.ui.MainFragment
import authflow.FlowSettings
import authintent.IntentFactory
import authui.AuthSetup
import authui.AuthUiClient
import authui.ProviderConfig
import com.firebase.ui.auth.KickoffActivity
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.firebase.auth.FirebaseAuth
import dialog.AlertBuilder
import com.google.firebase.FirebaseApp
import java.io.Serializable
import java.util.ArrayList

// class WidgetSettingsHandler : PreferenceChangeListener, MenuItemListener {
    private val fragment: MainFragment?
    private val binding: DrawerBinding?
    private val context: Context?
    private val signInLauncher: ActivityLauncher?
    private val drawerLinkLauncher: ActivityLauncher?
    private val drawerItemLauncher: ActivityLauncher?

    constructor(
        fragment: MainFragment,
        binding: DrawerBinding,
        context: Context,
        signInLauncher: ActivityLauncher,
        drawerLinkLauncher: ActivityLauncher,
        drawerItemLauncher: ActivityLauncher
    ) {
        this.fragment = fragment
        this.binding = binding
        this.context = context
        this.signInLauncher = signInLauncher
        this.drawerLinkLauncher = drawerLinkLauncher
        this.drawerItemLauncher = drawerItemLauncher
        // The preference role's fields start out null in this constructor, and onMenuItemSelected
        // reads none of them.
        prefs = null
        prefKey = null
        valueList = null
        listPreference = null
        entries = null
        owner = null
    }

    /**
     * Matches the item id against fixed resource ids, and an unmatched id reaches the empty else
     * branch. binding, fragment and context are unwrapped before the when, so a null one throws
     * NullPointerException even for an unmatched id.
     */
    override fun onMenuItemSelected(item: MenuItem) {
        val itemId = item.itemId
        val viewBinding = binding!!
        val host = fragment!!
        val drawerLayout = viewBinding.drawerLayout
        val ctx = context!!
        when (itemId) {
            2131361945 -> {
                // Every listener branch keeps one order: build the listener, keep it in
                // host.drawerListener, then register it with drawerLayout.
                val listener = DrawerItemListener(host, drawerItemLauncher!!, viewBinding)
                host.drawerListener = listener
                drawerLayout.a(listener)
                drawerLayout.d(false)
            }
            2131362438 -> {
                // Only the first two AppVariant values are accepted. Any other ordinal throws
                // NoWhenBranchMatchedException before a listener exists, and both accepted values
                // build the same listener.
                val ordinal = AppVariant.current.ordinal
                if (ordinal != 0 && ordinal != 1) {
                    throw NoWhenBranchMatchedException()
                }
                val listener = DrawerActionListener(host, ctx, viewBinding, 1)
                host.drawerListener = listener
                drawerLayout.a(listener)
                drawerLayout.d(false)
            }
            2131362826 -> {
                // Prefer the Facebook app when installed, else fall back to the web page
                var opened = false
                // getPackageInfo throws NameNotFoundException for an absent package, and that
                // counts as not installed.
                val installed = try {
                    ctx.packageManager.getPackageInfo("com.facebook.katana", 0) != null
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
                if (installed) {
                    val uri = Uri.parse("fb://page/1234567890")
                    val intent = Intent("android.intent.action.VIEW", uri)
                    // resolveActivity guards startActivity. If nothing resolves or the start
                    // throws, opened stays false and the web page opens instead.
                    try {
                        if (intent.resolveActivity(ctx.packageManager) != null) {
                            ctx.startActivity(intent)
                            opened = true
                        }
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }
                if (!opened) {
                    host.openUrl(ctx, "https://www.facebook.com/examplepage/")
                }
            }
            2131362994 -> {
                val listener = DrawerActionListener(host, viewBinding, ctx)
                host.drawerListener = listener
                drawerLayout.a(listener)
                drawerLayout.d(false)
            }
            2131363143 -> {
                val ordinal = AppVariant.current.ordinal
                if (ordinal != 0 && ordinal != 1) {
                    throw NoWhenBranchMatchedException()
                }
                // requireContext throws IllegalStateException when the fragment is detached, so
                // this branch needs an attached host. The link carries the host's own package
                // name.
                val url = "market://details?id=" + host.requireContext().packageName
                val listener = DrawerLinkListener(host, ctx, url, viewBinding, 1)
                host.drawerListener = listener
                drawerLayout.a(listener)
                drawerLayout.d(false)
            }
            2131363249 -> {
                val listener = MenuDrawerListener(host, viewBinding, 2)
                host.drawerListener = listener
                drawerLayout.a(listener)
                drawerLayout.d(false)
            }
            2131363252 -> {
                // Unlike the store branch, this DrawerLinkListener takes drawerLinkLauncher, so a
                // null launcher throws here.
                val listener = DrawerLinkListener(host, drawerLinkLauncher!!, ctx, viewBinding, 0)
                host.drawerListener = listener
                drawerLayout.a(listener)
                drawerLayout.d(false)
            }
            2131363275 -> {
                // Start the sign-in flow when nobody is signed in, otherwise show the account dialog
                if (FirebaseAuth.getInstance().f == null) {
                    // The bundle starts empty, so the options block below always runs and fills
                    // it.
                    val bundle = Bundle()
                    // Google must appear in one of AuthUiClient's two provider lists. Otherwise
                    // IllegalArgumentException stops sign-in before anything launches.
                    if (!AuthUiClient.supportedProviders.contains("google.com") && !AuthUiClient.socialProviders.contains("google.com")) {
                        throw IllegalArgumentException("Unknown provider: " + "google.com")
                    }
                    if (!bundle.containsKey("extra_google_sign_in_options")) {
                        AuthSetup.ensureInitialized()
                        val scopes = emptyList<String>()
                        // Starts from GoogleSignInOptions' predefined defaults plus one predefined
                        // scope. scopes is empty, so the loop adds nothing.
                        val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.m)
                        val scopeSet = builder.a
                        scopeSet.add(GoogleSignInOptions.o)
                        for (scopeName in scopes) {
                            scopeSet.add(Scope(1, scopeName))
                            scopeSet.addAll(arrayOf<Scope>())
                        }
                        val options = builder.a()
                        if (bundle.containsKey(arrayOf("extra_google_sign_in_options")[0])) {
                            throw IllegalStateException("Cannot overwrite previously set sign-in options.")
                        }
                        val optionsBuilder = GoogleSignInOptions.Builder(options)
                        var clientId = options.i
                        // With no client id in the built options, the id comes from a string
                        // resource of AuthUiClient's application context, after AuthSetup is
                        // initialised.
                        if (clientId == null) {
                            AuthSetup.ensureInitialized()
                            clientId = AuthUiClient.appContext.getString(2131951938)
                        }
                        // Looks for an "email" scope among the requested scopes. Reaching the end
                        // without one only logs a warning, and sign-in goes on.
                        val scopeIterator = ArrayList(options.c).iterator()
                        while (true) {
                            if (!scopeIterator.hasNext()) {
                                Log.w(
                                    "AuthUI",
                                    "The GoogleSignInOptions passed to setSignInOptions does not request the 'email' scope. In most cases this is a mistake! Call requestEmail() on the GoogleSignInOptions object."
                                )
                                break
                            }
                            if ("email" == (scopeIterator.next() as Scope).c) {
                                break
                            }
                        }
                        // The client id goes into a builder copied from options, and the result is
                        // stored under the key the earlier checks read.
                        optionsBuilder.b(clientId)
                        bundle.putParcelable("extra_google_sign_in_options", optionsBuilder.a())
                    }
                    val configs = listOf(ProviderConfig("google.com", bundle))
                    val authUi = AuthUiClient.forApp(FirebaseApp.getInstance())
                    val providers = ArrayList<ProviderConfig>()
                    // Rejects a provider list whose only entry is the anonymous provider.
                    if (configs.size == 1 && configs[0].providerId == "anonymous") {
                        throw IllegalStateException("Sign in as guest cannot be the only sign in method. In this case, sign the user in anonymously your self; no UI is needed.")
                    }
                    providers.clear()
                    for (config in configs) {
                        // Duplicates are found through ProviderConfig equality, and a repeated
                        // provider throws IllegalArgumentException.
                        if (providers.contains(config)) {
                            throw IllegalArgumentException("Each provider can only be set once. " + config.providerId + " was set twice.")
                        }
                        providers.add(config)
                    }
                    // With no providers, password sign-in is added, after the same provider-list
                    // check used for Google.
                    if (providers.isEmpty()) {
                        val passwordBundle = Bundle()
                        if (!AuthUiClient.supportedProviders.contains("password") && !AuthUiClient.socialProviders.contains("password")) {
                            throw IllegalArgumentException("Unknown provider: " + "password")
                        }
                        providers.add(ProviderConfig("password", passwordBundle))
                    }
                    // The app's name feeds FlowSettings, which is built with fixed values and one
                    // provider list. IntentFactory turns it into an intent for KickoffActivity.
                    val app = authUi.app
                    app.checkAlive()
                    app.checkAlive()
                    val appName = app.name
                    val flowSettings = FlowSettings(
                        appName, providers, null, 2132017672, -1, null, null, true, true, false, false,
                        false, null, null, null
                    )
                    val intent = IntentFactory.create(app.context, KickoffActivity::class.java, flowSettings)
                    // signInLauncher must be non-null; a null one throws only after the intent has
                    // been built.
                    signInLauncher!!.launch(intent)
                } else {
                    // A signed-in user gets a confirmation dialog instead of sign-in. Its positive
                    // button hands viewBinding to ActionDialogClickListener with kind 5, and its
                    // negative button uses SimpleClickListener(1).
                    AlertBuilder(ctx, 2132017709).setTitle(host.getString(2131951956)).message(host.getString(2131952331))
                        .setPositiveButton(2131952330, ActionDialogClickListener(viewBinding, 5))
                        .setNegativeButton(android.R.string.cancel, SimpleClickListener(1)).create().show()
                }
            }
            else -> {}
        }
    }

// }
