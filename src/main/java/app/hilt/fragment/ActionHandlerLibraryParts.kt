package app.hilt.fragment

// Moved aside from ActionHandler.kt: the branches of this merged function that wait for other screens' classes (posts) or hold library internals (RevenueCat errors),
// and kind 19, CameraFragment3's logo tap: it posts app.camera.ui.ResetEvent, a class the first commit lacks and no handler takes
// (the index's HomeFragment2.onEvent(ResetEvent) has no such method), so nothing says what the tap resets. This file stays out of the build
// (build/left-out.txt).

import android.util.Log
import android.view.View
import app.camera.ui.RatioSettings
import app.camera.ui.ResetEvent
import app.events.ActionEvent
import app.events.PostPickerArgs
import app.json.JsonOptions
import app.social.SocialDocument
import com.revenuecat.purchases.PurchasesError
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.overlays.data.Data

//     when (kind) {
            0 -> {
                val it = p1 as String
                "unknown"
            }
            1 -> {
                val it = p1 as String
                "-1"
            }
            2 -> {
                val it = p1 as String
                "H:m yyyy-M-d"
            }
            3 -> {
                // Wraps the text in parentheses, e.g. "abc" gives "(abc)".
                val it = p1 as String
                "($it)"
            }

            4 -> run {
                val key = p1 as Data
                key.value
            }

            5 -> {
                val metadata = p1 as String
                metadata
            }

            // Kinds 10, 12, 13 and 17 (both in ActionHandler.kt) and 18 behave the same: the view is ignored and an ActionEvent
            // is posted.
            10 -> {
                p1 as View
                EventBus.getInstance().post(ActionEvent())
                Unit
            }

            11 -> {
                val doc = p1 as SocialDocument
                // When toObject yields null, nothing is posted.
                val event = doc.toObject(SocialPost::class.java)
                event?.let {
                    EventBus.getInstance().post(PostPickerArgs(it, 0))
                }
                Unit
            }

            12 -> {
                p1 as View
                EventBus.getInstance().post(ActionEvent())
                Unit
            }

            15 -> {
                val f = p1 as JsonOptions
                // Changes the passed options in place.
                f.enabled = true
                Unit
            }

            16 -> {
                val error = p1 as PurchasesError
                Log.e("Billing", "queryPurchases() REVENUE_CAT getCustomerInfoWith() onError: $error")
                Unit
            }

            18 -> {
                p1 as View
                EventBus.getInstance().post(ActionEvent())
                Unit
            }

            19 -> {
                p1 as View
                EventBus.getInstance().post(ResetEvent())
                Unit
            }

            // Kind 23 and every unlisted kind drop the index and return the wrapped Data's value.
            23 -> {
                val it = (p1 as IndexedValue<*>).value as Data
                it.value
            }

            else -> {
                val it = (p1 as IndexedValue<*>).value as Data
                it.value
            }
//     }
