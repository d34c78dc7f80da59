/*
 * Shows the detail dialog for one badge: its image, name, description, award dates or progress,
 * and optionally the other badges of its group. onCreateView reads the arguments, looks the badge
 * up in BadgesManager and builds the whole view. It also records in shared preferences which
 * badges were seen, and can start a Firestore read whose completion feeds the progressLiveData
 * created in onCreateView. A BadgeObserver attached to that LiveData and another set on the group
 * adapter share adapterRef with onCreateView. In claim mode a GL renderer plays an unlock
 * animation, new-badge analytics are sent, and the user's lastBadgeClaim is advanced.
 */
package mirinor

import analytics.api.AnalyticsRegistry
import analytics.api.Marker
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Typeface
import android.os.Bundle
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.data.Analytics
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import databinding.DialogBadgeDetailBinding
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.BadgeData
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.features.social.model.UserBadge
import badge.share.BadgeRenderer
import app.premium.BadgesManager
import app.premium.SocialBadgeController
import com.google.firebase.firestore.Source
import app.tasks2.TaskCallback
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlin.jvm.internal.Ref

/**
 * Dialog fragment for a single badge; its dependencies are field-injected, so they must be set
 * before onCreateView runs.
 */
class MiriNorFragment : BaseBadgeFragment() {

    companion object {
        const val BADGE_ID = "badgeId"
        const val USER = "user"
        const val CLAIM = "claim"

        /**
         * Both user and badgeId may be null: a null user later falls back to the current user, and
         * an unknown badgeId yields an empty dialog.
         */
        fun newInstance(user: SocialUser?, badgeId: String?, claim: Boolean) = MiriNorFragment().apply {
            arguments = Bundle().apply {
                putString(BADGE_ID, badgeId)
                putParcelable(USER, user)
                putBoolean(CLAIM, claim)
            }
        }
    }

    @Inject
    lateinit var userManagerRepository: SocialBadgeController
    @Inject
    lateinit var badgesRepository: BadgesManager
    @Inject
    lateinit var analyticsCenter: Marker

    /**
     * The pattern is resolved with the default locale once, when the fragment is constructed.
     */
    val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
    /**
     * Saturation 0 turns the image grey; built once and reused for every badge the user has not
     * been awarded.
     */
    val grayscaleFilter: ColorMatrixColorFilter = ColorMatrix().let {
        it.setSaturation(0f)
        ColorMatrixColorFilter(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment applies the style only if it is set before the dialog is created, which
        // is why this is done in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val dialog = dialog
        // dialog is null when the fragment is not hosted as a dialog, so no show listener is
        // attached then.
        if (dialog != null) {
            dialog.setOnShowListener(DialogShowListener(this))
        }
        val binding = DialogBadgeDetailBinding.inflate(inflater, container, false)

        val badgeId = arguments?.getString(BADGE_ID)
        // If the badge id is unknown, the freshly inflated layout is returned without any data
        // bound to it.
        val badgeData = badgesRepository.findBadge(badgeId) ?: return binding.root
        var user = arguments?.getParcelable<SocialUser>(USER)
        if (user == null) {
            user = userManagerRepository.currentUser?.user
        }
        // The elvis covers missing arguments; getBoolean itself already defaults to false.
        val isClaim = arguments?.getBoolean(CLAIM) ?: false
        // The adapter is created further down, after the observer that needs it, so both share
        // this holder; element is filled in just before the seen-set update.
        val adapterRef = Ref.ObjectRef<BadgesAdapter?>()
        val isCurrentUser = user?.id == userManagerRepository.currentUser?.user?.id
        // Non-null only when the shown user owns this badge; this decides between award-date and
        // countdown or progress display throughout.
        val badge = user?.badges?.get(badgeData.id)
        
        if (isClaim) {
            binding.labelTextView.alpha = 0f
            binding.subtitleTextView.alpha = 0f
            binding.actionButton.visibility = View.VISIBLE
            binding.actionButton.alpha = 0f
            binding.actionButton.setOnClickListener { dismiss() }
            val renderer = BadgeRenderer(binding.root.context, badgeData)
            // Fades the hidden views in once the badge animation has finished.
            renderer.onAnimationEnd = {
                binding.root.post {
                    binding.labelTextView.animate().alpha(1f).start()
                    binding.subtitleTextView.animate().alpha(1f).start()
                    binding.actionButton.animate().alpha(1f).start()
                }
            }
            binding.glSurfaceView.visibility = View.VISIBLE
            binding.glSurfaceView.setRenderer(renderer)
            binding.dateTextView.visibility = View.GONE
            if (user != null) {
                val newBadges =
                    user.badges?.values?.filter { it.lastAwardTime() > user.lastBadgeClaim }
                if (newBadges != null && !newBadges.isEmpty()) {
                    val tracker = (analyticsCenter as AnalyticsRegistry).getAnalytics("firebase")
                    // One unlock_achievement event per new badge, sent oldest first; nothing is
                    // sent if the firebase tracker is missing.
                    for (awarded in newBadges.sortedWith(compareBy { it.lastAwardTime() })) {
                        val bundle = Bundle()
                        bundle.putString("achievement_id", awarded.id)
                        if (tracker != null) {
                            tracker.accept(bundle, "unlock_achievement")
                        }
                    }
                    
                    // The dialog's own badge wins if owned, otherwise the most recently awarded
                    // new badge, and its award time becomes lastBadgeClaim both locally and in the
                    // user's Firestore document.
                    val highLightBadge: UserBadge? = badge ?: newBadges.maxByOrNull { it.lastAwardTime() }
                    if (highLightBadge != null) {
                        val timestamp = highLightBadge.lastAwardTime()
                        user.lastBadgeClaim = timestamp
                        Analytics.users().document(user.id).update("lastBadgeClaim", timestamp)
                    }
                    
                    if (newBadges.size > 1) {
                        // With 3 new badges the plural is built for other = 2, so the text counts
                        // the two not shown.
                        val other = newBadges.size - 1
                        binding.moreNumberTextView.visibility = View.VISIBLE
                        binding.moreNumberTextView.text =
                            resources.getQuantityString(R.plurals.badges_detail, other, other)
                    } else {
                        binding.moreNumberTextView.visibility = View.GONE
                    }
                } else {
                    binding.moreNumberTextView.visibility = View.GONE
                }
            } else {
                binding.moreNumberTextView.visibility = View.GONE
            }
        }
        
        binding.titleTextView.text = badgeData.name
        binding.labelTextView.text = badgeData.description
        val now = System.currentTimeMillis()
        // For a badge the user lacks, the countdown reuses moreNumberTextView, replacing any text
        // the claim branch put there.
        if (badge == null) {
            val sb = StringBuilder()
            // Start time is checked before end time: a badge not yet active shows "begins", an
            // active one shows "ends", and an expired one gets 0 so nothing is appended.
            val timeRemaining = when {
                badgeData.activeFrom > now -> {
                    sb.append(getString(R.string.begins))
                    sb.append(" ")
                    badgeData.activeFrom - now
                }
                badgeData.activeUntil > now -> {
                    sb.append(getString(R.string.ends))
                    sb.append(" ")
                    badgeData.activeUntil - now
                }
                else -> 0L
            }
            if (timeRemaining > 0) {
                // Only the largest whole unit is shown: 2.5 days gives 2 days, 90 minutes gives 1
                // hour, 30 minutes gives 30 minutes, and under a minute gives the "soon" text.
                val days = timeRemaining / DateUtils.DAY_IN_MILLIS
                if (days > 0) {
                    sb.append(resources.getQuantityString(R.plurals.days, days.toInt(), days))
                } else {
                    val hours = timeRemaining / DateUtils.HOUR_IN_MILLIS
                    if (hours > 0) {
                        sb.append(resources.getQuantityString(R.plurals.hours, hours.toInt(), hours))
                    } else {
                        val minutes = timeRemaining / DateUtils.MINUTE_IN_MILLIS
                        if (minutes > 0) {
                            sb.append(
                                resources.getQuantityString(
                                    R.plurals.minutes,
                                    minutes.toInt(),
                                    minutes
                                )
                            )
                        } else {
                            sb.append(getString(R.string.soon))
                        }
                    }
                }
            }
            // Blank only when the badge is neither upcoming nor active, and the view then keeps
            // its earlier visibility.
            if (!sb.isBlank()) {
                binding.moreNumberTextView.setVisibility(View.VISIBLE)
                binding.moreNumberTextView.setText(sb)
            }
        }
        loadBadgeImage(binding, badgeData, user, isClaim)
        
        // Starts as null; the group adapter's listener and the Firestore completion callback below
        // both receive this LiveData.
        val progressLiveData = MutableLiveData<Int?>(null)
        val observer = Observer(BadgeObserver(this, binding, badgeData, adapterRef, user))
        // Bound to the view lifecycle, so updates stop when the dialog's view is destroyed.
        progressLiveData.observe(viewLifecycleOwner, observer)
        
        // Ids of these badges are merged into the seen set further down.
        val visibleBadges = HashSet<BadgeData>()
        visibleBadges.add(badgeData)
        
        val group = badgesRepository.findBadgesGroup(badgeData.id)
        val recyclerView = binding.recyclerView
        var adapter: BadgesAdapter? = null
        
        // The group list appears only for the current user, outside claim mode, and when the badge
        // belongs to a group.
        if (isClaim || group == null || !isCurrentUser) {
            binding.groupLabelTextView.visibility = View.GONE
            binding.recyclerView.visibility = View.GONE
        } else {
            // The badge list is copied while locked on badgesData, so the filtering below works on
            // a snapshot.
            val allBadges = synchronized(badgesRepository.badgesData) { badgesRepository.badgesData.badges.toList() }
            // Group members in badgesData order; event badges the user does not own are then
            // dropped, and ownedBadges keeps only owned ones.
            val groupBadges = allBadges.filterTo(ArrayList(), { data ->
                group.badgesIds?.contains(data.id) == true
            })
            // Event badges appear only if owned, and other group badges always appear; ownedBadges
            // further narrows this to badges the user holds.
            val shownBadges = groupBadges.filterTo(ArrayList(), { data ->
                if (data.isEvent) user?.badges?.get(data.id) != null else true
            })
            val ownedBadges = shownBadges.filterTo(ArrayList(), { data ->
                user?.badges?.get(data.id) != null
            })
            visibleBadges.addAll(ownedBadges)
            val groupAdapter = BadgesAdapter(shownBadges, user)
            recyclerView.layoutManager = LinearLayoutManager(binding.root.context)
            recyclerView.adapter = groupAdapter
            val listener = BadgeObserver(binding, this, user, adapterRef, progressLiveData)
            groupAdapter.listener = listener
            adapter = groupAdapter
        }
        adapterRef.element = adapter
        if (isCurrentUser && (badge != null || isClaim)) {
            val manager = badgesRepository.preferences

            // getStringSet can return null; a new set is built because the set SharedPreferences
            // returns must not be modified.
            val seenIds = manager.getStringSet("badgesSeen", emptySet())
                ?: HashSet()
            val updatedSeenIds = HashSet<String?>()
            
            val visibleIds = visibleBadges.map { it.id }
            updatedSeenIds.addAll(visibleIds)
            updatedSeenIds.addAll(seenIds)
            // Stored set is the union of earlier seen ids and the ids visible now; apply writes
            // asynchronously.
            manager.edit().putStringSet("badgesSeen", updatedSeenIds).apply()
        }
        
        // The event range is computed from now, or from the last award time when the badge is
        // owned.
        val calendar = Calendar.getInstance()
        if (badge != null) {
            calendar.timeInMillis = badge.lastAwardTime()
        }
        val eventRange = badgeData.getEventRange(calendar)
        // Progress is skipped without a user, for other users, in claim mode, or when the event
        // has not started and the badge is not owned.
        if (user == null || !isCurrentUser || (eventRange.first.timeInMillis > now && badge == null) || isClaim) {
            binding.progress.visibility = View.INVISIBLE
            return binding.root
        }
        // The progress id depends on the year the event range ends.
        val fullProgressId = badgeData.getFullProgressId(eventRange.second.get(Calendar.YEAR))
        val progressPath = fullProgressId?.split('.')
        if (progressPath != null) {
            // Only the first dot-separated segment names the document, and the whole path goes to
            // the callback, which feeds progressLiveData; updateProgress is not called directly on
            // this path.
            Analytics.users().document(user.id)
                .collection("achievementsProgress")
                .document(progressPath[0]).get(Source.DEFAULT)
                .addOnCompleteListener(TaskCallback(15, progressPath, progressLiveData))
            return binding.root
        }
        // Without a remote progress id, an owned badge counts as full threshold progress and an
        // unowned one as zero.
        val progress = if (badge != null) badgeData.threshold else 0
        updateProgress(binding, badgeData, adapterRef.element, user, progress)
        return binding.root
    }

    fun loadBadgeImage(
        binding: DialogBadgeDetailBinding,
        badgeData: BadgeData,
        user: SocialUser?,
        isClaim: Boolean
    ) {
        val context = binding.root.context

        val badge = user?.badges?.get(badgeData.id)
        // In claim mode the badge is drawn as awarded even before the user holds it.
        val isAwarded = badge != null || isClaim
        binding.image.alpha = if (isAwarded) 1f else 0.3f
        binding.image.colorFilter = if (isAwarded) null else grayscaleFilter
        
        // A local file in the app's files directory wins over the remote URL, and the placeholder
        // is used when neither exists.
        val file = context.getFileStreamPath(badgeData.imageName)
        val cacheStrategy = DiskCacheStrategy.NONE
        if (file.exists()) {
            // Both Glide's memory cache and disk cache are bypassed, so the image is reloaded each
            // time.
            Glide.with(context).load(file)
                .skipMemoryCache(true)
                .diskCacheStrategy(cacheStrategy)
                .placeholder(R.drawable.placeholder)
                .into(binding.image)
        } else if (!badgeData.imageUrl.isBlank()) {
            Glide.with(context).load(badgeData.imageUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(cacheStrategy)
                .placeholder(R.drawable.placeholder)
                .into(binding.image)
        } else {
            binding.image.setImageResource(R.drawable.placeholder)
        }
    }

    fun addDateRadioButton(binding: DialogBadgeDetailBinding, badgeData: BadgeData, timestamp: Long) {
        val context = binding.root.context
        // 48dp converted to pixels, used as the button's width and height.
        val buttonSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, context.resources.displayMetrics)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        val range = badgeData.getEventRange(calendar)
        val targetCal = range.second
        
        // YEAR, zero-based MONTH and DAY_OF_MONTH of the range end; 15 March 2021 gives
        // 2021*10000 + 3*100 + 15 = 20210315.
        val year = targetCal.get(Calendar.YEAR)
        // Encodes the award date as yyyyMMdd.
        val dateId = year * 10000 + (targetCal.get(Calendar.MONTH) + 1) * 100 + targetCal.get(Calendar.DAY_OF_MONTH)
        val radioButton = RadioButton(context)
        
        // The view id comes from the event range end, not from the award timestamp, and the raw
        // timestamp is kept in the tag.
        radioButton.id = dateId
        radioButton.tag = timestamp
        // The button drawable is removed so only the tinted background shows.
        radioButton.gravity = Gravity.CENTER
        radioButton.text = year.toString()
        radioButton.setTypeface(null, Typeface.BOLD)
        radioButton.textSize = 8f
        radioButton.width = buttonSize.toInt()
        radioButton.height = buttonSize.toInt()
        radioButton.setButtonDrawable(null)
        radioButton.setTextColor(Color.WHITE)
        radioButton.setBackgroundResource(R.drawable.btn_radio)
        radioButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent))
        // Each button gets its own DateCheckedListener built with the button size, the binding and
        // this fragment.
        radioButton.setOnCheckedChangeListener(DateCheckedListener(buttonSize, binding, this))
        binding.dateGroup.addView(radioButton)
    }

    fun updateProgress(
        binding: DialogBadgeDetailBinding,
        badgeData: BadgeData,
        adapter: BadgesAdapter?,
        user: SocialUser?,
        progress: Int
    ) {
        val badge = user?.badges?.get(badgeData.id)
        
        // Award dates are shown only when the current user owns the badge; anyone else, or an
        // unowned badge, gets the progress display.
        if (badge != null && user != null && user.id == userManagerRepository.currentUser?.user?.id) {
            if (badge.subsequentAwards.isEmpty()) {
                binding.dateTextView.text = dateFormat.format(badge.timestamp)
            } else {
                // Buttons are added for the first award, then each later award in ascending order,
                // so the last child is the latest award.
                addDateRadioButton(binding, badgeData, badge.timestamp)
                for (award in badge.subsequentAwards.sorted()) {
                    addDateRadioButton(binding, badgeData, award.toLong())
                }
                Calendar.getInstance().timeInMillis =
                    badge.subsequentAwards.last().toLong()
                // Checking the last button selects the most recent award and fires its
                // checked-change listener.
                binding.dateGroup.check(binding.dateGroup.getChildAt(binding.dateGroup.childCount - 1).id)
            }
            binding.dateTextView.visibility = View.VISIBLE
            binding.progress.visibility = View.INVISIBLE
        } else {
            val threshold = badgeData.threshold
            if (threshold > 1) {
                // The count is capped at the threshold: progress 7 with threshold 5 shows 5/5.
                binding.dateTextView.text = StringBuilder().append(Math.min(progress, threshold)).append("/").append(threshold)
                binding.dateTextView.visibility = View.VISIBLE
                binding.progress.visibility = View.VISIBLE
                
                // Progress 3 of 10 gives 30; progress 14 of 10 gives 140, clamped to 100.
                val fraction = progress.toFloat() / threshold
                val percent = (fraction * 100).toInt()
                val value = if (percent > 100) 100 else percent
                
                // Animating from the bar's current value over 300 ms, and only when it changes,
                // avoids restarting the same animation.
                if (binding.progress.progress != value) {
                    val anim = ObjectAnimator.ofInt(binding.progress, "progress", binding.progress.progress, value)
                    anim.setDuration(300L)
                    anim.interpolator = DecelerateInterpolator()
                    anim.start()
                }
            } else {
                // A threshold of 1 or less has no meaningful count, so date and bar are both
                // hidden.
                binding.dateTextView.visibility = View.INVISIBLE
                binding.progress.visibility = View.INVISIBLE
            }
        }
        
        // The group list is refreshed only when the progress count actually changes.
        if (adapter != null && adapter.currentCount != progress) {
            adapter.currentCount = progress
            adapter.notifyDataSetChanged()
        }
    }
}
