/*
 * Finds the click listener currently attached to a View by reading the platform's private fields
 * through reflection, since View has no public getter for it. getOnClick picks one of two lookups
 * by SDK level. From API 14 the listener sits inside a nested View$ListenerInfo object held in
 * mListenerInfo; before that it is the field mOnClickListener on View itself. Both lookups log and
 * return null when a class or field is missing or access is refused, so callers cannot tell a
 * failed lookup from a view without a listener.
 */
package mobi.cylerix.photoweather.util;

import android.os.Build;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

public class Listeners {

    public static View.OnClickListener getOnClick(View view) {

        View.OnClickListener output = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            output = getOnClickListenerFromAPI14(view);
        } else {
            output = getOnClickListenerLessThanAPI14(view);
        }

        return output;
    }

    private static View.OnClickListener getOnClickListenerFromAPI14(View view) {

        View.OnClickListener output = null;

        try {
            Class viewClass = Class.forName("android.view.View");
            Field mListenerInfoField = viewClass.getDeclaredField("mListenerInfo");
            Object mListenerInfo = null;

            if (mListenerInfoField != null) {
                mListenerInfoField.setAccessible(true);
                // The holder object is read first; if the field holds null, output stays null and
                // no listener is reported.
                mListenerInfo = mListenerInfoField.get(view);
            }

            Class innerClass = Class.forName("android.view.View$ListenerInfo");
            Field listener = innerClass.getDeclaredField("mOnClickListener");

            if (listener != null && mListenerInfo != null) {
                output = (View.OnClickListener) listener.get(mListenerInfo);
            }

        } catch (NoSuchFieldException e) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException e) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
            Log.e("Reflection", "Class Not Found.");
        }

        return output;
    }

    private static View.OnClickListener getOnClickListenerLessThanAPI14(View view) {

        View.OnClickListener output;

        try {
            Class viewClass = Class.forName("android.view.View");

            Field listener = viewClass.getDeclaredField("mOnClickListener");

            listener.setAccessible(true);
            output = (View.OnClickListener) listener.get(view);

            return output;

        } catch (NoSuchFieldException e) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException e) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
            Log.e("Reflection", "Class Not Found.");
        }

        return null;
    }

    public static boolean hasNotOnClick(View view) {
        // Also true when reflection fails, since both lookups return null in that case.
        return getOnClick(view) == null;
    }
}
