package mobi.cylerix.cameraGL.common.encoder;

import android.location.Location;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobi.cylerix.cameraGL.tools.ExternalStorage;

/**
 * Writes the tracks of its encoders into one .mp4. The muxer starts once every encoder has added
 * its track and stops when the last one stops.
 */
public class MediaMuxerWrapper {
    private static final String DIRECTORY = "instaweather/movies";

    private final String mOutputPath;
    private final MediaMuxer mMediaMuxer;
    private final List<MediaEncoder> mEncoders = new ArrayList<>();
    private int mStartedCount;
    private boolean mIsStarted;

    /**
     * pathOrExtension is either a whole output path or, starting with '.', the extension of a new
     * time-stamped file in the movies folder. The location, when given, is stored in the file.
     */
    public MediaMuxerWrapper(final String pathOrExtension, final Location location) throws IOException {
        if (pathOrExtension.startsWith(".")) {
            final String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + pathOrExtension;
            final File file = ExternalStorage.getMovies(DIRECTORY, name);
            if (file == null)
                throw new IOException("no movies folder");
            mOutputPath = file.getPath();
        } else {
            mOutputPath = pathOrExtension;
        }
        mMediaMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        if (location != null)
            mMediaMuxer.setLocation((float) location.getLatitude(), (float) location.getLongitude());
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    public void prepare() throws IOException {
        for (final MediaEncoder encoder : mEncoders)
            encoder.prepare();
    }

    public void startRecording() {
        for (final MediaEncoder encoder : mEncoders)
            encoder.startRecording();
    }

    public void stopRecording() {
        for (final MediaEncoder encoder : mEncoders)
            encoder.stopRecording();
    }

    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    void addEncoder(final MediaEncoder encoder) {
        mEncoders.add(encoder);
    }

    synchronized int addTrack(final MediaFormat format) {
        if (mIsStarted)
            throw new IllegalStateException("muxer already started");
        return mMediaMuxer.addTrack(format);
    }

    /**
     * Returns whether the muxer runs now, that is whether this was the last encoder to start.
     */
    synchronized boolean start() {
        mStartedCount++;
        if (mStartedCount == mEncoders.size()) {
            mMediaMuxer.start();
            mIsStarted = true;
            notifyAll();
        }
        return mIsStarted;
    }

    synchronized void stop() {
        mStartedCount--;
        if (mStartedCount <= 0 && mIsStarted) {
            mMediaMuxer.stop();
            mMediaMuxer.release();
            mIsStarted = false;
        }
    }

    synchronized void writeSampleData(final int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
        if (mStartedCount > 0 && mIsStarted)
            mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
    }
}
