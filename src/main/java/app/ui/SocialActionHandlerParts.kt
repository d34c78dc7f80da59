package app.ui

// Moved aside from SocialActionHandler.invoke until mirinor.BadgesFragment builds:

import android.os.Bundle
import mirinor.BadgesFragment

//     when (action) {
            2 -> {
                // parentFragmentManager throws IllegalStateException on a fragment that is not
                // attached, so detached hosts return early.
                if (!fragment.isAdded) return Unit
                val args = Bundle()
                args.putParcelable("socialUser", user)
                val dialogFragment = BadgesFragment()
                dialogFragment.arguments = args
                dialogFragment.show(fragment.parentFragmentManager, BadgesFragment::class.java.name)
                return Unit
            }
//     }
