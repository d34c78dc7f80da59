/*
 * Reads basic facts about a video file. Duration and size come from the format of its first video
 * track, which a MediaExtractor finds and is then released. Rotation comes from a
 * MediaMetadataRetriever opened at construction. Tracks are classed by whether their MIME type
 * contains "audio" or "video". When no video format could be read, the stored format is null and
 * the duration and resolution getters return 0.
 */
package mobi.cylerix.cameraGL.tools;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class VideoDataExtractor {
    /**
     * Track type codes compared with getTrackType results, not track indexes.
     */
    private static final int UNKNOW_TRACK = -1;
    private static final int VIDEO_TRACK = 0;
    private static final int AUDIO_TRACK = 1;
    private MediaFormat mMediaFormat;
    private MediaMetadataRetriever mMediaMetadataRetriever;

    public VideoDataExtractor(String filePathIn) {
        mMediaFormat = getMediaFormat(filePathIn);
        mMediaMetadataRetriever = new MediaMetadataRetriever();
        // An IllegalArgumentException from an invalid path is swallowed, leaving the retriever
        // without a source.
        try {
            mMediaMetadataRetriever.setDataSource(filePathIn);
        } catch (IllegalArgumentException e) {
        }
    }

    private MediaFormat getMediaFormat(final String filePath) {
        if (filePath == null || filePath.length() == 0) {
            Console.error(getClass(), "No file path");
            return null;
        }
        MediaExtractor mediaExtractor = null;
        try {
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(filePath);
            // Index of the first track whose MIME type is classed as video.
            final int track = getTrackIndex(mediaExtractor, VIDEO_TRACK);
            if (track == UNKNOW_TRACK) {
                Console.error(getClass(), "No video file detected, filePath: " + filePath);
                return null;
            }
            mediaExtractor.selectTrack(track);
            return mediaExtractor.getTrackFormat(track);
        } catch (IOException e) {
            Console.exception(getClass(), e);
            return null;
        } finally {
            // Released on every path, including the early returns and the IOException case.
            if (mediaExtractor != null) {
                mediaExtractor.release();
            }
        }
    }

    private int getTrackIndex(MediaExtractor mediaExtractor, int trackTypeId) {
        if (mediaExtractor == null) {
            return UNKNOW_TRACK;
        }
        final int numberOfTracks = mediaExtractor.getTrackCount();
        // Returns the first index whose type matches, or UNKNOW_TRACK when none does or the
        // extractor is null.
        for (int trackIterator = 0; trackIterator < numberOfTracks; trackIterator++) {
            final MediaFormat mediaFormat = mediaExtractor.getTrackFormat(trackIterator);
            final int trackId = getTrackType(mediaFormat);
            if (trackId == trackTypeId) {
                return trackIterator;
            }
        }
        return UNKNOW_TRACK;
    }

    private int getTrackType(MediaFormat mediaFormat) {
        if (mediaFormat == null || !mediaFormat.containsKey(MediaFormat.KEY_MIME)) {
            return UNKNOW_TRACK;
        }
        final String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        if (Text.isNotEmpty(mime)) {
            // "audio" is tested before "video": "video/avc" gives VIDEO_TRACK and
            // "audio/mp4a-latm" gives AUDIO_TRACK; anything else, including a missing MIME key, is
            // UNKNOW_TRACK.
            if (mime.contains("audio")) {
                return AUDIO_TRACK;
            } else if (mime.contains("video")) {
                return VIDEO_TRACK;
            }
        }
        return UNKNOW_TRACK;
    }

    public float getDurationInSeconds() {
        long durationInMicroSeconds = 0L;
        if (mMediaFormat != null) {
            durationInMicroSeconds = mMediaFormat.getLong(MediaFormat.KEY_DURATION);
        }
        if (durationInMicroSeconds == 0) {
            return 0;
        }
        // KEY_DURATION is in microseconds, so 12500000 gives 12.5 seconds.
        return durationInMicroSeconds / 1000000f;
    }

    public Resolution getResolution() {
        int width = 0;
        int height = 0;
        if (mMediaFormat != null) {
            width = mMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            height = mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        }
        // 0 by 0 when no video format was read.
        return new Resolution(width, height);
    }

    public int getRotation() {
        if (mMediaMetadataRetriever == null) {
            return 0;
        }
        final String rotationValue = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // Missing rotation metadata counts as 0 degrees; a value such as "90" is parsed to 90.
        final int rotation = rotationValue == null ? 0 : Integer.valueOf(rotationValue);
        try {
            // The retriever is released after this read and the field is not cleared.
            mMediaMetadataRetriever.release();
        } catch (java.io.IOException e) {
            // release() declares IOException since API 29; the rotation is already read.
        }
        return rotation;
    }

}
