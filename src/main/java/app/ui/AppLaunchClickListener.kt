package app.ui

import android.content.Context
import android.content.DialogInterface
import androidx.fragment.app.Fragment
import mirinor.BadgesFragment

/** The positive button of a badge's "open the app" prompt (profile or badges list): kind 0 starts the installed app, others open its store page. */
class AppLaunchClickListener(
    private val host: Fragment,
    private val context: Context,
    private val packageName: String,
    private val kind: Int
) : DialogInterface.OnClickListener {

    constructor(context: Context, packageName: String, host: Fragment) : this(host, context, packageName, 0)

    override fun onClick(dialog: DialogInterface, which: Int) {
        val launch = if (kind == 0) context.packageManager.getLaunchIntentForPackage(packageName) else null
        if (launch != null) context.startActivity(launch)
        else if (host is ActivityHost) host.openLink(context, "market://details?id=$packageName")
        else (host as BadgesFragment).openUrl(context, "market://details?id=$packageName")
    }
}
