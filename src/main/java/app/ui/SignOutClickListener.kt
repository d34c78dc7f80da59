package app.ui

import android.content.DialogInterface

class SignOutClickListener(val view_model: SocialLoginDialog, val n: Int) : DialogInterface.OnClickListener {
    /**
     * Signs out of googleClient for any value of n and any clicked button.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        if (n != 0) {
            view_model.googleClient.signOut()
        } else {
            view_model.googleClient.signOut()
        }
    }

}
