// Moved aside from ValidationTextWatcher.afterTextChanged: the explore search branch (type != 0), which no
// caller reaches (ExploreFragment runs its own search). Left out of the build.
package app.ui

import app.databinding.ExploreBinding
import app.explore.ExploreFragment

            else -> {
                // Search starts at three characters. Tab 0 searches addresses, tab 1 searches
                // users, and other tabs do nothing.
                if (s.length >= 3)
                    when ((source as ExploreBinding).tabLayout.selectedTabPosition) {
                        0 -> (fragment as ExploreFragment).searchAddress(s.toString())
                        1 -> (fragment as ExploreFragment).searchUsers(s.toString())
                    }
            }
