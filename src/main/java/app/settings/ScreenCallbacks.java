/*
 * Interface with no members. The settings fragment base casts its generated component to this type
 * before injecting.
 */
package app.settings;

public interface ScreenCallbacks {
}
