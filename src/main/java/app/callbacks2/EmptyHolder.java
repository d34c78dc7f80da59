/*
 * Final class with no fields, methods or behaviour of its own.
 */
package app.callbacks2;

public final class EmptyHolder {
}
