/*
 * An IllegalArgumentException subtype whose constructors pass a message, and optionally a cause,
 * to the superclass.
 */
package app.error;

public class InvalidArgumentException extends IllegalArgumentException {
    public InvalidArgumentException(String str) {
        super(str);
    }

    public InvalidArgumentException(String str, Throwable th) {
        super(str, th);
    }
}
