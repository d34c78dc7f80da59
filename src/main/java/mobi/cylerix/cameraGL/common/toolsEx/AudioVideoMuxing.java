/*
 * Builds one MP4 in a single constructor call: it takes the first video track of one file and the
 * first audio track of the other, adds both to a new MediaMuxer, starts it, and copies every video
 * sample and then every audio sample unchanged. Any IOException or runtime failure is logged, and
 * the muxer and both extractors are still released.
 */
package mobi.cylerix.cameraGL.common.toolsEx;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

import mobi.cylerix.cameraGL.tools.Console;

/**
 * Writes pathOut from the audio track of pathAudio and the video track of pathVideo, copying the
 * samples as they are. A source without the track adds nothing; failures are logged.
 */
public class AudioVideoMuxing {
    /**
     * Each sample is read into one 1 MiB heap buffer.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    public AudioVideoMuxing(String pathAudio, String pathVideo, String pathOut) {
        MediaMuxer muxer = null;
        final MediaExtractor video = new MediaExtractor();
        final MediaExtractor audio = new MediaExtractor();
        try {
            muxer = new MediaMuxer(pathOut, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            video.setDataSource(pathVideo);
            audio.setDataSource(pathAudio);
            // All tracks must be added before muxer.start().
            final int videoTrack = addTrack(muxer, video, "video/");
            final int audioTrack = addTrack(muxer, audio, "audio/");
            muxer.start();
            copy(muxer, video, videoTrack);
            copy(muxer, audio, audioTrack);
            muxer.stop();
        } catch (IOException | RuntimeException e) {
            Console.exception(getClass(), e);
        } finally {
            if (muxer != null)
                muxer.release();
            video.release();
            audio.release();
        }
    }

    /**
     * Selects the first track whose MIME type begins with mimePrefix, so readSampleData() returns
     * its samples; returns -1 when none does.
     */
    private int addTrack(MediaMuxer muxer, MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            final MediaFormat format = extractor.getTrackFormat(i);
            final String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return muxer.addTrack(format);
            }
        }
        return -1;
    }

    /**
     * Sample flags from the extractor are passed on as codec buffer flags, hence the lint
     * suppression.
     */
    @SuppressLint("WrongConstant")
    private void copy(MediaMuxer muxer, MediaExtractor extractor, int track) {
        if (track < 0)
            return;
        final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // A negative size means the extractor has no more samples.
            info.size = extractor.readSampleData(buffer, 0);
            if (info.size < 0)
                break;
            info.offset = 0;
            info.presentationTimeUs = extractor.getSampleTime();
            info.flags = extractor.getSampleFlags();
            muxer.writeSampleData(track, buffer, info);
            extractor.advance();
        }
    }
}
