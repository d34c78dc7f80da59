/*
 * Dialog button listener. kind 0 leaves the dialog open, every other kind dismisses it, and the
 * pressed button index is never read.
 */
package app.settings;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
	public final int kind;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.kind) {
			case 0 :
				// break leaves the switch with no action, so the dialog stays open.
				break;
			case 1 :
				dialog.dismiss();
				return;
			case 3 :
				dialog.dismiss();
				return;
			default :
				dialog.dismiss();
				return;
		}
	}

	public DialogClickListener(int kind) {
		this.kind = kind;
	}

	private final void ignoreClick(DialogInterface dialog, int which) {
	}
}
