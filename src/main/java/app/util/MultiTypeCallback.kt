/*
 * Implements several callback interfaces in one class, and the constructor's type code picks what
 * each shared method does. get returns an identifier string from the accessor matched to codes 18
 * through 28, and any other code falls to a default accessor. applyTo forwards codes 0 to 2 to the
 * matching EncoderSession notification and resumes otherwise, while onResult treats code 13
 * specially. The companion builds a PrimaryProvider only when the current ProviderConfig is
 * neither disabled nor restricted and the instance reports support, otherwise a FallbackProvider.
 */
package app.util

import app.activity.result.ActivityResultListener
import app.activity.result.ParcelableWrapper
import app.callbacks.ConfigChecks
import app.callbacks.FallbackProvider
import app.callbacks.Preconditions2
import app.callbacks.PrimaryProvider
import app.callbacks.ProviderConfig
import app.callbacks.ProviderStrategy
import app.components.InstanceFactory
import app.handlers.ApplyCallback
import app.suppliers.StringSupplier
import app.tasks.ViewModelLazy
import apptentive.com.android.feedback.messagecenter.view.MessageCenterActivity
import com.applovin.impl.tr
import com.applovin.impl.ub_2
import com.batch.android.Batch
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.batch.android.g.a_2.a_3

/**
 * type is the only state, and get, applyTo and onResult each read it separately, so one code means
 * different things per method: 2 pauses in applyTo but reaches the default accessor in get.
 */
class MultiTypeCallback(@JvmField val type: Int):
    EncoderSessionEvent,
    InstanceFactory,
    ActivityResultListener,
    ApplyCallback,
    StringSupplier,
    ub_2.b,
    a_3 {
    override fun a(p0: Any?) {
        tr.d(p0 as com.applovin.impl.adview.b?)
    }

    /**
     * Always false, whatever the task arguments are.
     */
    override fun isAllowed(taskType: Int, status: Int, taskId: Int, code: Int, activityTaskId: Int): Boolean {
        return false
    }

    // BATCH
    override fun get(): String {
        return when (type) {
            18 -> Batch.User.getInstallationID()
            19 -> com.batch.android.g.b.a()
            20 -> Batch.getSessionID()
            21 -> com.batch.android.g.b.j()
            22 -> com.batch.android.g.b.d()
            23 -> com.batch.android.g.b.e()
            24 -> com.batch.android.g.b.c()
            25 -> com.batch.android.g.b.g()
            26 -> com.batch.android.g.b.b()
            27 -> com.batch.android.g.b.f()
            28 -> com.batch.android.g.b.i()
            else -> com.batch.android.g.b.h()
        }
    }

    // FIREBASE
    override fun createInstallationsComponent(p0: ViewModelLazy?): Any? {
        return FirebaseInstallationsRegistrar.a(p0)
    }

    override fun applyTo(p0: EncoderSession, p1: VideoEncoder?, p2: Boolean) {
        when (type) {
            0 -> p0.notifyStarted(p1)
            1 -> p0.notifyStopped(p1)
            2 -> p0.notifyPaused()
            else -> p0.notifyResumed()
        }
    }

    override fun onResult(p0: Any?) {
    when(type) {
            13 -> {
                // Under code 13 the result must be a Boolean, otherwise the cast throws.
                MessageCenterActivity.s(p0 as Boolean)
            }

            else -> {
                // For every other code the argument is only cast, so anything that is not a
                // ParcelableWrapper, including null, makes this throw.
                p0 as ParcelableWrapper
            }
        }
    }

    companion object {
        @JvmStatic
        fun createProvider(): ProviderStrategy {
            // The conditions short-circuit, so getInstance() is reached only when the config is
            // neither disabled nor restricted.
            return if (!ConfigChecks.isDisabled(ProviderConfig.current)
                && !Preconditions2.isRestricted(ProviderConfig.current)
                && Preconditions2.getInstance().isSupported()
            ) {
                PrimaryProvider()
            } else {
                FallbackProvider()
            }
        }
    }
}
