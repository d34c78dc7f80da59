package mobi.cylerix.photoweather.presentation.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Base of the older version's dialogs. A dialog sets a result code and data; when it is dismissed, they go
 * with the request code from its arguments (KEY_REQUEST_CODE) to the DialogFragmentCallback that opened it:
 * its target or parent fragment, else its activity.
 */
public abstract class AbstractDialogFragment extends DialogFragment {

    public static final String KEY_REQUEST_CODE = "request_code";

    private int resultCode = DialogFragmentCallback.Companion.getRESULT_CANCEL();
    private Bundle resultData;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setData(Bundle data) {
        this.resultData = data;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Fragment owner = getTargetFragment() != null ? getTargetFragment() : getParentFragment();
        Object callback = owner instanceof DialogFragmentCallback ? owner : getActivity();
        if (callback instanceof DialogFragmentCallback) {
            int requestCode = getArguments() != null ? getArguments().getInt(KEY_REQUEST_CODE) : 0;
            ((DialogFragmentCallback) callback).onDialogResult(requestCode, resultCode, resultData);
        }
    }
}
