/*
 * Camera preview backed by a TextureView: createPreview inflates the preview layout into the
 * CameraView, and getOutput hands out the view's SurfaceTexture as the camera's target.
 * applyRotation stores the rotation, posts a type-0 DispatchRunnable to the view and blocks until
 * it has applied the rotation transform.
 */
package app.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;

import app.tasks.CallbackRunner;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.otaliastudios.cameraview.CameraView;

import java.util.concurrent.ExecutionException;

public final class TextureCameraPreview extends PreviewBase {
    public View rootView;

    public TextureCameraPreview(Context context, CameraView cameraView) {
        super(context, cameraView);
    }

    @Override
    public final void applyRotation(int rotation) {
        this.rotation = rotation;
        TaskCompletionSource task = new TaskCompletionSource<>();
        ((TextureView) this.previewView).post(new DispatchRunnable(this, rotation, task, 0));
        try {
            // Waits for the posted transform; an interruption or failure ends the wait without
            // rethrowing.
            Tasks.await(task.getTask());
        } catch (InterruptedException | ExecutionException ignored) {
        }
    }

    @Override
    public final View createPreview(Context context, CameraView cameraView) {
        // Texture preview layout and the texture view inside it
        View root = LayoutInflater.from(context).inflate(2131558495, cameraView, false);
        // Index 0 places the preview beneath the CameraView's other children.
        cameraView.addView(root, 0);
        TextureView textureView = (TextureView) root.findViewById(2131363454);
        textureView.setSurfaceTextureListener(new ComponentHolder(this, 0));
        this.rootView = root;
        return textureView;
    }

    @Override
    public final Class getOutputClass() {
        return SurfaceTexture.class;
    }

    @Override
    public final Object getOutput() {
        // Null until the texture view's surface is available.
        return ((TextureView) this.previewView).getSurfaceTexture();
    }

    @Override
    public final View getRootView() {
        return this.rootView;
    }

    @Override
    public final boolean isTextureBased() {
        return true;
    }

    @Override
    public final void postSurfaceSetup() {
        ((TextureView) this.previewView).post(new CallbackRunner(this, 17));
    }
}
