package launcher

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper [rounds] times, pausing between runs so background work (stand-ins, executors) can post back. */
fun idle(rounds: Int = 20, pauseMs: Long = 20) = repeat(rounds) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(pauseMs) }
