package bindings

import android.view.View

/**
 * A screen's views as a generated view binding holds them. Kind 6 (the sticker catalog): the root,
 * then the close button (secondView), the pager (firstView) and the page indicator (thirdView).
 */
class BindingHolder(val root: View, val secondView: View, val firstView: View, val thirdView: View, val kind: Int)
