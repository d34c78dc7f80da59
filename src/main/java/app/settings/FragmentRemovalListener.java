package app.settings;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ee.ConfirmDialogFragment;
import app.location.NetworkChangeCallback;

/**
 * On a remove request, drops the confirm dialog found under its class name. Does nothing when none
 * is present.
 */
public final class FragmentRemovalListener implements NetworkChangeCallback {
	public final AppHost activity;

	public FragmentRemovalListener(AppHost activity) {
		this.activity = activity;
	}

	@Override
	public final void onRemoveRequested() {
		final FragmentActivity activity = this.activity;
		final Fragment fragment = activity.getSupportFragmentManager().D(ConfirmDialogFragment.class.getName());
		if (fragment != null) {
			final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
			final BackStackRecord transaction = new BackStackRecord(supportFragmentManager);
			transaction.p(fragment);
			transaction.l();
		}
	}

	/**
	 * Dismissal needs no response here.
	 */
	@Override
	public final void onDismissed() {
	}
}
