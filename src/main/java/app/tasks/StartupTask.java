/*
 * Runs one of two startup actions chosen by mode. Mode 0 dismisses any alert dialog held by the
 * controller's dialog state, creating that state first if it does not exist yet. Any other mode
 * loads `EmojiCompat` inside a named trace section.
 */
package app.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Trace;

import dialogs.DialogState;
import version.EmojiInitializer;
import emoji.EmojiCompatHolder;
import services.ServiceLocator;

import java.lang.reflect.Method;

public final class StartupTask implements Runnable {
    public final int mode;
    public StartupTask(int type) {
        this.mode = type;
    }

    @Override
    public void run() { switch (this.mode) {
        case 0: {
            Controller controller = ServiceLocator.get();
            if (controller.dialogState == null) {
                controller.dialogState = new DialogState(
                  2);
            }
            DialogState dState = controller.dialogState;
            Dialog alertDialog = (AlertDialog) dState.dialog;
            if (alertDialog != null) {
                alertDialog.dismiss();
                // Clearing the reference after dismissing makes a repeated run a no-op.
                dState.dialog = null;
            }
            return;
        }

    default: { try {
                Method syncSectionMethod = EmojiInitializer.traceMethod;
                Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                // The load runs only once an `EmojiCompat` instance has been set.
                if ((EmojiCompatHolder.instance != null)) {
                    EmojiCompatHolder.get().load();
                }
            } finally {
                Method syncSectionMethod2 = EmojiInitializer.traceMethod;
                Trace.endSection();
            }
            return;
        }
        } }
}
