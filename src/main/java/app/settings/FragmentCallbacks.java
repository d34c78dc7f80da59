/*
 * Interface with no members; implementing it adds no behaviour.
 */
package app.settings;

public interface FragmentCallbacks {
}
