package backstack

import navigation.ToolbarDrawerDelegate

/** An activity that keeps a back-stack manager for its fragments (BaseActivity). */
interface BackStackPressedManagerProvider {
    val backStackPressedManager: ToolbarDrawerDelegate
}
