/*
 * Dialog for editing a post's description and tags, shown as a chip group with a leading input
 * chip followed by one removable chip per tag. onCreateView looks up each required child view and
 * throws if one is absent, then fills a WeatherRepository binding that the chip callbacks and the
 * save handler share. Initial tags come from the arguments, then from the post, and otherwise are
 * derived from the photo's capture time. Saving is handed to WidgetCallback, and a completion
 * listener later writes resultCode and resultData back into this fragment.
 */
package app.social.feed

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.chip.ChipGroup
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import app.photo.filters.AppSettings
import app.media.store.MediaStoreHelper
import badge.share.TagConstants
import badge.share.TagEditor
import app.callbacks2.SocialActionDispatcher
import whitelist.ClickListenerWrapper
import app.settings.WidgetCallback
import listeners.ActionClickListener
import app.di.AppComponent
import androidx.viewbinding.ViewBindings
import layouts.WeatherRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Dialog fragment for editing social post tags & descriptions.
 */
class EditPostDialogFragment : BaseDialogFragment() {
    /**
     * Set during onCreateView when the initial tag list contains the placeholder tag; that tag
     * gets no chip, so this flag is its only trace.
     */
    var hasPlaceholderTag: Boolean = false
    /**
     * Filled by inject from the component's settings provider; read while deriving tags from a
     * photo.
     */
    lateinit var settings: AppSettings

    companion object {
        /**
         * Sets only request_code, post and, for non-negative positions, listPosition; uri, tags
         * and description are read from the arguments only when some other caller supplies them.
         */
        fun newInstance(requestCode: Int, post: SocialPost, position: Int): EditPostDialogFragment {
            val args = Bundle()
            args.putInt("request_code", requestCode)
            // A negative position leaves the key absent, so readers fall back to their -1 default
            // and return no position.
            if (position >= 0) {
                args.putInt("listPosition", position)
            }
            args.putParcelable("post", post)
            val fragment = EditPostDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun inject(component: AppComponent) {
        settings = component.settingsProvider.get() as AppSettings
    }

    override fun onCreate(savedInstanceState: Bundle?): Unit {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogFragment_Base)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_edit_post, container, false)
        // Id of the first required child view that could not be found
        var missingId = R.id.button_cancel
        val cancelButton = ViewBindings.findChildViewById<Button>(view, R.id.button_cancel)
        if (cancelButton != null) {
            missingId = R.id.button_ok
            val saveButton = ViewBindings.findChildViewById<Button>(view, R.id.button_ok)
            if (saveButton != null) {
                missingId = R.id.chip_group
                val chipGroup = ViewBindings.findChildViewById<ChipGroup>(view, R.id.chip_group)
                if (chipGroup != null) {
                    missingId = R.id.edit_description
                    val input = ViewBindings.findChildViewById<EditText>(view, R.id.edit_description)
                    if (input != null) {
                        missingId = R.id.progress_bar
                        val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar)
                        if (progressBar != null) {
                            missingId = R.id.text_title
                            val textTitle = ViewBindings.findChildViewById<TextView>(view, R.id.text_title)
                            if (textTitle != null) {
                                val binding = WeatherRepository()
                                binding.rootView = view as ConstraintLayout
                                binding.cancelButton = cancelButton
                                binding.saveButton = saveButton
                                binding.chipGroup = chipGroup
                                binding.input = input
                                binding.progressBar = progressBar
                                // Stays RESULT_CANCELED unless PostEditCompleteListener sets
                                // RESULT_OK after a successful save.
                                resultCode = Activity.RESULT_CANCELED

                                // Cancel goes through the shared ActionClickListener, selected by
                                // the code 11.
                                cancelButton.setOnClickListener(ActionClickListener(this, 11))

                                val post = arguments?.getParcelable<SocialPost>("post")
                                // The title tells editing an existing post apart from describing a
                                // new photo, based only on whether a post argument exists.
                                textTitle.setText(if (post != null) R.string.social_post_edit_description else R.string.social_photo_description)

                                val uri = arguments?.getParcelable<Uri>("uri")
                                // Precedence is tags argument, then the post's tags, then derived
                                // tags; an explicit empty list in the arguments or post wins and
                                // yields no tag chips.
                                val initialTags = arguments?.getStringArrayList("tags")
                                    ?: post?.tags
                                    ?: run {
                                        val arrList = ArrayList<String>()
                                        // With no uri, no media item or a timestamp of zero or
                                        // less, the derived list stays empty.
                                        val mediaItem = uri?.let { MediaStoreHelper.getMediaItem(it) }
                                        if (mediaItem != null && mediaItem.timestamp > 0) {
                                            val locale = Locale.getDefault()
                                            // Names are formatted in English and then lowercased
                                            // with the default locale, so a Tuesday in March 2021
                                            // yields "tuesday", "march" and "2021" in that order,
                                            // then the time-of-day string.
                                            val formatter = SimpleDateFormat("EEEE", Locale.ENGLISH)
                                            arrList.add(formatter.format(mediaItem.timestamp).lowercase(locale))     // name of weekday
                                            formatter.applyPattern("LLLL")
                                            arrList.add(formatter.format(mediaItem.timestamp).lowercase(locale))     // name of month
                                            formatter.applyPattern("yyyy")
                                            arrList.add(formatter.format(mediaItem.timestamp))                       // year

                                            val settings = this.settings
                                            val calendar = Calendar.getInstance()
                                            calendar.timeInMillis = mediaItem.timestamp
                                            // Hour buckets come from the device calendar: 4..11
                                            // morning, 12..15 noon, 16..19 evening, everything
                                            // else (20..23 and 0..3) night; a photo taken at 14:30
                                            // gets the noon string, one at 02:10 gets night.
                                            val dayTime = inflater.context.getString(when (calendar.get(Calendar.HOUR_OF_DAY)) {
                                                in 4..11 -> R.string.social_post_tag_time_morning
                                                in 12..15 -> R.string.social_post_tag_time_noon
                                                in 16..19 -> R.string.social_post_tag_time_evening
                                                else -> R.string.social_post_tag_time_night
                                            })
                                            arrList.add(dayTime)
                                        }
                                        arrList
                                    }

                                // Same precedence as tags: description argument first, then the
                                // post's description, otherwise null, which leaves the input
                                // empty.
                                val description = arguments?.getString("description") ?: post?.description

                                // 8dp converted to pixels for the current density, e.g. 8 * 2.0 =
                                // 16px on a density-2.0 screen.
                                chipGroup.setChipSpacing(TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics
                                ).toInt())

                                // The input chip is added first, so it stays the first child ahead
                                // of all tag chips; its add icon passes this fragment and the
                                // binding to SocialActionDispatcher.
                                chipGroup.addView(TagEditor(requireContext(), true).apply {
                                    setHint("Enter tag...")
                                    setIcon(R.drawable.ic_add, SocialActionDispatcher(12, this@EditPostDialogFragment, binding))
                                })

                                val placeholderTag = TagConstants.placeholderTag()
                                // Each tag becomes a chip whose clear icon removes that chip
                                // through ChipTagRemover; duplicates in the list produce duplicate
                                // chips.
                                initialTags.forEach { tagName ->
                                    if (tagName != placeholderTag) {
                                        chipGroup.addView(TagEditor(requireContext()).apply {
                                            text = tagName
                                            setIcon(R.drawable.ic_clear, ChipTagRemover(binding, 0))
                                        })
                                    } else {
                                        hasPlaceholderTag = true
                                    }
                                }

                                binding.input.setText(description)
                                // The save handler receives the binding, the post and the uri, so
                                // it can read the chips and description text as edited at click
                                // time.
                                binding.saveButton.setOnClickListener(ClickListenerWrapper(WidgetCallback(this, binding, post, uri, 3)))

                                return binding.rootView
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null; missingId then names the first
        // absent view.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

}
