package app.social.feed

// Moved aside from PostsFragment.onPostContextMenuClick so that the feed builds: the super-user menu's ban dialog
// (app/ui/ReportDialogFragment) and admin detail view (app/ui/SocialDetailDialog), which don't build yet. These
// branches go back in place once those dialogs build. This file stays out of the build (build/left-out.txt).

import app.ui.ReportDialogFragment
import app.ui.SocialDetailDialog

            // Showing a DialogFragment after state is saved throws IllegalStateException, so the
            // dialog is skipped then.
            R.id.postMenuReport -> if (isAdded && !isStateSaved) {
                val reportDialog = ReportDialogFragment()
                val args = Bundle()
                args.putInt("request_code", 4523)
                args.putParcelable("post", menuUser)
                reportDialog.arguments = args
                reportDialog.show(parentFragmentManager, ReportDialogFragment::class.java.name)
            }

            R.id.postMenuTemperatureDetails -> {
                // Assumes the host context is a BaseActivity. A different host would throw
                // ClassCastException.
                getContext()?.let { context ->
                    SocialDetailDialog(context as BaseActivity, menuUser).show()
                }
            }
