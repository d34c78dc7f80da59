/*
 * Toolbar fragment for the state in which stickers are selected. It gets its StickerManager either
 * by finding the editor middle panel fragment by its class-name tag once the activity is created,
 * or from a direct call to onStickerManagerReady, whichever runs last winning. Done pops the back
 * stack, and delete asks the manager to remove the selected views, doing nothing while no manager
 * has been set.
 */
package mobi.cylerix.photoweather.fragments.stickers.top

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.fragments.EditorMiddlePanelFragment
import mobi.cylerix.photoweather.fragments.stickers.StickerManager
import mobi.cylerix.photoweather.fragments.stickers.StickerManagerProvider

class SelectedStateToolbar : Fragment() {

    /**
     * Stays null until one of the two assignment paths runs, which is why the delete handler uses
     * a safe call.
     */
    var stickerManager: StickerManager? = null

    companion object {
        fun newInstance(): SelectedStateToolbar {
            return SelectedStateToolbar()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The lookup only succeeds if the panel was added with its class name as tag; if it is
        // missing or not a StickerManagerProvider, the field keeps its current value.
        val fragment = requireFragmentManager().findFragmentByTag(EditorMiddlePanelFragment::class.java.name)
        if (fragment is StickerManagerProvider) {
            stickerManager = fragment.stickerManager
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_selected_state_toolbar, container, false)
    }

    /**
     * May overwrite a manager already found in onActivityCreated.
     */
    fun onStickerManagerReady(stickerManager: StickerManager) {
        this.stickerManager = stickerManager
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_sticker_selected_state_toolbar)
        view.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.done_button -> {
                    requireFragmentManager().popBackStack()
                    true
                }
                R.id.delete -> {
                    stickerManager?.removeSelectedViews()
                    true
                }
                else -> false
            }

        }
    }
}
