/*
 * Location callback that, once available, removes an AlternateConfirmDialogFragment from the host
 * activity's fragments.
 */
package app.settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ee.AlternateConfirmDialogFragment;
import app.location.LocationCallbackAdapter;

public final class ClosePanelCallback extends LocationCallbackAdapter {
	public final AppHost fragmentActivity;

	public ClosePanelCallback(AppHost fragmentActivity) {
		this.fragmentActivity = fragmentActivity;
	}

	@Override
	public final void onAvailable() {
		final FragmentActivity activity = this.fragmentActivity;
		// The lookup uses the dialog's class name as the tag, so it finds only a dialog added
		// under exactly that tag.
		final Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(AlternateConfirmDialogFragment.class.getName());
		if (fragment != null) {
			final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
			// commit schedules the removal rather than running it at once. When no such fragment
			// is present nothing happens.
			supportFragmentManager.beginTransaction().remove(fragment).commit();
		}
	}
}
