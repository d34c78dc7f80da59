package app.social.feed

// Moved aside from PostsFragment.onPostContextMenuClick so that the feed builds: the super-user menu's ban dialog
// (app/ui/ReportDialogFragment), which doesn't build yet. This branch goes back in place once the dialog builds. This file stays out of the build (build/left-out.txt).

import app.ui.ReportDialogFragment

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
