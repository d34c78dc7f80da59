package app.callbacks2

/** What HiltBaseDialogFragment casts the fragment component to before it injects LocationPickerFragment. */
interface DialogComponentHolder
