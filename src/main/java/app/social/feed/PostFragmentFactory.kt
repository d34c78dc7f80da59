/*
 * Builds PostDetailFragment instances by setting the post directly and putting the request code
 * and list position into the arguments bundle; newInstanceAtList also records a starting list.
 */
package app.social.feed

import android.os.Bundle
import mobi.cylerix.photoweather.features.social.model.SocialPost

object PostFragmentFactory {

    fun newInstance(
        requestCode: Int,
        post: SocialPost,
        listPosition: Int,
    ): PostDetailFragment {
        val bundle = Bundle()
        // Zero means no request code, so the key is left out.
        if (requestCode != 0) {
            bundle.putInt("request_code", requestCode)
        }
        // A negative position leaves out listPosition, yet newInstanceAtList still puts
        // startingList, so -1 yields only startingList=-1.
        if (listPosition >= 0) {
            bundle.putInt("listPosition", listPosition)
        }
        return PostDetailFragment().apply {
            this.post = post
            arguments = bundle
        }
    }

    fun newInstanceAtList(
        post: SocialPost,
        listPosition: Int,
    ): PostDetailFragment = newInstance(0, post, listPosition).apply {
        arguments?.putInt("startingList", listPosition)
    }
}
