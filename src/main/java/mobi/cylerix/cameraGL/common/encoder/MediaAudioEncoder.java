/*
 * Records mono 16-bit PCM from the device microphone and feeds it to an AAC encoder as the audio
 * half of an encoder attached to a MediaMuxerWrapper. prepare creates and starts the MediaCodec
 * and reports to the listener. startRecording then launches a single capture thread that opens the
 * first working AudioRecord source and pushes fixed-size chunks through the inherited encode with
 * a timestamp from getPTSUs. The thread loops while the inherited capturing flag is set and no
 * stop request or end of stream is seen. On exit it stops and releases the AudioRecord itself.
 */
package mobi.cylerix.cameraGL.common.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

import mobi.cylerix.cameraGL.tools.Console;

public class MediaAudioEncoder extends MediaEncoder {
    private static final String TAG = "MediaAudioEncoder";

    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    /**
     * Used as the byte size of each read: each read takes at most 1024 bytes, which is 512 16-bit
     * mono samples.
     */
    public static final int SAMPLES_PER_FRAME = 1024;	// AAC, bytes/frame/channel
    /**
     * Multiplied by SAMPLES_PER_FRAME for a preferred AudioRecord buffer of 30720 bytes.
     */
    public static final int FRAMES_PER_BUFFER = 30; // AAC, frame/buffer/sec

    // audio sources tried in order until one initializes
    private static final int[] AUDIO_SOURCES = {
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION};

    /**
     * Non-null while a capture thread exists; it keeps startRecording from launching a second
     * thread.
     */
    private AudioThread mAudioThread = null;

    /**
     * Instantiates a new media audio encoder.
     *
     * @param muxer     the muxer
     * @param listener  the listener
     */
    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoder.MediaEncoderListener listener) {
        super(muxer, listener);
    }

    /* (non-Javadoc)
     * @see mobi.cylerix.cameraGL.common.encoder.MediaEncoder#prepare()
     */
    @Override
    protected void prepare() {
        Log.v(TAG, "prepare:");
        // Reset before the codec lookup, so an early return still leaves no track index, no end of
        // stream and the muxer marked not started.
        mTrackIndex = -1;
        mIsEOS = false;
        mMuxerStarted = false;

        MediaCodecSupport mediaCodec = new MediaCodecSupport(false);
        MediaCodecInfo audioCodecInfo = mediaCodec.getInfo(MIME_TYPE);

        // Without a matching encoder, prepare returns before creating a codec and the listener is
        // not told.
        if (audioCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + MIME_TYPE);
            return;
        }
        Log.i(TAG, "selected codec: " + audioCodecInfo.getName());

        // Sample rate 44100 and one channel match the AudioRecord settings in the capture thread,
        // so the PCM handed over matches the configured format.
        final MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        Log.i(TAG, "format: " + audioFormat);

        try {
            mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (IOException e) {
            Console.exception(getClass(), e);
        }

        // configure must precede start; the encode flag makes this instance an encoder rather than
        // a decoder.
        mMediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        Log.i(TAG, "prepare finishing");
        // A listener exception is logged and swallowed, so prepare still completes.
        if (mListener != null) {
            try {
                mListener.onPrepared(this);
            } catch (final Exception e) {
                Log.e(TAG, "prepare:", e);
            }
        }
    }

    /* (non-Javadoc)
     * @see mobi.cylerix.cameraGL.common.encoder.MediaEncoder#release()
     */
    @Override
    protected void release() {
        // Dropping the reference does not stop the thread, which exits through the capture flags;
        // a later startRecording can then create a new one.
        mAudioThread = null;
        super.release();
    }

    /* (non-Javadoc)
     * @see mobi.cylerix.cameraGL.common.encoder.MediaEncoder#startRecording()
     */
    @Override
    protected void startRecording(){
        // super runs first so the inherited capture state is set before the new thread checks it.
        super.startRecording();
        // create and execute audio capturing thread using internal mic
        if (mAudioThread == null) {
            mAudioThread = new AudioThread();
            mAudioThread.start();
        }
    }

    /**
     * the audio recording thread
     * runs on a thread of THREAD_PRIORITY_URGENT_AUDIO
     */
    private class AudioThread extends Thread {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            try {
                final int minBufferSize = AudioRecord.getMinBufferSize(
                        SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                int bufferSize = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
                // Falls back to twice the minimum, rounded up to whole 1024-byte chunks; e.g. a
                // minimum of 40000 gives (39 + 1) × 1024 × 2 = 81920 bytes.
                if (bufferSize < minBufferSize)
                    bufferSize = ((minBufferSize / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;

                AudioRecord audioRecord = null;
                for (final int source : AUDIO_SOURCES) {
                    try {
                        audioRecord = new AudioRecord(
                                source, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                        // A source that is constructed but does not initialize is released at
                        // once, so at most one AudioRecord is held.
                        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            audioRecord.release();
                            audioRecord = null;
                        }
                    } catch (final Exception e) {
                        Console.exception(getClass(), e);
                        audioRecord = null;
                    }
                    if (audioRecord != null) break;
                }
                if (audioRecord != null) {
                    try {
                        // If capturing has already ended, the record is released without ever
                        // being started.
                        if (mIsCapturing) {
                            Log.v(TAG, "AudioThread:start audio recording");
                            final ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
                            int readBytes;
                            audioRecord.startRecording();
                            try {
                                while (mIsCapturing && !mRequestStop && !mIsEOS) {
                                    // read audio data from internal mic
                                    buf.clear();
                                    readBytes = audioRecord.read(buf, SAMPLES_PER_FRAME);
                                    if (readBytes > 0) {
                                        // set audio data to encoder
                                        buf.position(readBytes);
                                        buf.flip();
                                        encode(buf, readBytes, getPTSUs());
                                        frameAvailableSoon();
                                    }
                                }
                                // A final call follows the loop whether or not any chunk was read.
                                frameAvailableSoon();
                            } finally {
                                // Stopping in finally halts capture even if encoding throws; the
                                // release follows in the outer finally.
                                audioRecord.stop();
                            }
                        }
                    } finally {
                        audioRecord.release();
                    }
                } else {
                    Console.error(getClass(), "failed to initialize AudioRecord");
                }
            } catch (final Exception e) {
                // Any failure ends the thread after logging; the encoder is not notified.
                Console.exception(getClass(), e);
            }
            Log.v(TAG, "AudioThread:finished");
        }
    }
}
