/*
 * Listens to one post's value. On each change it maps the snapshot's node value into a Post and
 * shows its title in the screen's toolbar; a null mapping leaves the title unchanged.
 */
package app.whatsnew

import androidx.appcompat.widget.Toolbar
import bindings.CallbackRegistry
import listeners.ValueListener
import mapping.ModelMapper
import mobi.cylerix.photoweather.features.whatsnews.Post
import realtime.DataSnapshot

class PostTitleListener(val binding: CallbackRegistry) : ValueListener() {

    override fun onDataChange(snapshot: DataSnapshot) {
        val post: Post? = ModelMapper.convert(Post::class.java, snapshot.indexedNode.node.value) as Post?
        if (post != null) {
            val toolbar: Toolbar = binding.toolbar as Toolbar
            toolbar.title = post.title
        }
    }
}
