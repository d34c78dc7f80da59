/*
 * Bitmap helpers. They draw a View into a new ARGB bitmap, read the current GL framebuffer into a
 * bitmap on the GL thread, decode image bytes with a downsampling fallback, and rescale a bitmap
 * by compressing it to JPEG and decoding it again. scaleByStreaming and the out-of-memory path of
 * bytesToBitmap both end in scaledBitmapFromStream. That method decodes one buffered stream twice,
 * first for bounds and then for pixels.
 */
package mobi.cylerix.cameraGL.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class Graphics {

	// ********************************** METHODS ************************************
	public static Bitmap
		bitmapFromView(View view, int width, int height) {
			// create bitmap
			Bitmap
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			// create canvas
			Canvas
				canvas = new Canvas(bitmap);

			// draw view
			view.draw(canvas);

			return bitmap;
		}
	private static ByteArrayInputStream
		bitmapToStream(Bitmap bitmap) {
			ByteArrayOutputStream
				byteArrayOutputStream = new ByteArrayOutputStream();

			// Compresses to JPEG at a fixed quality of 75, so any alpha channel is lost before
			// rescaling.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
			byte[]
				byteArray = byteArrayOutputStream.toByteArray();

			return new ByteArrayInputStream(byteArray);
		}
	public static Bitmap
		bytesToBitmap(final byte[] byteData, final int photoWidth, final int photoHeight) {
			Bitmap
				decodedBitmap;
			try {
				// Decodes at full size first; only an OutOfMemoryError falls back to downsampling
				// with photoWidth and photoHeight as targets.
				decodedBitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
			} catch (OutOfMemoryError ex) {
				Console.exception(Graphics.class, ex);
				decodedBitmap = Graphics.scaledBitmapFromStream(new ByteArrayInputStream(byteData), photoWidth, photoHeight);
			}

			return decodedBitmap;
		}
	public static void
		captureBitmap(final GLSurfaceView glSurfaceView, final IBitmapCapture iBitmapCapture) {
			// glReadPixels needs the GL context to be current, so the read runs on the
			// GLSurfaceView's render thread through queueEvent, and onReady is called on that
			// thread, not the caller's.
			glSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					// (1) get EGL10
					EGL10
						egl = (EGL10) EGLContext.getEGL();

					// (2) get GL 10
					GL10
						gl = (GL10) egl.eglGetCurrentContext().getGL();

					// (3) create bitmap
					Bitmap bitmap = createBitmapFromGLSurface(0, 0, glSurfaceView.getWidth(), glSurfaceView.getHeight(), gl);

					// (4) proceed bitmap
					if (iBitmapCapture != null) {
						iBitmapCapture.onReady(bitmap);
					}
				}
			});
		}
	private static Bitmap
		createBitmapFromGLSurface(int x, int y, int w, int h, GL10 gl) {
			int
				bitmapBuffer[] = new int[w * h];
			int
				bitmapSource[] = new int[w * h];
			IntBuffer
				intBuffer = IntBuffer.wrap(bitmapBuffer);
			intBuffer.position(0);
			try {
				gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
				int offset1, offset2;
				// GL rows start at the bottom of the image, so source row i is written to row h -
				// i - 1 to flip the image upright.
				for (int i = 0; i < h; i++) {
					offset1 = i * w;
					offset2 = (h - i - 1) * w;
					for (int j = 0; j < w; j++) {
						// Swaps the low and third bytes and keeps the other two, turning the GL
						// byte order into Android's ARGB int; for example 0x80112233 becomes
						// 0x80332211.
						int texturePixel = bitmapBuffer[offset1 + j];
						int blue = (texturePixel >> 16) & 0xff;
						int red = (texturePixel << 16) & 0x00FF0000;
						int pixel = (texturePixel & 0xFF00FF00) | red | blue;
						bitmapSource[offset2 + j] = pixel;
					}
				}
			} catch (GLException ex) {
				Console.exception(Graphics.class, ex);
				return null;
			}
			return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
		}
	public static Bitmap
		scaleByStreaming(Bitmap bitmap, int bitmapWidth, int bitmapHeight) {
			ByteArrayInputStream
				byteArrayInputStream = Graphics.bitmapToStream(bitmap);

			return Graphics.scaledBitmapFromStream(byteArrayInputStream, bitmapWidth, bitmapHeight);
		}
	public static Bitmap
		scaledBitmapFromStream(InputStream inputStream, int bitmapWidth, int bitmapHeight) {
			// return in case of invalid input
			if (inputStream == null || bitmapHeight == 0 || bitmapHeight == 0) {
				Console.error(Graphics.class, "inputStream == null || bitmapHeight == 0 || bitmapHeight == 0");
				return (null);
			}

			BufferedInputStream
				bufferedInputStream = new BufferedInputStream(inputStream, 32 * 1024);
			try {
				// decode bitmap
				BitmapFactory.Options
					options = new BitmapFactory.Options();
				// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				// scaling if needed
				if (bitmapWidth > 0 && bitmapHeight > 0) {
					// Scaling runs only when both targets are positive; otherwise the image is
					// decoded at its full size.
					BitmapFactory.Options justBoundsOptions = new BitmapFactory.Options();
					justBoundsOptions.inJustDecodeBounds = true;
					// mark lets reset rewind after the bounds pass. If that pass read past the 32
					// KB limit, reset can throw IOException, which returns null below.
					bufferedInputStream.mark(32 * 1024);
					BitmapFactory.decodeStream(bufferedInputStream, null, justBoundsOptions);
					bufferedInputStream.reset();
					// inSampleSize takes the smaller whole ratio, at least 1: 4000x3000 to
					// 1000x1000 gives min(4, 3) = 3, which BitmapFactory rounds down to a power of
					// two, 2.
					int
						originalWidth = justBoundsOptions.outWidth,
						originalHeight = justBoundsOptions.outHeight;

					// check for next possible scale
					options.inSampleSize = Math.max(1, Math.min(originalWidth / bitmapWidth, originalHeight / bitmapHeight));
				}

				return BitmapFactory.decodeStream(bufferedInputStream, null, options);
			} catch (IOException ex) {
				Console.exception(Graphics.class, ex);
				return null;
			} finally {
				try {
					// Closing the buffered stream in every case also closes the caller's
					// inputStream.
					bufferedInputStream.close();
				} catch (IOException ex) {
					Console.exception(Graphics.class, ex);
				}
			}
		}
}
