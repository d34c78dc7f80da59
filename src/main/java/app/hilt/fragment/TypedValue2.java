/*
 * Immutable pair of an arbitrary payload and an int kind, with no behavior.
 */
package app.hilt.fragment;

public final class TypedValue2
{
    public final int kind;
    public final Object payload;

    public TypedValue2(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }
}
