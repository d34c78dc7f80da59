package app.ui

import android.content.Context
import android.content.DialogInterface

/** The positive button of a badge's "open the app" prompt: kind 0 starts the installed app, others open its store page. */
class AppLaunchClickListener(
    private val host: ActivityHost,
    private val context: Context,
    private val packageName: String,
    private val kind: Int
) : DialogInterface.OnClickListener {

    constructor(context: Context, packageName: String, host: ActivityHost) : this(host, context, packageName, 0)

    override fun onClick(dialog: DialogInterface, which: Int) {
        val launch = if (kind == 0) context.packageManager.getLaunchIntentForPackage(packageName) else null
        if (launch != null) context.startActivity(launch)
        else host.openLink(context, "market://details?id=$packageName")
    }
}
