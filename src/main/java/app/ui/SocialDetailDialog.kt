/*
 * Shows a read-only detail view of either a SocialUser or a SocialPost inside an AppCompat alert
 * dialog, picking the layout from the kind value that the two public constructors fix at 0 or 1.
 * onCreate inflates the matching layout and looks up every required view through requireChild,
 * which throws if any is absent. It then fills each text view from the item's fields and loads the
 * image with Glide. Timestamps above zero are shown both raw and formatted as dd-MM-yyyy HH:mm,
 * while sentinel values map to string resources. Each row gets a UserClickListener that shares one
 * ClipboardManager, the array of text views and an index into it, and the close button gets its
 * own listener built from this dialog.
 */
package app.ui

import android.content.ClipboardManager
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.dispatch2.HiltContextWrapper
import app.ui.fragments.ClickHandler
import mobi.cylerix.photoweather.R
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import androidx.appcompat.app.AlertDialog as AlertDialog2
import listeners.ActionClickListener
import java.text.SimpleDateFormat
import java.util.Locale
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser

/**
 * Dialog, der die Detaildaten eines SocialUser (kind 0) oder eines SocialPost (kind 1) anzeigt.
 */
class SocialDetailDialog private constructor(
    context: HiltContextWrapper, @JvmField val kind: Int, @JvmField val item: Parcelable
) : AlertDialog2(context, R.style.SocialLoginDialog) {

    /**
     * Fixes kind at 1, which onCreate routes to the post branch, and stores the post as item so
     * the later cast to SocialPost holds.
     */
    constructor(context: HiltContextWrapper, post: SocialPost) : this(context, 1, post)

    /**
     * Fixes kind at 0 so onCreate takes the user branch; because the primary constructor is
     * private, kind and item cannot be paired any other way.
     */
    constructor(context: HiltContextWrapper, user: SocialUser) : this(context, 0, user)

    /**
     * Both branches call super.onCreate first and end with setContentView, so the inflated layout
     * replaces the content the base AlertDialog installs; any kind other than 0 is treated as a
     * post.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        when (kind) {
            0 -> {
                super.onCreate(savedInstanceState)

                // Inflated with a null parent, so no container layout params apply; the root is
                // later cast to ConstraintLayout, which throws ClassCastException if the layout's
                // root is anything else.
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_user_detail, null, false)

                val banExpiryRow = requireChild<LinearLayout>(view, R.id.detail_ban_expiry_row)
                val banReasonDetailsRow = requireChild<LinearLayout>(view, R.id.detail_ban_reason_details_row)
                val banReasonIdRow = requireChild<LinearLayout>(view, R.id.detail_ban_reason_id_row)
                val button = requireChild<Button>(view, R.id.detail_close)
                val photoUrlRow = requireChild<LinearLayout>(view, R.id.detail_image_url_row)
                val photoView = requireChild<ImageView>(view, R.id.migration_image)
                val premiumRow = requireChild<LinearLayout>(view, R.id.detail_premium_row)
                // The result is unused; the call only makes a missing scroll view throw before
                // anything is shown.
                requireChild<ScrollView>(view, R.id.detail_scroll)
                val banReasonDetailsText = requireChild<TextView>(view, R.id.detail_ban_reason_details_text)
                val banReasonIdText = requireChild<TextView>(view, R.id.detail_ban_reason_id_text)
                val banExpiryText = requireChild<TextView>(view, R.id.detail_ban_expiry_text)
                val photoUrlText = requireChild<TextView>(view, R.id.detail_image_url_text)
                val premiumText = requireChild<TextView>(view, R.id.detail_premium_text)
                val lastEditText = requireChild<TextView>(view, R.id.detail_timestamp_text)
                val messagingTokenText = requireChild<TextView>(view, R.id.detail_messaging_token_text)
                val idText = requireChild<TextView>(view, R.id.detail_user_id_text)
                val displayNameText = requireChild<TextView>(view, R.id.detail_user_name_text)
                val lastEditRow = requireChild<LinearLayout>(view, R.id.detail_timestamp_row)
                // The result is unused; the call only enforces that the title view is present.
                requireChild<TextView>(view, R.id.detail_title)
                val messagingTokenRow = requireChild<LinearLayout>(view, R.id.detail_messaging_token_row)
                val idRow = requireChild<LinearLayout>(view, R.id.detail_user_id_row)
                val displayNameRow = requireChild<LinearLayout>(view, R.id.detail_user_name_row)
                val root = view as ConstraintLayout

                // The nine text views in row order, so the click listeners can read them.
                val texts = arrayOf(idText, displayNameText, photoUrlText, lastEditText, messagingTokenText,
                    banReasonIdText, banReasonDetailsText, banExpiryText, premiumText)

                // This cast holds because only the user constructor sets kind 0; any other
                // Parcelable here would throw ClassCastException.
                val user = item as SocialUser
                val photoUrl = user.photoUrl
                // Null, empty or whitespace-only URLs fall back to the bundled default avatar,
                // which is loaded without the circle crop applied to real photos.
                if (!photoUrl.isNullOrBlank()) {
                    Glide.with(context.applicationContext).load(user.photoUrl).circleCrop()
                        .into(photoView)
                } else {
                    Glide.with(context.applicationContext).load(R.drawable.profile_default_avatar).into(photoView)
                }
                // Formats epoch milliseconds in the device's default locale and time zone; one
                // instance serves every timestamp field of this user.
                val format =
                    SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
                idText.setText(user.id)
                // Super users get their display name passed as the format argument of
                // detail_super_user_name; everyone else sees the raw name.
                displayNameText.setText(
                    (if (user.superUser) context.getString(
                        R.string.detail_super_user_name, *arrayOf<Any?>(user.displayName)
                    )
                    else user.displayName)
                )
                photoUrlText.setText(user.photoUrl)
                // Values above zero show both raw and formatted, e.g. a stored 5000 shows "5000 ("
                // plus the formatted instant and ")". Zero or negative values show only the
                // number, so 0 appears as "0".
                lastEditText.setText(
                    if ((user.lastEditTimestamp > 0L)) user.lastEditTimestamp.toString() + " (" + format.format(
                        user.lastEditTimestamp
                    ) + ")"
                    else user.lastEditTimestamp.toString()
                )
                messagingTokenText.setText(user.messagingToken)
                // Read once into a local so both sentinel checks compare the same value.
                val banExpiryTime = user.banExpiryTime
                // -1 selects the not-banned text and 0 the forever text; anything else shows the
                // raw value with its formatted time, so a value such as -5 falls into the last
                // case and is formatted like a real expiry.
                banExpiryText.setText(
                    if (banExpiryTime == -1L) context.getString(R.string.detail_not_banned, *arrayOf<Any?>(user.banExpiryTime))
                    else (if (banExpiryTime == 0L) context.getString(
                        R.string.detail_forever,
                        *arrayOf<Any?>(user.banExpiryTime)
                    )
                    else user.banExpiryTime.toString() + " (" + format.format(
                        user.banExpiryTime
                    ) + ")")
                )

                // Only null becomes the not-set text; an empty string is shown as an empty field.
                banReasonIdText.setText(user.banReasonId ?: context.getString(R.string.detail_not_set))
                banReasonDetailsText.setText(user.banReasonDetails ?: context.getString(R.string.detail_not_set))
                // Zero or negative expiry shows detail_not_premium, with the raw value passed as
                // its format argument; positive values show the number followed by the formatted
                // time in parentheses.
                val premium: String = if ((user.premiumExpirationTimestamp > 0L)) user.premiumExpirationTimestamp.toString() + " (" + format.format(
                    user.premiumExpirationTimestamp
                ) + ")"
                else context.getString(
                    R.string.detail_not_premium,
                    *arrayOf<Any?>(user.premiumExpirationTimestamp)
                )
                premiumText.setText(premium)

                // One ClipboardManager instance is shared by all row listeners of this dialog.
                val clipboard = context.getSystemService("clipboard") as ClipboardManager
                // Each index equals the position of that row's own text view in texts, e.g. 0
                // pairs idRow with idText and 8 pairs premiumRow with premiumText. Reordering
                // texts without updating these indices would pair rows with the wrong text.
                idRow.setOnClickListener(UserClickListener(clipboard, texts, this, 0))
                displayNameRow.setOnClickListener(UserClickListener(clipboard, texts, this, 1))
                photoUrlRow.setOnClickListener(UserClickListener(clipboard, texts, this, 2))
                lastEditRow.setOnClickListener(UserClickListener(clipboard, texts, this, 3))
                messagingTokenRow.setOnClickListener(UserClickListener(clipboard, texts, this, 4))
                banReasonIdRow.setOnClickListener(UserClickListener(clipboard, texts, this, 5))
                banReasonDetailsRow.setOnClickListener(UserClickListener(clipboard, texts, this, 6))
                banExpiryRow.setOnClickListener(UserClickListener(clipboard, texts, this, 7))
                premiumRow.setOnClickListener(UserClickListener(clipboard, texts, this, 8))
                // The user dialog's close button uses ClickHandler with this dialog and a fixed
                // code, while the post branch uses ActionClickListener instead.
                button.setOnClickListener(ClickHandler(this, 13))
                setContentView(root)
                return
            }
            else -> {
                super.onCreate(savedInstanceState)

                // This post layout reuses several IDs from the user layout, such as
                // detail_image_url_row, detail_premium_row and detail_close, but it is a separate
                // resource with its own rows.
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_post_detail, null, false)

                val areaCodeLargeRow = requireChild<LinearLayout>(view, R.id.detail_area_code_large_row)
                val areaCodeSmallRow = requireChild<LinearLayout>(view, R.id.detail_area_code_small_row)
                val button = requireChild<Button>(view, R.id.detail_close)
                val idRow = requireChild<LinearLayout>(view, R.id.detail_id_row)
                val imageUrlRow = requireChild<LinearLayout>(view, R.id.detail_image_url_row)
                val imageView = requireChild<ImageView>(view, R.id.migration_image)
                val latitudeRow = requireChild<LinearLayout>(view, R.id.detail_latitude_row)
                val longitudeRow = requireChild<LinearLayout>(view, R.id.detail_longitude_row)
                val premiumRow = requireChild<LinearLayout>(view, R.id.detail_premium_row)
                val shadowUntilRow = requireChild<LinearLayout>(view, R.id.detail_shadow_until_row)
                val areaCodeLargeText = requireChild<TextView>(view, R.id.detail_area_code_large_text)
                val areaCodeSmallText = requireChild<TextView>(view, R.id.detail_area_code_small_text)
                val idText = requireChild<TextView>(view, R.id.detail_id_text)
                val imageUrlText = requireChild<TextView>(view, R.id.detail_image_url_text)
                val latitudeText = requireChild<TextView>(view, R.id.detail_latitude_text)
                val longitudeText = requireChild<TextView>(view, R.id.detail_longitude_text)
                val premiumText = requireChild<TextView>(view, R.id.detail_premium_text)
                val shadowUntilText = requireChild<TextView>(view, R.id.detail_shadow_until_text)
                val timestampText = requireChild<TextView>(view, R.id.detail_timestamp_text)
                val userIdText = requireChild<TextView>(view, R.id.detail_user_id_text)
                val userNameText = requireChild<TextView>(view, R.id.detail_user_name_text)
                val timestampRow = requireChild<LinearLayout>(view, R.id.detail_timestamp_row)
                requireChild<TextView>(view, R.id.detail_title)
                val userIdRow = requireChild<LinearLayout>(view, R.id.detail_user_id_row)
                val userNameRow = requireChild<LinearLayout>(view, R.id.detail_user_name_row)
                val root = view as ConstraintLayout

                // The eleven text views in the order of the rows' indices below.
                val texts = arrayOf(premiumText, userIdText, idText, userNameText, imageUrlText, timestampText,
                    latitudeText, longitudeText, areaCodeSmallText, areaCodeLargeText, shadowUntilText)
                // Built from the application context, so the image request is tied to the
                // application rather than to this dialog.
                val requestManager = Glide.with(context.applicationContext)
                val post = item as SocialPost
                // The image is center-cropped, shows the placeholder until it arrives and
                // cross-fades in on completion.
                requestManager.load(post.imageUrl).centerCrop().placeholder(R.drawable.detail_image_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade()).into(imageView)
                // Same pattern and locale handling as in the user branch, shared by every
                // timestamp of this post.
                val format =
                    SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
                idText.setText(post.id)
                imageUrlText.setText(post.imageUrl)
                // Same rule as the user timestamps: above zero adds the formatted time, otherwise
                // only the number is shown, e.g. -3 shows "-3".
                timestampText.setText(
                    if ((post.timestamp > 0L)) "" + post.timestamp + " (" + format.format(post.timestamp) + ")"
                    else "" + post.timestamp
                )
                latitudeText.setText(post.latitude.toString())
                longitudeText.setText(post.longitude.toString())
                // Only null becomes the not-set text for either area code; an empty string stays
                // empty.
                areaCodeSmallText.setText(post.areaCodeSmall ?: context.getString(R.string.detail_not_set))
                areaCodeLargeText.setText(post.areaCodeLarge ?: context.getString(R.string.detail_not_set))
                val shadowUntil = post.shadowUntil
                // -1 shows detail_not_shadowed and 0 shows detail_forever; any other value,
                // including other negatives, shows the raw number plus its formatted time.
                shadowUntilText.setText(
                    (if (shadowUntil == -1L) context.getString(R.string.detail_not_shadowed, *arrayOf<Any?>(post.shadowUntil))
                    else if (shadowUntil == 0L) context.getString(R.string.detail_forever, *arrayOf<Any?>(post.shadowUntil))
                    else post.shadowUntil.toString() + " (" + format.format(post.shadowUntil) + ")")
                )
                // Zero or negative values show detail_not_premium with the raw value as its
                // argument; positive values add the formatted time.
                val premium: String = if (post.premiumExpirationTimestamp > 0L)
                    "" + post.premiumExpirationTimestamp + " (" + format.format(post.premiumExpirationTimestamp) + ")"
                else context.getString(
                    R.string.detail_not_premium,
                    *arrayOf<Any?>(post.premiumExpirationTimestamp)
                )
                premiumText.setText(premium)
                userIdText.setText(post.userId)
                userNameText.setText(post.userName)
                // A single clipboard instance is shared by all post row listeners.
                val clipboard = context.getSystemService("clipboard") as ClipboardManager
                // Indices follow the post texts array, whose order differs from the user one: 2 is
                // idText and 0 is premiumText. That is why premiumRow and userIdRow are wired last
                // with 0 and 1.
                idRow.setOnClickListener(UserClickListener(clipboard, texts, this, 2))
                imageUrlRow.setOnClickListener(UserClickListener(clipboard, texts, this, 4))
                timestampRow.setOnClickListener(UserClickListener(clipboard, texts, this, 5))
                latitudeRow.setOnClickListener(UserClickListener(clipboard, texts, this, 6))
                longitudeRow.setOnClickListener(UserClickListener(clipboard, texts, this, 7))
                areaCodeSmallRow.setOnClickListener(UserClickListener(clipboard, texts, this, 8))
                areaCodeLargeRow.setOnClickListener(UserClickListener(clipboard, texts, this, 9))
                shadowUntilRow.setOnClickListener(UserClickListener(clipboard, texts, this, 10))
                premiumRow.setOnClickListener(UserClickListener(clipboard, texts, this, 0))
                userIdRow.setOnClickListener(UserClickListener(clipboard, texts, this, 1))
                userNameRow.setOnClickListener(UserClickListener(clipboard, texts, this, 3))
                // The post dialog's close button uses ActionClickListener with this dialog and its
                // own fixed code.
                button.setOnClickListener(ActionClickListener(this, 7))
                setContentView(root)
                return
            }
        }
    }

    /**
     * Sucht eine Pflicht-View im Layout; fehlt sie, wird eine NullPointerException mit dem Ressourcennamen geworfen.
     */
    private inline fun <reified T : View> requireChild(root: View, id: Int): T {
        // Searches the descendants of root for the ID and yields null when none matches.
        val found: View? = ViewBindings.findChildViewById(root, id)
        // T is reified, so the cast is checked: a view of the wrong type throws
        // ClassCastException, while only a missing view reaches the elvis and throws
        // NullPointerException naming the resource.
        return found as T?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
