/*
 * Loads resources: a bitmap decoded from an id, a string resolved through ContextWrapper's
 * resources, and the full text of a raw resource read line by line. Only the raw reader handles
 * null resources and I/O errors.
 */
package mobi.cylerix.cameraGL.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.annotation.StringRes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourcesUtils {
    public static Bitmap getBitmap(Resources resources, int id) {// get bitmap from resources
        return BitmapFactory.decodeResource(resources, id);
    }
    /**
     * Uses the Resources from ContextWrapper instead of a passed-in instance, so only the id is
     * needed.
     */
    public static String getString(@StringRes int id) {// get string resource from application instance
        return ContextWrapper.getResources().getString(id);
    }
    public static String getStringLinesFromRaw(Resources resources, int id) {// get all lines of string resource, place these in a string and return it
        // A missing Resources gives an empty string, while a read failure below gives null, so
        // callers face two different failure values.
        if (resources == null) {
            Console.error(ResourcesUtils.class, "resources == null");
            return "";
        }

        InputStream stream = resources.openRawResource(id);
        InputStreamReader inputStreamReader = new InputStreamReader(stream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line;

        try {
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips \n, \r or \r\n, so the lines are rejoined with a single \n. The
                // last line also gets one, even when the resource did not end with a newline.
                stringBuilder.append(line).append('\n');
            }
        } catch (IOException e) {
            Console.exception(ResourcesUtils.class, e);
            return null;
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped reader and the raw stream,
                // and this runs after both success and failure.
                bufferedReader.close();
            } catch (IOException e) {
                Console.exception(ResourcesUtils.class, e);
            }
        }

        return stringBuilder.toString();
    }
}
