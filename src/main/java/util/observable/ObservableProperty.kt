/*
 * Holds one value and guards writes to it. setValue asks beforeChange, which allows every write by
 * default, and only on true stores the new value and then calls afterChange with the old and new
 * values. getValue returns the stored value unchanged.
 */
package util.observable

import com.inmobi.media.s9_2
import reflection.Property

abstract class ObservableProperty(value: s9_2?) {

    private var value: Any? = value

    abstract fun afterChange(property: Property<*>, oldValue: Any?, newValue: Any?)

    open fun beforeChange(property: Property<*>, oldValue: Any?, newValue: Any?): Boolean {
        return true
    }

    open fun getValue(thisRef: Any?, property: Property<*>): Any? {
        return this.value
    }

    open fun setValue(thisRef: Any?, property: Property<*>, value: Any?) {
        val oldValue = this.value
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        // The value is stored before afterChange runs, so afterChange already sees the new value
        // through getValue.
        this.value = value
        afterChange(property, oldValue, value)
    }

    override fun toString(): String {
        return "ObservableProperty(value=" + value + ")"
    }
}
