/*
 * Runs one startup action picked by the integer mode it was built with. Mode 0 only hands a new
 * mode 1 task to a fresh thread pool, so the analytics scheduling runs off the calling thread.
 * Modes 2 to 6 each make a single call with the context. Any other mode hands the app's stored
 * locales to the framework once on API 33 and later, then always sets AppDelegate.localesSynced.
 */
package app.startup

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import collections.CompactSetIterator
import com.batch.android.m0.m
import com.google.android.gms.security.ProviderInstaller
import com.inmobi.media.K9_2
import com.inmobi.media.yc
import compat.AppDelegate
import compat.AppDelegateImpl
import compat.LocaleManagerCalls
import compat.LocaleTags
import localelist.AppLocales
import localestore.LocaleStore
import security.ProviderInstallCallback
import tasks.DirectRunner
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class StartupTask(
    val context: Context,
    val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // With a core size of 0 and a maximum of 1, the pool runs the queued task on one
                // worker thread, which ends once the queue is empty.
                ThreadPoolExecutor(
                    0,
                    1,
                    0L,
                    TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue<Runnable>(),
                ).execute(StartupTask(context, 1))
            }

            1 -> {
                // Reached through mode 0 on the pool thread, not on the thread that ran mode 0.
                AnalyticsWork.schedule(context, DirectRunner(0), AnalyticsWork.DEFAULT_CALLBACK, false)
            }

            2 -> {
                // The install runs asynchronously, and its outcome goes to ProviderInstallCallback
                // rather than back to this method.
                ProviderInstaller.installIfNeededAsync(context, ProviderInstallCallback())
            }

            3 -> {
                m.y(context)
            }

            4 -> {
                K9_2.a(context)
            }

            5 -> {
                yc.b(context)
            }

            6 -> {
                yc.d(context)
            }

            else -> {
                val sdkInt = Build.VERSION.SDK_INT
                if (sdkInt >= 33) {
                    // While the holder service is still disabled, hand the stored
                    // locales over to the framework once, then enable the service.
                    val componentName = ComponentName(
                        context,
                        "androidx.appcompat.app.AppLocalesMetadataHolderService",
                    )
                    // The service's enabled state marks the handover as done, so the DEFAULT or
                    // DISABLED state means it has not run yet. Once the service is enabled, later
                    // runs skip this block.
                    if (context.packageManager.getComponentEnabledSetting(componentName) !=
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    ) {
                        val appLocales: AppLocales = resolveLocales()
                        // Stored tags are applied only when the framework has no locales, so
                        // locales it already holds are not overwritten.
                        if (appLocales.impl.isEmpty()) {
                            // The framework has no locales for the app yet:
                            // pass on the ones the app stored itself
                            val locales = LocaleStore.readStoredTags(context)
                            val manager = context
                                .getSystemService("locale")
                            // If there is no locale service, nothing is set, but the component is
                            // still enabled below, so the handover is not tried again.
                            manager?.let {
                                LocaleManagerCalls.setApplicationLocales(it, LocaleTags.toLocaleList(locales))
                            }
                        }
                        context.packageManager.setComponentEnabledSetting(
                            componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP,
                        )
                    }
                }
                // Set for every mode outside 0 to 6, including below API 33, where nothing else
                // happens.
                AppDelegate.localesSynced = true
            }
        }
    }

    private fun resolveLocales(): AppLocales {
        if (Build.VERSION.SDK_INT >= 33) {
            // Ask the locale service through the first live delegate that has a context
            val iterator = CompactSetIterator(AppDelegate.activeDelegates)
            while (iterator.hasNext()) {
                // Cleared references and delegates without a locale context are skipped.
                val delegate = (iterator.next() as WeakReference<*>).get() as AppDelegate? ?: continue
                val localeContext = (delegate as AppDelegateImpl).localeContext ?: continue
                val localeManager = localeContext
                    .getSystemService("locale") ?: break
                return AppLocales.wrap(LocaleManagerCalls.getApplicationLocales(localeManager))
            }
            // Also returned when no delegate in the set is still alive.
            return AppLocales.EMPTY
        } else {
            // Locales kept by the app itself below API 33
            return AppDelegate.storedLocales ?: AppLocales.EMPTY
        }
    }
}
