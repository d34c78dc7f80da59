/*
 * On a click it closes the FAB menu. If the fragment is still added and its state is not saved, it
 * shows either a subscription notice or an EditPostDialogFragment seeded with tags from the
 * picture. The tags come in this order: skin-set name, weekday, month, year, time-of-day label,
 * first place, weather summary. Any part that is missing is skipped. The list reaches the dialog
 * through its arguments Bundle under "tags", along with request code 1549.
 */
package app.ui

import android.app.AlertDialog
import android.content.Context
import android.view.View

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import android.os.Bundle

import app.databinding.MenuBinding
import app.social.feed.EditPostDialogFragment
import entities.PictureDetailsEntity

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.overlays.data.SkinSetDetails

class WeatherTagsClickHandler(
    private val binding: MenuBinding,
    private val fragment: ImageInfoDialogFragment,
    private val showDialog: Boolean,
    private val isAllowed: Boolean,
    private val context: Context,
    private val weatherData: PictureDetailsEntity,
) : (View) -> Unit {

    override operator fun invoke(it: View) {
        binding.fabMenu.close(true)
        // It does nothing when the fragment is detached or its state is saved, because showing a
        // dialog fragment after state is saved would throw.
        if (fragment.isAdded && !fragment.isStateSaved) {

            // The notice appears only when both flags are true; in every other case the tags
            // dialog opens.
            if (showDialog && isAllowed) {
                AlertDialog.Builder(context)
                    .setTitle(R.string.feature_subscription_title)
                    .setMessage(R.string.dialog_attempt_show_tags_details_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            } else {

                val tags = ArrayList<String>()

                val context = fragment.context

                // With no context, no tags are collected, but the dialog still opens with an empty
                // list.
                if (context != null) {

                    val locale = Locale.getDefault()

                    weatherData.collectionId?.let {
                        val skinSet: SkinSetDetails? = fragment.skinsSetsRepository.getDetails(it)
                        if (skinSet != null) {
                            tags.add(skinSet.name.lowercase(locale))
                        }
                    }


                    val timestamp = weatherData.timestamp

                    // The names come from the English formatter and are then lowercased with the
                    // device locale, so a Monday becomes "monday".
                    val time = SimpleDateFormat("EEEE", Locale.ENGLISH)

                    time.format(timestamp).lowercase(locale)
                        .let {
                            tags.add(it)
                        }

                    // "LLLL" gives the standalone month name, such as "march", and the later
                    // "yyyy" gives a four-digit year.
                    time.applyPattern("LLLL")
                    time.format(timestamp).lowercase(locale)
                        .let { tags.add(it) }

                    time.applyPattern("yyyy")
                    tags.add(time.format(timestamp))

                    // Fails when the settings have not been injected yet
                    fragment.settings

                    val cal = Calendar.getInstance()
                    cal.timeInMillis = timestamp.time
                    // The hour is read in the device's default time zone.
                    val hour = cal[Calendar.HOUR_OF_DAY]

                    // Hours 4–11 map to morning, 12–15 to afternoon and 16–19 to evening, and the
                    // rest to night. So 15:59 has hour 15 and is afternoon, while hours 20 and 3
                    // are both night.
                    when (hour) {
                        in 4 until 12 -> context.getString(R.string.filter_image_details_morning)
                        in 12 until 16 -> context.getString(R.string.filter_image_details_afternoon)
                        in 16 until 20 -> context.getString(R.string.filter_image_details_evening)
                        else -> context.getString(R.string.filter_image_details_night)
                    }.let { tags.add(it) }


                    weatherData.places.run {
                        if (isNotEmpty()) {
                            // Only the first place is used as a tag.
                            tags.add(get(0))
                        }
                    }


                    weatherData.weatherData?.summary?.let {
                        tags.add(it)
                    }
                }

                val postTagsDialogFragment = EditPostDialogFragment()

                val postArgs = Bundle()
                postArgs.putInt("request_code", 1549)
                val mediaTags = ArrayList<String>()
                mediaTags.addAll(tags)
                postArgs.putStringArrayList("tags", mediaTags)
                postTagsDialogFragment.arguments = postArgs
                // The dialog is shown on the parent fragment manager, with the class name as its
                // tag.
                postTagsDialogFragment.show(
                    fragment.parentFragmentManager,
                    EditPostDialogFragment::class.java.name
                )

            }


        }
    }
}
