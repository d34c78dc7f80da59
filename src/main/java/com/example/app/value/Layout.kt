/*
 * Holds a layout's attribute pairs. The secondary constructor takes the type from the "type" pair
 * and throws if that pair is absent.
 */
package com.example.app.value

data class Layout(val type: String, val attributeList: List<Pair<String, String>>) {
    constructor(attributeList: List<Pair<String, String>>) : this(
        attributeList.toMap().getValue("type"),
        attributeList
    )

}
