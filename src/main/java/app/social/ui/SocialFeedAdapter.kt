/*
 * Backs a RecyclerView in one of two modes fixed by the constructor: mode 0 lists social users,
 * and mode 1 shows a gallery feed of month headers, images, a loading row, a top ads block and a
 * no-internet row. The untyped fields context, callbacks, data and extra hold different objects in
 * each mode. Each overridden method branches on mode and casts them to match, so reading a field
 * as the other mode's type fails the cast. In mode 1, getItemViewType maps each item's class to
 * the view type that onCreateViewHolder inflates, and onBindViewHolder picks its branch by holder
 * class.
 */
package app.social.ui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.common.ItemClickListener
import app.dispatch2.TypedDelegate
import app.hilt.fragment.ActionHandler
import app.journal.EndOfFeedViewHolder
import app.math.MathUtils
import app.media.store.TypefaceCreator
import app.photos.adapter.WatermarkClickListener
import app.retrofit.AdapterClickListener
import app.text.TextTransformer
import app.ui2.ActionClickListener
import app.ui2.GalleryFragment
import app.ui2.GalleryImageViewHolder
import app.ui2.MonthViewHolder
import app.ui2.NoInternetViewHolder
import app.ui2.RecyclerHolder
import whitelist.ClickListenerWrapper
import com.bumptech.glide.Glide
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.features.social.wsgallery.data.GalleryItem
import mobi.cylerix.photoweather.features.social.wsgallery.data.LoadingState
import mobi.cylerix.photoweather.features.social.wsgallery.data.MonthItem
import mobi.cylerix.photoweather.features.social.wsgallery.data.NoInternetState
import mobi.cylerix.photoweather.features.social.wsgallery.data.SimpleItem
import mobi.cylerix.photoweather.features.social.wsgallery.data.TopAdsBlock

class SocialFeedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds a Context in mode 0, used to start Glide loads, and the possibly null GalleryFragment
     * in mode 1, which is handed to each GalleryImageViewHolder.
     */
    var context: Any? = null
    /**
     * Set only by the mode 1 constructor; onCreateViewHolder passes it to the top ads block's two
     * click listeners, so it stays null in mode 0.
     */
    var listener: Any? = null

    /**
     * Counts the user list in mode 0 and the gallery item list in mode 1; each cast holds only
     * because the constructor that set mode also set that field.
     */
    override fun getItemCount(): Int {
        return when (mode) {
            0 -> (callbacks as List<SocialUser>).size
            else -> (data as ArrayList<GalleryItem>).size
        }
    }

    /**
     * User list mode: data holds the placeholder drawable for users without a photo, extra holds
     * the span that colours the special author's mark, and listener stays null.
     */
    constructor(context: Context, users: List<SocialUser>) {
        mode = 0
        this.context = context
        callbacks = users
        data = ColorDrawable(-7829368)
        val color = ContextCompat.getColor(context, 2131100757)
        extra = ForegroundColorSpan(color)
    }

    /**
     * Gallery mode: the context field receives the gallery fragment, while the passed Context
     * serves only to read the language preference. The item list starts empty.
     */
    constructor(context: Context, gallery: GalleryFragment?, typedDelegate: TypedDelegate?, listener: AdapterClickListener?) {
        mode = 1
        this.context = gallery
        callbacks = typedDelegate
        this.listener = listener
        data = ArrayList<GalleryItem>()
        // A missing or blank stored value, e.g. "" or "  ", falls back to the device default
        // language, so month names follow either the chosen or the device language.
        var language = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(2131952278), "")
        if (language == null || language.isBlank()) {
            language = Locale.getDefault().language
        }
        extra = Locale(language)
    }

    /**
     * The numbers returned must match the cases in onCreateViewHolder: 0 month, 1 image, 2
     * loading, 3 top ads, 4 no internet. Any other item class returns -1, which onCreateViewHolder
     * rejects by throwing. Mode 0 keeps the base view type, so all user rows share one type.
     */
    override fun getItemViewType(position: Int): Int {
        if (mode == 1) {
            val item = (data as ArrayList<GalleryItem>)[position]
            if (item is MonthItem) {
                return 0
            }
            if (item is SimpleItem) {
                return 1
            }
            if (item is LoadingState) {
                return 2
            }
            if (item is TopAdsBlock) {
                return 3
            }
            if (item is NoInternetState) {
                return 4
            }
            return -1
        }
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                // In mode 0 onCreateViewHolder only ever creates UserListViewHolder, so this cast
                // holds.
                val holderUser = holder as UserListViewHolder
                val user = (callbacks as List<SocialUser>)[position]
                // This one fixed account id never gets the premium frame; it gets a coloured mark
                // after its name instead.
                val specialAuthorUUID = "z7HOPtom6DWfqdK3s4RK82dI8C22"
                val isSpecialAuthor = user.id == specialAuthorUUID
                // Premium styling needs the flag and an expiry strictly after now, so an expiry
                // equal to the current time counts as lapsed. Visibility 0 and 8 are View.VISIBLE
                // and View.GONE. Both branches set the background and the badge, so a recycled row
                // never keeps the previous user's look.
                if (user.isPremium && user.premiumExpirationTimestamp > System.currentTimeMillis() && !isSpecialAuthor) {
                    holderUser.avatar.setBackgroundResource(2131231826)
                    holderUser.premiumBadge.setVisibility(0)
                } else {
                    holderUser.avatar.setBackgroundResource(0)
                    holderUser.premiumBadge.setVisibility(8)
                }
                val photoUrl = user.photoUrl
                val ctx = context as Context
                // A null or blank URL loads the placeholder drawable held in data instead of a
                // network image.
                if (photoUrl == null || photoUrl.isBlank()) {
                    Glide.with(ctx.applicationContext).load(data as ColorDrawable).c().into(holderUser.avatar)
                } else {
                    Glide.with(ctx.applicationContext).load(user.photoUrl).c().r(R.drawable.gallery_thumbnail_placeholder).into(holderUser.avatar)
                }
                if (isSpecialAuthor) {
                    val name = user.displayName + " ✪"
                    val spannable = SpannableString(name)
                    // Only the last character, the appended mark, is coloured: for "Ann ✪" the
                    // length is 5, so the span covers 4 to 5.
                    spannable.setSpan(extra as ForegroundColorSpan, spannable.length - 1, spannable.length, 17)
                    holderUser.nameText.setText(spannable)
                } else {
                    holderUser.nameText.setText(user.displayName)
                }
                holderUser.bioText.setText(user.bio)
                // A new listener is set on every bind, so a recycled row reports the user it now
                // shows, not the one it showed before.
                holderUser.itemView.setOnClickListener(WatermarkClickListener(23, this, user))
                return
            }
            else -> {
                val items = data as ArrayList<GalleryItem>
                // The branch follows the holder class that onCreateViewHolder chose from the view
                // type. A holder that matches none of these classes is left unbound.
                if (holder is MonthViewHolder) {
                    val month = items[position] as MonthItem
                    val lp = holder.itemView.layoutParams
                    // Headers span every column of a staggered grid; under any other layout
                    // manager the params are left alone.
                    if (lp is StaggeredGridLayoutManager.LayoutParams) {
                        lp.isFullSpan = true
                        holder.itemView.layoutParams = lp
                    }
                    val calendar = Calendar.getInstance()
                    calendar.time = month.date
                    val date = calendar.time
                    val year = TypefaceCreator.getYear(date)
                    val currentYear = TypefaceCreator.getYear(Date())
                    val locale = extra as Locale
                    val dateFormat: DateFormat
                    // A month in the current year shows only the standalone month name ("LLLL").
                    // Months in other years add the four-digit year. Both use the Locale built
                    // from the language preference.
                    if (year == currentYear) {
                        dateFormat = SimpleDateFormat("LLLL", locale)
                    } else {
                        dateFormat = SimpleDateFormat("LLLL yyyy", locale)
                    }
                    holder.title.setText(TextTransformer.FIRST_CHAR_UPPER_CASE.transform(dateFormat.format(calendar.time)))
                } else if (holder is GalleryImageViewHolder) {
                    val image = items[position] as SimpleItem
                    val galleryHolder = holder
                    val url = image.path
                    galleryHolder.path = url
                    val imageView = galleryHolder.image
                    val layoutParams = imageView.layoutParams
                    // The ratio is set only under ConstraintLayout params, with the height passed
                    // through MathUtils.clamp between 0.5625 and 1.7777778 times the width. For
                    // example, a 1000×3000 image gets bounds 562.5 to 1777.7778, giving
                    // "1000:1777.7778" if clamp returns the upper bound.
                    if (layoutParams is ConstraintLayout.LayoutParams) {
                        val width = image.width
                        val height = image.height
                        val widthF = width.toFloat()
                        val constrainedHeight = MathUtils.clamp(height, 0.5625f * widthF, widthF * 1.7777778f)
                        layoutParams.dimensionRatio = width.toString() + ":" + constrainedHeight
                        imageView.layoutParams = layoutParams
                    }
                    Glide.with(imageView.context.applicationContext).f().load(image.path).a(q4.g_2.H().f(a4.j_2.b)).T().into(imageView)
                    val type = image.badgeType
                    val badgeView = galleryHolder.badge
                    var badgeResId: Int? = null
                    // Badge types 2 and 3 show the badge image. A null type or any other value,
                    // e.g. 1, hides it with GONE, so a recycled holder never keeps an old badge.
                    if (type != null) {
                        if (type == 2) {
                            badgeResId = 2131231860
                        } else if (type == 3) {
                            badgeResId = 2131231860
                        }
                        if (badgeResId != null) {
                            badgeView.setVisibility(0)
                            badgeView.setImageResource(badgeResId)
                        } else {
                            badgeView.setVisibility(8)
                        }
                    } else {
                        badgeView.setVisibility(8)
                    }
                    // The indicator stays GONE unless showIndicator is true, and it is reset on
                    // every bind.
                    var statusVisibility = 8
                    if (image.showIndicator) {
                        statusVisibility = 0
                    }
                    galleryHolder.indicator.setVisibility(statusVisibility)
                } else if (holder is RecyclerHolder) {
                    val layoutParams = holder.itemView.layoutParams
                    if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                        layoutParams.isFullSpan = true
                        holder.itemView.layoutParams = layoutParams
                    }
                } else if (holder is NoInternetViewHolder) {
                    val params2 = holder.itemView.layoutParams
                    if (params2 is StaggeredGridLayoutManager.LayoutParams) {
                        params2.isFullSpan = true
                        holder.itemView.layoutParams = params2
                    }
                    // The button gets a new wrapped listener on each bind, replacing any listener
                    // set by an earlier bind.
                    holder.button.setOnClickListener(ClickListenerWrapper(ActionHandler(18)))
                }
                return
            }
        }
    }

    /**
     * Mode 0 always inflates the user row and ignores viewType. In mode 1 the viewType from
     * getItemViewType picks the layout and holder, and -1 or any unknown value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (mode) {
            0 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(2131558823, parent, false)
                return UserListViewHolder(itemView)
            }
            else -> {
                when (viewType) {
                    0 -> {
                        val itemView = LayoutInflater.from(parent.context).inflate(2131558799, parent, false)
                        return MonthViewHolder(itemView)
                    }
                    1 -> {
                        val itemView = LayoutInflater.from(parent.context).inflate(2131558800, parent, false)
                        // The gallery fragment, which may be null, is passed to every image
                        // holder.
                        val gallery = context as GalleryFragment?
                        return GalleryImageViewHolder(itemView, gallery)
                    }
                    2 -> {
                        val itemView = LayoutInflater.from(parent.context).inflate(2131558797, parent, false)
                        val typedDelegate = callbacks as TypedDelegate?
                        val endOfFeedHolder = EndOfFeedViewHolder(itemView)
                        // The whole loading row is clickable and reports to the typed delegate
                        // from the constructor, which may be null.
                        itemView.setOnClickListener(ItemClickListener(typedDelegate, 19))
                        return endOfFeedHolder
                    }
                    3 -> {
                        val itemView = LayoutInflater.from(parent.context).inflate(2131558798, parent, false)
                        val clickListener = listener as AdapterClickListener?
                        val topAdsHolder = RecyclerHolder(itemView)
                        // Two child views of the ads block report to the same adapter listener,
                        // with actions 0 and 1. They are wired once when the holder is created,
                        // not on each bind.
                        itemView.findViewById<View>(2131362276).setOnClickListener(ActionClickListener(clickListener, 0))
                        itemView.findViewById<View>(2131361967).setOnClickListener(ActionClickListener(clickListener, 1))
                        return topAdsHolder
                    }
                    4 -> {
                        val itemView = LayoutInflater.from(parent.context).inflate(2131558486, parent, false)
                        return NoInternetViewHolder(itemView)
                    }
                    else -> throw Exception()
                }
            }
        }
    }

    /**
     * After the base handling, recycled image holders in mode 1 get one more Glide call on their
     * ImageView. User rows and the other gallery rows get only the base behaviour.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (mode == 1 && holder is GalleryImageViewHolder) {
            val galleryHolder = holder
            val glide = Glide.with(galleryHolder.image.context.applicationContext)
            glide.k(com.bumptech.glide.m(galleryHolder.image))
        }
    }

    /**
     * Fixed by the constructor: 0 for the user list and 1 for the gallery. Every cast of the
     * untyped fields depends on it.
     */
    val mode: Int
    /**
     * Holds the user list in mode 0 and the possibly null TypedDelegate in mode 1.
     */
    var callbacks: Any?
    val extra: Any
    /**
     * Holds the placeholder drawable in mode 0 and the gallery item list in mode 1. Likewise,
     * extra holds the name-mark span in mode 0 and the month-name Locale in mode 1.
     */
    val data: Any
}
