/*
 * Consumes every menu item click by returning true and doing nothing else.
 */
package app.camera.ui

import android.view.MenuItem

class NoOpMenuItemClickListener : MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return true
    }
}
