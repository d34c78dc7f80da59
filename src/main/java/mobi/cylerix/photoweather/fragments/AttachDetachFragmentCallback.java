/*
 * Callback pair told which fragment attached or detached.
 */
package mobi.cylerix.photoweather.fragments;

import androidx.fragment.app.Fragment;

public interface AttachDetachFragmentCallback {

    void onAttachFragment(Fragment fragment);

    void onDetachFragment(Fragment fragment);
}
