// Stand-in for CameraX's ProcessCameraProvider.getInstance future (renamed in this code): CameraX isn't served.
package futures

import android.content.Context
import java.util.concurrent.Executor
import provider.CameraLifecycleProvider

object CameraProviderFutures {

    class ProviderFuture(private val provider: CameraLifecycleProvider) {
        fun get(): CameraLifecycleProvider = provider
        fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
    }

    @JvmStatic
    fun forContext(context: Context): ProviderFuture = ProviderFuture(CameraLifecycleProvider(context.applicationContext))
}
