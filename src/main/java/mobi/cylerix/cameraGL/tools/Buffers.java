/*
 * Wraps MediaCodec buffer calls so that each one reports failure as a sentinel instead of
 * throwing: -1 for dequeue indices, null for buffers and arrays, false for queue and release. Each
 * failure is logged through Console with the caller's class. When SystemInfo.isLaterThanAPI20 is
 * true, the single-buffer getters ask the codec by index. Otherwise they index into an array that
 * the caller fetched earlier with getInputBuffers or getOutputBuffers and passed back in; on the
 * newer path those array getters return null.
 */
package mobi.cylerix.cameraGL.tools;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class Buffers {

	// ********************************** VARIABLES **********************************
	public static final Object
		NO_RESULT = null;

	// ********************************** METHODS ************************************
	public static int
		dequeueInputBuffer(Class<?> invoker, MediaCodec mediaCodec, long time) {
			// A null codec is logged and mapped to -1, the same value a caught
			// IllegalStateException gives and the same as MediaCodec.INFO_TRY_AGAIN_LATER, so
			// callers handle all three alike.
			if (mediaCodec == null) {
				Console.error(invoker, "mediaCodec == null");
				return (-1);
			}

			try {
				return mediaCodec.dequeueInputBuffer(time);
			} catch (IllegalStateException ex) {
				Console.exception(invoker, ex);
				return (-1);
			}
		}

	public static int
		dequeueOutputBuffer(Class<?> invoker, MediaCodec mediaCodec, MediaCodec.BufferInfo bufferInfo, long time) {
			if (mediaCodec == null) {
				Console.error(invoker, "mediaCodec == null");
				return (-1);
			}

			try {
				// On success the codec's own result is passed through: a buffer index or a
				// negative info code. The codec fills bufferInfo.
				return mediaCodec.dequeueOutputBuffer(bufferInfo, time);
			} catch (IllegalStateException ex) {
				Console.exception(invoker, ex);
				return (-1);
			}
		}

	@TargetApi(21)
	public static ByteBuffer
		getInputBuffer(Class<?> invoker, MediaCodec mediaCodec, int index, ByteBuffer[] decoderInputBuffers) {
			if (mediaCodec == null) {
				Console.error(invoker, "mediaCodec == null");
				return ((ByteBuffer) Buffers.NO_RESULT);
			}

			ByteBuffer
				inputBuffer;
			// On this path decoderInputBuffers is ignored and may be null.
			if (SystemInfo.isLaterThanAPI20() == true) {
				try {
					inputBuffer = mediaCodec.getInputBuffer(index);
				} catch (IllegalStateException ex) {
					Console.exception(invoker, ex);
					return ((ByteBuffer) Buffers.NO_RESULT);
				}
			} else {
				// On the array path, index must come from a prior dequeue and lie inside the
				// array, because it is not range-checked here.
				if (decoderInputBuffers == null || decoderInputBuffers.length == 0) {
					Console.error(invoker, "decoderInputBuffers == null || decoderInputBuffers.length == 0");
					return ((ByteBuffer) Buffers.NO_RESULT);
				}

				inputBuffer = decoderInputBuffers[index];
			}

			return inputBuffer;
		}

	public static ByteBuffer[]
		getInputBuffers(Class<?> invoker, MediaCodec mediaCodec) {
			if (mediaCodec == null) {
				Console.error(invoker, "mediaCodec == null");
				return ((ByteBuffer[]) Buffers.NO_RESULT);
			}

			ByteBuffer[]
				inputBuffers = ((ByteBuffer[]) Buffers.NO_RESULT);
			// Only the older path fetches the array; on the newer path, or when the codec throws,
			// the result stays null.
			if (SystemInfo.isLaterThanAPI20() == false) {
				try {
					inputBuffers = mediaCodec.getInputBuffers();
				} catch (IllegalStateException ex) {
					Console.exception(invoker, ex);
				}
			}

			return inputBuffers;
		}

	@TargetApi(21)
	public static ByteBuffer
		getOutputBuffer(Class<?> invoker, MediaCodec mediaCodec, int index, ByteBuffer[] encoderOutputBuffers) {
			if (mediaCodec == null) {
				Console.error(invoker, "mediaCodec == null");
				return ((ByteBuffer) Buffers.NO_RESULT);
			}

			ByteBuffer
				outputBuffer;
			if (SystemInfo.isLaterThanAPI20() == true) {
				try {
					outputBuffer = mediaCodec.getOutputBuffer(index);
				} catch (IllegalStateException ex) {
					Console.exception(invoker, ex);
					return ((ByteBuffer) Buffers.NO_RESULT);
				}
			} else {
				if (encoderOutputBuffers == null || encoderOutputBuffers.length == 0) {
					Console.error(invoker, "encoderOutputBuffers == null || encoderOutputBuffers.length == 0");
					return ((ByteBuffer) Buffers.NO_RESULT);
				}

				outputBuffer = encoderOutputBuffers[index];
			}

			return outputBuffer;
		}

	public static ByteBuffer[]
		getOutputBuffers(Class<?> invoker, MediaCodec mediaCodec) {
			if (mediaCodec == null) {
				Console.error(invoker, "mediaCodec == null");
				return ((ByteBuffer[]) Buffers.NO_RESULT);
			}

			ByteBuffer[]
				outputBuffers = null;
			// Same split as getInputBuffers: the result is null whenever the per-index API is in
			// use.
			if (SystemInfo.isLaterThanAPI20() == false) {
				try {
					outputBuffers = mediaCodec.getOutputBuffers();
				} catch (IllegalStateException ex) {
					Console.exception(invoker, ex);
					return ((ByteBuffer[]) Buffers.NO_RESULT);
				}
			}

			return outputBuffers;
		}

	public static boolean
		queueInputBuffer(Class<?> invoker, MediaCodec mediaCodec, int index, int offset, int size, long presentationTimeUs, int flags) {
			if (mediaCodec == null) {
				Console.error(invoker, "mediaCodec == null");
				return (false);
			}

			try {
				// flags and presentationTimeUs go straight to the codec; a CryptoException is
				// caught along with IllegalStateException.
				mediaCodec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
				return (true);
			} catch (MediaCodec.CryptoException | IllegalStateException ex) {
				Console.exception(invoker, ex);
				return (false);
			}
		}

	public static boolean
		releaseOutputBuffer(Class<?> invoker, MediaCodec mediaCodec, int index, boolean render) {
			if (mediaCodec == null) {
				Console.error(invoker, "mediaCodec == null");
				return (false);
			}

			try {
				// With render true the codec draws the buffer to its output surface; with false it
				// only takes the buffer back.
				mediaCodec.releaseOutputBuffer(index, render);
				return (true);
			} catch (IllegalStateException ex) {
				Console.exception(invoker, ex);
				return (false);
			}
		}
}
