/*
 * Click handler for the buttons of a MediaPickerDialog. It reads the optional callbacks stored on
 * the dialog and closes the dialog after running one of them.
 */
package app.callbacks2;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * kind 0 runs the dialog's premium action and any other value its reward action. Both then dismiss
 * the dialog.
 */
public final class DialogButtonListener
		implements
		View.OnClickListener {
	public final MediaPickerDialog owner;

	public final int kind;

	public DialogButtonListener(MediaPickerDialog owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override public final void onClick(View v) {
		switch(this.kind){
			case 0 :
				final MediaPickerDialog dialog = owner;
				Function0<Unit> premiumCallback;
				// A null callback is skipped, so the button still closes the dialog even when no
				// action was set.
				if (((premiumCallback = dialog.onPremiumClick)!=null)) {
					premiumCallback.invoke();
				}
				// Dismiss runs after the callback, so the callback sees the dialog still showing.
				dialog.dismiss();
				return;
			default :
				final MediaPickerDialog pickerDialog = owner;
				Function0<Unit> rewardCallback;
				if (((rewardCallback = pickerDialog.onRewardClick)!=null)) {
					rewardCallback.invoke();
				}
				pickerDialog.dismiss();
		}
	}

}
