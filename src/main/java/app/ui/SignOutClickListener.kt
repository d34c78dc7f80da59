package app.ui

import android.content.DialogInterface

class SignOutClickListener(val view_model: SocialLoginDialog, val n: Int) : DialogInterface.OnClickListener {
    /**
     * Signs out of the dialog's Google client (googleSignInClient) for any value of n and any clicked button.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        if (n != 0) {
            view_model.googleSignInClient!!.signOut()
        } else {
            view_model.googleSignInClient!!.signOut()
        }
    }

}
