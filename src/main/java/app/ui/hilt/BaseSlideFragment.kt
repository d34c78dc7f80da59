package app.ui.hilt

import androidx.fragment.app.Fragment

/**
 * Declares no members of its own; subclasses get only what Fragment provides.
 */
open class BaseSlideFragment : Fragment() {
}
