package app.preference;

import android.os.Bundle;
import androidx.preference.PreferenceFragmentCompat;

/** A preference screen whose subclass adds its preferences in onCreatePreferences(). */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

	public abstract void onCreatePreferences();

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		onCreatePreferences();
	}
}
