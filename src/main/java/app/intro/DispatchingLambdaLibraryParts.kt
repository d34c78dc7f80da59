/*
 * Runs one screen action per value of kind by casting receiver, and sometimes input, to the type
 * that the branch expects. The actions include dismissing dialogs, posting bus events, writing
 * preferences and the user record, moving slides and switching camera views. A caller must pass a
 * receiver that matches the kind, or the cast throws ClassCastException. Kind 1 yields a Boolean,
 * and every other branch yields Unit. Kinds 3, 4, 9, 12, 13, 14 and any kind not listed fall to
 * the last branch, which dismisses an ErrorDialogFragment.
 */
package app.intro

// Moved aside from DispatchingLambda.kt: the branches of this merged function that wait for other screens' classes (intro slides, skins, camera, explore, journal, photo details, badges) or hold library internals. This file stays out of the build
// (build/left-out.txt).

import analytics.api.AnalyticsRegistry
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.TextureView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.callbacks2.CameraLauncherFragment
import app.camera.ui.CameraFragment
import app.camera.ui.ErrorDialogFragment
import app.camera.ui.FadeInAnimatorListener
import app.camera.ui.PremiumPromptDialog
import app.explore.CategoryItem
import app.journal.PlacesFragment
import app.media.store.PermissionUtils
import app.premium.SocialBadgeController
import app.snowflake.RecordingMode
import app.social.feed.CommentDialogFragment
import app.tasks2.AdContainerBinding
import app.ui.ActivityHost
import app.ui.CategoryLoader
import app.ui.EditProfileDialog
import app.ui.ImageInfoDialogFragment
import app.ui.ReportDialogFragment
import app.ui.hilt.PageOneFragment
import app.ui.hilt.PageThreeFragment
import app.viewmodel.data.Error
import app.viewmodel.data.Finished
import app.viewmodel.data.Loading
import app.viewmodel.data.PermissionNeeded
import app.viewmodel.data.Progress
import app.viewmodel.data.Ready
import app.viewmodel.data.Started
import app.viewmodel.data.ViewState
import capture.CameraMode
import capture.CameraState
import ee.ColorPickerDialog
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.u_2
import com.google.firebase.messaging.r_2
import compat.PermissionCompat
import database.DocumentSnapshot
import database.QueryResult
import eventbus.EventBus
import events.CategorySelectedEvent
import events.DateSelectedEvent
import events.PreferenceChangedEvent
import htmlcompat.HtmlHelper
import java.util.Calendar
import java.util.Date
import mobi.cylerix.photoweather.features.social.model.SocialCategory
import mobi.cylerix.photoweather.overlays.data.Data
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.particle.ParticleView
import mobi.cylerix.photoweather.presentation.ui.migration.ScopedStorageMigrationMainActivity
import mobi.cylerix.photoweather.viewpager.api.MyViewPager
import permissions.PermissionRequester
import preferences.DefaultPreferences
import remote.UserStore
import skins.SkinCatalogRepository

//     when (kind) {
            0 -> {
                (receiver as IntroSlidesFragment).requireFragmentManager().R()
                Unit
            }
            1 -> {
                val data = input as Data
                // Looks up the skin set named by the data; when no details are found, result stays
                // false.
                val details = (receiver as SkinCatalogRepository).skinSets.getDetails(data.skinSetId)
                var result = false
                if (details != null) {
                    val skinSetId = details.id
                    if (skinSetId == "valentines") {
                        // Anything outside 1-24 February counts here
                        val calendar = Calendar.getInstance()
                        // Worked dates: 14 February keeps false, while 25 February and 10 March
                        // both set true.
                        if (calendar.get(Calendar.MONTH) != Calendar.FEBRUARY || calendar.get(Calendar.DAY_OF_MONTH) > 24) {
                            result = true
                        }
                    } else if (skinSetId == "christmas_and_new_year") {
                        // The Christmas set counts on any date, and any other set id stays false.
                        result = true
                    }
                }
                result
            }
            2 -> {
                val fragment = receiver as CameraLauncherFragment
                // Asks for fine location from this fragment through PermissionRequester, with 112
                // as the request code.
                PermissionRequester.request(
                    fragment,
                    fragment.getString(2131952533),
                    112,
                    "android.permission.ACCESS_FINE_LOCATION"
                )
                Unit
            }
            5 -> {
                // The event is posted sticky so that a subscriber registering after this call
                // still gets it, and it is sent before the dialog sets its result and closes.
                EventBus.getDefault().postSticky(PreferenceChangedEvent())
                val dialog = receiver as ImageInfoDialogFragment
                dialog.resultCode = 0
                dialog.dismiss()
                Unit
            }
            6 -> {
                val result = input as QueryResult
                val loader = receiver as CategoryLoader
                // Clearing first drops categories missing from the new result. Entries are keyed
                // by id, so a repeated id keeps the last document, and documents that map to null
                // are skipped.
                loader.categories.clear()
                val documents = result.documents
                for (document in documents as ArrayList<DocumentSnapshot>) {
                    val category = document.toObject(SocialCategory::class.java) as SocialCategory?
                    if (category != null) {
                        loader.categories.put(category.id, category)
                    }
                }
                Unit
            }
            7 -> {
                val result = input as QueryResult
                // The whitelist flag is true when the query returned at least one document, and
                // apply() writes it without blocking.
                DefaultPreferences.get(receiver as Context).edit()
                    .putBoolean("is_on_whitelist", !result.isEmpty).apply()
                Unit
            }
            8 -> {
                (receiver as ReportDialogFragment).dismissAllowingStateLoss()
                Unit
            }
            10 -> {
                EventBus.getDefault().post(CategorySelectedEvent((receiver as CategoryItem).category))
                Unit
            }
            11 -> {
                val dialog = receiver as ColorPickerDialog
                // The result code, id and text are always set, but color is added only when one is
                // chosen: with selectedColor 0 the bundle holds just id and text, so a reader must
                // treat a missing color key as "none".
                dialog.resultCode = -1
                val bundle = Bundle()
                bundle.putInt("id", dialog.itemId)
                bundle.putString("text", (dialog.binding?.input as EditText?)?.text.toString())
                val color = dialog.selectedColor
                if (color != 0) {
                    bundle.putInt("color", color)
                }
                dialog.resultData = bundle
                dialog.dismiss()
                Unit
            }
            15 -> {
                val state = input as ViewState
                val activity = receiver as ScopedStorageMigrationMainActivity
                // PermissionNeeded locks swiping before asking for storage write access with
                // request code 1.
                if (state is PermissionNeeded) {
                    activity.setSwipeLock(true)
                    PermissionCompat.requestPermissions(
                        activity,
                        arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"),
                        1
                    )
                } else if (state is Finished && state.count > 0) {
                    // Finished with a count above 0 moves two slides forward, while a count of 0
                    // or any other state leaves the activity alone.
                    activity.goToNextSlide()
                    activity.goToNextSlide()
                }
                Unit
            }
            16 -> {
                val token = input as String?
                val user = receiver as SocialUser
                // The record is written only when the token changed, so the same token twice
                // causes no write. The update sends the app version text, the new token and the
                // current time in milliseconds.
                if (token != user.messagingToken) {
                    user.messagingToken = token
                    val map = HashMap<String, Any?>()
                    map["lastUsedAppVersion"] = "org.example.photoapp 6.4.41"
                    map["messagingToken"] = token
                    map["lastEditTimestamp"] = System.currentTimeMillis()
                    Log.e(SocialBadgeController::class.java.name, "Current user id = $user")
                    UserStore.users().document(user.id).update(map)
                }
                Unit
            }
            17 -> {
                (receiver as CommentDialogFragment).dismiss()
                Unit
            }
            18 -> {
                val state = receiver as CameraState
                // This throws when no item is selected. The iterator is rebuilt from the selected
                // item's index and the selection is then reset to the iterator's current item, so
                // the two agree afterwards.
                val current = state.selectedItem.value!!
                val iterator = state.createIterator((current as IndexedValue<*>).index)
                state.iterator = iterator
                state.selectedItem.value = iterator.current()
                Unit
            }
            19 -> {
                val mode = input as CameraMode
                ((receiver as r_2).b as ImageView)
                    .setImageResource(if (mode == CameraMode.Video) 2131231155 else 2131231154)
                Unit
            }
            20 -> {
                // The input is an indexed value whose value is the name passed on to the fade
                // listener, and it may be null.
                val name = (input as IndexedValue<*>).value as String?
                val fragment = receiver as CameraFragment
                val duration = fragment.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
                val binding = fragment.binding
                // The fade runs only when the binding has a view pager. It takes alpha from its
                // current value (1 when unknown) to 0 over the platform's medium animation time,
                // and the listener gets the same duration.
                if ((binding?.viewPager as MyViewPager?) != null) {
                    val animator = ObjectAnimator.ofFloat(
                        binding?.viewPager as MyViewPager?, "alpha",
                        (binding?.viewPager as MyViewPager?)?.alpha ?: 1.0f, 0.0f
                    )
                    animator.duration = duration
                    animator.addListener(FadeInAnimatorListener(fragment, name, duration, 0))
                    animator.start()
                }
                Unit
            }
            21 -> {
                val mode = input as CameraMode
                val binding = receiver as AdContainerBinding
                // Photo mode shows the still photo, hides the texture view, sets particle
                // recording to NONE and deactivates the particle manager. Any other mode does the
                // reverse with PLAYING, and a null manager is skipped in both cases.
                if (mode == CameraMode.Photo) {
                    (binding.photoView as PhotoView).visibility = View.VISIBLE
                    (binding.textureView as TextureView).visibility = View.GONE
                    val particleView = binding.particleView as ParticleView
                    particleView.setRecordingMode(RecordingMode.NONE)
                    val particleManager = particleView.particleManager
                    particleManager?.setActive(false)
                } else {
                    (binding.photoView as PhotoView).visibility = View.GONE
                    (binding.textureView as TextureView).visibility = View.VISIBLE
                    val particleView = binding.particleView as ParticleView
                    particleView.setRecordingMode(RecordingMode.PLAYING)
                    val particleManager = particleView.particleManager
                    particleManager?.setActive(true)
                }
                Unit
            }
            else -> {
                (receiver as ErrorDialogFragment).dismissAllowingStateLoss()
                Unit
            }
//     }
