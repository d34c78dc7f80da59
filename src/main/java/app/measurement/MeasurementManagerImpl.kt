/*
 * Exposes each MeasurementClient call as a CameraFutureSource. Every method passes its client call
 * to CoroutineLauncher.async with a scope from
 * CoroutineLauncher.scopeOf(CoroutineDispatchers.MAIN), then hands the result to
 * AppContextUtils.toFuture. All six methods share this shape and keep no state besides the client,
 * so they need no particular call order.
 */
package app.measurement

import android.net.Uri
import android.view.InputEvent
import app.coroutines.CoroutineDispatchers
import app.coroutines.CoroutineLauncher
import app.futures.CameraFutureSource
import app.measurement.client.DeletionRequest
import app.measurement.client.MeasurementClient
import app.measurement.client.WebSourceRequest
import app.measurement.client.WebTriggerRequest
import app.utils.AppContextUtils

class MeasurementManagerImpl(val measurementManager: MeasurementClient) : MeasurementManager() {
    /**
     * The only override of MeasurementManager; event may be null and is passed to the client as
     * given.
     */
    override fun registerSource(attributionSource: Uri, event: InputEvent?): CameraFutureSource{
        return AppContextUtils.toFuture(
            CoroutineLauncher.async(
                CoroutineLauncher.scopeOf(CoroutineDispatchers.MAIN),
                { measurementManager.registerSource(attributionSource,event) }
            )
        )
    }
    /**
     * Same wrapping as registerSource, applied to the deletion request.
     */
    fun deleteRegistrations(deletionRequest: DeletionRequest): CameraFutureSource {
        return AppContextUtils.toFuture(
            CoroutineLauncher.async(
                CoroutineLauncher.scopeOf(CoroutineDispatchers.MAIN),
                { measurementManager.deleteRegistrations(deletionRequest) }
            )
        )
    }
    /**
     * The future carries whatever the client's status call produces.
     */
    fun getMeasurementApiStatus(): CameraFutureSource {
        return AppContextUtils.toFuture(
            CoroutineLauncher.async(
                CoroutineLauncher.scopeOf(CoroutineDispatchers.MAIN),
                { measurementManager.getMeasurementApiStatus() }
            )
        )
    }

    /**
     * Registers a trigger Uri through the same main-dispatcher wrapping.
     */
    fun registerTrigger(trigger: Uri): CameraFutureSource {
        return AppContextUtils.toFuture(
            CoroutineLauncher.async(
                CoroutineLauncher.scopeOf(CoroutineDispatchers.MAIN),
                { measurementManager.registerTrigger(trigger) }
            )
        )
    }

    /**
     * Web source requests follow the same path as registerSource.
     */
    fun registerWebSource(request: WebSourceRequest): CameraFutureSource {
        return AppContextUtils.toFuture(
            CoroutineLauncher.async(
                CoroutineLauncher.scopeOf(CoroutineDispatchers.MAIN),
                { measurementManager.registerWebSource(request) }
            )
        )
    }
    /**
     * Web trigger requests follow the same path as registerTrigger.
     */
    fun registerWebTrigger(request: WebTriggerRequest): CameraFutureSource {
        return AppContextUtils.toFuture(
            CoroutineLauncher.async(
                CoroutineLauncher.scopeOf(CoroutineDispatchers.MAIN),
                { measurementManager.registerWebTrigger(request) }
            )
        )
    }


}
