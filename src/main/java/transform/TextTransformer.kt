package transform

import java.util.Locale

/** A change of case applied to a text; the order is the one that XML attributes index. */
enum class TextTransformer {
    NONE {
        override fun transform(text: String) = text
    },
    UPPER_CASE {
        override fun transform(text: String) = text.uppercase(Locale.getDefault())
    },
    FIRST_CHAR_UPPER_CASE {
        override fun transform(text: String) = text.replaceFirstChar { it.titlecase(Locale.getDefault()) }
    };

    abstract fun transform(text: String): String
}
