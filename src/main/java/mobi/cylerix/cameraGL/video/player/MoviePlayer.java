package mobi.cylerix.cameraGL.video.player;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

import mobi.cylerix.cameraGL.tools.Buffers;
import mobi.cylerix.cameraGL.tools.Console;

/**
 * Plays the video track from a movie file through a Surface.
 */
public class MoviePlayer
{
	private File mSourceFile;
    private Surface mOutputSurface;

	private MediaCodec.BufferInfo mBufferInfo;

	/**
	 * Volatile because requestStop writes it from any thread while the decode loop reads it on the
	 * player thread.
	 */
	private volatile boolean mIsStopRequested;

	private boolean mLoop;

	private int mVideoWidth;
	private int mVideoHeight;

	private FrameCallback mFrameCallback;
	
	private static final String TAG = "MoviePlayer";
	private static final boolean VERBOSE = false;

	/**
	 * Interface to be implemented by a class that wants to be informed about
	 * timings, loops etc.
	 */
	public interface FrameCallback {
		/**
		 * Called immediately before the frame is rendered.
		 * 
		 * @param presentationTimeUsec The desired presentation time, in microseconds.
		 */
		public void preRender(long presentationTimeUsec);

		/**
		 * Called immediately after the frame render call returns.  The frame may not have
		 * actually been rendered yet.
		 */
		public void postRender();

		/**
		 * Called after the last frame of a looped movie has been rendered.
		 */
		public void loopReset();
	}

	/**
	 * Prepares playback in file
	 * 
	 * @param sourceFile The video file to decode
	 * @param surface The surface to render to
	 * @param frameCallback Callback object, or null
	 * @throws IOException 
	 */
	public MoviePlayer(File sourceFile, Surface surface, FrameCallback frameCallback)
	 throws IOException
	{
		this.mBufferInfo = new MediaCodec.BufferInfo();

		this.mSourceFile     = sourceFile;
		this.mOutputSurface  = surface;
		this.mFrameCallback  = frameCallback;

		// Pop the file open and pull out the video characteristics.
		MediaExtractor extractor = null;
		try {
			extractor = new MediaExtractor();
			extractor.setDataSource(sourceFile.toString());
			int trackIndex = selectTrack(extractor);
			// With no video track the constructor returns normally and leaves width and height at
			// 0. play then throws for the same file.
			if (trackIndex < 0) {
				Console.error(getClass(), "No video track found in " + this.mSourceFile);
				return;
			}
			extractor.selectTrack(trackIndex);
			MediaFormat format = extractor.getTrackFormat(trackIndex);
			this.mVideoWidth  = format.getInteger(MediaFormat.KEY_WIDTH);
			this.mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
		}
		finally {
			if (extractor != null) {
				extractor.release();
			}
		}
	}

	/**
	 * Start decoding the video and putting the contents on the surface
	 * specified in SurfaceTexture(External type)
	 * @throws IOException 
	 */
	public void play() throws IOException
	{
		// Cleared at the start, so a stop requested before play begins is discarded.
		this.mIsStopRequested = false;

		if (!this.mSourceFile.canRead()) {
			throw new FileNotFoundException("Unable to read " + mSourceFile);
		}

		MediaExtractor extractor = null;
		MediaCodec decoder = null;
		try {
			extractor = new MediaExtractor();
			extractor.setDataSource(mSourceFile.toString());

			int trackIndex = selectTrack(extractor);
			if (trackIndex < 0) {
				throw new RuntimeException("No video track found in " + mSourceFile);
			}
			extractor.selectTrack(trackIndex);

			MediaFormat format = extractor.getTrackFormat(trackIndex);

			// Create decoder & configure with surface(external type)
			decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
			decoder.configure(format, this.mOutputSurface, null, 0);
			decoder.start();

			doExtract(extractor, trackIndex, decoder, this.mFrameCallback);
		}
		finally {
			// release everything we grabbed
			if (decoder != null)
			{
				// stop can throw if the codec is already in an error state; catching it keeps the
				// decoder and extractor releases reachable.
				try {
					decoder.stop();
				}
				catch(IllegalStateException e) {
					Console.exception(getClass(), e);
				}
				decoder.release();
			}

			if (extractor != null) {
				extractor.release();
			}
		}
	}

	/**
	 * Work loop.  We execute here until we run out of video or are told to stop.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void doExtract(MediaExtractor extractor, int trackIndex, MediaCodec decoder, FrameCallback frameCallback)
	{
		// Each dequeue waits up to 10000 µs = 10 ms. With one input wait and one output wait per
		// pass, a stop request is seen within about 20 ms plus the time spent in frame callbacks.
		final int TIMEOUT_USEC = 10000;
		ByteBuffer[] decoderInputBuffers = Buffers.getInputBuffers(this.getClass(), decoder);

		long   firstInputTimeNsec   = -1L;
		boolean outputDone          = false;
		boolean inputDone           = false;

		while (!outputDone) {
			if (this.mIsStopRequested) {
				Log.d(TAG, "Stop requested");
				return;
			}

			// Feed more data to the decoder.
			if (!inputDone) {

				// Get input buffer index
				Integer inputBufIndex = Buffers.dequeueInputBuffer(this.getClass(), decoder, TIMEOUT_USEC);
				if (inputBufIndex == Buffers.NO_RESULT) {
					continue;
				}

				if (inputBufIndex >= 0) {
					if (firstInputTimeNsec == -1L) {
						firstInputTimeNsec = System.nanoTime();
					}

					// Get input buffer
					ByteBuffer inputBuf = Buffers.getInputBuffer(this.getClass(), decoder, inputBufIndex, decoderInputBuffers);
					if (inputBuf == Buffers.NO_RESULT) {
						continue;
					}

					// Read the sample data into the ByteBuffer.  This neither respects nor
					// updates inputBuf's position, limit, etc.
					int chunkSize = extractor.readSampleData(inputBuf, 0);
					// A negative size means the extractor has no more samples. The empty buffer
					// carries only the end-of-stream flag, and feeding stops until a loop restart
					// clears inputDone.
					if (chunkSize < 0) {
						// End of stream -- send empty frame with EOS flag set.
						if (!Buffers.queueInputBuffer(this.getClass(), decoder, inputBufIndex, 0/*offset*/, 0/*size*/, 0L/*presentationTimeUs*/, MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
							// On failure inputDone stays false, so end of stream is sent again on
							// a later pass.
							continue;
						}

						inputDone = true;
					}
					else {
						if (extractor.getSampleTrackIndex() != trackIndex) {
							Log.w(TAG, "WEIRD: got sample from track " + extractor.getSampleTrackIndex() + ", expected " + trackIndex);
						}

						long presentationTimeUs = extractor.getSampleTime();

						if (!Buffers.queueInputBuffer(this.getClass(), decoder, inputBufIndex, 0/*offset*/, chunkSize, presentationTimeUs/*presentationTimeUs*/, 0/*flags*/)) {
							// advance is skipped when queuing fails, so the same sample is read
							// again into a new buffer on a later pass.
							continue;
						}

						extractor.advance();
					}
				}
			}

			// Checks for and drains any available output from the codec.
			if (!outputDone) {

				// Get output buffer index
				int decoderStatus = Buffers.dequeueOutputBuffer(this.getClass(), decoder, this.mBufferInfo, TIMEOUT_USEC);
				// Output goes to a Surface, not to buffers this code reads, so a buffer change
				// needs no action.
				if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER || decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					continue;
				}

				if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					try {
						// The new format is fetched but not kept.
						decoder.getOutputFormat();
					}
					catch(IllegalStateException e) {
						Console.exception(getClass(), e);
					}
					continue;
				}

				if (decoderStatus < 0) {
					RuntimeException exception = new RuntimeException("unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
					Console.exception(getClass(), exception);
					return;
				}

				// Set to 0 after logging, so the startup lag is logged once per play.
				if (firstInputTimeNsec != 0) {
					// Log the delay from the first buffer of input to the first buffer
					// of output.
					long nowNsec = System.nanoTime();
					Log.d(TAG, "startup lag " + ((nowNsec - firstInputTimeNsec) / 1000000.0) + " ms");
					firstInputTimeNsec = 0;
				}

				boolean doLoop = false;
				// On end of stream with looping on, this last buffer is still released, then the
				// extractor and decoder are rewound. Without looping, the loop ends after this
				// buffer.
				if ((this.mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					if (this.mLoop) {
						doLoop = true;
					} else {
						outputDone = true;
					}
				}

				// Zero-size buffers, such as one carrying only the end-of-stream flag, are
				// released without rendering and get no callbacks.
				boolean doRender = (this.mBufferInfo.size != 0);

				if (doRender && (frameCallback != null)) {
					frameCallback.preRender(this.mBufferInfo.presentationTimeUs);
				}

				// As soon as we call releaseOutputBuffer, the buffer will be forwarded
				// to SurfaceTexture to convert to a texture.
				if (!Buffers.releaseOutputBuffer(this.getClass(), decoder, decoderStatus, doRender)) {
					Console.error(this.getClass(), "releaseOutputBuffer returns false");
				}

				if (doRender && (frameCallback != null)) {
					frameCallback.postRender();
				}

				if (doLoop) {
					Log.d(TAG, "Reached EOS, looping");
					extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

					try {
						// flush discards all queued input and pending output, so only samples from
						// the rewound position are decoded afterwards.
						decoder.flush();        // reset decoder state
					}
					catch(IllegalStateException e) {
						Console.exception(getClass(), e);
					}

					if (frameCallback != null) {
						frameCallback.loopReset();
					}
					inputDone = false;
				}
			}
		}
	}

	/**
	 * Selects the video track, if any.
	 * 
	 * @param extractor The extractor to use 
	 * 
	 * @return Index of the video track or -1 if no video track is found.
	 */
	private static int selectTrack(MediaExtractor extractor) {

		// Select the first video track we find, ignore the rest.
		int numTracks = extractor.getTrackCount();
		for (int i = 0; i < numTracks; i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			// Only the first video track is used; later ones are ignored.
			if (mime.startsWith("video/")) {
				return(i);
			}
		}

		return(-1);
	}

	/**
	 * Asks the player to stop.  Returns without waiting for playback to halt.
	 * <p>
	 * Called from arbitrary thread.
	 */
	public void requestStop() {
		this.mIsStopRequested = true;
	}

	/**
	 * Returns the width, in pixels, of the video.
	 */
	public int getVideoWidth() {
		return(this.mVideoWidth);
	}

	/**
	 * Returns the height, in pixels, of the video.
	 */
	public int getVideoHeight() {
		return(this.mVideoHeight);
	}

	/**
	 * Sets the loop mode.  If true, playback will loop forever.
	 */
	public void setLoopMode(boolean loopMode) {
		this.mLoop = loopMode;
	}

	/**
	 * Interface that must be defined by PlayTask clients.
	 */
	public static interface PlayerFeedback
	{
		/**
		 * Called when the movie has stopped or errored or been cancelled.
		 * <p>
		 * Called on the handler's thread.
		 */
		void playbackStopped();
	}

	/**
	 * Convenience class for playing a movie on a background thread.
	 * <p>
	 * Instantiate the object, then call execute() to start playback on a new thread.
	 * Call requestStop() to terminate playback and waitForStop() to wait for it to end.
	 */
	public static class PlayTask implements Runnable 
	{
		private static final int MSG_PLAY_STOPPED = 0;

		private LocalHandler mLocalHandler;

		private MoviePlayer    mPlayer;
		private PlayerFeedback mFeedback;
		private boolean        mDoLoop;
		private Thread         mThread;
		private boolean        mStopped = false;
		private final Object   mStopLock = new Object();

		/**
		 * Prepares new PlayTask.
		 * 
		 * @param player The player object, configured with control and output.
		 * @param fb Feedback object, notified through the handler when movie playing
		 *     has stopped.
		 */
		public PlayTask(MoviePlayer player, PlayerFeedback fb) {
			// Must run on a thread with a Looper: the LocalHandler binds to the creating thread's
			// looper, and playbackStopped is delivered there.
			this.mPlayer = player;
			this.mFeedback = fb;

			// Redirect onto the creating thread (because stopped callback originates on
			// the player thread).
			this.mLocalHandler = new LocalHandler();
		}

		/**
		 * Sets the loop mode.  If true, playback will loop forever.
		 */
		public void setLoopMode(boolean loopMode) {
			this.mDoLoop = loopMode;
		}

		/**
		 * Creates a new thread, and starts execution of the player.
		 */
		public void execute() {
			// Loop mode is copied only here, so setLoopMode after execute does not affect the
			// running playback.
			this.mPlayer.setLoopMode(this.mDoLoop);
			this.mThread = new Thread(this, "Movie Player");
			this.mThread.start();
		}

		/**
		 * Requests that the player stop.
		 * <p>
		 * Called from arbitrary thread.
		 */
		public void requestStop() {
			this.mPlayer.requestStop();
		}

		@Override
		public void run() {
			if (this.mPlayer == null) {
				return;
			}
			// finally runs even when play throws, so waiters are released and playbackStopped is
			// posted before the exception ends the thread.
			try {
				this.mPlayer.play();
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				// tell anybody waiting on us that we're done
				synchronized (this.mStopLock) {
					// mStopped is never reset; once it is set, waitForStop returns immediately.
					this.mStopped = true;
					this.mStopLock.notifyAll();
				}

				this.mLocalHandler.sendMessage(this.mLocalHandler.obtainMessage(MSG_PLAY_STOPPED, this.mFeedback));
			}
		}

		/**
		 * Waits for playback to stop.  Does not initiate the stop.
		 */
		public void waitForStop() {
			synchronized (this.mStopLock) {
				// The loop guards against spurious wakeups. Interrupts are swallowed, so the wait
				// ends only when run finishes.
				while (!this.mStopped) {
					try {
						this.mStopLock.wait();
					} catch (InterruptedException ie) {
						// discard
					}
				}
			}
		}

		/**
		 * Local Handler, for finishing up on the handler's thread.
		 */
		private static class LocalHandler extends Handler {

			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;

				switch (what) {
				case MSG_PLAY_STOPPED:
					// msg.obj carries the feedback object given to the constructor.
					PlayerFeedback fb = (PlayerFeedback) msg.obj;
					fb.playbackStopped();
					break;
				default:
					throw new RuntimeException("Unknown msg " + what);
				}
			}
		}
	}
}
