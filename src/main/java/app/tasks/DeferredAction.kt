/*
 * Wraps one operation on an AdView2 as a no-argument function; invoking it applies whichever
 * operation the kind code selects.
 */
package app.tasks

internal class DeferredAction(private val host: AdView2, private val params: AdMessage, private val kind: Int) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> host.injectScript(params.data.getString("custom_js"))
            1 -> host.setVisible(params)
            2 -> host.setBounds(params)
            else -> host.setTransparent(params.data.getBoolean("transparent"))
        }
    }
}
