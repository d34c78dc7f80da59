package app.explore

import G8.B_2
import G8.I_2
import text.TextTransformer
import app.intro.DispatchingLambda
import app.hilt.fragment.ActionHandler
import app.retrofit.AdapterClickListener
import app.dispatch2.HiltContextWrapper
import app.dispatch2.TypedDelegate
import events.CategorySnapshotEvent
import tasks.TaskSuccessListener
import app.callbacks2.SocialActionDispatcher
import whitelist.ClickListenerWrapper
import app.media.store.TypefaceCreator
import handlers.ActionClickListener
import app.journal.JournalEntryViewHolder
import app.journal.JournalButtonViewHolder
import app.journal.JournalTitleViewHolder
import journal.JournalSpacerViewHolder
import journal.JournalFooterViewHolder
import journal.JournalClickListener
import app.journal.PlacesFragment
import data.JournalItem
import data.MonthItem
import data.SimpleItem
import data.ButtonItem
import data.SpacerItem
import data.FooterItem
import app.photo.filters.AppSettings
import app.location.LocationTracker
import app.premium.GeocoderWrapper
import mobi.cylerix.photoweather.features.social.model.CategorySnapshot
import mobi.cylerix.photoweather.features.social.model.SocialCategory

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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Serves two lists, chosen by the constructor: mode 0 shows categories from a CategorySnapshot,
 * and mode 1 shows journal items for a PlacesFragment. The untyped fields source, settings,
 * locationManager and geocoder hold different objects in each mode. The casts in binding and
 * creation code depend on which constructor ran.
 */
class CategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    val mode: Int
    var source: Any? = null
    val items = ArrayList<Any>()
    val context: Context
    var settings: Any? = null
    var locationManager: Any? = null
    var geocoder: Any? = null
    val locale: Any

    constructor(
        context: HiltContextWrapper,
        categorySnapshot: CategorySnapshot,
        settings: AppSettings,
        locationManager: LocationTracker,
        geocoder: GeocoderWrapper
    ) : super() {
        mode = 0
        this.context = context
        source = categorySnapshot
        this.settings = settings
        this.locationManager = locationManager
        this.geocoder = geocoder
        locale = com.batch.android.e.A_2(2)
        // A category with no entry in posts is skipped, so items can be shorter than categories.
        for (cat in categorySnapshot.categories) {
            val posts = categorySnapshot.posts[cat.id] ?: continue
            items.add(CategoryItem(cat, MultiTypeAdapter(context, posts, settings)))
        }
        notifyDataSetChanged()
        // Saves the snapshot timestamp under "last_snapshot_timestamp" before the event is posted.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putLong("last_snapshot_timestamp", categorySnapshot.timestamp)
            .apply()
        EventBus.getDefault()
            .post(CategorySnapshotEvent())
        // Location-based loading starts only after items are built, because the loaders read
        // source, locationManager and geocoder from this adapter.
        GlobalScope.launch(Dispatchers.IO) {
            CategoryLocationLoader(this@CategoryAdapter).load()
        }
    }

    constructor(
        ctx: Context,
        placesFragment: PlacesFragment,
        journalEntryClickListener: DispatchingLambda,
        journalFooterClickListener: TypedDelegate,
        journalSpacerClickListener: AdapterClickListener
    ) : super() {
        // In this mode, settings holds the entry click handler, locationManager holds the
        // button-row handler, and geocoder holds the spacer handler. onCreateViewHolder casts them
        // back to these types.
        mode = 1
        context = ctx
        source = placesFragment
        settings = journalEntryClickListener
        locationManager = journalFooterClickListener
        geocoder = journalSpacerClickListener
        // Language chosen in the preferences, or the device language when none is set
        val appLocale = PreferenceManager.getDefaultSharedPreferences(ctx)
            .getString(ctx.getString(2131952278), "")
            .takeIf { !it.isNullOrBlank() } ?: Locale.getDefault().language
        // Only a language is set, with no country.
        locale = Locale(appLocale)
    }

    override fun getItemCount(): Int = items.size

    /**
     * In mode 0, every item uses the default view type. In mode 1, these numbers must match the
     * cases in onCreateViewHolder, where -1 reaches the throwing branch.
     */
    override fun getItemViewType(position: Int): Int = when (mode) {
        1 -> when (items[position] as JournalItem) {
            is MonthItem -> 0
            is SimpleItem -> 1
            is ButtonItem -> 2
            is SpacerItem -> 3
            is FooterItem -> 4
            else -> -1
        }

        else -> super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (mode == 0) {
            // Mode 0 creates only CategoryHeaderViewHolder, so this cast holds.
            val element = holder as CategoryHeaderViewHolder
            val categoryItem = items[position] as CategoryItem

            val clickAdapter =
                DispatchingLambda(categoryItem, 10)
            val wrapper = ClickListenerWrapper(clickAdapter)

            element.title.text = categoryItem.category.type
            // The name may already have {{countryName}} replaced by CategoryLocationLoader.
            element.subtitle.text = categoryItem.category.name
            element.subtitle.setOnClickListener(wrapper)
            element.moreText.setOnClickListener(wrapper)
            element.postsList.setAdapter(categoryItem.postAdapter)
            return
        }

        when (holder) {
            is JournalTitleViewHolder -> {
                val monthItem = items[position] as MonthItem
                val layoutParams = holder.itemView.layoutParams
                // Full span makes the month header cross every column of a staggered grid.
                if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                    layoutParams.isFullSpan = true
                    holder.itemView.layoutParams = layoutParams
                }
                val cal = Calendar.getInstance()
                cal.time = monthItem.date
                val loc = locale as Locale
                // The year is added only when the month falls outside the current year.
                val format =
                    if (TypefaceCreator.getYear(cal.time) != TypefaceCreator.getYear(Date()))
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
                val entry = items[position] as SimpleItem
                // The day number uses the device locale, not this adapter's locale.
                val day = SimpleDateFormat("d", Locale.getDefault()).format(entry.date)
                holder.item = entry
                val hasImage = entry.label != null
                val dateTxt = holder.dateText
                val contentContainer = holder.container
                val thumb = holder.thumbnail
                val errorIcon = holder.weatherIcon
                val context = this.context
                if (hasImage) {
                    val layoutParams = contentContainer.layoutParams
                    if (layoutParams is ConstraintLayout.LayoutParams) {
                        val a = entry.attemptCount
                        val b = entry.retryLimit
                        // The second value is clamped to between 0.5625 and about 1.78 times the
                        // first. For example, a=1000 and b=3000 give "1000:1777.7778", and b=300
                        // gives "1000:562.5".
                        layoutParams.dimensionRatio =
                            "$a:" + MathUtils.clamp(
                                b,
                                a.toFloat() * 0.5625f,
                                a.toFloat() * 1.7777778f
                            )
                        contentContainer.layoutParams = layoutParams
                    }
                    dateTxt.visibility = View.GONE
                    // A non-null errorCode shows the icon. Only codes 2 and 3 pick a drawable, and
                    // every other code hides the icon again below.
                    val errorDrawable: Int? = entry.errorCode?.let {
                        errorIcon.visibility = View.VISIBLE
                        when (it) {
                            2, 3 -> 2131231860
                            else -> null
                        }
                    }
                    if (errorDrawable != null) {
                        errorIcon.visibility = View.VISIBLE
                        errorIcon.setColorFilter(ContextCompat.getColor(context, 2131099799))
                        errorIcon.setImageResource(errorDrawable)
                    } else {
                        errorIcon.visibility = View.GONE
                    }
                    com.bumptech.glide.b.g(thumb.context.applicationContext).f().Q(entry.label)
                        .a(q4.g_2.H().f(a4.j_2.b))
                        .T().N(thumb)
                } else {
                    val layoutParams = contentContainer.layoutParams
                    if (layoutParams is ConstraintLayout.LayoutParams) {
                        // Entries without an image get a square cell that shows the date text
                        // instead.
                        layoutParams.dimensionRatio = "1:1"
                        contentContainer.layoutParams = layoutParams
                    }
                    dateTxt.visibility = View.VISIBLE
                    errorIcon.visibility = View.VISIBLE
                    errorIcon.setColorFilter(ContextCompat.getColor(context, 2131100032))
                    errorIcon.setImageResource(2131231391)
                    com.bumptech.glide.b.g(thumb.context.applicationContext)
                        .k(com.bumptech.glide.m(thumb))
                    thumb.setImageBitmap(null)
                }
                // Set in both branches, but visible only when the entry has no image.
                dateTxt.text = day
                holder.moodIcon.visibility =
                    if (entry.enabled) View.VISIBLE else View.GONE
            }

            is JournalSpacerViewHolder -> {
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
                holder.actionButton.setOnClickListener(
                    ClickListenerWrapper(
                        ActionHandler(13)
                    )
                )
            }
        }
    }

    override fun onCreateViewHolder(
        group: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val ctx = group.context
        if (mode == 0) {
            // Mode 0 inflates the same layout whatever the view type.
            return CategoryHeaderViewHolder(
                this, LayoutInflater.from(ctx)
                    .inflate(2131558671, group, false)
            )
        }
        val layout: Int
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            0 -> {
                layout = 2131558799
                val view = LayoutInflater.from(group.context).inflate(layout, group, false)
                holder = JournalTitleViewHolder(view)
            }

            1 -> {
                layout = 2131558490
                val view = LayoutInflater.from(group.context).inflate(layout, group, false)
                holder = JournalEntryViewHolder(
                    view,
                    source as PlacesFragment,
                    settings as DispatchingLambda
                )
            }

            2 -> {
                layout = 2131558797
                val view = LayoutInflater.from(group.context).inflate(layout, group, false)
                val clickListener = locationManager as TypedDelegate
                holder = JournalButtonViewHolder(view)
                val wrapper = ActionClickListener(
                    clickListener, 1
                )
                view.setOnClickListener(wrapper)
            }

            3 -> {
                val view = LayoutInflater.from(group.context).inflate(2131558798, group, false)
                holder = JournalSpacerViewHolder(view)
                // Both spacer buttons share one listener and are told apart by the index, 0 or 1.
                view.findViewById<View>(2131362276).setOnClickListener(
                    JournalClickListener(
                        geocoder as AdapterClickListener, 0
                    )
                )
                view.findViewById<View>(2131361967).setOnClickListener(
                    JournalClickListener(
                        geocoder as AdapterClickListener, 1
                    )
                )
            }

            4 -> {
                layout = 2131558486
                val view = LayoutInflater.from(group.context).inflate(layout, group, false)
                holder = JournalFooterViewHolder(view)
            }

            else -> throw Exception()
        }
        return holder
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (mode == 1) {
            super.onViewRecycled(holder)
            if (holder is JournalEntryViewHolder) {
                val ctx = holder.thumbnail.context.applicationContext
                // Uses the same Glide call that binding makes for an entry without an image,
                // applied to the recycled thumbnail.
                com.bumptech.glide.b.g(ctx).k(com.bumptech.glide.m(holder.thumbnail))
            }
        } else {
            super.onViewRecycled(holder)
        }
    }

    companion object {
        fun requestCategoryLocation(
            owner: CategoryAdapter,
            category: SocialCategory,
            query: B_2
        ) {
            val task = query.e(2)
                .d(10L)
                .c(I_2.DEFAULT)
            // The result goes to SocialActionDispatcher with kind 5, together with this adapter
            // and category.
            task.addOnSuccessListener(
                TaskSuccessListener(
                    SocialActionDispatcher(
                        5, owner, category
                    ), 14
                )
            )
        }
    }
}
