/*
 * Produces an untyped Object through get, taking no argument.
 */
package core.util;

public interface Supplier {

    Object get();
}
