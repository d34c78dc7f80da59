package app.weather

// Moved aside from PagingLoadCoroutine.kt: its types 1-4, pasted internals of the paging library
// (flow mapping, page generations, page events), which nothing in the program builds with those
// types. This file stays out of the build (build/left-out.txt).

import android.os.Build
import android.util.Log
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import z2.J0
import z2.T_2
import z2.Z_2
import z2.a0_2
import z2.c0_2
import z2.c1_2
import z2.g0_2

            1 -> {
                val collector = first as FlowCollector<Any?>
                // target must be a suspend function of one argument; its result is emitted
                // unchanged.
                val mapped = (target as suspend (Any?) -> Any?).invoke(second)
                collector.emit(mapped)
                return Unit
            }
            2 -> {
                val collector = first as FlowCollector<Any?>
                collector.emit(T_2(target as p1.a_2, second as J0))
                return Unit
            }
            3 -> {
                val fetcher = target as g0_2
                // second must be a Boolean, but its value does not affect the new generation.
                val previousGeneration = first as Z_2?
                second as Boolean
                val pagingSource = g0_2.a(fetcher, previousGeneration?.a?.b)
                var previousState: c1_2? = if (previousGeneration == null) null else previousGeneration.a.e()

                // Fall back to the previous generation's state when the snapshot has no pages or anchor.
                val pages = previousState?.a as Collection<*>?
                if ((pages == null || pages.isEmpty()) && previousGeneration != null) {
                    val state = previousGeneration.b
                    if (state != null) {
                        val statePages = state.a
                        if (statePages != null && !statePages.isEmpty()) {
                            previousState = state
                        }
                    }
                }
                // When the chosen state has a null b, the previous generation's state replaces it
                // if its b is set.
                if (previousState?.b == null) {
                    val state = previousGeneration?.b
                    if (state?.b != null) {
                        previousState = state
                    }
                }

                // Only the very first generation starts from the fetcher's b; every later one gets
                // a null key.
                val initialKey: Any?
                if (previousState == null) {
                    initialKey = fetcher.b
                } else {
                    // The paging source never supplies a refresh key.
                    if (Build.ID != null && Log.isLoggable("Paging", 3)) {
                        // Level 3 is Log.DEBUG, so this is written only when debug logging is
                        // enabled for the tag.
                        Log.d("Paging", "Refresh key null returned from PagingSource $pagingSource", null)
                    }
                    initialKey = null
                }

                // Both jobs of the old generation are cancelled before its replacement is built.
                if (previousGeneration != null) {
                    previousGeneration.a.j.cancel(null)
                }
                if (previousGeneration != null) {
                    previousGeneration.c.cancel(null)
                }

                val refresh = X7.c_2(0, fetcher, g0_2::class.java, "refresh", "refresh()V", 0, 5)
                val snapshot = z2.B0_2(initialKey, pagingSource, fetcher.c, fetcher.e.c as Sb.k_2, previousState, refresh)
                // Each generation gets its own Job, and the next call cancels that Job as c.
                return Z_2(snapshot, previousState, Job())
            }
            else -> {
                // Type 4 and every other value not handled above end up here.
                val collector = first as FlowCollector<Any?>
                val generation = second as Z_2
                val fetcher = target as g0_2
                val pageEvents = Sb.s_2(generation.a.k, c0_2(2, null))
                val hintReceiver = Ze.g_2(fetcher, fetcher.e)
                val uiReceiver = a0_2(generation.a)
                collector.emit(J0(pageEvents, hintReceiver, uiReceiver, z2.a_2.g))
                return Unit
            }
