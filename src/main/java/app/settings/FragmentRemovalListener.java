/*
 * Network callback that, when connectivity becomes available, removes a ConfirmDialogFragment from
 * the host activity if one is present. Losing the network does nothing.
 */
package app.settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ee.ConfirmDialogFragment;
import app.location.NetworkChangeCallback;

public final class FragmentRemovalListener implements NetworkChangeCallback {
	public final AppHost activity;

	public FragmentRemovalListener(AppHost activity) {
		this.activity = activity;
	}

	@Override
	public final void onAvailable() {
		final FragmentActivity activity = this.activity;
		// The fragment is looked up by a tag equal to the ConfirmDialogFragment class name, so
		// only a dialog shown under that tag is matched.
		final Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.class.getName());
		if (fragment != null) {
			final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
			// The removal is committed asynchronously. A null lookup means no dialog is shown, and
			// the call does nothing.
			supportFragmentManager.beginTransaction().remove(fragment).commit();
		}
	}

	/**
	 * Losing the network needs no response here.
	 */
	@Override
	public final void onLost() {
	}
}
