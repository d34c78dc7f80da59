/*
 * Feeds a RecyclerView with a journal of dated items. While mode is 1, getItemViewType maps each
 * item's class to a view type from 0 to 4, and onCreateViewHolder inflates the matching layout and
 * wires the listeners passed to the constructor. onBindViewHolder then fills the holder from the
 * item at that position. The constructor stores the fragment and listeners in untyped fields that
 * view creation casts back, so each field must hold the type its view type expects. Callers fill
 * the shared items list, the locale fixed at construction formats month titles, and recycled entry
 * rows have their image load cleared.
 */
package app.explore

import mobi.cylerix.photoweather.R
import transform.TextTransformer
import app.intro.DispatchingLambda
import app.hilt.fragment.ActionHandler
import app.retrofit.AdapterClickListener
import app.dispatch2.TypedDelegate
import whitelist.ClickListenerWrapper
import handlers.ActionClickListener
import app.journal.JournalEntryViewHolder
import app.journal.JournalButtonViewHolder
import app.journal.JournalTitleViewHolder
import journal.JournalSpacerViewHolder
import journal.JournalFooterViewHolder
import journal.JournalClickListener
import app.journal.PlacesFragment
import datemodel.DatedItem
import datemodel.DateValueA
import datemodel.DateValueC
import datemodel.DateValueD
import datemodel.DateValueF
import datemodel.DateValueG

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.math.MathUtils
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Only mode 1 has its own view types and recycling step; any other mode falls back to the base
 * adapter's behaviour.
 */
class CategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The shown constructor always sets this to 1, and getItemViewType and onViewRecycled branch
     * on it.
     */
    val mode: Int
    /**
     * Holds the fragment that entry rows receive; it is cast to PlacesFragment when a view type 1
     * holder is created.
     */
    var source: Any? = null
    /**
     * Read by position; in mode 1 every element must be a DatedItem, or the cast in
     * getItemViewType throws.
     */
    val items = ArrayList<Any>()
    val context: Context
    /**
     * Holds the entry click listener, cast back to DispatchingLambda for view type 1.
     */
    var settings: Any? = null
    /**
     * Holds the footer click listener, cast back to TypedDelegate for view type 2.
     */
    var locationManager: Any? = null
    /**
     * Holds the spacer click listener, cast back to AdapterClickListener for both popup buttons of
     * view type 3.
     */
    var geocoder: Any? = null
    /**
     * Used only for month titles; day numbers are formatted with the default locale instead.
     */
    val locale: Any

    constructor(
        ctx: Context,
        placesFragment: PlacesFragment,
        journalEntryClickListener: DispatchingLambda,
        journalFooterClickListener: TypedDelegate,
        journalSpacerClickListener: AdapterClickListener
    ) : super() {
        mode = 1
        context = ctx
        source = placesFragment
        settings = journalEntryClickListener
        locationManager = journalFooterClickListener
        geocoder = journalSpacerClickListener
        // Language chosen in the preferences, or the device language when none is set
        val appLocale = PreferenceManager.getDefaultSharedPreferences(ctx)
            .getString(ctx.getString(R.string.key_app_language), "")
            .takeIf { !it.isNullOrBlank() } ?: Locale.getDefault().language
        // Only a language code is kept, so month names carry no country variant.
        locale = Locale(appLocale)
    }

    override fun getItemCount(): Int = items.size

    /**
     * These codes must match the cases in onCreateViewHolder; an unknown DatedItem subclass yields
     * -1, which onCreateViewHolder rejects by throwing.
     */
    override fun getItemViewType(position: Int): Int = when (mode) {
        1 -> when (items[position] as DatedItem) {
            is DateValueC -> 0
            is DateValueF -> 1
            is DateValueG -> 2
            is DateValueA -> 3
            is DateValueD -> 4
            else -> -1
        }

        else -> super.getItemViewType(position)
    }

    /**
     * Dispatches on the holder's class rather than the view type, so a holder of any other class,
     * such as the button row, is left untouched here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is JournalTitleViewHolder -> {
                val monthItem = items[position] as DateValueC
                val layoutParams = holder.itemView.layoutParams
                // Month titles span every column of a staggered grid; under any other layout
                // manager the params are left as they are.
                if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                    layoutParams.isFullSpan = true
                    // Setting the params back requests a new layout, so the changed span takes
                    // effect.
                    holder.itemView.layoutParams = layoutParams
                }
                val cal = Calendar.getInstance()
                cal.time = monthItem.date
                val loc = locale as Locale
                // A month from another year shows its year as well, while a month of the current
                // year shows the standalone month name alone.
                val format =
                    if (cal.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR))
                        SimpleDateFormat("LLLL yyyy", loc)
                    else
                        SimpleDateFormat("LLLL", loc)
                holder.titleView.text =
                    TextTransformer.FIRST_CHAR_UPPER_CASE
                        .transform(
                            format.format(cal.time)
                        )
            }

            is JournalEntryViewHolder -> {
                val entry = items[position] as DateValueF
                // Uses the default locale rather than the adapter's locale; the text is set in
                // both branches but is visible only on days without an image.
                val day = SimpleDateFormat("d", Locale.getDefault()).format(entry.date)
                holder.item = entry
                // An entry counts as having an image when its label is non-null, and that label is
                // what Glide loads.
                val hasImage = entry.label != null
                val dateTxt = holder.dateText
                val contentContainer = holder.container
                val thumb = holder.thumbnail
                val mediaIcon = holder.mediaIcon
                val context = this.context
                if (hasImage) {
                    val layoutParams = contentContainer.layoutParams
                    if (layoutParams is ConstraintLayout.LayoutParams) {
                        // attemptCount and retryLimit act as the width and height of the tile's
                        // aspect ratio.
                        val width = entry.attemptCount
                        val height = entry.retryLimit
                        // The height is clamped to between 0.5625 and about 1.78 times the
                        // width. For example, width 1000 and height 3000 give "1000:1777.7778",
                        // and height 300 gives "1000:562.5".
                        layoutParams.dimensionRatio =
                            "$width:" + MathUtils.clamp(
                                height.toFloat(),
                                width.toFloat() * 0.5625f,
                                width.toFloat() * 1.7777778f
                            )
                        contentContainer.layoutParams = layoutParams
                    }
                    dateTxt.visibility = View.GONE
                    // A non-null errorCode of 2 or 3 selects the play icon; any other code yields
                    // null, and the branch below then hides the icon again.
                    val mediaDrawable: Int? = entry.errorCode?.let {
                        mediaIcon.visibility = View.VISIBLE
                        when (it) {
                            2, 3 -> R.drawable.ic_journal_play
                            else -> null
                        }
                    }
                    if (mediaDrawable != null) {
                        mediaIcon.visibility = View.VISIBLE
                        mediaIcon.setColorFilter(ContextCompat.getColor(context, R.color.journal_media_icon))
                        mediaIcon.setImageResource(mediaDrawable)
                    } else {
                        mediaIcon.visibility = View.GONE
                    }
                    // Loading through the application context ties the request to the
                    // application's lifecycle; the image is center-cropped and nothing is kept in
                    // the disk cache.
                    Glide.with(thumb.context.applicationContext).asBitmap().load(entry.label)
                        .apply(RequestOptions.centerCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE))
                        .dontAnimate().into(thumb)
                } else {
                    // Days without an image become square tiles that show the day number and an
                    // add-photo icon.
                    val layoutParams = contentContainer.layoutParams
                    if (layoutParams is ConstraintLayout.LayoutParams) {
                        layoutParams.dimensionRatio = "1:1"
                        contentContainer.layoutParams = layoutParams
                    }
                    dateTxt.visibility = View.VISIBLE
                    mediaIcon.visibility = View.VISIBLE
                    mediaIcon.setColorFilter(ContextCompat.getColor(context, R.color.journal_empty_day_icon))
                    mediaIcon.setImageResource(R.drawable.ic_journal_add_photo)
                    // The earlier load is cleared and the bitmap nulled, because a reused holder
                    // may still show, or be about to receive, another entry's image.
                    Glide.with(thumb.context.applicationContext)
                        .clear(thumb)
                    thumb.setImageBitmap(null)
                }
                dateTxt.text = day
                // The posted icon depends only on enabled, whether or not the entry has an image.
                holder.postedIcon.visibility =
                    if (entry.enabled) View.VISIBLE else View.GONE
            }

            is JournalSpacerViewHolder -> {
                // Spacer and footer rows also span the full width of a staggered grid.
                val layoutParams = holder.itemView.layoutParams
                if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                    layoutParams.isFullSpan = true
                    holder.itemView.layoutParams = layoutParams
                }
            }

            is JournalFooterViewHolder -> {
                val layoutParams = holder.itemView.layoutParams
                if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                    layoutParams.isFullSpan = true
                    holder.itemView.layoutParams = layoutParams
                }
                // Each bind sets a new listener, replacing the previous one, and builds it with
                // the fixed argument 13 rather than anything taken from the item.
                holder.actionButton.setOnClickListener(
                    ClickListenerWrapper(
                        ActionHandler(13)
                    )
                )
            }
        }
    }

    /**
     * Inflates without attaching to the parent, as RecyclerView requires, and sets most click
     * listeners once per holder here rather than on every bind.
     */
    override fun onCreateViewHolder(
        group: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val layout: Int
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            0 -> {
                layout = R.layout.journal_month_title
                val view = LayoutInflater.from(group.context).inflate(layout, group, false)
                holder = JournalTitleViewHolder(view)
            }

            1 -> {
                layout = R.layout.journal_day
                val view = LayoutInflater.from(group.context).inflate(layout, group, false)
                // Here source and settings must hold a PlacesFragment and a DispatchingLambda, or
                // the casts throw.
                holder = JournalEntryViewHolder(
                    view,
                    source as PlacesFragment,
                    settings as DispatchingLambda
                )
            }

            2 -> {
                layout = R.layout.journal_today
                val view = LayoutInflater.from(group.context).inflate(layout, group, false)
                val clickListener = locationManager as TypedDelegate
                holder = JournalButtonViewHolder(view)
                // The whole row is clickable and passes the argument 1 to the footer listener.
                val wrapper = ActionClickListener(
                    clickListener, 1
                )
                view.setOnClickListener(wrapper)
            }

            3 -> {
                val view = LayoutInflater.from(group.context).inflate(R.layout.journal_first_launch_popup, group, false)
                holder = JournalSpacerViewHolder(view)
                // Both popup buttons report to the same listener and are told apart by argument 0
                // for close and 1 for ok.
                view.findViewById<View>(R.id.journal_popup_close).setOnClickListener(
                    JournalClickListener(
                        geocoder as AdapterClickListener, 0
                    )
                )
                view.findViewById<View>(R.id.journal_popup_ok).setOnClickListener(
                    JournalClickListener(
                        geocoder as AdapterClickListener, 1
                    )
                )
            }

            4 -> {
                layout = R.layout.journal_sign_in
                val view = LayoutInflater.from(group.context).inflate(layout, group, false)
                // The button listener for this holder is set in onBindViewHolder instead.
                holder = JournalFooterViewHolder(view)
            }

            else -> throw Exception()
        }
        return holder
    }

    /**
     * Only entry rows are cleared, so a recycled thumbnail stops its pending Glide load before it
     * is reused; other rows and other modes just call the base method.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (mode == 1) {
            super.onViewRecycled(holder)
            if (holder is JournalEntryViewHolder) {
                val ctx = holder.thumbnail.context.applicationContext
                Glide.with(ctx).clear(holder.thumbnail)
            }
        } else {
            super.onViewRecycled(holder)
        }
    }

}
