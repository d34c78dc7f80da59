/*
 * Callback contract for a background job's start, progress, success and error, each meant to run
 * on the UI thread with a data map.
 */
package mobi.cylerix.photoweather.presentation.ui.listeners;

import androidx.annotation.UiThread;

import java.util.Map;

public interface AsyncTaskListener {
  @UiThread
  void onError(Map<String, Object> data);
  @UiThread
  void onPostExecute(Map<String, Object> data);
  @UiThread
  void onPreExecute(Map<String, Object> data);
  @UiThread
  void onProgress(Map<String, Object> data);
}
