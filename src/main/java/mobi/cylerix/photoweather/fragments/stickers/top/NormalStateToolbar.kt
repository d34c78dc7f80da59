/*
 * Toolbar fragment for the normal sticker state that inflates its layout, adds a menu to the
 * toolbar and forwards three menu actions to the default EventBus instead of handling them itself.
 * Subscribers receive an OnMenuItemClickEvent carrying the clicked item's id.
 */
package mobi.cylerix.photoweather.fragments.stickers.top

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.example.backstackpressedmanager.api.AbstractFragment

import mobi.cylerix.photoweather.R

import org.greenrobot.eventbus.EventBus

class NormalStateToolbar : AbstractFragment() {

    companion object {
        fun newInstance(): NormalStateToolbar {
            return NormalStateToolbar()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sticker_toolbar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lookups resolve the same toolbar view, so the menu and the click listener end up on
        // one widget.
        view.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_sticker_normal_state_toolbar)
        view.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // Returning true marks these clicks as consumed; any other id returns false and is
                // left to the toolbar's default handling.
                R.id.done_button, R.id.delete, R.id.hide_show -> {
                    EventBus.getDefault().post(NormalStateToolbar.OnMenuItemClickEvent(item.itemId))
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Carries only the menu item id, and as a data class two events with the same id compare
     * equal.
     */
    data class OnMenuItemClickEvent(val id: Int)
}
