/*
 * Builds the adapter's mode-0 list of categories. The constructor turns a CategorySnapshot into
 * one CategoryItem for each category that has posts, each holding its own MultiTypeAdapter over
 * those posts. It then saves the snapshot's timestamp in default shared preferences, posts a
 * CategorySnapshotEvent and starts a CategoryLocationLoader on the IO dispatcher. createCategory
 * inflates a CategoryHeaderViewHolder, and bindCategory fills it from the item at the same
 * position. requestCategoryLocation configures a B_2 query and hands its success result to a
 * SocialActionDispatcher along with the owner adapter and the category.
 */
package app.explore

// Moved aside from CategoryAdapter.kt: mode 0 (the explore categories list). Nothing in the built program creates
// CategoryAdapter in that mode (ExploreFragment uses ExploreCategoryAdapter), and it waits for CategoryItem, MultiTypeAdapter,
// CategoryHeaderViewHolder and minified library classes. This file stays out of the build (build/left-out.txt).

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

class CategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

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
        for (cat in categorySnapshot.categories) {
            // Categories with no entry in posts are skipped, so positions do not follow category
            // order. For example, with three categories and posts only for the first and third,
            // items holds two entries and the third category sits at position 1.
            val posts = categorySnapshot.posts[cat.id] ?: continue
            items.add(CategoryItem(cat, MultiTypeAdapter(context, posts, settings)))
        }
        notifyDataSetChanged()
        // apply writes the timestamp without blocking the caller. The saved value is the
        // snapshot's own timestamp, not the current time.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putLong("last_snapshot_timestamp", categorySnapshot.timestamp)
            .apply()
        EventBus.getDefault()
            .post(CategorySnapshotEvent())
        // The loader runs off the main thread in GlobalScope, so it is not tied to the adapter's
        // lifetime and may keep running after the list is gone.
        GlobalScope.launch(Dispatchers.IO) {
            CategoryLocationLoader(this@CategoryAdapter).load()
        }
    }

    // onBindViewHolder, mode 0
    fun bindCategory(holder: RecyclerView.ViewHolder, position: Int) {
        // Only mode 0 binds anything. In any other mode the call returns without touching the
        // holder.
        if (mode == 0) {
            val element = holder as CategoryHeaderViewHolder
            val categoryItem = items[position] as CategoryItem

            val clickAdapter =
                DispatchingLambda(categoryItem, 10)
            // One wrapper serves both the subtitle and the "more" text, so a tap on either runs
            // the same DispatchingLambda for this category.
            val wrapper = ClickListenerWrapper(clickAdapter)

            element.title.text = categoryItem.category.type
            element.subtitle.text = categoryItem.category.name
            element.subtitle.setOnClickListener(wrapper)
            element.moreText.setOnClickListener(wrapper)
            // A recycled header holder receives the nested adapter of whichever item is now at its
            // position, so the inner list shows that category's posts.
            element.postsList.setAdapter(categoryItem.postAdapter)
            return
        }
    }

    // onCreateViewHolder, mode 0
    fun createCategory(group: ViewGroup, ctx: Context): RecyclerView.ViewHolder {
        if (mode == 0) {
            return CategoryHeaderViewHolder(
                this, LayoutInflater.from(ctx)
                    .inflate(2131558671, group, false)
            )
        }
        // Calling this outside mode 0 throws a plain Exception instead of returning a holder.
        throw Exception()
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
            // Only a success listener is attached, so a failed task triggers nothing from this
            // method.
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
