package autoresize

/** Hilt's injector type for AutoResizeTextView: the application container is one. */
interface AutoResizeTextViewInjector
