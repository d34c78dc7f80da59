/*
 * Builds a video size and encoding description from a CamcorderProfile. It orients the frame for
 * portrait or landscape, derives the ratio and name from the oriented size, and copies the frame
 * rate, bit rates and codecs.
 */
package mobi.cylerix.camera.model;

import android.media.CamcorderProfile;

public class VideoModel extends BasePhotoVideoModel {

    private int mAudioBitRate;

    private int mAudioCodec;

    private int mFrameRate;

    private int mVideoBitRate;

    private int mVideoCodec;

    public VideoModel(CamcorderProfile camcorderProfile, boolean isPortrait) {

        // Portrait puts the shorter frame side in width and the longer in height, so a 1920 by
        // 1080 profile becomes 1080 by 1920.
        if (isPortrait) {

            mWidth = camcorderProfile.videoFrameWidth > camcorderProfile.videoFrameHeight ? camcorderProfile.videoFrameHeight : camcorderProfile.videoFrameWidth;

            mHeight = camcorderProfile.videoFrameHeight > camcorderProfile.videoFrameWidth ? camcorderProfile.videoFrameHeight : camcorderProfile.videoFrameWidth;

        }

        else {

            // Landscape does the reverse and puts the longer side in width.
            mWidth = camcorderProfile.videoFrameWidth > camcorderProfile.videoFrameHeight ? camcorderProfile.videoFrameWidth : camcorderProfile.videoFrameHeight;

            mHeight = camcorderProfile.videoFrameHeight > camcorderProfile.videoFrameWidth ? camcorderProfile.videoFrameWidth : camcorderProfile.videoFrameHeight;

        }

        // The ratio is taken from the oriented sizes, so the portrait example reduces by 120 to 9
        // and 16 and is named "9:16".
        setRatioBySizes(mWidth, mHeight);

        setRatioName((int)mRatioX, (int)mRatioY);

        mFrameRate = camcorderProfile.videoFrameRate;

        mVideoBitRate = camcorderProfile.videoBitRate;

        mAudioBitRate = camcorderProfile.audioBitRate;

        mVideoCodec = camcorderProfile.videoCodec;

        mAudioCodec = camcorderProfile.audioCodec;

    }

    public int getAudioBitRate() {

        return mAudioBitRate;

    }

    public int getAudioCodec() {

        return mAudioCodec;

    }

    public int getFrameRate() {

        return mFrameRate;

    }

    public int getVideoBitRate() {

        return mVideoBitRate;

    }

    public int getVideoCodec() {

        return mVideoCodec;

    }

}
