/*
 * Builds ErrorDialogFragment instances whose arguments Bundle carries the request code under
 * "request_code" and a LayoutType under "layoutType". The short variant also adds a showGoVipText
 * flag.
 */
package app.camera.ui;

import android.os.Bundle;

public final class DialogFactory {
    /**
     * Uses the DETAILED layout and writes no showGoVipText key, so anything reading the arguments
     * finds that key absent.
     */
    public static ErrorDialogFragment createDetailed(int requestCode) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("request_code", requestCode);
        args.putSerializable("layoutType", LayoutType.DETAILED);
        fragment.setArguments(args);
        return fragment;
    }

    public static ErrorDialogFragment createShort(int requestCode, boolean needGoVipText) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("request_code", requestCode);
        args.putBoolean("showGoVipText", needGoVipText);
        args.putSerializable("layoutType", LayoutType.SHORT);
        fragment.setArguments(args);
        return fragment;
    }
}
