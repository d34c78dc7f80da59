/*
 * Each constant carries an android.util.Log priority, and every log method writes through
 * Log.println at that priority; the overloads that take a source derive the tag from it with
 * tag().
 */
package mobi.cylerix.commonandroid.logger;

import android.util.Log;

/**
 * Writes to the Android log at the level of the constant; the tag is the caller's class name.
 */
public enum Logcat {
    DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

    private final int priority;

    Logcat(int priority) {
        this.priority = priority;
    }

    public void log(String message) {
        // This overload has no source, so it uses the fixed tag "Logcat"; String.valueOf turns a
        // null message into the text null.
        Log.println(priority, "Logcat", String.valueOf(message));
    }

    public void log(Object source, String message) {
        Log.println(priority, tag(source), String.valueOf(message));
    }

    public void log(Object source, Throwable throwable) {
        log(source, null, throwable);
    }

    public void log(Object source, String message, Throwable throwable) {
        // The message is joined as it is, so the throwable-only overload, which passes null,
        // prints the word null on the line before the stack trace.
        Log.println(priority, tag(source), message + "\n" + Log.getStackTraceString(throwable));
    }

    private static String tag(Object source) {
        if (source instanceof Class) return ((Class<?>) source).getSimpleName();
        // A Class gives its simple name, a String is used as the tag itself, null gives "null",
        // and any other object gives its class's simple name.
        return source instanceof String || source == null ? String.valueOf(source) : source.getClass().getSimpleName();
    }
}
