package backstack

/** An activity that keeps a back-stack manager for its fragments (BaseActivity). */
interface BackStackPressedManagerProvider
