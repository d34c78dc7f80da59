/*
 * One catalog group: display title, whether it is unlocked, and its observable skin entries.
 */
package mobi.cylerix.photoweather.fragments.skincatalog.a

import mobi.cylerix.commonjava.collect.ObservableList
import mobi.cylerix.photoweather.fragments.skincatalog.b.DataB

data class DataA(val title: String,
                 val purchased: Boolean,
                 val elementDataB: ObservableList<DataB>)
