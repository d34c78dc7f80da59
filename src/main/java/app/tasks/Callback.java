/*
 * Single-method callback that receives a result of any type as Object.
 */
package app.tasks;

public interface Callback {

    void accept(Object result);
}
