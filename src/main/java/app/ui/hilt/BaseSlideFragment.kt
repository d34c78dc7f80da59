package app.ui.hilt

import androidx.fragment.app.I_2

/**
 * Declares no members of its own; subclasses get only what I_2 provides.
 */
open class BaseSlideFragment : I_2() {
}
