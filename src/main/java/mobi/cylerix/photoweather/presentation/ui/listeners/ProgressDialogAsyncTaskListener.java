/*
 * Shows a blocking progress dialog while a background job runs. onPreExecute creates and shows it,
 * onProgress replaces its message, and onPostExecute or onError dismiss it. onError also posts a
 * short toast.
 */
package mobi.cylerix.photoweather.presentation.ui.listeners;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Map;

public class ProgressDialogAsyncTaskListener implements AsyncTaskListener {

  private final Context      context;
  /**
   * Null before onPreExecute and after a dismiss, so the later callbacks check it before use.
   */
  private ProgressDialog     dialog;
  private Handler            handler = new Handler(Looper
					     .getMainLooper());

  public ProgressDialogAsyncTaskListener(Context context) {
    super();

    this.context = context;
  }

  @Override
  public void onError(final Map<String, Object> data) {
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }

    // The toast is posted to the main looper's queue, so it shows after the current callback
    // returns.
    handler.post(new Runnable() {
      public void run() {
	Toast.makeText(context, String.valueOf(data.get("message")),
		       Toast.LENGTH_SHORT).show();
      }
    });
  }

  @Override
  public void onPostExecute(Map<String, Object> data) {
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
  }

  @Override
  public void onPreExecute(Map<String, Object> data) {
    dialog = new ProgressDialog(context,
				android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);

    // A missing key shows the text "null", because String.valueOf renders a null value that way.
    dialog.setTitle(String.valueOf(data.get("title")));
    dialog.setMessage(String.valueOf(data.get("message")));
    // Not cancelable by the user, so only onPostExecute or onError close it.
    dialog.setCancelable(false);
    dialog.show();
  }

  @Override
  public void onProgress(Map<String, Object> data) {
    if (dialog != null) {
      dialog.setMessage(String.valueOf(data.get("message")));
    }
  }

}
