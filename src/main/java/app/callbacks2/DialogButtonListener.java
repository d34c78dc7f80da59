package app.callbacks2;

import android.view.View;

import app.camera.ui.VoidActionHandler;
import mirinor.PickerAdapter;

/**
 * kind 0 runs the view model's action and any other value runs the adapter's. Both then dismiss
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
				VoidActionHandler viewModel;
				// A null callback is skipped, but the dialog is dismissed anyway.
				if (((viewModel = dialog.viewModel)!=null)) {
					viewModel.invoke();
				}
				dialog.dismiss();
				return;
			default :
				final MediaPickerDialog pickerDialog = owner;
				PickerAdapter adapter;
				if (((adapter = pickerDialog.adapter)!=null)) {
					adapter.invoke();
				}
				pickerDialog.dismiss();
		}
	}

}
