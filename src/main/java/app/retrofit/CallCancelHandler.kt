/*
 * Cancels the wrapped Retrofit call when invoked; every mode value and any cause lead to the same
 * cancel.
 */
package app.retrofit

class CallCancelHandler(@JvmField val call: retrofit2.Call<*>, @JvmField val mode: Int) : Function1<Throwable?, Unit> {

    override fun invoke(cause: Throwable?) {
        when (mode) {
            0 -> call.cancel()
            else -> call.cancel()
        }
    }
}
