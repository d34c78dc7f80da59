/*
 * Turns a raw value into display text before passing it to subclasses. A value starting with
 * "@string/" is looked up by name as a string resource in the app's own package, and any other
 * value is passed on unchanged.
 */
package com.example.app.processors

import android.view.View

abstract class StringAttributeProcessor<T : View> : AttributeProcessor<T> {
    override fun process(rawValue: String, view: T) {
        val value =
            if (rawValue.startsWith("@string/")) {
                // For example, "@string/title" looks up the name "title". getIdentifier returns 0
                // when no resource has that name, and getString then throws
                // Resources.NotFoundException.
                val identifier =
                    view.resources.getIdentifier(
                        rawValue.removePrefix("@string/"),
                        "string",
                        view.context.packageName
                    )
                view.resources.getString(identifier)
            } else {
                rawValue
            }

        handleValue(value, view)
    }

    abstract fun handleValue(value: String, view: T)
}
