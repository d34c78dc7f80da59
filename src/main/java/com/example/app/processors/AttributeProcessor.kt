/*
 * Contract for applying a raw string attribute value to a view of type T.
 */
package com.example.app.processors

import android.view.View

interface AttributeProcessor<T : View> {
    fun process(rawValue: String, view: T)
}
