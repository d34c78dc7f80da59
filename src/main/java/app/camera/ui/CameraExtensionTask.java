/*
 * Blocks on a camera future and stores the extensions object it yields in the owning
 * CameraFragment5, then rebinds the cameras. Both kind values take the same steps.
 */
package app.camera.ui;

import futures.CameraFutureSource;

public final class CameraExtensionTask implements Runnable {
    public final int kind;
    public final CameraFragment5 owner;
    public final CameraFutureSource future;

    public CameraExtensionTask(CameraFragment5 cameraFragment, CameraFutureSource cameraFutureSource, int i) {
        this.kind = i;
        this.owner = cameraFragment;
        this.future = cameraFutureSource;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                    // get() blocks until the future completes. The field is assigned before
                    // rebindCameras() so the rebind sees the new extensions.
                    androidx.camera.extensions.d_2 d2 = (androidx.camera.extensions.d_2) this.future.get();
                    CameraFragment5 cameraFragment5 = this.owner;
                    cameraFragment5.cameraExtensions = d2;
                    cameraFragment5.rebindCameras();
                    return;
                default:
                    androidx.camera.extensions.d_2 d22 = (androidx.camera.extensions.d_2) this.future.get();
                    CameraFragment5 cameraFragment52 = this.owner;
                    cameraFragment52.cameraExtensions = d22;
                    cameraFragment52.rebindCameras();
                    return;
            }
        } catch (Throwable th) {
            // Any failure from get(), checked or not, reaches whoever runs this task unwrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
