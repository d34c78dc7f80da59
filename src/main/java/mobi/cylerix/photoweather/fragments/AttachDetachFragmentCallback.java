package mobi.cylerix.photoweather.fragments;

import android.support.v4.app.Fragment;

/**
 * Reports fragments to the implementer as they attach and detach.
 */
public interface AttachDetachFragmentCallback {

    void onAttachFragment(Fragment fragment);

    void onDetachFragment(Fragment fragment);
}
