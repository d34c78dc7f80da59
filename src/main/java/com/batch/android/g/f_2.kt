/*
 * Gathers many small callbacks into one class, and its integer b_3 picks the behaviour, so a
 * single object can be handed to listeners of several interfaces. apply encodes a ClientEvent to
 * bytes. then maps any task to 403 when b_3 is 24 and to -1 otherwise. get returns b.k() or b.l().
 * d runs a feature-enable routine chosen by b_3 when it is passed true. Most branches of d first
 * check CrashGuard.isBlocked for a class and catch any throwable into CrashGuard.handle for that
 * class, so failures do not propagate to the caller. Several branches read settings from z_2.k and
 * set an isEnabled flag from what was loaded.
 */
package com.batch.android.g

import Q3.o_2
import android.util.Log
import app.billing.PurchasesListener
import app.checks.EnvironmentCheck
import app.cloudbridge.CloudBridgeSettingsCallback
import app.compat.CustomAudienceCompat
import app.errors.ThrowableFormatter
import app.eventfilters.BlocklistFilter
import app.eventfilters.EventBlocker
import app.eventfilters.EventRuleFilter
import app.eventfilters.ParamFilter
import app.eventfilters.ParamRedactor
import app.eventfilters.ParamSanitizer
import app.eventfilters.SettingsListFilter
import app.events.ClientEvent
import app.features.FeatureFallback
import app.features.FeatureTask
import app.features.RemoteFeature
import app.mireren.MirerenLog
import app.handlers.CallbackHandler
import app.indexing.IndexModule
import app.processing.ProcessingModule
import app.providers.TextProvider
import app.reporting.ReportModule
import app.shield.CrashGuard
import app.suggestions.SuggestionModule
import app.tasks.SdkTask
import app.tracking.TaskScheduler
import app.transport.PayloadTransformer
import com.batch.android.a1.g_2
import com.batch.android.a1.h_2
import com.batch.android.m0.k_2
import com.facebook.F_2
import com.facebook.J_2
import com.facebook.O_2
import com.facebook.internal.K_2
import com.facebook.internal.q_2
import com.facebook.internal.r_2
import com.facebook.internal.t_2
import com.facebook.internal.z_2
import com.facebook.x_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.n_2
import com.google.firebase.storage.p_2
import com.revenuecat.purchases.PurchasesOrchestrator
import java.io.ByteArrayOutputStream
import java.io.IOException
import org.json.JSONException

/**
 * b_3 is fixed at construction. Values not listed in a method's when fall to its else branch: get
 * with 5 returns b.l(), and d with 3 runs the SettingsListFilter branch.
 */
class f_2(@JvmField val b_3: Int) : a_2.a_3, h_2, q_2, Continuation<Any?, Any>, TextProvider,
    PayloadTransformer, p_2, PurchasesListener {

    override fun onPurchasesUpdated(result: o_2, purchases: List<*>?) {
        // The receiver is always null here, so this call throws.
        (null as PurchasesOrchestrator.Companion?)!!.a(result, purchases)
    }

    override fun a(item: g_2) {
        k_2.k(item)
    }

    override fun a(target: Any?, value: Any?) {
        // Always throws.
        if (target == null) {
            value as com.google.firebase.storage.l_2?
            throw NullPointerException()
        }
        throw ClassCastException()
    }

    /**
     * Serialises through the encoder held in n_2.a into an in-memory stream. An input that is not
     * a ClientEvent throws ClassCastException before anything is written.
     */
    override fun apply(input: Any?): Any? {
        val event = input as ClientEvent
        val encoder = n_2.a
        val byteArrayOutputStream = ByteArrayOutputStream()
        try {
            encoder.encode(event, byteArrayOutputStream)
        } catch (e: IOException) {
            // Failures are ignored; the bytes written so far are returned.
        }
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * The task is never inspected, so an instance built with 24 yields 403 whether the task
     * succeeded or failed.
     */
    override fun then(p0: Task<Any?>): Any {
        return when (b_3) {
            24 -> 403
            else -> -1
        }
    }

    override fun get(): String {
        return when (b_3) {
            0 -> {
                b.k()
            }
            else -> {
                b.l()
            }
        }
    }

    /**
     * Every branch tests enabled first, so d(false) does nothing for any b_3.
     */
    override fun d(enabled: Boolean) {
        when (b_3) {
            4 -> {
                // Registration also needs O_2.c() to be true. The three handlers differ only in
                // the number they are built with, and each is paired with the CrashReport,
                // ErrorReport or AnrReport kind.
                if (enabled && O_2.c()) {
                    t_2.a(CallbackHandler(14), r_2.CrashReport)
                    t_2.a(CallbackHandler(15), r_2.ErrorReport)
                    t_2.a(CallbackHandler(16), r_2.AnrReport)
                }
            }
            5 -> {
                // The guard and the error report use com.facebook.appevents.m, not the l_2
                // callback. The callback is added to z_2.e before z_2.d() runs, so it is already
                // in that collection when the call is made.
                if (enabled && !CrashGuard.isBlocked(com.facebook.appevents.m::class.java)) {
                    try {
                        val callback = com.facebook.appevents.l_2()
                        z_2.e.add(callback)
                        z_2.d()
                    } catch (e: Throwable) {
                        CrashGuard.handle(com.facebook.appevents.m::class.java, e)
                    }
                }
            }
            6 -> {
                if (enabled) {
                    // Cases 6, 7 and 8 only set the x_2 flags l, m and n to true; nothing in this
                    // class sets them back to false.
                    x_2.l = true
                }
            }
            7 -> {
                if (enabled) {
                    x_2.m = true
                }
            }
            8 -> {
                if (enabled) {
                    x_2.n = true
                }
            }
            9 -> {
                if (enabled && !CrashGuard.isBlocked(TaskScheduler::class.java)) {
                    try {
                        // The inner catch swallows any Exception from x_2.c() or from execute, so
                        // only throwables that are not Exceptions, such as Errors, reach
                        // CrashGuard.handle.
                        try {
                            x_2.c().execute(SdkTask(3))
                        } catch (e: Exception) {
                        }
                    } catch (e: Throwable) {
                        CrashGuard.handle(TaskScheduler::class.java, e)
                    }
                }
            }
            10 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(RemoteFeature::class.java)) {
                        try {
                            // On an unsupported environment, FeatureFallback.schedule runs and
                            // isStarted is left as it was; otherwise isStarted is set to true
                            // before start() is called.
                            if (!EnvironmentCheck.isSupported()) {
                                FeatureFallback.schedule()
                            } else {
                                RemoteFeature.isStarted.set(true)
                                RemoteFeature.start()
                            }
                        } catch (e: Throwable) {
                            CrashGuard.handle(RemoteFeature::class.java, e)
                        }
                    }
                }
            }
            11 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(ParamFilter::class.java)) {
                        try {
                            // Loading is skipped once the filter is enabled. For example, if the
                            // first load leaves both rule collections empty, isEnabled stays false
                            // and the next d(true) loads again.
                            if (!ParamFilter.isEnabled) {
                                val filter = ParamFilter
                                if (!CrashGuard.isBlocked(filter)) {
                                    try {
                                        // A null settings result leaves the filter's earlier rules
                                        // untouched.
                                        val settings = z_2.k(x_2.b(), false)
                                        if (settings != null) {
                                            filter.load(settings.r)
                                        }
                                    } catch (e: Throwable) {
                                        CrashGuard.handle(filter, e)
                                    }
                                }
                                // Runs even when the load was skipped or failed, so the flag
                                // reflects whatever rules the filter already held; either
                                // collection having an entry turns it on.
                                ParamFilter.isEnabled =
                                    !ParamFilter.paramRules.isEmpty() || !ParamFilter.eventRules.isEmpty()
                            }
                        } catch (e: Throwable) {
                            CrashGuard.handle(ParamFilter::class.java, e)
                        }
                    }
                }
            }
            12 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(ParamRedactor::class.java)) {
                        try {
                            // isEnabled is set before initialize(), so it stays true even if
                            // initialize throws into CrashGuard.handle; cases 20 and 22 follow the
                            // same order.
                            ParamRedactor.isEnabled = true
                            ParamRedactor.initialize()
                        } catch (e: Throwable) {
                            CrashGuard.handle(ParamRedactor::class.java, e)
                        }
                    }
                }
            }
            13 -> {
                if (enabled && !CrashGuard.isBlocked(EventBlocker::class.java)) {
                    try {
                        val blocker = EventBlocker
                        if (!CrashGuard.isBlocked(blocker)) {
                            try {
                                val settings = z_2.k(x_2.b(), false)
                                if (settings != null) {
                                    EventBlocker.rules = settings.n
                                }
                            } catch (e: Throwable) {
                                CrashGuard.handle(blocker, e)
                            }
                        }
                        // Enabling depends only on rules being non-null, so rules kept from an
                        // earlier call still enable the blocker when this call's settings were
                        // null.
                        if (EventBlocker.rules != null) {
                            EventBlocker.isEnabled = true
                        }
                    } catch (e: Throwable) {
                        CrashGuard.handle(EventBlocker::class.java, e)
                    }
                }
            }
            14 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(BlocklistFilter::class.java)) {
                        try {
                            val filter = BlocklistFilter
                            if (!CrashGuard.isBlocked(filter)) {
                                try {
                                    val settings = z_2.k(x_2.b(), false)
                                    if (settings != null) {
                                        // A null parse of settings.o keeps the earlier entries,
                                        // and the filter is switched on only by a non-empty set.
                                        val parsed = K_2.g(settings.o)
                                        if (parsed != null) {
                                            BlocklistFilter.entries = parsed
                                        }
                                    }
                                } catch (e: Throwable) {
                                    CrashGuard.handle(filter, e)
                                }
                            }
                            val entries = BlocklistFilter.entries
                            if (entries != null && !entries.isEmpty()) {
                                BlocklistFilter.isEnabled = true
                            }
                        } catch (e: Throwable) {
                            CrashGuard.handle(BlocklistFilter::class.java, e)
                        }
                    }
                }
            }
            15 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(ParamSanitizer::class.java)) {
                        try {
                            // An empty entries result leaves isEnabled as it was rather than
                            // clearing it.
                            ParamSanitizer.initialize()
                            if (!ParamSanitizer.entries.isEmpty()) {
                                ParamSanitizer.isEnabled = true
                            }
                        } catch (e: Throwable) {
                            CrashGuard.handle(ParamSanitizer::class.java, e)
                        }
                    }
                }
            }
            16 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(EventRuleFilter::class.java)) {
                        try {
                            EventRuleFilter.initialize()
                            // Unlike case 15, this branch also switches the filter off when both
                            // rule collections are empty.
                            if (EventRuleFilter.paramRules.isEmpty() && EventRuleFilter.eventRules.isEmpty()) {
                                EventRuleFilter.isEnabled = false
                            } else {
                                EventRuleFilter.isEnabled = true
                            }
                        } catch (e: Throwable) {
                            CrashGuard.handle(EventRuleFilter::class.java, e)
                        }
                    }
                }
            }
            17 -> {
                if (enabled) {
                    val behavior = com.facebook.K_2.APP_EVENTS
                    try {
                        val callback = CloudBridgeSettingsCallback(1)
                        // This branch has no CrashGuard check and catches only JSONException,
                        // which is logged with ThrowableFormatter's text. The request is logged
                        // before request.d() is called.
                        val request = F_2(null, x_2.b() + "/cloudbridge_settings", null, J_2.GET, callback)
                        com.bumptech.glide.load.data.l_2.f(behavior, "z4.c",
                            " \n\nCreating Graph Request: \n=============\n%s\n\n ", request)
                        request.d()
                    } catch (e: JSONException) {
                        com.bumptech.glide.load.data.l_2.f(behavior, "z4.c",
                            " \n\nGraph Request Exception: \n=============\n%s\n\n ", ThrowableFormatter.format(e))
                    }
                }
            }
            18 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(ReportModule::class.java)) {
                        try {
                            // Case 18 only sets the flag; it has no initialize step.
                            ReportModule.isEnabled = true
                        } catch (th: Throwable) {
                            CrashGuard.handle(ReportModule::class.java, th)
                        }
                    }
                }
            }
            19 -> {
                if (enabled) {
                    val tag = MirerenLog.tag
                    if (!CrashGuard.isBlocked(MirerenLog::class.java)) {
                        try {
                            // x_2.a() runs before the CustomAudienceCompat check. Exception,
                            // NoClassDefFoundError and NoSuchMethodError all end in the same
                            // warning under MirerenLog.tag, so none of them reach CrashGuard.
                            x_2.a()
                            try {
                                CustomAudienceCompat.requireSupport()
                                throw NullPointerException()
                            } catch (e: Exception) {
                                Log.w(tag, "Failed to get CustomAudienceManager: " + e.message)
                            } catch (e: NoClassDefFoundError) {
                                Log.w(tag, "Failed to get CustomAudienceManager: " + e.message)
                            } catch (e: NoSuchMethodError) {
                                Log.w(tag, "Failed to get CustomAudienceManager: " + e.message)
                            }
                        } catch (e: Throwable) {
                            CrashGuard.handle(MirerenLog::class.java, e)
                        }
                    }
                }
            }
            20 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(ProcessingModule::class.java)) {
                        try {
                            ProcessingModule.isEnabled = true
                            ProcessingModule.initialize()
                        } catch (e: Throwable) {
                            CrashGuard.handle(ProcessingModule::class.java, e)
                        }
                    }
                }
            }
            21 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(IndexModule::class.java)) {
                        try {
                            // Any throwable from K_2.N or from building FeatureTask(6) is reported
                            // against IndexModule.
                            K_2.N(FeatureTask(6))
                        } catch (e: Throwable) {
                            CrashGuard.handle(IndexModule::class.java, e)
                        }
                    }
                }
            }
            22 -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(SuggestionModule::class.java)) {
                        try {
                            SuggestionModule.isEnabled = true
                            SuggestionModule.initialize()
                        } catch (e: Throwable) {
                            CrashGuard.handle(SuggestionModule::class.java, e)
                        }
                    }
                }
            }
            else -> {
                if (enabled) {
                    if (!CrashGuard.isBlocked(SettingsListFilter::class.java)) {
                        try {
                            // As in case 11, parsing is skipped once the filter is enabled, and
                            // that happens only with a non-empty entries set.
                            if (!SettingsListFilter.isEnabled) {
                                val filter = SettingsListFilter
                                if (!CrashGuard.isBlocked(filter)) {
                                    try {
                                        val settings = z_2.k(x_2.b(), false)
                                        if (settings != null) {
                                            val entriesJson = settings.s
                                            var parsed: HashSet<String>? = null
                                            // If the filter is blocked at this second check,
                                            // parsed stays null and entries is set to null.
                                            if (!CrashGuard.isBlocked(filter)) {
                                                try {
                                                    // Unreadable or missing settings give an empty set.
                                                    parsed = try {
                                                        K_2.g(entriesJson) ?: HashSet()
                                                    } catch (e: Exception) {
                                                        HashSet()
                                                    }
                                                } catch (e: Throwable) {
                                                    CrashGuard.handle(filter, e)
                                                }
                                            }
                                            // entries is replaced even by an empty set, so an
                                            // unreadable or missing list clears any entries loaded
                                            // before.
                                            SettingsListFilter.entries = parsed
                                        }
                                    } catch (e: Throwable) {
                                        CrashGuard.handle(filter, e)
                                    }
                                }
                                // A set of two names enables the filter, while an empty set leaves
                                // it off. A null entries makes !! throw NullPointerException,
                                // which the outer catch passes to CrashGuard.handle for
                                // SettingsListFilter.
                                SettingsListFilter.isEnabled = !SettingsListFilter.entries!!.isEmpty()
                            }
                        } catch (e: Throwable) {
                            CrashGuard.handle(SettingsListFilter::class.java, e)
                        }
                    }
                }
            }
        }
    }
}
