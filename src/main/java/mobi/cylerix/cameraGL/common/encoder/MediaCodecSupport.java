package mobi.cylerix.cameraGL.common.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.SystemInfo;

/**
 * Finds the first encoder on the device that lists a given MIME type.
 */
public class MediaCodecSupport {
    private boolean mIsVideo;

    /**
     * Instantiates a new media codec support.
     *
     * @param isVideo should find support for a media codec? (needed to identify audio or video)
     */
    public MediaCodecSupport(boolean isVideo) {
        mIsVideo = isVideo;
    }

    /**
     * Gets the codec by MIME type. (e.g.: "video/avc" or "audio/mp4a-latm")
     *
     * @param codecInfo  the codec info
     * @param MIME_TYPE  the mime  type
     * @return the codec
     */
    private MediaCodecInfo getCodecInfoBy(MediaCodecInfo codecInfo, final String MIME_TYPE) {
        MediaCodecInfo selectedCodec = null;
        final String[] types = codecInfo.getSupportedTypes();
        // A null or empty type list counts as no match.
        if (types == null || types.length == 0) return selectedCodec;

        for (int j = 0; j < types.length; j++) {
            // The comparison ignores case. On a match it returns codecInfo itself; otherwise it
            // returns null.
            if (types[j] != null && types[j].equalsIgnoreCase(MIME_TYPE)) {
                Console.info(getClass(), "codec:" + codecInfo.getName() + ",MIME=" + types[j]);
                selectedCodec = codecInfo;
                break;
            }
        }

        return selectedCodec;
    }

    /**
     * Gets the codec information since API 21.
     *
     * @return the codec information since API 21
     */
    @TargetApi(21)
    private MediaCodecInfo[] getCodecInfoSinceAPI21() {
        // ALL_CODECS lists every codec, not only the REGULAR_CODECS set.
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] mediaCodecInfo = codecList.getCodecInfos();
        return mediaCodecInfo;
    }

    /**
     * Select codec by Mime type  before API 21. (e.g.: "video/avc" or "audio/mp4a-latm")
     *
     * @param MIME_TYPE  the mime  type
     * @return the media codec info
     */
    private MediaCodecInfo selectCodecBeforeAPI21(final String MIME_TYPE) {
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            // Decoders report the same MIME types, so they are skipped here.
            if (codecInfo.isEncoder()) {
                MediaCodecInfo mediaCodecInfo = getCodecInfoBy(codecInfo, MIME_TYPE);
                if (mediaCodecInfo != null) {
                    return mediaCodecInfo;
                }
            }
        }
        return null;
    }

    /**
     * Select codec by Mime type  since API 21. (e.g.: "video/avc" or "audio/mp4a-latm")
     *
     * @param MIME_TYPE  the mime  type
     * @return the media codec info
     */
    @TargetApi(21)
    private MediaCodecInfo selectCodecSinceAPI21(final String MIME_TYPE) {
        MediaCodecInfo[] mediaCodecInfo = getCodecInfoSinceAPI21();
        // List order decides which matching encoder is chosen, because the first match is
        // returned.
        for (final MediaCodecInfo codecInfo : mediaCodecInfo) {
            if (codecInfo.isEncoder()) {
                MediaCodecInfo selectedCodec = getCodecInfoBy(codecInfo, MIME_TYPE);
                if (selectedCodec != null) {
                    return selectedCodec;
                }
            }
        }
        return null;
    }

    /**
     * Select codec.
     *
     * @param MIME_TYPE the mime type
     * @return the audio media codec info
     */
    public MediaCodecInfo getInfo(final String MIME_TYPE) {
        // From API 21 it uses the MediaCodecList instance; on older versions it falls back to the
        // static getCodecCount and getCodecInfoAt calls.
        if (SystemInfo.isLaterThanAPI20()) {

            return selectCodecSinceAPI21(MIME_TYPE);
        } else {
            return selectCodecBeforeAPI21(MIME_TYPE);
        }
    }
}
