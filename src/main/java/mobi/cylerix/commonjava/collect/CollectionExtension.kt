/*
 * Negation of contains, which ObservableArrayList uses to avoid registering an observer twice.
 */
package mobi.cylerix.commonjava.collect

fun <T> Collection<T>.notContains(element:T):Boolean{
    return this.contains(element).not()
}
