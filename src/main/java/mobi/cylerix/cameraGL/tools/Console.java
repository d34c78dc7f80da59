/*
 * Writes info, error and exception messages to Android's Log under fixed tags. The Class-taking
 * overloads pass through getInfo, which prefixes a caller label built from the invoker and a
 * method name, then routes by type to the String-only overloads that actually call Log.
 */
package mobi.cylerix.cameraGL.tools;

import android.util.Log;

public class Console {

	// ********************************** VARIABLES **********************************
	private static final int
		INFO = 0,
		EXCEPTION = 1,
		ERROR = 2;

	// ********************************** METHODS ************************************
	public static void
		error(Class<?> invoker, String message) {
			getInfo(Console.ERROR, invoker, message);
		}
	public static void
		error(String message) {
			Log.e(">> ERROR >> ", message);
		}

	public static void
		exception(Class<?> invoker, Throwable ex) {
			getInfo(Console.EXCEPTION, invoker, getExceptionMessage(ex));
		}
	public static void
		exception(String message) {
			Log.e(">> EXCEPTION >> ", message);
		}

	private static String
		getExceptionMessage(Throwable ex) {
			if (ex != null) {
				// Joins getMessage and getLocalizedMessage, so the same text often appears twice,
				// and either part can print as null.
				return ex.getMessage() + " , " + ex.getLocalizedMessage();
			}

			return " not known exception (?)";
		}
	private static void
		getInfo(int type, Class<?> invoker, String message) {
			String
				invokerMethodName;

			// Without an invoker, the whole label comes from a StackTraceData built with the name
			// Console.
			if (invoker == null) {
				StackTraceData
					stackTraceData = new StackTraceData("Console");
				invokerMethodName = stackTraceData.getFileName() + "." + stackTraceData.getMethodName();
			} else {
				invokerMethodName = invoker.getSimpleName() + ".";
				// getEnclosingMethod is non-null only for local or anonymous classes declared
				// inside a method, so for ordinary classes the method name also comes from
				// StackTraceData.
				if (invoker.getEnclosingMethod() == null) {
					StackTraceData
							stackTraceData = new StackTraceData("Console");
					invokerMethodName += stackTraceData.getMethodName();
				} else {
					invokerMethodName += invoker.getEnclosingMethod().getName();
				}
			}

			String
				msg = invokerMethodName + ": ";
			getInfo(type, msg + message);
		}
	private static void
		getInfo(int type, String message) {
			// INFO and any unknown type fall through to info.
			switch (type) {
				case ERROR:
					error(message);
					break;
					
				case EXCEPTION:
					exception(message);
					break;
			
				default:
					info(message);
			}
		}

	public static void
		info(Class<?> invoker, String message) {
			getInfo(Console.INFO, invoker, message);
		}
	public static void
		info(String message) {
			Log.i(">> INFO >> ", message);
		}
}
