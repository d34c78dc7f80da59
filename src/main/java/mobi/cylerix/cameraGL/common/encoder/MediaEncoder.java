/*
 * Runs one codec's output side on its own thread and hands encoded samples to the shared
 * MediaMuxerWrapper. The constructor registers with the muxer and starts the drain thread;
 * subclasses create mMediaCodec in prepare(), then startRecording() sets mIsCapturing and each
 * frameAvailableSoon() adds one drain request that run() consumes. stopRecording() makes run()
 * drain, end the input stream, drain up to the end-of-stream buffer and release. mSync guards the
 * request counter and the flags shared between caller threads and the drain thread.
 */
package mobi.cylerix.cameraGL.common.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import mobi.cylerix.cameraGL.tools.Console;

/**
 * One track of a MediaMuxerWrapper recording. Building an encoder adds it to the muxer and starts
 * its drain thread, which moves encoded output into the muxer each time frameAvailableSoon()
 * signals, until end of stream.
 */
public abstract class MediaEncoder implements Runnable {
    /**
     * Each dequeue of an input or output buffer waits up to 10 ms (10 000 µs).
     */
    private static final int TIMEOUT_USEC = 10000;

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);
        void onStopped(MediaEncoder encoder);
    }

    /**
     * Lock and wait/notify monitor shared by the caller threads and the drain thread.
     */
    protected final Object mSync = new Object();
    protected volatile boolean mIsCapturing;
    protected volatile boolean mRequestStop;
    /**
     * Set once end of stream has been queued; drain() then keeps polling for the end-of-stream
     * output instead of giving up after a few empty polls.
     */
    protected boolean mIsEOS;
    /**
     * True once this encoder's track is added to the muxer; release() calls muxer.stop() only
     * then, so each stop() matches one start().
     */
    protected boolean mMuxerStarted;
    protected int mTrackIndex;
    protected MediaCodec mMediaCodec;
    protected final WeakReference<MediaMuxerWrapper> mWeakMuxer;
    protected final MediaEncoderListener mListener;

    /**
     * Pending drain requests: frameAvailableSoon() adds one and run() takes one per pass, so two
     * quick frames give two drains.
     */
    private int mRequestDrain;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Presentation time of the last written sample, used as the floor for getPTSUs().
     */
    private long mPrevOutputPTSUs = 0;

    public MediaEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener) {
        if (muxer == null)
            throw new NullPointerException("MediaMuxerWrapper is null");
        // If the muxer object is gone, getOutputPath() returns null and drain() returns without
        // writing.
        mWeakMuxer = new WeakReference<>(muxer);
        mListener = listener;
        muxer.addEncoder(this);
        // mSync is held while the thread starts, so run() cannot reach its notify() until wait()
        // below has released the lock; the constructor returns only once the drain thread is
        // running, and that notify cannot be lost.
        synchronized (mSync) {
            mBufferInfo = new MediaCodec.BufferInfo();
            new Thread(this, getClass().getSimpleName()).start();
            try {
                mSync.wait();
            } catch (final InterruptedException e) {
                Console.exception(getClass(), e);
            }
        }
    }

    public String getOutputPath() {
        final MediaMuxerWrapper muxer = mWeakMuxer.get();
        return muxer != null ? muxer.getOutputPath() : null;
    }

    /**
     * Wakes the drain thread. Returns false once capturing has stopped.
     */
    public boolean frameAvailableSoon() {
        synchronized (mSync) {
            if (!mIsCapturing || mRequestStop)
                return false;
            mRequestDrain++;
            mSync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        // Clears stale stop and drain requests and wakes the waiting constructor.
        synchronized (mSync) {
            mRequestStop = false;
            mRequestDrain = 0;
            mSync.notify();
        }
        boolean isRunning = true;
        boolean localRequestStop;
        boolean localRequestDrain;
        // Flags are copied under the lock and the codec work runs outside it, so
        // frameAvailableSoon() never waits for a drain.
        while (isRunning) {
            synchronized (mSync) {
                localRequestStop = mRequestStop;
                localRequestDrain = (mRequestDrain > 0);
                if (localRequestDrain)
                    mRequestDrain--;
            }
            // Stop order: flush what is ready, queue end of stream, drain until the end-of-stream
            // buffer appears, then free the codec and this encoder's share of the muxer.
            if (localRequestStop) {
                drain();
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            if (localRequestDrain) {
                drain();
            } else {
                synchronized (mSync) {
                    try {
                        // Sleeps until frameAvailableSoon(), startRecording() or stopRecording()
                        // notify; an interrupt leaves the loop.
                        mSync.wait();
                    } catch (final InterruptedException e) {
                        break;
                    }
                }
            }
        }
        // After the loop, frameAvailableSoon() and stopRecording() see the encoder as stopped and
        // return early.
        synchronized (mSync) {
            mRequestStop = true;
            mIsCapturing = false;
        }
    }

    protected abstract void prepare() throws IOException;

    protected void startRecording() {
        synchronized (mSync) {
            mIsCapturing = true;
            mRequestStop = false;
            mSync.notifyAll();
        }
    }

    /**
     * Ignored unless capturing and not already stopping, so a second call adds nothing.
     */
    protected void stopRecording() {
        synchronized (mSync) {
            if (!mIsCapturing || mRequestStop)
                return;
            mRequestStop = true;
            mSync.notifyAll();
        }
    }

    /**
     * Tells the listener first, then stops the codec, then lets the muxer count this encoder down;
     * a failure in one step is logged and the next step still runs.
     */
    protected void release() {
        try {
            if (mListener != null)
                mListener.onStopped(this);
        } catch (final Exception e) {
            Console.exception(getClass(), e);
        }
        mIsCapturing = false;
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (final Exception e) {
                Console.exception(getClass(), e);
            }
            mMediaCodec = null;
        }
        if (mMuxerStarted) {
            final MediaMuxerWrapper muxer = mWeakMuxer.get();
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (final Exception e) {
                    Console.exception(getClass(), e);
                }
            }
        }
        mBufferInfo = null;
    }

    protected void signalEndOfInputStream() {
        // Byte-buffer encoders end with an empty buffer flagged end of stream.
        encode(null, 0, getPTSUs());
    }

    /**
     * Queues length bytes of buffer (null for end of stream) as input at the given time.
     */
    protected void encode(final ByteBuffer buffer, final int length, final long presentationTimeUs) {
        // Nothing is queued before startRecording() or after release().
        if (!mIsCapturing || mMediaCodec == null)
            return;
        // Retries until an input buffer frees up, each try waiting up to TIMEOUT_USEC.
        while (mIsCapturing) {
            final int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (inputBufferIndex >= 0) {
                final ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
                inputBuffer.clear();
                if (buffer != null)
                    inputBuffer.put(buffer);
                // A length of 0 or less marks end of stream, which is what
                // signalEndOfInputStream() sends with (null, 0).
                if (length <= 0) {
                    mIsEOS = true;
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, length, presentationTimeUs, 0);
                }
                break;
            }
        }
    }

    /**
     * Moves encoded output into the muxer; the first format change adds this track and starts the
     * muxer once every encoder has its track.
     */
    protected void drain() {
        if (mMediaCodec == null)
            return;
        final MediaMuxerWrapper muxer = mWeakMuxer.get();
        if (muxer == null)
            return;
        // Consecutive empty polls; reset after each written sample.
        int count = 0;
        while (mIsCapturing) {
            final int encoderStatus = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Before end of stream, six empty polls in a row (about 60 ms) end this drain;
                // after it, polling goes on until the end-of-stream buffer arrives.
                if (!mIsEOS && ++count > 5)
                    break;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A codec reports its output format once, and the muxer cannot take a second track
                // for the same encoder.
                if (mMuxerStarted)
                    throw new RuntimeException("format changed twice");
                final MediaFormat format = mMediaCodec.getOutputFormat();
                mTrackIndex = muxer.addTrack(format);
                mMuxerStarted = true;
                // start() is true only for the last encoder to add its track; earlier ones wait
                // here, rechecking every 100 ms or when start() calls notifyAll(), so no sample is
                // written before the muxer runs.
                if (!muxer.start()) {
                    synchronized (muxer) {
                        while (!muxer.isStarted()) {
                            try {
                                muxer.wait(100);
                            } catch (final InterruptedException e) {
                                break;
                            }
                        }
                    }
                }
            } else if (encoderStatus >= 0) {
                final ByteBuffer encodedData = mMediaCodec.getOutputBuffer(encoderStatus);
                // Codec config data is not written as a sample; size 0 skips the write below while
                // the buffer is still released.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                    mBufferInfo.size = 0;
                if (mBufferInfo.size != 0 && encodedData != null) {
                    count = 0;
                    if (!mMuxerStarted)
                        throw new RuntimeException("drain: muxer hasn't started");
                    // Samples are stamped at write time rather than with the codec's time, kept
                    // non-decreasing by getPTSUs().
                    mBufferInfo.presentationTimeUs = getPTSUs();
                    muxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                    mPrevOutputPTSUs = mBufferInfo.presentationTimeUs;
                }
                // Every dequeued buffer goes back to the codec, written or not.
                mMediaCodec.releaseOutputBuffer(encoderStatus, false);
                // End-of-stream output stops capturing, which ends both this loop and any later
                // drain.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsCapturing = false;
                    break;
                }
            }
        }
    }

    /**
     * Presentation time in microseconds, never below the last one written.
     */
    protected long getPTSUs() {
        // Example: if the clock reads 5 000 µs after a sample was written at 5 200 µs, 5 200 is
        // returned.
        long result = System.nanoTime() / 1000L;
        if (result < mPrevOutputPTSUs)
            result = mPrevOutputPTSUs;
        return result;
    }
}
