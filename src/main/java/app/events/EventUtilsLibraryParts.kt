/*
 * Gathers helpers on one object. The IAP helpers share one rule: getIapParameterType reads the
 * pair of key sets stored under q_2.IAPParameters in p_2.b. addIapParameter, withIapParameter and
 * getIapParameter use its answer to place or find a key in a Bundle of custom event parameters, in
 * a p_2 of operational data, or in both. buildAppIndexingRequest fills the parameter bundle of a
 * request for the path "<appId>/app_indexing". getSharedTaskFuture builds one future under a lock
 * and reuses it, and the two transaction functions run a Callable either at once or on a coroutine
 * dispatcher.
 */
package app.events

// Moved aside from EventUtils.kt: members of EventUtils's companion that hold pasted library
// internals (Facebook app-event IAP parameters, app indexing, Room transactions, shared futures)
// which no code of the program calls. This file stays out of the build (build/left-out.txt).

import A4.k_2
import A4.l_2
import M2.t_2
import M2.y_2
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Bundle
import android.os.CancellationSignal
import android.util.Base64
import com.facebook.F_2
import com.facebook.appevents.p_2
import com.facebook.appevents.q_2
import com.facebook.appevents.r_2
import com.facebook.x_2
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.tan
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object EventUtilsLibraryParts {
        @Volatile
        @JvmField
        var instance: EventLogger? = null

        /**
         * Stores an IAP parameter in the custom event parameters, the operational data or both,
         * depending on the parameter's type.
         */
        fun addIapParameter(
            key: String,
            value: String,
            customEventsParams: Bundle,
            operationalData: p_2
        ) {
            val type = q_2.IAPParameters
            // For example, a key in the operational-only set goes to operationalData alone and
            // leaves the bundle unchanged. A key in neither set falls to CustomData and is stored
            // only in the bundle, as a CharSequence.
            when (getIapParameterType(key)) {
                r_2.CustomData -> customEventsParams.putCharSequence(key, value)
                r_2.OperationalData -> operationalData.a(type, key, value)
                r_2.CustomAndOperationalData -> {
                    operationalData.a(type, key, value)
                    customEventsParams.putCharSequence(key, value)
                }
                else -> {}
            }
        }

        /**
         * Like [addIapParameter], but creates the bundle or the operational data when they are
         * needed and missing, and returns both.
         */
        fun withIapParameter(
            key: String,
            value: String,
            customEventsParams: Bundle?,
            operationalData: p_2?
        ): Pair<Bundle?, p_2?> {
            val type = q_2.IAPParameters
            var bundle = customEventsParams
            var data = operationalData
            // Each container is created only in a branch that writes to it. So a CustomData key
            // with both inputs null returns a new Bundle paired with null. Callers must keep the
            // returned pair, because a newly created Bundle or p_2 can be reached no other way.
            when (getIapParameterType(key)) {
                r_2.CustomData -> {
                    if (bundle == null) {
                        bundle = Bundle()
                    }
                    bundle.putCharSequence(key, value)
                }
                r_2.OperationalData -> {
                    if (data == null) {
                        data = p_2()
                    }
                    data.a(type, key, value)
                }
                r_2.CustomAndOperationalData -> {
                    if (data == null) {
                        data = p_2()
                    }
                    if (bundle == null) {
                        bundle = Bundle()
                    }
                    data.a(type, key, value)
                    bundle.putCharSequence(key, value)
                }
                else -> {}
            }
            return Pair(bundle, data)
        }

        fun buildAppIndexingRequest(
            tree: String?,
            accessToken: com.facebook.a_2?,
            appId: String?
        ): F_2? {
            // A null tree yields no request at all, so callers must handle a null result.
            if (tree == null) {
                return null
            }
            val request = com.facebook.f_2.A(
                accessToken,
                String.format(Locale.US, "%s/app_indexing", appId),
                null,
                null
            )
            // The request's existing parameter bundle is reused when present, so keys already in
            // it survive. A new bundle is made only when d is null, and it is stored back on the
            // request below.
            var params = request.d
            if (params == null) {
                params = Bundle()
            }
            params.putString("tree", tree)
            val context = x_2.a()
            // If the package cannot be found, the app_version key is still written, with an empty
            // value, and every other key is set as usual.
            val versionName = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
            params.putString("app_version", versionName)
            params.putString("platform", "android")
            params.putString("request_type", "app_indexing")
            params.putString("device_session_id", A4.f_2.a())
            // Writing the bundle back is what attaches a newly created one. Without this line, all
            // five keys would be lost whenever d started as null.
            request.d = params
            request.j(l_2(0))
            return request
        }

        fun toSnapshot(value: o3.o_2): o3.i_2 {
            return o3.i_2(
                value.a,
                value.t
            )
        }

        fun getSharedTaskFuture(context: Context): M.b {
            val em = Z.e_2.h

            // The shared future is created once, under the holder's lock
            val bPromise = synchronized(em.a) {
                // The null check and the store into b_3 both sit inside the lock, so two threads
                // calling at once cannot each create a future. Every later call gets the stored
                // one.
                var future = em.b_3
                if (future == null) {
                    val device = G.t_2(context)
                    future = pe.m.p(W.i_2(5, em, device))
                    em.b_3 = future
                }
                future
            }
            // The store, the d_2 value and the executor are created fresh on every call, outside
            // the lock; only the future is shared between calls.
            val store = Rb.q_2(context, 3)
            val prop = Z.d_2(store, 0)
            val executor = k_2.e()

            return M.k_2.j(bPromise, K3.d_2(prop, 15), executor)
        }

        /**
         * Looks up an IAP parameter, first in the operational data, then in the custom event
         * parameters.
         */
        fun getIapParameter(
            key: String,
            customEventsParams: Bundle?,
            operationalData: p_2?
        ): Any? {
            val type = q_2.IAPParameters
            // Operational data is checked first, so when a key has a value in both places the
            // operational one is returned. The bundle is only the fallback, and null comes back
            // when neither holds the key.
            var value: Any? = null
            if (operationalData != null) {
                val parameters = operationalData.a
                if (parameters.containsKey(type)) {
                    // The value stored under IAPParameters must be a Map; any other type makes
                    // this cast throw ClassCastException.
                    val typeParameters = parameters[type] as Map<*, *>?
                    value = typeParameters?.get(key)
                }
            }
            val bundleValue = customEventsParams?.getCharSequence(key)
            return value ?: bundleValue
        }

        fun getIapParameterType(parameter: String): r_2 {
            val type = q_2.IAPParameters
            val parameterSets = p_2.b
            // p_2.b maps the IAP type to a Pair of sets. A key in the first set yields
            // OperationalData, and a key in the second yields CustomAndOperationalData.
            val operationalOnly = (parameterSets[type] as Pair<*, *>?)?.first as Set<*>?
            val customAndOperational = (parameterSets[type] as Pair<*, *>?)?.second as Set<*>?
            if (operationalOnly != null && operationalOnly.contains(parameter)) {
                return r_2.OperationalData
            }
            if (customAndOperational != null && customAndOperational.contains(parameter)) {
                return r_2.CustomAndOperationalData
            }
            return r_2.CustomData
        }

        suspend fun <T> runInTransactionWithSignal(
            appEventBus: t_2,
            signal: CancellationSignal,
            callable: Callable<T>
        ): T {
            // When both checks hold, the callable runs at once on the calling thread, with no
            // dispatch and no cancellation hook.
            return if (appEventBus.l() && appEventBus.g().T().i()) {
                callable.call()
            } else {
                // If the current coroutine context holds an element under M2.x_2.b, this variant
                // throws ClassCastException instead of running the callable. runInTransaction
                // below calls the callable directly in that same case.
                if (coroutineContext[M2.x_2.b] != null) {
                    throw ClassCastException()
                }

                val dispatcher = T4.a_2.g(appEventBus)
                suspendCancellableCoroutine<T> { continuation ->
                    val job = GlobalScope.launch(dispatcher) {
                        try {
                            continuation.resume(callable.call())
                        } catch (e: Throwable) {
                            continuation.resumeWithException(e)
                        }
                    }
                    // Cancelling the waiting caller calls cancel on both the CancellationSignal
                    // and the launched job.
                    continuation.invokeOnCancellation {
                        signal.cancel()
                        job.cancel()
                    }
                }
            }
        }

        suspend fun <T> runInTransaction(
            appEventBus: t_2,
            callable: Callable<T>
        ): T {
            return if (appEventBus.l() && appEventBus.g().T().i()) {
                callable.call()
            } else {
                if (coroutineContext[M2.x_2.b] != null) {
                    return callable.call()
                }

                // The dispatcher is created once per database and cached in its map
                val map = appEventBus.k
                var ioDispatcher = map["TransactionDispatcher"]
                if (ioDispatcher == null) {
                    val transactionExecutor: y_2?
                    transactionExecutor = appEventBus.c
                    // With no executor in c, the call fails with
                    // UninitializedPropertyAccessException before anything is cached, so a later
                    // call tries again.
                    if (transactionExecutor == null) {
                        throw UninitializedPropertyAccessException(
                            "lateinit property internalTransactionExecutor has not been initialized"
                        )
                    }
                    ioDispatcher = transactionExecutor.asCoroutineDispatcher()

                    map["TransactionDispatcher"] = ioDispatcher
                }
                // withContext suspends the caller until the callable finishes on that dispatcher,
                // then returns its value or rethrows its exception.
                withContext(ioDispatcher as CoroutineDispatcher) {
                    callable.call()
                }
            }
        }
}
