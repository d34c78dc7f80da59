package app.callbacks2

import android.content.DialogInterface
import android.widget.Toast
import app.data.Analytics
import app.social.feed.PostDetailFragment
import app.social.feed.PostTaskCompleteListener
import androidx.fragment.app.Fragment
import app.runnables.ActionRunnable
import app.settings.SettingsFragment

class ActionDialogClickListener(target: Any?, actionId: Int) :
    android.content.DialogInterface.OnClickListener {
    val actionId: Int
    val target: Any?

    init {
        this.actionId = actionId
        this.target = target
    }

    /**
     * This is overridden onClick, but actionId is checked to determine behaviour
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when(actionId) {
            10 -> {
                // PostDetailFragment
                val postDetail = target as PostDetailFragment
                val imageId = postDetail.post.id
                val imageUrl = postDetail.post.imageUrl
                val imageInternalId = postDetail.post.imageInternalId
                val imageDeleteKey = postDetail.post.deleteKey
                Analytics.posts().document(imageId).delete().addOnCompleteListener(PostTaskCompleteListener(
                    postDetail, imageInternalId, imageDeleteKey, imageId, imageUrl, 0))
            }
            3 -> {
                // Handle ok button press
                val fragment: Fragment = target as SettingsFragment
                Toast.makeText(fragment.activity, 2131952627, Toast.LENGTH_SHORT).show()
                Thread(ActionRunnable(fragment, 6)).start()
            }
        }
    }
}
