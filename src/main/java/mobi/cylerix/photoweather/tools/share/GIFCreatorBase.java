/*
 * Holds the shared state of a frame-to-GIF job and turns ffmpeg progress lines into a percentage.
 * getPercentFromProgress reads the total length once from a "Duration: ...," field and caches it.
 * It then reads the current position from "time=" on each line. Both go through the same text
 * extraction and UTC time parse. The percentage never drops between calls. Subclasses set
 * mIsProcessing when work starts and poll mIsStop, which stop() raises, then call onFinish to
 * reset both flags.
 */
package mobi.cylerix.photoweather.tools.share;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import mobi.cylerix.photoweather.util.Console;
import mobi.cylerix.photoweather.util.Text;

public class GIFCreatorBase extends Database {

    /**
     * Marks that no explicit duration was given; subclasses replace it with their own default
     * length.
     */
    public static final int DURATION_NONE = -1;

    protected boolean mIsProcessing;
    protected boolean mIsStop;
    protected int mSVGDuration = DURATION_NONE;
    private long mDuration;
    private int mPercentage;

    public GIFCreatorBase() {
        super();
    }

    /**
     * Once a positive duration is cached it is returned without reading the text. Until then each
     * line is searched, and 0 comes back while no duration field has appeared.
     */
    private long getDuration(final String stringProgress) {

        long result = 0;

        if(mDuration > 0) {
            result = mDuration;
            return result;
        }

        final String KEY_DURATION = "Duration: ";
        final String KEY_DURATION_END = ",";

        String value = getFromText(stringProgress, KEY_DURATION, KEY_DURATION_END);

        if(Text.isNotEmpty(value)) {
            result = getTimeFromText(value);
            mDuration = result;
        }

        return mDuration;
    }

    private String getFromText(String stringProgress, final String key, final String keyEnd) {
        // Returns an empty string when either marker is absent, or the end marker does not follow
        // the key. Spaces are stripped from the extracted value.
        boolean keyEmpty = stringProgress.indexOf(key) == -1;
        boolean keyEndEmpty = stringProgress.indexOf(keyEnd) == -1;
        if(keyEmpty || keyEndEmpty) {
            return "";
        }

        // Only the text after the first key occurrence is searched for the end marker, so an end
        // marker earlier in the line does not count.
        String strProgress = stringProgress.substring(stringProgress.indexOf(key) + key.length());

        int endIndex = strProgress.indexOf(keyEnd);
        if(endIndex == -1) {
            return "";
        }

        String value = strProgress.substring(0, endIndex);

        value = value.replace(" ", "");

        return value;
    }

    /**
     * The position ends at the next space: "time=00:00:02.50 bitrate" yields "00:00:02.50" before
     * parsing.
     */
    private long getTime(final String stringProgress) {
        final String KEY_TIME_START = "time=";
        final String KEY_TIME_END = " ";

        String value = getFromText(stringProgress, KEY_TIME_START, KEY_TIME_END);

        return Text.isNotEmpty(value) ? getTimeFromText(value) : 0;
    }

    /**
     * Both the duration and the time go through this parse, which reads the text in UTC.
     * Unparsable text is only logged and yields 0.
     */
    private long getTimeFromText(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SS");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            Console.exception(getClass(), e);
        }

        return date != null ? date.getTime() : 0;
    }

    /**
     * An empty or null line returns the last percentage unchanged.
     */
    protected int getPercentFromProgress(final String stringProgress) {
        if(Text.isEmpty(stringProgress)) {
            return mPercentage;
        }

        long duration = getDuration(stringProgress);
        long time = getTime(stringProgress);

        // Reaching or passing the duration returns 100 without storing it. While no duration is
        // known, neither branch runs and the stored percentage is returned.
        if(duration > 0 && time >= duration) {
            return 100;
        } else if(time < duration) {
            // With duration 10000 and time 2500 this gives 25. If a later line reports 2000, the
            // stored 25 stays, so progress never moves backwards.
            int percent = (int)(time * 100f / duration);
            mPercentage = (percent <= mPercentage) ? mPercentage : percent;
        }

        return mPercentage;
    }

    protected void interruptThread(Thread thread) {
        if(thread != null && !thread.isInterrupted()) {
            thread.interrupt();
        }
    }

    public boolean isProcessing() {
        return mIsProcessing;
    }

    /**
     * Clears both flags so the same instance can be started again.
     */
    protected void onFinish() {
        mIsProcessing = false;
        mIsStop = false;
    }

    public void stop() {
        mIsStop = true;
    }
}
