/*
 * Binds sticker catalog items to RecyclerView rows, with the row layout chosen by the item's
 * class. getItemViewType maps text items to 0, asset and raw images to 1 and Unicode emoji to 2,
 * and onCreateViewHolder inflates the matching layout, so the two mappings must change together.
 * onBindViewHolder fills text rows through a registered presenter and falls back to a weather
 * provider. It loads images from drawable resources or app assets through Glide, and draws emoji
 * into a bitmap with a bundled font. The constructor builds the placeholder, the WeatherRepository
 * and the presenter registry, and binding reads all three.
 */
package stickers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.intro.StickerPageData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import app.dispatch.PresenterHolder
import app.dialogs.ShapeSchemaProvider
import app.photos.adapter.PhotoViewHolder
import app.photos.adapter.TextViewHolder
import app.photos.adapter.ThumbnailViewHolder
import app.sticker.AssetImageItemData
import app.sticker.RawImageItemData
import app.sticker.TextViewItemData
import app.sticker.UnicodeEmojiItemData
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import presenters.ViewPresenter
import androidx.core.content.res.ResourcesCompat
import common.WeatherRepository

/**
 * settings, weatherIconRepository and session are used only to build the WeatherRepository, and
 * dataViewModel also supplies its calendar items; itemClickListener is handed to every view holder
 * created here.
 */
class StickerAdapter(
    private val context: Context,
    private val dataProvider: PresenterHolder,
    private val itemClickListener: StickerCatalogFragment,
    settings: AppSettings,
    dataViewModel: DataViewModel,
    weatherIconRepository: WeatherIconRepository,
    session: Session
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Key for the text-row presenter in the registry's map.
         */
        const val TEXT_VIEW_KEY = "TextView"
    }

    private val weatherRepository: WeatherRepository
    private val viewHolderRegistry: PresenterHolder
    /**
     * Shown by Glide while an asset image loads; it is built once and shared by every thumbnail
     * row.
     */
    private val placeholderDrawable: BitmapDrawable

    init {
        val drawableResId = R.drawable.ic_sticker
        val drawable = ContextCompat.getDrawable(context, drawableResId)
        val bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)
        
        // The tint is applied before drawing, so the bitmap holds the secondary colour; a missing
        // drawable leaves the bitmap blank.
        drawable?.setTint(ContextCompat.getColor(context, R.color.color_secondary))
        
        // Tinted sticker icon drawn into a 256x256 bitmap
        drawable?.let {
            val canvas = Canvas(bitmap)
            val width = canvas.width.toFloat()
            val height = canvas.height.toFloat()
            val padding = 40.0f.toInt()
            // In the 256 px bitmap this gives bounds (40, 40, 216, 216).
            it.setBounds(padding, padding, (width - 40.0f).toInt(), (height - 40.0f).toInt())
            it.draw(canvas)
        }
        placeholderDrawable = BitmapDrawable(context.resources, bitmap)

        weatherRepository = WeatherRepository(
            context,
            settings,
            dataViewModel,
            weatherIconRepository,
            session
        )

        // onBindViewHolder casts this registry's data to a LinkedHashMap to find the TextView
        // presenter.
        viewHolderRegistry = PresenterHolder(16)
        
        // A null value becomes an empty list; a non-null value that is not a List throws
        // ClassCastException.
        val calendarItems = dataViewModel.getCurrentWeatherLiveData("default").value as List<*>? ?: emptyList<Any?>()
        weatherRepository.calendarItems = calendarItems
    }

    /**
     * Expects a string of the form R.drawable.name. The first 11 characters, exactly
     * "R.drawable.", are dropped and the rest is looked up as a drawable in this package, so
     * R.drawable.sun yields sun. A string shorter than 11 characters throws
     * StringIndexOutOfBoundsException.
     */
    fun setImageFromResource(imageView: ImageView, resource: String) {
        val resName = resource.substring(11, resource.length)
        val resId = context.resources.getIdentifier(resName, "drawable", context.packageName)
        imageView.setImageResource(resId)
    }

    /**
     * Throws ClassCastException if the holder's data is not a StickerPageData.
     */
    override fun getItemCount(): Int {
        return (dataProvider.data as StickerPageData).stickerItemDataArray.size
    }

    /**
     * Any item class outside these four throws UnknownError, so a new item type needs a branch
     * here and a layout in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = dataProvider.getItem(position)
        return when (item) {
            is TextViewItemData -> 0
            is AssetImageItemData -> 1
            is RawImageItemData -> 1
            is UnicodeEmojiItemData -> 2
            else -> throw UnknownError("unsupported item data")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TextViewHolder) {
            val item = dataProvider.getItem(position)
            if (item is TextViewItemData) {
                val textView = holder.textView
                // Views are recycled, so background, text and size are reset before the presenter
                // runs; otherwise a previous item's values would carry over.
                textView.background = null
                textView.text = ""
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
                ((viewHolderRegistry.data as LinkedHashMap<*, *>)[TEXT_VIEW_KEY] as? ViewPresenter)
                    ?.present(textView, item.attributes.toList())
                // If no TextView presenter is registered, or the presenter leaves the text null or
                // blank, the text comes from resolving the textProvider attribute through
                // WeatherRepository.
                if (textView.text.isNullOrBlank()) {
                    textView.text = weatherRepository.resolveProvider(item.attributes["textProvider"] as String?, item.attributes)
                }
            }
        } else if (holder is ThumbnailViewHolder) {
            val item = dataProvider.getItem(position)
            val decodeFormat = DecodeFormat.PREFER_ARGB_8888
            val placeholder = placeholderDrawable
            if (item is AssetImageItemData) {
                val attributeMap = item.attributeMap
                var src: String? = ""
                // srcCatalog takes precedence over src; with neither key, src stays empty and the
                // bare asset prefix is loaded.
                if (attributeMap.containsKey("srcCatalog")) {
                    src = attributeMap["srcCatalog"] as String?
                } else if (attributeMap.containsKey("src")) {
                    src = attributeMap["src"] as String?
                }

                if (src.toString().startsWith("R.drawable.")) {
                    setImageFromResource(holder.imageView, src.toString())
                } else {
                    val filePrefix = "file:///android_asset/"
                    Glide.with(context)
                        .load(Uri.parse("$filePrefix$src"))
                        .placeholder(placeholder)
                        .apply(RequestOptions().format(decodeFormat))
                        .into(holder.imageView)
                }
            } else if (item is RawImageItemData) {
                val attributeMap = item.attributeMap
                // Unlike asset items, a srcProvider key is checked first and resolved through
                // WeatherRepository with the item's attributes, then srcCatalog, then src.
                val src: String? = when {
                    attributeMap.containsKey("srcProvider") -> weatherRepository.resolveProvider(attributeMap["srcProvider"] as String?, attributeMap)
                    attributeMap.containsKey("srcCatalog") -> attributeMap["srcCatalog"] as String?
                    attributeMap.containsKey("src") -> attributeMap["src"] as String?
                    else -> ""
                }

                if (src.toString().startsWith("R.drawable.")) {
                    setImageFromResource(holder.imageView, src.toString())
                } else {
                    val filePrefix = "file:///android_asset/"
                    Glide.with(context)
                        .load(Uri.parse("$filePrefix$src"))
                        .placeholder(placeholder)
                        .apply(RequestOptions().format(decodeFormat))
                        .into(holder.imageView)
                }
            }
        } else if (holder is PhotoViewHolder) {
            val item = dataProvider.getItem(position)
            if (item is UnicodeEmojiItemData) {
                // The emoji font is loaded on every bind, and ShapeSchemaProvider renders the
                // emoji text into a bitmap.
                val typeface = ResourcesCompat.getFont(context, R.font.hurme_noto_color_emoji)
                val emojiBitmap = ShapeSchemaProvider.createBitmap(item.unicode.value, typeface)
                holder.imageView.setImageBitmap(emojiBitmap)
            }
        }
    }

    /**
     * viewType values must match getItemViewType, and every holder gets this fragment as its click
     * listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val listener = itemClickListener

        return when (viewType) {
            0 -> {
                val view = inflater.inflate(R.layout.item_sticker_textview, parent, false)
                TextViewHolder(view, listener)
            }
            1 -> {
                val view = inflater.inflate(R.layout.item_sticker_thumbnail, parent, false)
                ThumbnailViewHolder(view, listener)
            }
            2 -> {
                val view = inflater.inflate(R.layout.item_sticker_image, parent, false)
                PhotoViewHolder(view, listener)
            }
            else -> throw UnsupportedOperationException()
        }
    }
}
