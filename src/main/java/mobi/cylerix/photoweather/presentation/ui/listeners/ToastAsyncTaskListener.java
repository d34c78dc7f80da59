package mobi.cylerix.photoweather.presentation.ui.listeners;

import android.app.Activity;

import java.util.Map;

import mobi.cylerix.photoweather.util.Toasts;

/**
 * This class implements AsyncTaskListener in order to display Toast messages
 * informing the user about the progress of a current AsyncTask related job.
 */
public class ToastAsyncTaskListener implements AsyncTaskListener {

  /**
   * Toasts are shown through this activity, which must outlive the task.
   */
  private final Activity activity;

  public ToastAsyncTaskListener(final Activity activity) {
    super();

    this.activity = activity;
  }

  /**
   * Errors are not reported by this listener.
   */
  @Override
  public void onError(Map<String, Object> data) {
    // nothing to do here
  }

  @Override
  public void onPostExecute(Map<String, Object> data) {
    // Shows on the calling thread, which the interface requires to be the UI thread. A missing
    // "message" appears as "null".
    Toasts.showOnCurrentThread(activity, String.valueOf(data
      .get("message")));
  }

  @Override
  public void onPreExecute(Map<String, Object> data) {
    // nothing to do here
  }

  @Override
  public void onProgress(Map<String, Object> data) {
    Toasts.showOnCurrentThread(activity, String.valueOf(data
      .get("message")));
  }

}
