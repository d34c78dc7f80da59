/*
 * Callback with no argument and no result, invoked through run.
 */
package core.util;

public interface Action {

    void run();
}
