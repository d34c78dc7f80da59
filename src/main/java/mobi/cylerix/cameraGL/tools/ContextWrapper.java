/*
 * Keeps one process-wide Context in a static field, so code without its own Context can reach
 * resources and private SharedPreferences. initialize must run first; until then getResources and
 * getSharedPreferences throw NullPointerException.
 */
package mobi.cylerix.cameraGL.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class ContextWrapper {

	// ********************************** VARIABLES **********************************
	private static Context
		context;

	// ********************************** METHODS ************************************
	public static Context
		getContext() {
			return context;
		}
	public static Resources
		getResources() {
			return ContextWrapper.getContext().getResources();
		}
	public static SharedPreferences
		getSharedPreferences(String name) {
			return ContextWrapper.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		}

	public static void
		initialize(Context _context) {
			context = _context;
		}
}
