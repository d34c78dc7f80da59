/*
 * Packs many unrelated roles into one two-slot holder. Each constructor sets kind and fills
 * primary and secondary with the objects its role needs, and each method casts those slots back to
 * the types it expects, so calling a method on a holder built for another role fails with a
 * ClassCastException. The roles cover capture-result and image wrappers for the camera, a
 * name-keyed use-case map, a reference-counted lock table, preference-backed timestamps, a
 * reflective extractor factory, a binder messenger, billing callbacks and video encoder setup
 * callbacks. Only onSuccess and onFailure branch on kind; the companion holds stateless helpers.
 */
package app.camera.recording

import A1.y_2
import A3.M_2
import A3.y1_2
import F9.x_2
import G.N_2
import G.e0
import G.l0
import H1.d0_2
import I.L0_2
import I.M0_2
import I.S0_2
import I.V0_2
import I.X0_2
import I.g0_2
import I.h0_2
import I.v_2
import L0.l_2
import O1.n_2
import Oc.Teardown
import Q3.D_2
import Q3.a0_2
import Q3.k_2
import Q3.w_2
import Ze.U_2
import Ze.z_2
import app.drawer.A_2
import app.drawer.B_2
import app.drawer.C_2
import android.content.Context
import android.content.SharedPreferences
import android.graphics.PointF
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Messenger
import android.os.RemoteException
import android.util.ArrayMap
import android.util.Log
import android.util.Pair
import android.util.Size
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.cloudmessaging.zzd
import com.google.android.gms.internal.play_billing.zzbe
import com.google.android.gms.measurement.internal.zznx
import com.otaliastudios.cameraview.CameraView
import db.p0_2
import g3.t_2
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.Type
import java.nio.BufferUnderflowException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Response
import okhttp3.ResponseBody
import app.shared.m
import sb.q_2
import t3.r_2
import tb.s_2
import gesture2.ScrollAxis
import Qd.GestureTracker
import app.binding.GestureType
import Xd.ListHost

/**
 * The interface methods below read the slots for the role that implements them; apart from
 * onSuccess and onFailure, none of them checks kind before casting.
 */
class DispatchHolder(
    var kind: Int,
    var primary: Any?,
    var secondary: Any?
) : M.c_2<Any?>, h0_2, Ze.f_2<Any?>, Q3.h_2, v_2, Ze.e_2<Any?, Any?> {

    /**
     * Kind 23 gets a string-keyed lock table plus the c4.c_2 that releaseLock hands freed entries
     * to; any other number gets two empty SparseIntArrays, of which clearCache empties only
     * primary.
     */
    constructor(i1: Int) : this(i1, null, null) {
        when (i1) {
            23 -> {
                primary = HashMap<String, c4.b>()
                secondary = c4.c_2(0)
            }
            else -> {
                primary = SparseIntArray()
                secondary = SparseIntArray()
            }
        }
    }

    /**
     * The flag is ignored and both slots stay null until a setter such as setProductDetails fills
     * them.
     */
    constructor(i1: Int, z: Boolean) : this(i1, null, null)

    /**
     * Kind 11: the AtomicBoolean in secondary turns true once the constructor lookup throws
     * ClassNotFoundException, after which createExtractor stops looking and returns null.
     */
    constructor(c: d0_2) : this(11, c, AtomicBoolean(false))

    /**
     * Kind 14 starts with no scroll axis, so setScrollAxis is what first changes the tracker's
     * gesture.
     */
    constructor(d1: GestureTracker) : this(14, ScrollAxis.NONE, d1)

    /**
     * Kind 19 keeps the row view in primary and its android.R.id.text1 child in secondary; the
     * cast fails if that child is absent or not a TextView.
     */
    constructor(b1: ListHost, c: View) : this(19, c, null) {
        val view = c.findViewById<View>(android.R.id.text1) as TextView
        secondary = view
        view.setTextColor(C0.e_2.getColor(b1.getContext(), 2131100762))
    }

    /**
     * The R.g_2 goes to primary and the A_2 to secondary, the reverse of the parameter order,
     * which is how onSuccess and onFailure read them.
     */
    constructor(d1: A_2, c: R.g_2) : this(21, c, d1)

    /**
     * The number chooses what the context becomes: 5 keeps it with three Ed.c_2 objects numbered 0
     * to 2, 15 keeps only the context, 16 loads two emoji maps from assets, and any other value
     * sets up preference-backed timestamp storage.
     */
    constructor(c: Context, i1: Int) : this(i1, null, null) {
        when (i1) {
            5 -> {
                primary = c
                secondary = s_2.h(arrayOf<vc.b>(Ed.c_2(this, 0), Ed.c_2(this, 1), Ed.c_2(this, 2)))
            }
            15 -> {
                primary = c
                secondary = null
            }
            16 -> {
                primary = HashMap<String, String>()
                secondary = HashMap<String, String>()
                // Each asset is read in its own try block, so a missing or malformed first file
                // leaves primary empty or partly filled and the second file is still loaded into
                // secondary.
                try {
                    val bs = com.facebook.applinks.b.w(c.assets.open("weather_condition_to_emoji.json"))
                    val s1 = String(bs)
                    val obj = JSONObject(s1)
                    val iterator = obj.keys()
                    while (iterator.hasNext()) {
                        val s2 = iterator.next()
                        val string = obj.getString(s2)
                        (primary as HashMap<String, String>).put(s2, string)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                try {
                    val bs = com.facebook.applinks.b.w(c.assets.open("weather_condition_to_smile_emoji.json"))
                    val s1 = String(bs)
                    val obj = JSONObject(s1)
                    val iterator = obj.keys()
                    while (iterator.hasNext()) {
                        val s2 = iterator.next()
                        val string = obj.getString(s2)
                        (secondary as HashMap<String, String>).put(s2, string)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            else -> {
                // The in-memory timestamp cache starts empty; touchTimestamp fills it key by key
                // from the preferences.
                secondary = q0.e_2(0)
                val sharedPreferences = c.getSharedPreferences("com.google.android.gms.appid", 0)
                primary = sharedPreferences
                val noBackupFilesDir = C0.e_2.getNoBackupFilesDir(c)
                // Files in the no-backup directory are not restored from a backup, so an absent
                // marker together with non-empty preferences means the preferences came from a
                // restore, and they are wiped; on a fresh install the preferences are empty and
                // nothing is cleared.
                val file = File(noBackupFilesDir, "com.google.android.gms.appid-no-backup")
                if (!file.exists()) {
                    try {
                        if (file.createNewFile()) {
                            // Reading under this holder's monitor matches touchTimestamp and
                            // clearPrefs, which are @Synchronized on the same object.
                            val empty = synchronized(this) {
                                sharedPreferences.all.isEmpty()
                            }
                            if (!empty) {
                                Log.i("FirebaseInstanceId", "App restored, clearing state")
                                clearPrefs()
                            }
                        }
                    } catch (e: IOException) {
                        // A failed createNewFile only writes a message when debug logging (level
                        // 3, Log.DEBUG) is enabled for the tag; the preferences are kept as they
                        // are.
                        if (Log.isLoggable("FirebaseInstanceId", 3)) {
                            val s1 = e.message.toString()
                            Log.d("FirebaseInstanceId", "Error creating file in no backup dir: " + s1)
                        }
                    }
                }
            }
        }
    }

    /**
     * Kind 18 answers every capture-result query from the TotalCaptureResult in secondary, while
     * a() returns the S0_2.b stored in primary.
     */
    constructor(result: TotalCaptureResult) : this(18, S0_2.b, result)

    @Throws(RemoteException::class)
    constructor(binder: IBinder) : this(27, null, null) {
        // Only two descriptors are accepted: a platform messenger is wrapped in Messenger and put
        // in primary, the compat one is wrapped in zzd and put in secondary, so exactly one slot
        // is set; any other descriptor throws RemoteException.
        val interfaceDescriptor = binder.interfaceDescriptor
        if (Objects.equals(interfaceDescriptor, "android.os.IMessenger")) {
            primary = Messenger(binder)
            secondary = null
        } else {
            if (!Objects.equals(interfaceDescriptor, "com.google.android.gms.iid.IMessengerCompat")) {
                Log.w("MessengerIpcClient", "Invalid interface descriptor: " + interfaceDescriptor)
                throw RemoteException()
            }
            secondary = zzd(binder)
            primary = null
        }
    }

    constructor(d1: zznx) : this(3, null, d1)

    /**
     * Kind 0 pairs a c_2 built from this class's simple name, which the dispatch methods pass
     * their message parts to through b, with the CameraView whose l, u, m_2, q and r they use.
     */
    constructor(d1: CameraView) : this(0, c_2.a(DispatchHolder::class.java.simpleName), d1)

    /**
     * The future is passed to W.g_2.j with the name "future" before being stored; cancelFuture
     * later flags the p0_2 and cancels the future.
     */
    constructor(c: p0_2, d1: ScheduledFuture<*>) : this(25, c, null) {
        W.g_2.j(d1, "future")
        secondary = d1
    }

    constructor(c: g3.d_2, d1: q3.a_2) : this(26, c, d1)

    /**
     * Kind 8 keys use-case entries by name in insertion order, so the state and active lists come
     * out in the order names were first added; primary keeps the camera string used in the
     * message.
     */
    constructor(c: String) : this(8, c, LinkedHashMap<String, V0_2>())

    constructor(c: n4.s_2) : this(7, c, null)

    /**
     * Posts a y_2 built from this holder and h to the Handler in primary; with a null primary
     * nothing is posted.
     */
    fun postToHandler(h: A1.h_2) {
        synchronized(h) {}
        (primary as Handler?)?.post(y_2(5, this, h))
    }

    /**
     * Both this and dispatchFocusEnd hand the event to primary first and then post delivery
     * through view.l, so listeners run after this call returns.
     */
    fun dispatchError(a: a_2) {
        val os = arrayOf<Any?>("dispatchError", a)
        (primary as c_2).b(1, *os)
        (secondary as CameraView).l.post(g_2(this, a))
    }

    /**
     * With no entries in the view's u list the frame's b() is called at once; otherwise the frame
     * is wrapped in a0_2 and given to the view's m_2 executor.
     */
    fun dispatchFrame(b1: va.b) {
        val l = b1.a()
        val d1 = secondary as CameraView
        val os = arrayOf<Any?>("dispatchFrame:", l, "processors:", d1.u.size)
        (primary as c_2).b(0, *os)
        if (d1.u.isEmpty()) {
            b1.b()
        } else {
            d1.m_2.execute(a0_2(this, false, b1, 19))
        }
    }

    fun dispatchFocusEnd(a: wa.a_2, z: Boolean, f: PointF?) {
        val os = arrayOf<Any?>("dispatchOnFocusEnd", a, z, f)
        (primary as c_2).b(1, *os)
        (secondary as CameraView).l.post(M_2(this, z, a, f))
    }

    /**
     * Only entries whose e flag is set contribute: each adds its a value to the state and its key
     * to the name list, in map order.
     */
    fun buildUseCaseState(): L0_2 {
        val state = L0_2()
        val list = ArrayList<String>()
        for (entry in (secondary as LinkedHashMap<String, V0_2>).entries) {
            val value = entry.value
            if (value.e) {
                state.a(value.a)
                list.add(entry.key)
            }
        }
        x_2.p("UseCaseAttachState", "All use case: $list for camera: " + primary as String)
        return state
    }

    /**
     * Each call builds a fresh list and wraps it read-only, so later map changes do not show in a
     * returned collection; getActiveConfigs does the same with the b values.
     */
    fun getActiveUseCases(): Collection<Any?> {
        val list = ArrayList<M0_2?>()
        for (entry in (secondary as LinkedHashMap<String, V0_2>).entries) {
            if (entry.value.e) {
                list.add(entry.value.a)
            }
        }
        return Collections.unmodifiableCollection(list)
    }

    fun getActiveConfigs(): Collection<Any?> {
        val list = ArrayList<X0_2?>()
        for (entry in (secondary as LinkedHashMap<String, V0_2>).entries) {
            if (entry.value.e) {
                list.add(entry.value.b)
            }
        }
        return Collections.unmodifiableCollection(list)
    }

    /**
     * The lookup runs under the flag's monitor, so only one thread looks up at a time; a
     * ClassNotFoundException is remembered and every later call returns null without trying again,
     * while any other lookup failure is rethrown on each call.
     */
    fun createExtractor(vararg os: Any?): n_2? {
        val flag = secondary as AtomicBoolean
        var constructor: Constructor<*>? = null
        synchronized(flag) {
            if (!(secondary as AtomicBoolean).get()) {
                try {
                    constructor = (primary as d0_2).h()
                } catch (e: ClassNotFoundException) {
                    (secondary as AtomicBoolean).set(true)
                } catch (e: Exception) {
                    throw RuntimeException("Error instantiating extension", e)
                }
            }
        }
        if (constructor == null) {
            return null
        }
        // Instantiation runs outside the lock with the caller's arguments passed straight to the
        // constructor; any failure there becomes IllegalStateException.
        return try {
            constructor!!.newInstance(*os) as n_2
        } catch (e: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    /**
     * Empties only the SparseIntArray in primary; the one in secondary keeps its entries.
     */
    fun clearCache() {
        (primary as SparseIntArray).clear()
    }

    /**
     * An unknown name counts as inactive instead of throwing.
     */
    fun isUseCaseActive(name: String): Boolean {
        val map = secondary as LinkedHashMap<String, V0_2>
        if (!map.containsKey(name)) {
            return false
        }
        return map[name]!!.e
    }

    /**
     * A relayout is posted only when the preview stream size differs from view.r; an equal size is
     * passed to primary with a note and dropped, and a null size from view.q.l(3) throws.
     */
    fun onPreviewStreamSizeChanged() {
        val view = secondary as CameraView
        val size = view.q.l(3) ?: throw RuntimeException("Preview stream size should not be null here.")
        val equals = size == view.r
        val log = primary as c_2
        if (equals) {
            log.b(1, "onCameraPreviewStreamSizeChanged:", "swallowing because the preview size has not changed.", size)
        } else {
            log.b(1, "onCameraPreviewStreamSizeChanged: posting a requestLayout call.", "Preview stream size:", size)
            view.l.post(g_2(this, 6, 0.toByte()))
        }
    }

    fun setScrollAxis(scrollAxis: ScrollAxis) {
        primary = scrollAxis
        // MOVE_Y is set only when vertical paging starts while the tracker's gesture is still
        // NONE, so a gesture already chosen is never overridden; other axes only record themselves
        // in primary.
        if (scrollAxis == ScrollAxis.VERTICAL) {
            val d1 = secondary as GestureTracker
            if (d1.gestureType == GestureType.NONE) {
                d1.setGestureType(GestureType.MOVE_Y)
            }
        }
    }

    /**
     * A zero g.b sends g.a through y1_2, and any other value sends the code itself through Ca.d_2,
     * both run on the l_2 in secondary and bound to the K3.d_2 in primary.
     */
    fun onFrameResult(g: L0.g_2) {
        val b1 = g.b
        val d1 = secondary as l_2
        val c = primary as K3.d_2
        if (b1 == 0) {
            d1.execute(y1_2(c, false, g.a, 19))
        } else {
            d1.execute(Ca.d_2(c, b1, 1))
        }
    }

    /**
     * Reference-counted release: the count b is lowered under this holder's monitor, the entry is
     * removed and handed to secondary once it reaches zero, and the lock itself is unlocked only
     * after leaving the monitor. A count of 2 drops to 1 and keeps the entry; 1 drops to 0 and
     * removes it; a missing key fails the null check and a count below 1 throws.
     */
    fun releaseLock(s1: String) {
        val map = primary as HashMap<String, c4.b>
        var b1: c4.b
        synchronized(this) {
            val o1 = map[s1]
            u4.e_2.c(o1, "Argument must not be null")
            b1 = o1!!
            val b2 = b1.b
            if (b2 < 1) {
                throw IllegalStateException("Cannot release a lock that is not held, safeKey: $s1, interestedThreads: ${b1.b}")
            }
            b1.b = b2 - 1
            if (b1.b == 0) {
                // Removing by key must return the very object just decremented; a different one
                // throws instead of recycling the wrong entry.
                val b3 = map.remove(s1)
                if (b3 != b1) {
                    throw IllegalStateException("Removed the wrong lock, expected to remove: $b1, but actually removed: $b3, safeKey: $s1")
                }
                (secondary as c4.c_2).b(b3)
            }
        }
        b1.a.unlock()
    }

    /**
     * The first call for a key stores the current time as a decimal string and commits it; later
     * calls read that value back, with a null or unparsable string giving 0. Either way the result
     * is cached in secondary under the unprefixed key, while the preferences use prefixedKey.
     */
    @Synchronized
    fun touchTimestamp(s1: String) {
        var currentTimeMillis = System.currentTimeMillis()
        val s2 = prefixedKey(s1)
        val prefs = primary as SharedPreferences
        if (!prefs.contains(s2)) {
            val editor = prefs.edit()
            editor.putString(prefixedKey(s1), currentTimeMillis.toString())
            editor.commit()
        } else {
            val s3 = prefixedKey(s1)
            val string = (primary as SharedPreferences).getString(s3, null)
            currentTimeMillis = if (string != null) {
                try {
                    string.toLong()
                } catch (e: NumberFormatException) {
                    0L
                }
            } else {
                0L
            }
        }
        (secondary as q0.e_2).put(s1, currentTimeMillis)
    }

    /**
     * The product is always stored, but secondary is replaced only when details.a() yields a
     * non-null d, so a previous token otherwise stays.
     */
    fun setProductDetails(details: w_2) {
        primary = details
        if (details.a() != null) {
            val token = details.a()!!.d
            if (token != null) {
                secondary = token
            }
        }
    }

    /**
     * Builds a p3.h_2 for the work spec and reason, bound to the g3.d_2 in primary, and hands it
     * to secondary, which must be both a q3.a_2 and an m.
     */
    fun stopWork(workSpecId: g3.i_2, reason: Int) {
        val runnable = p3.h_2(primary as g3.d_2, workSpecId, false, reason)
        (secondary as q3.a_2 as m).h(runnable)
    }

    /**
     * Unknown names are ignored; for a known name the new entry copies the old e and f flags, so
     * replacing the configuration keeps them, and the LinkedHashMap keeps the name's position.
     */
    fun updateUseCase(s1: String, m0: M0_2, x0: X0_2, l: I.l_2, list: List<Any?>) {
        val map = secondary as LinkedHashMap<String, V0_2>
        if (!map.containsKey(s1)) {
            return
        }
        val v = V0_2(m0, x0, l, list)
        val old = map[s1]!!
        v.e = old.e
        v.f = old.f
        map[s1] = v
    }

    override fun a(): S0_2 = primary as S0_2

    /**
     * Like r(), wraps the n4.s_2 image through wrapImage, which uses and then clears secondary.
     */
    override fun b(): N_2? = wrapImage((primary as n4.s_2).b())

    /**
     * Copies capture metadata into l, each field only when the result holds it: JPEG orientation,
     * exposure time, aperture as an FNumber string, sensitivity, focal length and a white-balance
     * value; a BufferUnderflowException on orientation skips only that field.
     */
    override fun c(l: K.l_2) {
        val d1 = secondary as CaptureResult
        A1.g_2.q(this, l)
        try {
            val integer = d1.get(CaptureResult.JPEG_ORIENTATION)
            if (integer != null) {
                l.g(integer)
            }
        } catch (e: BufferUnderflowException) {
            x_2.R("C2CameraCaptureResult", "Failed to get JPEG orientation.")
        }
        val l2 = d1.get(CaptureResult.SENSOR_EXPOSURE_TIME)
        if (l2 != null) {
            l.d(l2)
        }
        val f = d1.get(CaptureResult.LENS_APERTURE)
        if (f != null) {
            l.c("FNumber", f.toString(), l.a)
        }
        var integer = d1.get(CaptureResult.SENSOR_SENSITIVITY)
        if (integer != null) {
            // From API 24 the sensitivity is scaled by the post-RAW boost, which is a percentage:
            // ISO 400 with boost 200 gives 400 * 2.0 = 800, and a boost of 100 leaves it
            // unchanged.
            if (Build.VERSION.SDK_INT >= 24) {
                val integer1 = d1.get(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST)
                if (integer1 != null) {
                    integer = (integer * (integer1 / 100.0f)).toInt()
                }
            }
            l.f(integer)
        }
        val f1 = d1.get(CaptureResult.LENS_FOCAL_LENGTH)
        if (f1 != null) {
            l.e(f1)
        }
        val integer1 = d1.get(CaptureResult.CONTROL_AWB_MODE)
        if (integer1 != null) {
            // AWB mode 0 is CONTROL_AWB_MODE_OFF and maps to 2; every other mode maps to 1.
            l.h(if (integer1 == 0) 2 else 1)
        }
    }

    override fun close() {
        (primary as n4.s_2).close()
    }

    override fun d(): Int = (primary as n4.s_2).d()

    /**
     * A result without a sensor timestamp reports -1.
     */
    override fun e(): Long = (secondary as CaptureResult).get(CaptureResult.SENSOR_TIMESTAMP) ?: -1L

    override fun f() {
        (primary as n4.s_2).f()
    }

    override fun g(): I.u_2 {
        val integer = (secondary as CaptureResult).get(CaptureResult.CONTROL_AWB_STATE)
        val unknown = I.u_2.UNKNOWN
        if (integer == null) {
            return unknown
        }
        // Camera2 AWB states 0 to 3 map one to one; an unknown value is passed to x_2.q and yields
        // UNKNOWN, like a null one.
        return when (integer) {
            0 -> I.u_2.INACTIVE
            1 -> I.u_2.METERING
            2 -> I.u_2.CONVERGED
            3 -> I.u_2.LOCKED
            else -> {
                x_2.q("C2CameraCaptureResult", "Undefined awb state: $integer")
                unknown
            }
        }
    }

    override fun getHeight(): Int = (primary as n4.s_2).getHeight()

    override fun getWidth(): Int = (primary as n4.s_2).getWidth()

    override fun h(): Type = primary as Type

    override fun i(): Surface = (primary as n4.s_2).i()

    override fun j(g0: g0_2, executor: Executor) {
        val d = A4.d_2(11, this, g0)
        (primary as n4.s_2).j(d, executor)
    }

    /**
     * A product is always required, and an offer token only when the product's j is set; each
     * check goes through zzbe.zzc with its message before k_2 is built from this holder.
     */
    fun build(): k_2 {
        zzbe.zzc(primary as w_2?, "ProductDetails is required for constructing ProductDetailsParams.")
        if ((primary as w_2).j != null) {
            zzbe.zzc(secondary as String?, "offerToken is required for constructing ProductDetailsParams for subscriptions.")
        }
        return k_2(this)
    }

    /**
     * Camera2 flash states map as: null gives 1, 0 or 1 (unavailable, charging) give 2, 2 (ready)
     * gives 3, 3 or 4 (fired, partial) give 4, and anything else gives 1.
     */
    override fun l(): Int {
        val integer = (secondary as CaptureResult).get(CaptureResult.FLASH_STATE) ?: return 1
        return when (integer) {
            0, 1 -> 2
            2 -> 3
            3, 4 -> 4
            else -> {
                x_2.q("C2CameraCaptureResult", "Undefined flash state: $integer")
                1
            }
        }
    }

    /**
     * A failed call resumes the Pb.m in primary with the throwable wrapped by q_2.a.
     */
    override fun m(call: Ze.c_2<Any?>, e: Throwable) {
        val p = q_2.a(e)
        (primary as Pb.m).resumeWith(p)
    }

    override fun n(): I.s_2 {
        val integer = (secondary as CaptureResult).get(CaptureResult.CONTROL_AE_STATE)
        val unknown = I.s_2.UNKNOWN
        if (integer == null) {
            return unknown
        }
        // AE states 1 and 5 (searching and precapture) both map to SEARCHING, and 4 maps to
        // FLASH_REQUIRED.
        return when (integer) {
            0 -> I.s_2.INACTIVE
            1, 5 -> I.s_2.SEARCHING
            2 -> I.s_2.CONVERGED
            3 -> I.s_2.LOCKED
            4 -> I.s_2.FLASH_REQUIRED
            else -> {
                x_2.q("C2CameraCaptureResult", "Undefined ae state: $integer")
                unknown
            }
        }
    }

    /**
     * With an executor in secondary the z_2 is wrapped in Ze.l_2 bound to it; with none the z_2 is
     * returned unchanged.
     */
    override fun o(z: z_2): Any {
        val d1 = secondary as Executor?
        return if (d1 != null) Ze.l_2(d1, z) else z
    }

    /**
     * Only marks the Teardown disconnected; no reconnect is started here.
     */
    override fun onBillingServiceDisconnected() {
        Log.d("PlayStore", "onBillingServiceDisconnected() called")
        (primary as Teardown).isConnected = false
    }

    /**
     * Code 0 marks the connection live and runs the Runnable in secondary; the code is then stored
     * and the "subs" query is sent whatever the code was.
     */
    override fun onBillingSetupFinished(billingResult: Q3.o_2) {
        Log.d("PlayStore", "onBillingSetupFinished() called with: responseCode = [" + billingResult.a + "]")
        val a1 = billingResult.a
        val c = primary as Teardown
        if (a1 == 0) {
            c.isConnected = true
            (secondary as Runnable).run()
        }
        c.responseCode = billingResult.a
        val e = H9.e_2()
        e.b = "subs"
        val d = D_2(e)
        c.billingClient.h(d, d0_2(18))
    }

    /**
     * Kind 6 treats a failure as the end of a surface session: t_2.S gets whether e is an l0, and
     * the surface goes to the consumer in primary with code 1. Every other kind handles a video
     * encoder setup failure.
     */
    override fun onFailure(e: Throwable) {
        when (kind) {
            6 -> {
                val z = e is l0
                t_2.S("Camera surface session should only fail with request cancellation. Instead failed due to:\n$e", z)
                val i = G.i_2(1, secondary as Surface)
                (primary as O0.a_2).accept(i)
            }
            else -> {
                x_2.S("Recorder", "VideoEncoder Setup error: $e", e)
                val d1 = secondary as A_2
                var b1 = d1.b
                // Retries while b is below a, each retry scheduled on the recorder's d executor
                // after C_2.m0 milliseconds; with a = 3, the first three failures reschedule and
                // the fourth takes the error path.
                if (b1 < d1.a) {
                    b1++
                    d1.b = b1
                    val j = R.j_2(this, 10)
                    val d2 = (d1.g as C_2).d
                    val m0 = C_2.m0
                    val unit = TimeUnit.MILLISECONDS
                    d1.f = A4.k_2.m().schedule(L5.d_2(26, d2, j), m0, unit)
                } else {
                    val g1 = d1.g as C_2
                    var i: a0.i_2? = null
                    // Under the recorder's lock, ordinals 1 and 2 take m_2 out before switching to
                    // ERROR, ordinal 0 only switches, and 3 to 7 are treated as impossible; the
                    // taken m_2 is passed to g1.i with code 7 after the lock is released.
                    synchronized(g1.g) {
                        when (g1.i.ordinal) {
                            1, 2 -> {
                                i = g1.m_2
                                g1.m_2 = null
                                g1.B(-1)
                                g1.A(B_2.ERROR)
                            }
                            0 -> {
                                g1.B(-1)
                                g1.A(B_2.ERROR)
                            }
                            3, 4, 5, 6, 7 -> throw AssertionError("Encountered encoder setup error while in unexpected state " + g1.i + ": " + e)
                            else -> {}
                        }
                    }
                    if (i != null) {
                        g1.i(i!!, 7, e)
                    }
                }
            }
        }
    }

    /**
     * Kind 6 reports the surface with code 0. Otherwise a non-null result is an encoder handed to
     * the recorder; a null result stops after the message.
     */
    override fun onSuccess(o1: Any?) {
        when (kind) {
            6 -> {
                val i = G.i_2(0, secondary as Surface)
                (primary as O0.a_2).accept(i)
            }
            else -> {
                val j = o1 as h0.j_2?
                x_2.p("Recorder", "VideoEncoder is created. $j")
                if (j != null) {
                    val g = ((secondary as A_2).g as C_2).Y
                    val c = primary as R.g_2
                    var i1 = 0
                    var i: a0.i_2? = null
                    // Both checks pass a null message: the recorder's Y must be this same R.g_2,
                    // and it must not hold an encoder in D yet.
                    t_2.S(null, g === c)
                    t_2.S(null, ((secondary as A_2).g as C_2).D == null)
                    val g1 = (secondary as A_2).g as C_2
                    val c1 = primary as R.g_2
                    g1.D = c1.g as h0.w_2
                    (g1.D.g_4 as h0.A_2).e()
                    val d1 = g1.D.d
                    if (d1.containsKey("bitrate")) {
                        d1.getInteger("bitrate")
                    }
                    val c3 = c1.c
                    // Only when c1.c equals 4 is c1.b used as the surface; any other value passes
                    // null to z.
                    val surface: Surface? = if (c3 != 4) {
                        null
                    } else {
                        c1.b
                    }
                    g1.z_3 = surface
                    g1.z(surface)
                    val d2 = g1.d
                    val q = a0.q_2(g1)
                    c1.i = d2
                    c1.j = q
                    M.k_2.a(M.k_2.f(c1.m as y7.b), o3.k_2(20, g1, c1), d2)
                    val g2 = (secondary as A_2).g as C_2
                    var pending: a0.i_2? = null
                    var error: RuntimeException? = null
                    var z = false
                    // Decide under the recorder's lock what follows the encoder setup
                    synchronized(g2.g) {
                        val ordinal = g2.i.ordinal
                        // Ordinal 0 moves to IDLING. For 1 and 2 with no l, a d0 of 3 takes m_2
                        // out and records C_2.i0 as the error, otherwise o() picks i; z notes
                        // whether the ordinal was 2. Ordinals 4 and 5 set i1, 6 is allowed only
                        // while h is set, and 8 is only reported.
                        when (ordinal) {
                            0 -> g2.A(B_2.IDLING)
                            1, 2 -> {
                                z = ordinal == 2
                                if (g2.l == null) {
                                    if (g2.d0 == 3) {
                                        pending = g2.m_2
                                        g2.m_2 = null
                                        g2.v()
                                        error = C_2.i0
                                    } else {
                                        i = g2.o(g2.i)
                                    }
                                }
                            }
                            3, 7 -> throw AssertionError("Incorrectly invoke onConfigured() in state " + g2.i)
                            4, 5 -> {
                                z = ordinal == 5
                                t_2.S("Unexpectedly invoke onConfigured() when there's a non-persistent in-progress recording", false)
                                i1 = 1
                            }
                            6 -> if (!g2.h) {
                                throw AssertionError("Unexpectedly invoke onConfigured() in a STOPPING state when it's not waiting for a new surface.")
                            }
                            8 -> x_2.q("Recorder", "onConfigured() was invoked when the Recorder had encountered error")
                            else -> {}
                        }
                    }
                    // These follow-ups run after the lock is released and at most one applies, in
                    // this priority: the i1 case, then a chosen i, then the taken m_2 with its
                    // error.
                    if (i1 != 0) {
                        g2.G(g2.o, true)
                        g2.D.k()
                        if (z) {
                            g2.D.e()
                        }
                    } else if (i != null) {
                        g2.E(i!!, z)
                    } else if (pending != null) {
                        g2.i(pending!!, 4, error)
                    }
                }
            }
        }
    }

    override fun p(): Int = (primary as n4.s_2).p()

    /**
     * The status code always reaches the callback in secondary first; the continuation then gets
     * the body string only when a1.c() is true and the body is non-null, otherwise an Exception
     * built from the error body's g().
     */
    override fun q(call: Ze.c_2<Any?>, response: U_2<Any?>) {
        val a1: Response = response.a
        val integer = a1.d
        (secondary as xe.a_2).invoke(integer)
        val b1 = response.b as String?
        val c = a1.c()
        val c1 = primary as Pb.m
        if (c && b1 != null) {
            c1.resumeWith(b1)
        } else {
            val c2: ResponseBody? = response.c
            val e = Exception(c2?.g())
            c1.resumeWith(q_2.a(e))
        }
    }

    override fun r(): N_2? = wrapImage((primary as n4.s_2).r())

    override fun s(): CaptureResult = secondary as CaptureResult

    override fun t(): I.t_2 {
        val integer = (secondary as CaptureResult).get(CaptureResult.CONTROL_AF_STATE)
        val unknown = I.t_2.UNKNOWN
        if (integer == null) {
            return unknown
        }
        // AF states 1 and 3 (passive and active scan) both map to SCANNING; 4 and 5 are the locked
        // results, and 2 and 6 the passive ones.
        return when (integer) {
            0 -> I.t_2.INACTIVE
            1, 3 -> I.t_2.SCANNING
            2 -> I.t_2.PASSIVE_FOCUSED
            4 -> I.t_2.LOCKED_FOCUSED
            5 -> I.t_2.LOCKED_NOT_FOCUSED
            6 -> I.t_2.PASSIVE_NOT_FOCUSED
            else -> {
                x_2.q("C2CameraCaptureResult", "Undefined af state: $integer")
                unknown
            }
        }
    }

    /**
     * The p0_2's c flag is set before cancelling, and cancel(false) lets a task already running
     * finish.
     */
    fun cancelFuture() {
        (primary as p0_2).c = true
        (secondary as ScheduledFuture<*>).cancel(false)
    }

    /**
     * Afterwards, any method that casts a slot to a non-null type throws.
     */
    fun clearFields() {
        primary = null
        secondary = null
    }

    /**
     * Image metadata comes from the H.o_2 in secondary when present, with its h as the single key
     * and the first element of i as the value; with none, S0_2.b is used. secondary is then
     * cleared, so only the first image wrapped after it is set gets that tag.
     */
    fun wrapImage(n: N_2?): e0? {
        if (n == null) {
            return null
        }
        val b1: S0_2
        if ((secondary as H.o_2?) == null) {
            b1 = S0_2.b
        } else {
            val d1 = secondary as H.o_2
            val pair = Pair(d1.h, d1.i.get(0))
            val map = ArrayMap<String, Any?>()
            map[pair.first as String] = pair.second
            b1 = S0_2(map)
        }
        secondary = null
        return e0(n, Size(n.getWidth(), n.getHeight()), N.c_2(Ra.k_2(null, b1, n.W().e())))
    }

    /**
     * Clears the in-memory cache and every stored preference under this holder's monitor; commit
     * writes synchronously.
     */
    @Synchronized
    fun clearPrefs() {
        (secondary as q0.e_2).clear()
        (primary as SharedPreferences).edit().clear().commit()
    }

    companion object {
        @JvmStatic
        fun countChunks(chunks: Int, size: Int): Int {
            var count = 0
            var i4 = 0
            for (i5 in 0 until chunks) {
                count++
                if (count == size) {
                    i4++
                    count = 0
                } else if (count > size) {
                    i4++
                    count = 1
                }
            }
            return if (count + 1 > size) i4 + 1 else i4
        }

        @JvmStatic
        fun inflateLayout(inflater: LayoutInflater, group: ViewGroup): DispatchHolder {
            val view = inflater.inflate(2131558590, group, false)
            val view1 = T4.a_2.e(2131363178, view) as RecyclerView?
            if (view1 == null) {
                val resourceName = view.resources.getResourceName(2131363178)
                throw NullPointerException("Missing required view with ID: $resourceName")
            }
            return DispatchHolder(17, view as FrameLayout, view1)
        }

        @JvmStatic
        fun prefixedKey(s1: String?): String {
            // Builds the stored key from s1 and "|S|cre" through A1.g_2.E, with the builder sized
            // for both; touchTimestamp uses it for reads and writes, so they agree.
            val length = s1.toString().length
            return A1.g_2.E(StringBuilder(length + 6), s1, "|S|cre")
        }

        @JvmStatic
        fun buildTaggedKey(s1: String?, s2: String?, s3: String): String {
            // The capacity adds the four separator characters to the three lengths, counting a
            // null part as the four letters of "null"; s1, "|T|", s2 and "|" go to r_2.g before s3
            // is appended.
            val builder = StringBuilder(s1.toString().length + 4 + s2.toString().length + s3.length)
            r_2.g(builder, s1, "|T|", s2, "|")
            builder.append(s3)
            return builder.toString()
        }
    }
}
