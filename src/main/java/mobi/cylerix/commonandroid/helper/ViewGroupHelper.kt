package mobi.cylerix.commonandroid.helper

import android.content.res.XmlResourceParser
import android.view.ViewGroup

import mobi.cylerix.commonandroid.R

import org.xmlpull.v1.XmlPullParser

object ViewGroupHelper {
    // MARK: Private variables

    /* XmlResourceParser. */
    private var parser: XmlResourceParser? = null
    // MARK: Methods
    /* Retrieve the values of a ViewGroup instance default LayoutParams. */
    fun generateDefaultLayoutParams(parent: ViewGroup): ViewGroup.LayoutParams {
        // The parser is created once under the class lock and then reused for every parent.
        if (parser == null) {
            synchronized(ViewGroupHelper::class.java) {
                if (parser == null) {
                    parser = parent.resources.getLayout(R.layout.layout_params)
                    // Advance to the first start tag so its attributes are what
                    // generateLayoutParams reads as the AttributeSet.
                    try {
                        /* Seek parser to start tag & parse attributes. */
                        while (parser?.nextToken() != XmlPullParser.START_TAG);
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                }
            }
        }

        return parent.generateLayoutParams(parser)
    }
}
