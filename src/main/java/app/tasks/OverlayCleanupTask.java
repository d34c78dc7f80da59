/*
 * Runs one of two cleanup jobs for a numeric key and always returns null. Kind 0 delegates to
 * Teardown.cleanUp, and any other kind removes the key from AdOverlayInfoParcel.B.
 */
package app.tasks;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.zzv;

import java.util.concurrent.Callable;

public final class OverlayCleanupTask implements Callable {
    public final int kind;
    public final long key;

    public OverlayCleanupTask(long key, int kind) {
        this.kind = kind;
        this.key = key;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                return Teardown.cleanUp(this.key);
            default:
                // A non-null removal result means an entry was still present; that case is
                // reported through zzv.C.g before returning.
                if (AdOverlayInfoParcel.B.remove(Long.valueOf(this.key)) != null) {
                    zzv.C.g.zzw(new Exception("Key was non-null in AdOverlayObjectsCleanupTask"), "AdOverlayObjectsCleanupTask");
                    return null;
                }
                return null;
        }
    }
}
