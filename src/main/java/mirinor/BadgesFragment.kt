/*
 * Shows the badges of the SocialUser passed in the "socialUser" argument, in a sheet fragment. It
 * builds one grid section per repository category, plus a seasonal events section placed first,
 * and puts gained/total counts in the toolbar title. While building, it computes the current
 * active window of each repeatable event and writes it into the badge objects, which the adapters
 * then read for their countdowns. It also records the user's latest award time as their last badge
 * claim. badgesRepository must be assigned before the view is created. Dismissing the sheet posts
 * BadgesUpdatedEvent.
 */
package mirinor

import listeners.ActionClickListener
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.premium.BadgesManager
import app.premium.BadgesUpdatedEvent
import bindings.FragmentBinding
import app.callbacks2.SocialActionDispatcher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.data.Analytics
import app.ui.AppLaunchClickListener
import org.greenrobot.eventbus.EventBus
import androidx.viewbinding.ViewBindings
import java.util.Calendar
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.BadgeData
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.features.social.model.UserBadge

class BadgesFragment : BaseSheetFragment() {

    companion object {}

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException, so it must be
     * set before onCreateView.
     */
    lateinit var badgesRepository: BadgesManager
    var socialUser: SocialUser? = null

    override fun isAnimationEnabled() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_badges, container, false)
        // These lookups fail fast with the missing resource name; scroll_view is only checked for
        // presence and is not otherwise used.
        val containerView = ViewBindings.findChildViewById<LinearLayout>(view, R.id.container)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.container))
        if (ViewBindings.findChildViewById<NestedScrollView>(view, R.id.scroll_view) == null) {
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.scroll_view))
        }
        val toolbar = ViewBindings.findChildViewById<Toolbar>(view, R.id.toolbar)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.toolbar))
        val root = view as CoordinatorLayout
        toolbar.setNavigationOnClickListener(ActionClickListener(this, 16))
        // Without a user argument, the container stays empty and the toolbar title is left
        // unchanged.
        val user: SocialUser? = arguments?.getParcelable("socialUser")
        socialUser = user
        if (user != null) {
            val context = root.context
            val collection = user.badges.values
            val gainedBadgesIds = collection.mapTo(ArrayList()) { it.id }
            var gainedCount = 0
            var totalCount = 0

            val eventsList = arrayListOf<BadgeData>()
            val today = Calendar.getInstance()
            val currentYear = today.get(Calendar.YEAR)
            // These two calendars are reused for every repeatable badge: their time of day is
            // fixed at midnight once, and their date fields are cleared again for each badge.
            val repeatFromDate = Calendar.getInstance()
            repeatFromDate.set(Calendar.HOUR_OF_DAY, 0)
            repeatFromDate.set(Calendar.MINUTE, 0)
            repeatFromDate.set(Calendar.SECOND, 0)
            repeatFromDate.set(Calendar.MILLISECOND, 0)
            val repeatUntilDate = Calendar.getInstance()
            repeatUntilDate.set(Calendar.HOUR_OF_DAY, 0)
            repeatUntilDate.set(Calendar.MINUTE, 0)
            repeatUntilDate.set(Calendar.SECOND, 0)
            repeatUntilDate.set(Calendar.MILLISECOND, 0)
            val now = System.currentTimeMillis()

            // The categories are copied under the lock on badgesData, and each category's badges
            // are filtered under a separate lock. The data may change between these steps.
            for (category in synchronized(badgesRepository.badgesData) { badgesRepository.badgesData.categories.toList() }) {
                val categoryId = category.id
                val categoryBadges = synchronized(badgesRepository.badgesData) { badgesRepository.badgesData.badges.filter { it.categoryId == categoryId } }
                val displayedBadges = arrayListOf<BadgeData>()
                val groupsIds = arrayListOf<String>()

                var gainedCategoryBadges = 0
                var ignoredEventsCount = 0

                for (badge in categoryBadges) {
                    val gained = badge.id in gainedBadgesIds
                    if (gained) {
                        gainedCategoryBadges++
                    }
                    if (badge.isEvent) {
                        if (badge.isRepeatable) {
                            // Clearing the date fields lets the isSet check below detect a badge
                            // whose from or until text did not produce a usable date.
                            repeatFromDate.clear(Calendar.YEAR)
                            repeatFromDate.clear(Calendar.MONTH)
                            repeatFromDate.clear(Calendar.DAY_OF_MONTH)
                            repeatUntilDate.clear(Calendar.YEAR)
                            repeatUntilDate.clear(Calendar.MONTH)
                            repeatUntilDate.clear(Calendar.DAY_OF_MONTH)
                            // The text is day.month, so "24.12" becomes [24, 12]. Null text gives
                            // [0, 0], and a non-numeric part throws and also gives [0, 0].
                            val repeatFrom = try {
                                val repeatFromText = badge.repeatFrom
                                val list = repeatFromText?.split('.')
                                val repeatFromList = list?.map(String::toInt)
                                repeatFromList ?: listOf(0, 0)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                listOf(0, 0)
                            }
                            val repeatUntil = try {
                                val repeatUntilText = badge.repeatUntil
                                val list = repeatUntilText?.split('.')
                                val repeatUntilList = list?.map(String::toInt)
                                repeatUntilList ?: listOf(0, 0)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                listOf(0, 0)
                            }
                            // Both parts must be positive; Calendar months are zero-based, so
                            // "24.12" becomes set(currentYear, 11, 24).
                            if (repeatFrom.size > 1 && repeatFrom[0] > 0 && repeatFrom[1] > 0) {
                                repeatFromDate.set(currentYear, repeatFrom[1] - 1, repeatFrom[0])
                            }
                            if (repeatUntil.size > 1 && repeatUntil[0] > 0 && repeatUntil[1] > 0) {
                                repeatUntilDate.set(currentYear, repeatUntil[1] - 1, repeatUntil[0])
                            }
                            // Only a repeatable event with both dates valid gets a window and
                            // joins the seasonal list.
                            if (repeatFromDate.isSet(Calendar.MONTH) &&
                                repeatFromDate.isSet(Calendar.DAY_OF_MONTH) &&
                                repeatUntilDate.isSet(Calendar.MONTH) &&
                                repeatUntilDate.isSet(Calendar.DAY_OF_MONTH)
                            ) {
                                // Shift the period across the year boundary so that it covers or follows today
                                if (repeatUntilDate.before(repeatFromDate)) {
                                    if (today.before(repeatUntilDate)) {
                                        repeatFromDate.add(Calendar.YEAR, -1)
                                    } else {
                                        repeatUntilDate.add(Calendar.YEAR, 1)
                                    }
                                } else if (today.after(repeatUntilDate)) {
                                    repeatFromDate.add(Calendar.YEAR, 1)
                                    repeatUntilDate.add(Calendar.YEAR, 1)
                                }
                                // The filtered list holds the repository's own BadgeData objects,
                                // so these times are written onto shared badge data.
                                badge.activeFrom = repeatFromDate.timeInMillis
                                badge.activeUntil = repeatUntilDate.timeInMillis
                                eventsList.add(badge)
                            }
                        } else {
                            // A one-off event joins the seasonal list only while its end is still
                            // in the future.
                            if (badge.activeUntil > now) {
                                eventsList.add(badge)
                            }
                        }
                    }
                    val group = badgesRepository.findBadgesGroup(badge.id)
                    // Unearned events are left out of their category and its total; they can
                    // appear only in the seasonal section.
                    if (badge.isEvent && !gained) {
                        ignoredEventsCount++
                        continue
                    }
                    // Earned badges, ungrouped badges and badges of groups that show all members
                    // are each displayed. For any other group, only its first unearned badge is
                    // displayed, and the adapter gives that badge the group's progress counter.
                    if (gained || group == null || group.showAllInUserProfile) {
                        displayedBadges.add(badge)
                    } else if (!groupsIds.contains(group.id)) {
                        displayedBadges.add(badge)
                        groupsIds.add(group.id)
                    }
                }

                gainedCount += gainedCategoryBadges
                // For example, 10 badges with 2 unearned events and 3 earned add 3 to gainedCount
                // and 8 to totalCount.
                totalCount += categoryBadges.size - ignoredEventsCount

                // A category with nothing to display adds no section.
                if (displayedBadges.isNotEmpty()) {
                    val section = createCategorySection(context, category.name, gainedBadgesIds, displayedBadges, null)
                    containerView.addView(section.root)
                }
            }

            if (eventsList.isNotEmpty()) {
                if (eventsList.size > 1) {
                    eventsList.sortWith(BadgeRecencyComparator(now, 0))
                }
                val maxShown = 3
                val iterator = eventsList.listIterator()
                // While more than three events remain, earned ones are removed from the first
                // three positions. A removal does not advance nextIndex, so the following event
                // slides into the freed position and is checked next. The result is that unearned
                // events take the three slots first.
                while (eventsList.size > maxShown && iterator.nextIndex() < maxShown) {
                    val badge = iterator.next()
                    if (badge.id in gainedBadgesIds) {
                        iterator.remove()
                    }
                }
                val newSlice = eventsList.take(maxShown)
                // The accent colour gives this section the tinted inactive filter, and index 0
                // places it above all category sections.
                val section = createCategorySection(
                    context, getString(R.string.category_seasonal_events), gainedBadgesIds, newSlice,
                    ContextCompat.getColor(context, R.color.accent)
                )
                section.root.setBackgroundResource(R.drawable.shape_badge_category_background)
                containerView.addView(section.root, 0)
            }

            if (user.hasUnclaimedBadges()) {
                // maxByOrNull returns null for a user with no badges, which skips the update.
                val unclaimedAward = user.badges.values.maxByOrNull(UserBadge::lastAwardTime)?.lastAwardTime()
                if (unclaimedAward != null) {
                    user.lastBadgeClaim = unclaimedAward
                    // The latest award time is stored both on the local user object and in the
                    // user's document under "lastBadgeClaim".
                    Analytics.users().document(user.id).update("lastBadgeClaim", unclaimedAward)
                }
            }
            // The counts exclude unearned event badges, matching the per-category totals above.
            toolbar.title = "${getString(R.string.badges)} ($gainedCount/$totalCount)"
        }
        return root
    }

    override fun onDestroyView() {
        // Releases the user when the view is destroyed; it is set again on the next onCreateView.
        socialUser = null
        super.onDestroyView()
    }

    /**
     * Inflates one section and checks its required views. A null categoryName hides the title. The
     * grid gets a profile-mode adapter whose inactive filter depends on accentColor.
     */
    fun createCategorySection(context: Context,
    categoryName: String?,
    gainedBadgesIds: ArrayList<String>,
    list: List<BadgeData>,
    accentColor: Int?
    ): FragmentBinding {
        // Inflated without a parent; the caller adds the root to the container.
        val root = LayoutInflater.from(context).inflate(R.layout.layout_section_badges, null, false)
        val titleId = R.id.title
        val titleView = ViewBindings.findChildViewById<TextView>(root, titleId)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(titleId))
        val descriptionId = R.id.description
        if (ViewBindings.findChildViewById<TextView>(root, descriptionId) == null) {
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(descriptionId))
        }
        val gridId = R.id.grid
        val gridView = ViewBindings.findChildViewById<RecyclerView>(root, gridId)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(gridId))
        val endOffsetId = R.id.end_offset
        if (ViewBindings.findChildViewById<Space>(root, endOffsetId) == null) {
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(endOffsetId)) }
        val section = FragmentBinding(root as ConstraintLayout, titleView, gridView)
        if (categoryName == null) {
            titleView.visibility = View.GONE
        } else {
            titleView.text = categoryName
        }
        // A span count of 1 makes the grid a single column.
        gridView.layoutManager = GridLayoutManager(context, 1)
        val badgesAdapter: BadgesAdapter2
        if (accentColor != null) {
            // Inactive badges are tinted with a darkened accent colour
            val multiplier = if ((context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) 0.33f else 0.4f
            val matrixMultiplierR = Color.red(accentColor) / 255f * multiplier
            val matrixMultiplierG = Color.green(accentColor) / 255f * multiplier
            val matrixMultiplierB = Color.blue(accentColor) / 255f * multiplier
            val inactiveColorFilter = ColorMatrixColorFilter(ColorMatrix(floatArrayOf(
                matrixMultiplierR, matrixMultiplierR, matrixMultiplierR, 0f, 0f,
                matrixMultiplierG, matrixMultiplierG, matrixMultiplierG, 0f, 0f,
                matrixMultiplierB, matrixMultiplierB, matrixMultiplierB, 0f, 0f,
                0f, 0f, 0f, 1f, 0f
            )))
            badgesAdapter = BadgesAdapter2(badgesRepository, gainedBadgesIds, list, inactiveColorFilter)
        } else {
            // Inactive badges are shown in semi-transparent grayscale
            val inactiveColorFilter = ColorMatrixColorFilter(ColorMatrix(floatArrayOf(
                0.33f, 0.33f, 0.33f, 0f, 0f,
                0.33f, 0.33f, 0.33f, 0f, 0f,
                0.33f, 0.33f, 0.33f, 0f, 0f,
                0f, 0f, 0f, 0.3f, 0f
            )))
            badgesAdapter = BadgesAdapter2(badgesRepository, gainedBadgesIds, list, inactiveColorFilter)
        }
        badgesAdapter.clickListener = SocialActionDispatcher(14, this, context)
        // Profile mode turns on the group progress counters that match the one-per-group display
        // chosen in onCreateView.
        badgesAdapter.inUserProfile = true
        gridView.adapter = badgesAdapter
        return section
    }

    fun openUrl(context: Context, url: String) {
        try {
            // When no activity can handle the URL, the exception is caught and a long toast
            // appears using the application context.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(context.applicationContext, R.string.error_starting_activity, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The positive button is "open" when getPackageInfo finds the package and "install" when it
     * throws NameNotFoundException. Any other exception is printed and no dialog is shown.
     */
    fun showInstallDialog(context: Context, messageId: Int, packageName: String) {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setMessage(messageId)
        alertDialog.setNegativeButton(android.R.string.cancel, null)
        try {
            if (context.packageManager.getPackageInfo(packageName, 0) != null) {
                alertDialog.setPositiveButton(R.string.open, AppLaunchClickListener(context, packageName, this))
            } else {
                alertDialog.setPositiveButton(R.string.install, AppLaunchClickListener(this, context, packageName, 1))
            }
        } catch (e: PackageManager.NameNotFoundException) {
            alertDialog.setPositiveButton(R.string.install, AppLaunchClickListener(this, context, packageName, 2))
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        alertDialog.show()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Subscribers are notified on every dismissal, including after badges were marked seen
        // while this sheet was binding them.
        EventBus.getDefault().post(BadgesUpdatedEvent())
        super.onDismiss(dialog)
    }
}
