/*
 * Feeds a RecyclerView page of stickers from an EmojiPageDataProvider and fills one of three
 * holder kinds per item. getItemViewType maps each item's data class to a view type, and
 * onCreateViewHolder builds the matching holder. onBindViewHolder then reads the item again by
 * position. It either hands an image source to the shared ImageLoader or styles a TextView through
 * JsonLayoutInflater. Unicode and asset images share one placeholder bitmap drawn at construction,
 * and text and raw items resolve content through a shared TextProvider.
 */
package mobi.cylerix.photoweather.fragments.stickers.pages

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup

import com.example.app.JsonLayoutInflater
import com.examples.imageloaderlibrary.ImageLoader
import com.examples.imageloaderlibrary.imagesource.AssetImageSource
import com.examples.imageloaderlibrary.imagesource.TextImageSource
import com.examples.imageloaderlibrary.task.ImageLoadingOptions
import com.examples.imageloaderlibrary.util.ImageSize

import mobi.cylerix.commonjava.math.Rectangle
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.fragments.stickers.data.AssetEmojiPageItemData
import mobi.cylerix.photoweather.fragments.stickers.data.RawEmojiPageItemData
import mobi.cylerix.photoweather.fragments.stickers.data.TextViewItemData
import mobi.cylerix.photoweather.fragments.stickers.data.UnicodeEmojiPageItemData
import mobi.cylerix.photoweather.fragments.stickers.providers.TextProvider

/**
 * Implements ItemClickListener itself, but the holders it creates receive the listener passed to
 * the constructor, not the adapter.
 */
class EmojiPageAdapter(
    private val context: Context,
    private val dataProvider: EmojiPageDataProvider,
    private val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemClickListener {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder, so the
     * three values must stay distinct.
     */
    companion object {
        const val TEXT_ITEM_A = 0
        const val IMAGE_ITEM_B = 1
        const val IMAGE_VIEW_A = 2
    }

    /**
     * Resolves the srcProvider and textProvider keys found in item attribute maps.
     */
    val textProvider = TextProvider(context)
    val jsonLayoutInflater = JsonLayoutInflater()
    /**
     * Drawn once when the adapter is constructed: a 256 by 256 icon with 40 px padding (256 ×
     * 0.15625), tinted white_54 and shown while Unicode and asset images load.
     */
    var placeholder = getBitmap(
        context, R.drawable.ic_tag_faces_black_24dp, 256F, 256F * 0.15625F,
        ContextCompat.getColor(context, R.color.white_54)
    )

    /**
     * Returns a transparent ARGB_8888 bitmap of size by size, truncated to Int. The tinted
     * drawable is drawn inside the canvas rectangle inset by padding. If the drawable can't be
     * found, the bitmap stays blank.
     */
    private fun getBitmap(
        context: Context,
        @DrawableRes drawableResId: Int, size: Float, padding: Float, tintColor: Int
    ): Bitmap {
        val drawable = ContextCompat.getDrawable(context, drawableResId)
        val bitmap = Bitmap.createBitmap(size.toInt(), size.toInt(), Bitmap.Config.ARGB_8888)
        drawable?.let {
            DrawableCompat.setTint(it, tintColor)
            val canvas = Canvas(bitmap)
            val rectangle = Rectangle(
                0f, 0f,
                canvas.width.toFloat(), canvas.height.toFloat()
            )
            rectangle.inset(padding)
            drawable.setBounds(
                rectangle.x.toInt(), rectangle.y.toInt(),
                (rectangle.x + rectangle.width).toInt(), (rectangle.y + rectangle.height).toInt()
            )
            drawable.draw(canvas)
        }
        return bitmap
    }

    override fun getItemCount(): Int {
        return dataProvider.count
    }

    /**
     * Text items get type 0 and raw items type 2. Unicode, asset and any other data fall to type
     * 1, so onCreateViewHolder never reaches its throwing branch for these results.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataProvider.getItem(position)) {
            is TextViewItemData -> TEXT_ITEM_A
            is RawEmojiPageItemData -> IMAGE_VIEW_A
            else -> IMAGE_ITEM_B
        }
    }

    /**
     * Each branch re-reads the item and checks its data class, so a holder paired with data of
     * another class is left as it was.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageViewHolder) {
            val itemData = dataProvider.getItem(position)
            if (itemData is UnicodeEmojiPageItemData) {
                // Uses Noto Color Emoji from API 24 (N) up and Emojione below that.
                val typeface: Typeface? = when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> ResourcesCompat.getFont(context, R.font.noto_color_emoji)
                    else -> ResourcesCompat.getFont(context, R.font.emojione_android)
                }
                // The hex parts are joined with no separator, so parts 1f1fa and 1f1f8 become
                // 1f1fa1f1f8. The glyph is rendered at size 256 in the chosen typeface.
                val imageSource = TextImageSource(
                    itemData.unicode.hex.joinToString(""),
                    itemData.unicode.value, 256f,
                    typeface
                )
                // Both caches are skipped, so every bind renders the glyph again.
                val imageLoadingOptions = ImageLoadingOptions.Builder()
                    .skipMemoryCache()
                    .skipDiskCache()
                    .config(Bitmap.Config.ARGB_8888)
                    .placeHolder(placeholder)
                    .build()
                ImageLoader.getInstance().display(imageSource, imageLoadingOptions, holder.imageView, holder.imageView.resources)
            } else if (itemData is AssetEmojiPageItemData) {
                val imageSource = AssetImageSource(context.assets, itemData.path)
                // Only the memory cache is skipped here, while the disk cache stays enabled for
                // asset files.
                val imageLoadingOptions = ImageLoadingOptions.Builder()
                    .skipMemoryCache()
                    .config(Bitmap.Config.ARGB_8888)
                    .placeHolder(placeholder)
                    .build()
                ImageLoader.getInstance().display(imageSource, imageLoadingOptions, holder.imageView, holder.imageView.resources)
            } else if (itemData is RawEmojiPageItemData) {
                val attributeMap = itemData.attributeMap
                // srcProvider takes precedence over src. Its value names a TextProvider entry,
                // which also receives the whole attribute map to build the asset path.
                val src: String = when {
                    attributeMap.containsKey("srcProvider") -> textProvider.getText(attributeMap["srcProvider"], attributeMap)
                    attributeMap.containsKey("src") -> attributeMap["src"] ?: ""
                    else -> ""
                }
                val imageSource = AssetImageSource(context.assets, src)
                // Raw images load at their original size, with no placeholder and no caching.
                val imageLoadingOptions = ImageLoadingOptions.Builder()
                    .targetSize(ImageSize.ORIGINAL)
                    .skipMemoryCache()
                    .skipDiskCache()
                    .build()
                ImageLoader.getInstance().display(
                    imageSource, imageLoadingOptions, holder.imageView, context.resources
                )
            }
        } else if (holder is ViewHolderA) {
            val itemData = dataProvider.getItem(position)
            // Same path resolution and loading as the raw branch above, here for the dedicated
            // type 2 holder.
            if (itemData is RawEmojiPageItemData) {
                val attributeMap = itemData.attributeMap
                val src: String = when {
                    attributeMap.containsKey("srcProvider") -> textProvider.getText(attributeMap["srcProvider"], attributeMap)
                    attributeMap.containsKey("src") -> attributeMap["src"] ?: ""
                    else -> ""
                }
                val imageSource = AssetImageSource(context.assets, src)
                val imageLoadingOptions = ImageLoadingOptions.Builder()
                    .targetSize(ImageSize.ORIGINAL)
                    .skipMemoryCache()
                    .skipDiskCache()
                    .build()
                ImageLoader.getInstance().display(
                    imageSource, imageLoadingOptions, holder.imageView, context.resources
                )
            }
        } else if (holder is TextViewHolder) {
            val itemData = dataProvider.getItem(position)
            if (itemData is TextViewItemData) {
                // Background, text and size are reset first because a recycled holder keeps
                // whatever a previous item set. Properties the attributes don't mention keep these
                // defaults.
                holder.textView.background = null
                holder.textView.text = ""
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                // If no TextView parser is found, the call is skipped and only the fallback below
                // can set text.
                jsonLayoutInflater.findParserByType("TextView")?.apply(
                    itemData.attributes.toList(), holder.textView
                )
                // Fall back to the text provider when the parsed attributes set no text
                if (holder.textView.text.isNullOrBlank()) {
                    holder.textView.text = textProvider.getText(
                        itemData.attributes["textProvider"] as String?, itemData.attributes
                    )
                }
            }
        }
    }

    /**
     * Type 0 and type 1 inflate their own layouts without attaching to parent, while type 2 builds
     * its holder from context and parent directly.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            TEXT_ITEM_A -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_emoji_page_text, parent, false)
                TextViewHolder(view, itemClickListener)
            }
            IMAGE_ITEM_B -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_emoji_page_image, parent, false)
                ImageViewHolder(view, itemClickListener)
            }
            IMAGE_VIEW_A -> {
                ViewHolderA(context, parent, itemClickListener)
            }
            else -> throw UnsupportedOperationException()
        }
    }

    override fun onItemClick(position: Int) {
        val isUnicode = dataProvider.getItem(position) is UnicodeEmojiPageItemData
    }
}
