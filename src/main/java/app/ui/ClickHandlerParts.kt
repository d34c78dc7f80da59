package app.ui

// Moved aside from ClickHandler.onClick until their screens build: kind 1 (a verification e-mail for the older
// sign-in screen), kind 2 (the Batch SDK's in-app message) and the feed's older post delete (PostSelection).

import app.data.Analytics
import app.databinding.CommentInputBinding
import app.di.TaskCompleteListener as DiTaskCompleteListener
import app.events.PostSelection
import app.social.feed.PostActionCompleteListener
import app.social.feed.PostsFragment
import com.google.firebase.auth.FirebaseAuth

//     when (kind) {
            1 -> {
                // With no current user, nothing is requested and no listener is attached for arg1.
                val currentUser = (host as FirebaseAuth).f
                if (currentUser != null) {
                    val task = currentUser.E()
                    task?.addOnCompleteListener(DiTaskCompleteListener(arg1 as CommentInputBinding, 5))
                }
            }
            2 -> {
                com.batch.android.b0.a_2.M(
                    host as com.batch.android.b0.a_2,
                    arg1 as com.batch.android.d0.b,
                    dialog,
                    which
                )
            }
            else -> {
                // Any other kind deletes the selected post's document. host must be a
                // PostsFragment and arg1 a PostSelection.
                val fragment = host as PostsFragment
                val viewModel = fragment.getPostsViewModel()
                val selection = arg1 as PostSelection
                val post = selection.post
                val listener = PostActionCompleteListener(selection, fragment)
                val application = viewModel.a()
                Analytics.posts()
                    .document(post.id)
                    .delete()
                    .addOnCompleteListener(PostTaskListener(application, post, viewModel, listener, 3))
            }
//     }
