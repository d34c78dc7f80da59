/*
 * Handles completed Firebase tasks for HomeFragment2, and kind chooses what the result drives.
 * Kind 0 shows or removes the notifications badge by comparing a document timestamp with a stored
 * one. Kind 1 opens a profile for a fetched SocialUser. Kind 2 posts a preference change event.
 * Any other kind selects the home tab. On failure, kinds 2 and higher show a generic long toast.
 */
package app.camera.ui

import android.widget.Toast
import androidx.preference.PreferenceManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.R
import events.PreferenceChangedEvent as UpdatedEvent

class TaskCompleteListener<T>(fragment: HomeFragment2, kind: Int) : OnCompleteListener<T> {
    val fragment: HomeFragment2
    val kind: Int

    init {
        this.fragment = fragment
        this.kind = kind
    }

    override fun onComplete(task: Task<T>) {
        when (kind) {
            0 -> {
                // Without a binding the task is ignored and the badge stays as it is.
                val binding = fragment.binding
                if (binding != null) {
                    val bottomNavigation = binding.bottomNavigationView
                    if (task.isSuccessful) {
                        // A missing document or field counts as 0, which is not greater than the
                        // stored default of 0. For example, 1500 against a stored 1200 shows the
                        // badge, while 1200 against 1200 removes it.
                        val result = task.result as DocumentSnapshot?
                        val timestamp = result?.getLong("timestamp") ?: 0L

                        if (timestamp > PreferenceManager.getDefaultSharedPreferences(
                                binding.homeDrawerLayout.context,
                            )
                                .getLong("last_snapshot_timestamp", 0L)
                        ) {
                            bottomNavigation.getOrCreateBadge(
                                R.id.notifications,
                            ).isVisible = true
                        } else {
                            bottomNavigation.removeBadge(R.id.notifications)
                        }
                    } else {
                        // A failed fetch also removes the badge.
                        bottomNavigation.removeBadge(R.id.notifications)
                    }
                }
            }
            1 -> {
                // A failed task, or a missing document for which toObject returns null, leaves
                // user null and takes the fallback branch.
                val result = if (task.isSuccessful) task.result as DocumentSnapshot? else null
                val user = result?.toObject(SocialUser::class.java)
                if (user != null) {
                    fragment.navigation.openProfile(
                        user,
                        fragment.userManagerRepository.currentUser,
                        true,
                        fragment.dataViewModel.initProfileTab,
                    )
                } else {
                    // getContext is null once the fragment is detached, so in that case no toast
                    // is shown, but the menu and profile steps below still run.
                    val context = fragment.getContext()
                    if (context != null) {
                        val applicationContext = context.getApplicationContext()
                        if (applicationContext != null) {
                            Toast.makeText(
                                applicationContext,
                                task.exception?.message,
                                Toast.LENGTH_LONG,
                            ).show()
                        }
                    }
                    fragment.binding?.toolbar?.getMenu()?.findItem(R.id.action_social_sign_out)?.setVisible(true)
                    fragment.binding?.toolbar?.getMenu()?.findItem(
                        R.id.action_bookmarks,
                    )?.isVisible = true
                    // The profile is opened with the user stored in currentUser, which may
                    // be null, and false instead of true.
                    val navigation = fragment.navigation
                    val args = fragment.userManagerRepository.currentUser
                    navigation.openProfile(
                        args?.user,
                        fragment.userManagerRepository.currentUser,
                        false,
                        fragment.dataViewModel.initProfileTab,
                    )
                }
            }
            2 -> {
                if (task.isSuccessful) {
                    fragment.onEvent(
                        UpdatedEvent(),
                    )
                } else {
                    // The same context checks as in kind 1 guard this toast.
                    val context = fragment.getContext()
                    if (context != null) {
                        val application =
                            context.getApplicationContext()
                        if (application != null) {
                            Toast.makeText(
                                application,
                                R.string.social_error_generic,
                                Toast.LENGTH_LONG,
                            ).show()
                        }
                    }
                }
            }
            else -> {
                if (task.isSuccessful) {
                    // The id is stored in dataViewModel first and then read back for the bottom
                    // navigation, so both hold R.id.social_nav_home.
                    fragment.dataViewModel.selectedTabId =
                        R.id.social_nav_home
                    fragment.binding?.bottomNavigationView?.selectedItemId =
                        fragment.dataViewModel.selectedTabId
                    fragment.binding?.socialNavigationView?.selectedItemId = -1
                } else {
                    val context = fragment.getContext()
                    if (context != null) {
                        val applicationContext =
                            context.getApplicationContext()
                        if (applicationContext != null) {
                            Toast.makeText(
                                applicationContext,
                                R.string.social_error_generic,
                                Toast.LENGTH_LONG,
                            ).show()
                        }
                    }
                }
            }
        }
    }
}
