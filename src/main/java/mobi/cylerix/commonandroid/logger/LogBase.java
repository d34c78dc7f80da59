/*
 * Logs values at one fixed priority through Android's Log. Each public overload picks a tag from a
 * class's simple name, an instance's class, an explicit string or the default. It then falls to a
 * private println that turns the value into text: String.valueOf for objects and Arrays.toString
 * for arrays.
 */
package mobi.cylerix.commonandroid.logger;

import android.util.Log;

import java.util.Arrays;

public class LogBase {

    private final int logLevel;
    /**
     * Starts as the simple name of the runtime class, so subclasses log under their own name until
     * setDefaultTag changes it.
     */
    private String defaultTag;

    protected LogBase(int priority) {
        logLevel = priority;
        defaultTag = getClass().getSimpleName();
    }

    private void println(int priority, String tag, Object object) {
        // A null tag becomes an empty string before reaching Log.println.
        tag = tag != null ? tag : "";
        println(priority, tag, String.valueOf(object));
    }

    private void println(int priority, String tag, Object object, Throwable tr) {
        tag = tag != null ? tag : "";
        println(priority, tag, String.valueOf(object), tr);
    }

    private void println(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    private void println(int priority, String tag, String message, Throwable tr) {
        // With a throwable, the text, a newline and then the stack trace are logged as one entry.
        println(priority, tag, message + '\n' + Log.getStackTraceString(tr));
    }

    private void println(int priority, String tag, Object[] array) {
        tag = tag != null ? tag : "";
        println(priority, tag, Arrays.toString(array));
    }

    private void println(int priority, String tag, Object[] array, Throwable tr) {
        tag = tag != null ? tag : "";
        println(priority, tag, Arrays.toString(array), tr);
    }

    /**
     * A null class throws NullPointerException when its simple name is read.
     */
    public void log(Class clazz, Object object) {
        log(clazz.getSimpleName(), object);
    }

    public void log(Class clazz, Object object, Throwable tr) {
        log(clazz.getSimpleName(), object, tr);
    }

    public void log(Class clazz, Object[] array) {
        log(clazz.getSimpleName(), array);
    }

    public void log(Class clazz, Object[] array, Throwable tr) {
        log(clazz.getSimpleName(), array, tr);
    }

    public void log(Object object) {
        log(defaultTag, object);
    }

    /**
     * Java picks the most specific overload: log("Net", x) goes to the String-tag version with tag
     * "Net", while log(this, x) called from a class Foo tags the line "Foo".
     */
    public void log(Object instance, Object object) {
        log(instance.getClass(), object);
    }

    public void log(Object instance, Object object, Throwable tr) {
        log(instance.getClass(), object, tr);
    }

    public void log(Object object, Throwable tr) {
        log(defaultTag, object, tr);
    }

    public void log(Object instance, Object[] array) {
        log(instance.getClass(), array);
    }

    public void log(Object instance, Object[] array, Throwable tr) {
        log(instance.getClass(), array, tr);
    }

    public void log(String tag, Object object) {
        println(logLevel, tag, object);
    }

    public void log(String tag, Object object, Throwable tr) {
        println(logLevel, tag, object, tr);
    }

    public void log(String tag, Object[] array) {
        println(logLevel, tag, array);
    }

    public void log(String tag, Object[] array, Throwable tr) {
        println(logLevel, tag, array, tr);
    }

    public void log(Object[] array) {
        log(defaultTag, array);
    }

    public void log(Object[] array, Throwable tr) {
        log(defaultTag, array, tr);
    }

    /**
     * Affects only calls that take no tag, class or instance.
     */
    public void setDefaultTag(String tag) {
        this.defaultTag = tag;
    }
}
