/*
 * Parses the raw value with toBoolean, so only "true" in any letter case yields true, then hands
 * the result to subclasses.
 */
package com.example.app.processors

import android.view.View

abstract class BooleanAttributeProcessor<T : View> : AttributeProcessor<T> {
    override fun process(rawValue: String, view: T) = handleValue(rawValue.toBoolean(), view)
    abstract fun handleValue(value: Boolean, view: T)
}
