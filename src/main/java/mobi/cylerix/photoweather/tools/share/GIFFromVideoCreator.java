/*
 * Turns a video into an animated GIF by running an FFmpeg command through the libffmpeg wrapper.
 * start stores the input and output paths and picks the width, and createAnimatedGIF builds the
 * command. loadFFMpegBinary then loads the binary and, on success, hands the command to
 * executeCommand, which splits and runs it. The execute callbacks report start, progress, success
 * and failure to the IShareCreatorGIFVideo listener. Success, failure and stop all go through
 * onFinishedGIF, and the base stop flag is checked before the command is built and on every
 * progress line.
 */
package mobi.cylerix.photoweather.tools.share;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.util.Console;
import mobi.cylerix.photoweather.util.Numbers;

public class GIFFromVideoCreator extends GIFCreatorBase {

    private Context mContext;
    private FFmpeg mFFmpeg;
    private IShareCreatorGIFVideo mIShareCreatorGIFVideo;

    /**
     * Frame rate and both widths are kept as strings because they are spliced straight into the
     * command text; the setters convert the int through Numbers.toString, also passing the current
     * string.
     */
    private String mFPS = "5";
    private String mDefaultSize = "320";
    private String mHDSize = "640";

    private String mPathIn;
    private String mPathOut;

    /**
     * Set before the binary is loaded, so the time logged on success covers loading as well as
     * encoding.
     */
    private long mStart;

    public GIFFromVideoCreator(Context context, IShareCreatorGIFVideo IShareCreatorGIFVideo) {
        mContext = context;
        mIShareCreatorGIFVideo = IShareCreatorGIFVideo;
    }

    private void createAnimatedGIF(String inputFramesPath, String outPath, String size) {

        if (mIsStop){
            onStop();
            return;
        }

        // With the defaults and HD off this gives -i IN -vf fps=5,scale=320:-1:flags=lanczos
        // -gifflags -transdiff -y OUT; the -1 height lets FFmpeg keep the aspect ratio and -y
        // overwrites an existing output. Since executeCommand splits on single spaces, each path
        // must contain no spaces to stay one argument.
        String command = "-i " + inputFramesPath + " -vf fps=" + mFPS + ",scale=" + size + ":-1:flags=lanczos -gifflags -transdiff -y " + outPath;

        mStart = System.currentTimeMillis();
        // A fresh FFmpeg instance is made per run, and killFFmpegProcess later acts on this
        // instance.
        mFFmpeg = new FFmpeg(mContext);
        loadFFMpegBinary(command);
    }

    private void execFFmpegBinary(String[]command){
        try {
            mFFmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Console.error(getClass(), "ANIMATED GIF: Failure. " + s);
                    onFailureFinishedGIF(mContext.getString(R.string.error_ffmpeg_execute) + ": " + s, null);
                }

                @Override
                public void onSuccess(String s) {
                    // Elapsed seconds since mStart, e.g. 2500 ms gives 2.5.
                    float generateTime = (System.currentTimeMillis() - mStart) / 1000.0f;
                    Console.info(getClass(), "ANIMATED GIF: Created. Time: " + generateTime);
                    onSuccesFinishedGIF();
                }

                @Override
                public void onProgress(String message) {
                    // The stop flag is polled on each progress line, so a stop request takes
                    // effect at the next line FFmpeg prints; onStop then kills the process.
                    if (mIsStop){
                        onStop();
                        return;
                    }
                    sendPercentagePrepareAGIF(message);
                }

                @Override
                public void onStart() {
                    if (mIShareCreatorGIFVideo != null) {
                        mIShareCreatorGIFVideo.onStart();
                    }
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }

    }

    private void executeCommand(String command) {

        final String[] cmd = command.split(" ");

        if (cmd.length != 0) {
            execFFmpegBinary(cmd);
        }

    }

    private String getSizeLimit(boolean isHD) {
        return isHD ? mHDSize : mDefaultSize;
    }

    private void killFFmpegProcess() {
        if (mFFmpeg != null) {
            if (mFFmpeg.isFFmpegCommandRunning()) {
                mFFmpeg.killRunningProcesses();
            }
        }
    }

    /**
     * execute is only reached from onSuccess here, so the binary is loaded before the command
     * runs; a load failure or an unsupported device ends in onFailureFinishedGIF.
     */
    private void loadFFMpegBinary(final String commandTxt) {
        try {
            mFFmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    onFailureFinishedGIF(mContext.getString(R.string.error_ffmpeg_load), null);
                }

                @Override
                public void onSuccess() {
                    executeCommand(commandTxt);
                }
            });
        } catch (FFmpegNotSupportedException e) {

            Console.exception(getClass(), e);
            onFailureFinishedGIF(mContext.getString(R.string.error_ffmpeg_load), e);
        }
    }

    private void onFailureFinishedGIF(String message, Exception e) {
        // Cleanup runs before the listener is told, so the process has been killed and deleteFile
        // called on the input path by the time onFailure fires.
        onFinishedGIF();

        if (mIShareCreatorGIFVideo != null) {
            mIShareCreatorGIFVideo.onFailure(message, e);
        }
    }

    /**
     * Shared cleanup for success, failure and stop: it kills a still-running process, calls the
     * base onFinish and passes the input path to deleteFile.
     */
    private void onFinishedGIF() {
        killFFmpegProcess();
        onFinish();
        deleteFile(mContext, 3, mPathIn);
    }

    private void onStop() {
        onFinishedGIF();

        if (mIShareCreatorGIFVideo != null) {
            mIShareCreatorGIFVideo.onStop();
        }
    }

    private void onSuccesFinishedGIF() {
        onFinishedGIF();

        if (mIShareCreatorGIFVideo != null) {
            mIShareCreatorGIFVideo.onCreated(mPathOut);
        }
    }

    private void sendPercentagePrepareAGIF(String message) {

        if (mIShareCreatorGIFVideo != null) {
            int percent = getPercentFromProgress(message);
            // Only positive percentages are forwarded, so lines that getPercentFromProgress turns
            // into 0 or less are dropped.
            if (percent > 0) {
                mIShareCreatorGIFVideo.onProgressPrepareAGIF(percent);
            }
        }

    }

    public void setDefaultSize(int defaultSize) {
        mDefaultSize = Numbers.toString(defaultSize, mDefaultSize);
    }

    public void setFPS(int fps){
        mFPS = Numbers.toString(fps, mFPS);
    }

    public void setHDSize(int hdSize) {
        mHDSize = Numbers.toString(hdSize, mHDSize);
    }

    public void start(String inputPath, String outPath, boolean isHD) {

        // A second start while one is processing is ignored; mIsProcessing is set here before any
        // FFmpeg work begins.
        if (isProcessing()) {
            return;
        }
        mIsProcessing = true;
        mPathIn = inputPath;
        mPathOut = outPath;

        String size = getSizeLimit(isHD);

        createAnimatedGIF(inputPath, outPath, size);

    }
}
