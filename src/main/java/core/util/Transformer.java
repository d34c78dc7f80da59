/*
 * Maps one untyped Object to another through apply.
 */
package core.util;

public interface Transformer {

    Object apply(Object object);
}
