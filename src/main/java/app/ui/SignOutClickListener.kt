package app.ui

import android.content.DialogInterface

class SignOutClickListener(val loginDialog: SocialLoginDialog, val mode: Int) : DialogInterface.OnClickListener {
    /**
     * Signs out of the dialog's Google client (googleSignInClient) for any value of mode and any clicked button.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (mode != 0) {
            loginDialog.googleSignInClient!!.signOut()
        } else {
            loginDialog.googleSignInClient!!.signOut()
        }
    }

}
