package app.settings;

// Moved aside from DialogClickListener.java: the two cases that only the pasted Facebook and Batch
// library code selects (no caller of the program passes kind 2 or 4). This file stays out of the
// build (build/left-out.txt).

import android.content.DialogInterface;

import com.facebook.login.LoginManager;

final class DialogClickListenerLibraryParts {
	static void onClick(int kind, DialogInterface dialog, int which) {
		switch (kind) {
			case 2 :
				LoginManager.Companion.getInstance().d();
				return;
			case 4 :
				com.batch.android.b0.h_2.M(dialog, which);
				return;
		}
	}
}
