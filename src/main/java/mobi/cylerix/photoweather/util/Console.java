package mobi.cylerix.photoweather.util;

import android.util.Log;

/**
 * <p/>
 * Console simulation
 * </p>
 */
public class Console {

    /**
     * Type codes pick the log level in getInfo. Any other value logs as info.
     */
    private static final int INFO = 0;
    private static final int EXCEPTION = 1;
    private static final int ERROR = 2;

    /**
     * Error logging to console
     *
     * @param info message
     */
    public static void error(String info) {
        Log.e(">> ERROR >> ", info);
    }

    /**
     * Exception logging to console
     *
     * @param info message
     */
    public static void exception(String info) {
        Log.e(">> EXCEPTION >> ", info);
    }

    /**
     * Info logging to console
     *
     * @param info message
     */
    public static void info(String info) {
        Log.i(">> INFO >> ", info);
    }

    /**
     * Exception logging to console
     *
     * @param exception Throwable
     */
    public static void exception(Class cls, Throwable exception) {
        getInfo(EXCEPTION, cls, getExceptionMessage(exception));
    }

    /**
     * Info logging to console
     *
     * @param info message
     */
    public static void info(Class cls, String info) {
        getInfo(INFO, cls, info);
    }

    /**
     * Error logging to console
     *
     * @param info message
     */
    public static void error(Class cls, String info) {
        getInfo(ERROR, cls, info);
    }

    /**
     * Get exception info.
     *
     * @param e Throwable
     * @return String info
     */
    private static String getExceptionMessage(Throwable e) {
        if (e != null) {
            // Both texts are joined, and they may be identical or read "null".
            return e.getMessage() + " , " + e.getLocalizedMessage();
        }
        return " not known exception (?)";
    }

    /**
     * Get info.
     *
     * @param cls class of the caller, may be null
     * @param type of information
     * @param message info message
     */
    private static void getInfo(int type, Class cls, String message) {
        String string;

        // With no class, the tag comes from StackTraceData.
        if (cls == null) {
            StackTraceData stackTraceData = new StackTraceData("Console");
            string = stackTraceData.getFileName() + "." + stackTraceData.getMethodName();

        } else {
            string = cls.getSimpleName() + ".";
            // getEnclosingMethod is non-null only for local and anonymous classes, whose enclosing
            // method name is used directly.
            if (cls.getEnclosingMethod() == null) {
                StackTraceData stackTraceData = new StackTraceData("Console");
                string += stackTraceData.getMethodName();
            } else {
                string += cls.getEnclosingMethod().getName();
            }
        }

        // Messages read "Class.method: message".
        string += ": ";
        getInfo(type, string + message);
    }

    /**
     * Get info.
     *
     * @param type of information
     * @param message info message
     */
    private static void getInfo(int type, String message) {
        switch (type) {
            case EXCEPTION:
                exception(message);
                break;
            case ERROR:
                error(message);
                break;
            // Handles INFO and any unknown type.
            default:
                info(message);
                break;
        }
    }

}
