/*
 * Pools preview byte buffers for the camera. onStart allocates poolSize arrays of bufferSize
 * bytes, and recycle takes a returned array back. Either path calls camera.addCallbackBuffer only
 * while both the current and the target state of the controller are at least ENGINE. bufferMode is
 * final and set to 0, so the mode 0 branch is the one that runs.
 */
package camera.buffers;

import camera.CameraController;

import preview.BufferListener;

import size.FrameSize;

import states.CameraState;
import states.CameraStateTracker;

public final class PreviewBufferRecycler extends BufferRecycler {
    public final int bufferMode;
    public final CameraController engine;

    public PreviewBufferRecycler(int maxImages, CameraController engine) {
        super(maxImages, byte[].class);
        this.bufferMode = 0;
        this.engine = engine;
    }

    @Override // buffers.BufferRecycler
    public final void recycle(Object image, boolean reuse) {
        byte[] buffer = (byte[]) image;
        // Only arrays whose length equals bufferSize are added back, so an array of any other
        // length is dropped.
        if (reuse && buffer.length == this.bufferSize) {

            if (bufferMode != 0) {
                throw null;
            }
            // The buffer goes back to the camera only while the engine state is reached.
            CameraController engine = this.engine;
            CameraStateTracker stateTracker = engine.stateTracker;
            CameraState currentState = stateTracker.currentState;
            CameraState engineState = CameraState.ENGINE;
            // Requiring the target state as well means no buffers are added while the controller
            // is heading below ENGINE.
            if (currentState.isAtLeast(engineState) && stateTracker.targetState.isAtLeast(engineState)) {
                engine.camera.addCallbackBuffer(buffer);
            }
        }
    }

    @Override // buffers.BufferRecycler
    public final void onStop() {
        super.onStop();
        if (bufferMode == 1) {
            throw null;
        }
    }

    @Override // buffers.BufferRecycler
    public final void onStart(int bufferCount, FrameSize size, BufferListener listener) {
        super.onStart(bufferCount, size, listener);
        // bufferSize and poolSize are read after super.onStart has run.
        int length = bufferSize;
        for (int i = 0; i < poolSize; i++) {
            if (bufferMode != 0) {
                byte[] buffer = new byte[length];
                throw null;
            }
            byte[] buffer = new byte[length];
            CameraController engine = this.engine;
            CameraStateTracker stateTracker = engine.stateTracker;
            CameraState currentState = stateTracker.currentState;
            CameraState engineState = CameraState.ENGINE;
            // A buffer allocated while this check fails is never handed to the camera.
            if (currentState.isAtLeast(engineState) && stateTracker.targetState.isAtLeast(engineState)) {
                engine.camera.addCallbackBuffer(buffer);
            }
        }
    }
}
