package background

import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.ShapeView

/** A background of the background panel: its shape [schema]. */
class BackgroundItem(val schema: ShapeView.Schema?)

/** The background panel's apply with the picked [item]. */
class BackgroundApplyEvent(val item: BackgroundItem)

/** The background panel's cancel with the [schema] to go back to. */
class BackgroundCancelEvent(val schema: ShapeView.Schema?)
