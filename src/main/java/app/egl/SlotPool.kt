/*
 * Lends reusable SharedFlowSlot objects from a growable array and takes them back, and also binds
 * an EGL surface to the calling thread. acquireSlot and releaseSlot change slots, subscriberCount
 * and nextSlotIndex only inside synchronized(this). Each then reports its change of one to the
 * SubscriptionCounter in counter, if there is one, after leaving the lock. makeSurfaceCurrent
 * reads the same slots and counter fields as an EglState and an EglSurface, so it throws
 * ClassCastException unless those fields hold those types.
 */
package app.egl

import android.opengl.EGL14
import android.util.Log
import app.tasks.EglState
import coroutine.Continuation2
import flow.SharedFlowSlot
import flow.SubscriptionCounter
import gl.egl.EglContext
import gl.egl.EglDefaults
import gl.egl.EglDisplay
import gl.egl.EglSurface

abstract class SlotPool {
    var slots: Any? = null
    var subscriberCount = 0
    var nextSlotIndex = 0
    var counter: Any? = null

    abstract fun createSlot(): SharedFlowSlot
    abstract fun createSlots(): Array<SharedFlowSlot?>

    fun acquireSlot(): SharedFlowSlot {
        var subscriptionCount: SubscriptionCounter?
        var freeSlot: SharedFlowSlot
        synchronized(this) {
            @Suppress("UNCHECKED_CAST")
            var slots = this.slots as Array<SharedFlowSlot?>?
            if (slots == null) {
                slots = createSlots()
                this.slots = slots
            } else if (this.subscriberCount >= slots.size) {
                slots = slots.copyOf(slots.size * 2)
                this.slots = slots
            }
            var index2 = this.nextSlotIndex
            while (true) {
                var slot2 = slots[index2]
                if (slot2 == null) {
                    slot2 = createSlot()
                    slots[index2] = slot2
                }
                // The index advances before the allocateLocked test, so a success stores the index
                // after the slot just taken. It wraps to 0 past the end, and the next acquire
                // starts its scan there.
                index2++
                if (index2 >= slots.size) {
                    index2 = 0
                }
                if (slot2.allocateLocked(this)) {
                    this.nextSlotIndex = index2
                    this.subscriberCount += 1
                    subscriptionCount = counter as SubscriptionCounter?
                    freeSlot = slot2
                    break
                }
            }
        }
        if (subscriptionCount != null) {
            subscriptionCount.update(1)
        }
        return freeSlot
    }

    fun releaseSlot(slot: SharedFlowSlot) {
        var subscriptionCount: SubscriptionCounter?
        var deferredContinuations: Array<Continuation2<Unit>?>
        synchronized(this) {
            this.subscriberCount -= 1
            subscriptionCount = this.counter as SubscriptionCounter?
            if (this.subscriberCount == 0) {
                this.nextSlotIndex = 0
            }
            deferredContinuations = slot.freeLocked(this)
        }
        // Continuations handed back by freeLocked are resumed only after the synchronized block,
        // so their code does not run inside this pool's lock.
        var i = 0
        val length = deferredContinuations.size
        while (i < length) {
            val toResume = deferredContinuations[i]
            if (toResume != null) {
                toResume.resumeWith(Result.success(Unit))
            }
            ++i
        }
        if (subscriptionCount != null) {
            subscriptionCount.update(-1)
        }
    }

    fun makeSurfaceCurrent() {
        val eglSurface = counter as EglSurface
        val eglState = this.slots as EglState
        val eglDisplay = eglState.display as EglDisplay
        if (eglDisplay === EglDefaults.noDisplay) {
            Log.v("EglCore", "NOTE: makeSurfaceCurrent w/o display")
        }
        val display = eglState.context as EglContext
        val handle = eglDisplay.display
        val handle1 = eglSurface.surface
        // One surface serves as both the draw and the read surface. noDisplay is only logged and
        // the call is still made, and a false result becomes a RuntimeException.
        val result = EGL14.eglMakeCurrent(handle, handle1, handle1, display.context)
        if (!result) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }
}
