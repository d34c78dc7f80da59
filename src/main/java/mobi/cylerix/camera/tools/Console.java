package mobi.cylerix.camera.tools;

import android.util.Log;

import java.lang.reflect.Method;

public class Console {
    private static final int INFO = 0;
    private static final int EXCEPTION = 1;
    private static final int ERROR = 2;

    /**
     * Logs error with file name, method name and message info. Set clazz param to null to take the caller from the stack trace.
     */
    public static void error(Class clazz, String message) {
        // Callers outside this class come first in the stack, so the trace skips Console and
        // StackTraceData frames.
        getInfo(ERROR, clazz, message);
    }

    public static void error(String message) {
        Log.e(">> ERROR >> ", message);
    }

    /**
     * Logs exception with file name, method name and message info. Set clazz param to null to take the caller from the stack trace.
     */
    public static void exception(Class clazz, Throwable e) {
        getInfo(EXCEPTION, clazz, getExceptionMessage(e));
    }

    public static void exception(String message) {
        Log.e(">> EXCEPTION >> ", message);
    }

    /**
     * String concatenation prints a null message as "null". A null throwable yields a fixed
     * placeholder instead.
     */
    private static String getExceptionMessage(Throwable e) {
        if (e == null) {
            return " not known exception (?)";
        }
        String result = "";
        result += e.getMessage() + " , ";
        result += e.getLocalizedMessage();
        return result;
    }

    private static void getInfo(int type, Class clazz, String message) {
        String lastPageName = "";

        if (clazz == null) {
            StackTraceData data = new StackTraceData("Console");
            lastPageName += data.getFileName();
            lastPageName += ".";
            lastPageName += data.getMethodName();
        }
        else {
            lastPageName += clazz.getSimpleName();
            lastPageName += ".";
            // Non-null only for local or anonymous classes declared inside a method. Otherwise the
            // method name comes from the stack trace.
            Method method = clazz.getEnclosingMethod();

            if (method == null) {
                StackTraceData data = new StackTraceData("Console");
                lastPageName += data.getMethodName();
            }
            else {
                lastPageName += clazz.getEnclosingMethod().getName();
            }
        }

        // Produces "Name.method: message" and routes it by type.
        String extraMesage = lastPageName;
        extraMesage += ": ";
        extraMesage += message;
        getInfo(type, extraMesage);
    }

    private static void getInfo(int type, String message) {
        switch (type) {
            case ERROR:
                error(message);
                break;
            case EXCEPTION:
                exception(message);
                break;

            // INFO and any unknown type log at info level.
            default:
                info(message);
                break;
        }
    }

    /**
     * Logs information with file name, method name and message info. Set clazz param to null to take the caller from the stack trace.
     */
    public static void info(Class clazz, String message) {
        getInfo(INFO, clazz, message);
    }

    public static void info(String message) {
        Log.i(">> INFO >> ", message);
    }
}
