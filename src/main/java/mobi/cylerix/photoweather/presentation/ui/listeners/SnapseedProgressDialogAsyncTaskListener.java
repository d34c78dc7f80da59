/*
 * Drives a progress dialog fragment through the fragment manager, finding it by its class name
 * used as the tag. onPreExecute adds it, onProgress sets its text, and onPostExecute or onError
 * detach it; onError also posts a toast. Every callback does nothing while the manager's state is
 * saved, because committing a transaction then throws.
 */
package mobi.cylerix.photoweather.presentation.ui.listeners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.widget.Toast;

import java.util.Map;

import mobi.cylerix.photoweather.presentation.ui.dialogs.AbstractDialogFragment;
import mobi.cylerix.photoweather.presentation.ui.dialogs.SnapseedProgressDialogFragment;

public class SnapseedProgressDialogAsyncTaskListener implements
						     AsyncTaskListener {

  private final Context         context;
  private final FragmentManager fragmentManager;
  private Handler               handler = new Handler(Looper
					.getMainLooper());

  public SnapseedProgressDialogAsyncTaskListener(Context context,
	 FragmentManager fragmentManager) {
    super();

    this.context = context;
    this.fragmentManager = fragmentManager;
  }

  @Override
  public void onError(final Map<String, Object> data) {
    if (!fragmentManager.isStateSaved()) {
      Fragment fragment = fragmentManager
	.findFragmentByTag(SnapseedProgressDialogFragment.class
	  .getName());

      if (fragment != null && !fragment.isDetached()) {
	fragmentManager.beginTransaction().detach(fragment).commit();
      }

      handler.post(new Runnable() {
	public void run() {
	  Toast.makeText(context, String.valueOf(data.get("message")),
			 Toast.LENGTH_SHORT).show();
	}
      });
    }
  }

  @Override
  public void onPostExecute(Map<String, Object> data) {
    if (!fragmentManager.isStateSaved()) {
      Fragment fragment = fragmentManager
	.findFragmentByTag(SnapseedProgressDialogFragment.class
	  .getName());

      // Detached rather than removed; the isDetached check skips a redundant transaction when it
      // is already detached.
      if (fragment != null && !fragment.isDetached()) {
	fragmentManager.beginTransaction().detach(fragment).commit();
      }
    }
  }

  @Override
  public void onPreExecute(Map<String, Object> data) {
    // Created before the state check, so it is simply discarded when the state is saved.
    AbstractDialogFragment fragment = SnapseedProgressDialogFragment
      .newInstance(0);

    if (!fragmentManager.isStateSaved()) {
      fragmentManager.beginTransaction()
	.add(fragment,
	     SnapseedProgressDialogFragment.class.getName())
	.commit();
    }
  }

  @Override
  public void onProgress(final Map<String, Object> data) {
    if (!fragmentManager.isStateSaved()) {
      handler.post(new Runnable() {
	public void run() {
	  // The add from onPreExecute is committed asynchronously; running pending transactions first
	  // lets the lookup below find the new fragment.
	  fragmentManager.executePendingTransactions();

	  Fragment fragment = fragmentManager
	    .findFragmentByTag(SnapseedProgressDialogFragment.class
	      .getName());

	  // The message is cast to String, so it must be a String or null here, unlike the other
	  // callbacks, which use String.valueOf.
	  if (fragment instanceof SnapseedProgressDialogFragment) {
	    ((SnapseedProgressDialogFragment) fragment)
	      .setText((String) data.get("message"));
	  }
	}
      });
    }
  }

}
