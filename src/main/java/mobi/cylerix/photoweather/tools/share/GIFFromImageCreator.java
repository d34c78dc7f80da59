/*
 * Builds an animated GIF by capturing composited frames on a timer, writing them as numbered PNG
 * files, and handing the folder to ffmpeg. start or startAnimated sets the providers and frame
 * rate, then launches a thread that schedules a CountUpTimer. Each tick composes a background
 * bitmap with an overlay and queues it. When the timer finishes, a worker thread writes the queue
 * to disk, and then the main thread loads the ffmpeg binary and runs it. Success, failure and stop
 * all end in onFinishedGIF, which cleans up before the listener is told. The frames folder and
 * output path are read while saving and while building the command, so they need to be set before
 * starting.
 */
package mobi.cylerix.photoweather.tools.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.examples.imageloaderlibrary.process.BitmapTransformation;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import mobi.cylerix.cameraGL.tools.CountUpTimer;
import mobi.cylerix.commonjava.math.Rectangle;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.OverBitmapToShareProvider;
import mobi.cylerix.photoweather.data.repository.UnderBitmapToShareProvider;
import mobi.cylerix.photoweather.util.Bitmaps;
import mobi.cylerix.photoweather.util.Console;
import mobi.cylerix.photoweather.util.ExternalStorage;

public class GIFFromImageCreator extends GIFCreatorBase {

    private FFmpeg mFFmpeg;
    private ViewGroup mSkin;
    private View mImage;
    private String mFramesPath;
    private String mPathOut;
    private long mStart;
    private int mFPS = 30;
    private int mFPSForInterval = 60;
    /**
     * Fallback capture length in milliseconds, used when startAnimated gets DURATION_NONE. start
     * overwrites it with 3000.
     */
    private int mDefaultDuration = 5000;
    private CountUpTimer mCountUpTimer;
    private String mExtensionFrame = ".png";
    private Context mContext;
    private IShareCreatorGIFImage mIShareCreatorGIFImage;
    private Handler mHandlerDelay;
    private Thread mThreadBitmapsSaving;
    /**
     * Set when a tick sees a stop, so that the timer's onFinish skips the save phase once and then
     * resets the flag.
     */
    private boolean mIsThreadTimerInterrupted;
    private Thread mThreadTimer;
    /**
     * Captured frames in capture order. Ticks fill it, and saveBitmaps or clearBitmaps drain it,
     * recycling each bitmap as it is removed.
     */
    private Queue<Bitmap> mBitmapsFifo;
    private Bitmaps mBitmaps;
    private int mGfxFilterId;
    private UnderBitmapToShareProvider mImageProvider;
    private OverBitmapToShareProvider mSkinProvider;

    /**
     * Crop rectangle given to start, read by createBitmapProcess on every tick.
     */
    private Rectangle bounds;

    public GIFFromImageCreator(Context context, IShareCreatorGIFImage imageCreator) {
        super();

        mContext = context;
        mIShareCreatorGIFImage = imageCreator;
        // new Handler() binds to the looper of the constructing thread, and setTimer posts its
        // delayed timer start there.
        mHandlerDelay = new Handler();
        mBitmapsFifo = new LinkedList<>();
        mBitmaps = new Bitmaps();
    }

    /**
     * Recycles and drops every queued bitmap. It runs before ffmpeg starts and again during
     * teardown.
     */
    private void clearBitmaps() {
        if(mBitmapsFifo.peek() == null) {
            return;
        }

        while(mBitmapsFifo.peek() != null) {
            Bitmap bitmap = mBitmapsFifo.poll();
            if(bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    private void createAnimatedGIF() {
        if(mIsStop) {
            onStop();
            return;
        }

        // The input pattern makes ffmpeg read 1.png, 2.png and so on from the frames folder, for
        // example "-i /frames/%d.png /out.gif". executeCommand splits this on spaces, so neither
        // path may contain a space.
        final String cmd = "-i " + mFramesPath + "%d" + mExtensionFrame + " " + mPathOut;

        mStart = System.currentTimeMillis();

        // A new FFmpeg instance is made for each run. The binary is loaded first, and the command
        // runs only from the load success callback.
        mFFmpeg = new FFmpeg(mContext);

        loadFFMpegBinary(cmd);
    }

    /**
     * Composes one frame. It requests a background at the bounds size, fits the bounds to the
     * returned size, crops, applies the selected filter, then draws an overlay sized to the result
     * at the origin. Errors are only printed, and a frame is queued whenever a background was
     * obtained, even if a later step failed.
     */
    private void createBitmapProcess() {
        Bitmap skinBitmap = null;
        Bitmap imageBitmap = null;

        try {
            imageBitmap = mImageProvider.getBitmap((int) bounds.width, (int)bounds.height);
            Rectangle b = new Rectangle(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
            bounds.fitInside(b);
            // createBitmap rejects a region outside the source, which is why the bounds are fitted
            // against the returned bitmap's size first.
            imageBitmap = Bitmap.createBitmap(imageBitmap, (int)bounds.x, (int)bounds.y, (int)bounds.width, (int)bounds.height);
            imageBitmap = getFilteredBitmap(imageBitmap);

            skinBitmap = mSkinProvider.getBitmap(imageBitmap.getWidth(), imageBitmap.getHeight());

            Canvas canvas = new Canvas(imageBitmap);
            canvas.drawBitmap(skinBitmap, 0f, 0f, null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if(imageBitmap != null) {
            mBitmapsFifo.offer(imageBitmap);
        }
    }

    /**
     * Type 0 selects the images collection when the index row of each frame file is removed.
     */
    private void deleteFrames() {
        deleteFiles(mContext, 0, mFramesPath);
        Console.info(getClass(), "ANIMATED GIF: frames deleted.");
    }

    /**
     * Called only on a stop, so a cancelled run leaves no partial output file.
     */
    private void deleteGIF() {
        deleteFile(mContext, 1, mPathOut);
    }

    /**
     * A percentage of 0 is not passed on. onFinish is empty because success and failure each
     * finish the job themselves. If a command is already running, the exception is swallowed and
     * no callback follows.
     */
    private void execFFmpegBinary(final String[] cmd) {
        try {
            mFFmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    Console.error(getClass(), "ANIMATED GIF: Failure. " + s);
                    onFailureFinishedGIF(mContext.getString(R.string.error_ffmpeg_execute) + ": " + s, null);
                }

                @Override
                public void onSuccess(String s) {
                    // mStart is set before the binary is loaded, so the logged seconds include
                    // load time.
                    long finish = System.currentTimeMillis();
                    float time = (finish - mStart) / 1000f;
                    Console.info(getClass(), "ANIMATED GIF: Created. Time: " + time);
                    onSuccesFinishedGIF();
                }

                @Override
                public void onProgress(String s) {
                    // A stop seen while encoding finishes the job from here, and killFFmpegProcess
                    // inside that teardown ends the running command.
                    if(mIsStop) {
                        onStop();
                        return;
                    }

                    if(mIShareCreatorGIFImage != null) {
                        int percent = getPercentFromProgress(s);
                        if(percent > 0) {
                            mIShareCreatorGIFImage.onProgressPrepareAGIF(percent);
                        }
                    }
                }

                @Override
                public void onStart() {
                    if(mIShareCreatorGIFImage != null) {
                        mIShareCreatorGIFImage.onStart();
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // ignored
        }
    }

    private void executeCommand(final String commandTxt) {
        String cmd = commandTxt;
        // Splitting on single spaces turns "-i dir/%d.png out.gif" into the three-element argument
        // array ffmpeg expects.
        String[] array = cmd.split(" ");
        if(array.length == 0) {
            return;
        }

        execFFmpegBinary(array);
    }

    private Bitmap getFilteredBitmap(Bitmap sourceBitmap) {
        Bitmap bitmap = sourceBitmap;
        // Id 0 means no filter. Any other id indexes the application's photo filter list, and the
        // transform's result replaces the frame.
        if(mGfxFilterId != 0) {
            BitmapTransformation filter = (BitmapTransformation)((WeatherShotApplication) mContext.getApplicationContext()).getPhotoFilterRepository().getPhotoFilterList().get(mGfxFilterId);
            bitmap = filter.transform(bitmap);
        }

        return bitmap;
    }

    private boolean isBitmapNot(Bitmap bitmap) {
        return bitmap == null || bitmap.getByteCount() == 0 || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    private void killFFmpegProcess() {
        if(mFFmpeg != null && mFFmpeg.isFFmpegCommandRunning()) {
            mFFmpeg.killRunningProcesses();
        }
    }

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

    /**
     * Draws the second bitmap over the first in place and returns the first. It returns null if
     * either bitmap is null or has no pixels.
     */
    private Bitmap mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
        if(isBitmapNot(bitmap1)) {
            return null;
        }

        if(isBitmapNot(bitmap2)) {
            return null;
        }

        Bitmap bitmap = bitmap1;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap2, 0f, 0f, null);
        return bitmap;
    }

    /**
     * Cleanup runs before the listener hears of the failure, so isProcessing already reads false
     * inside onFailure.
     */
    private void onFailureFinishedGIF(final String cause, final Exception ex) {
        onFinishedGIF();

        if(mIShareCreatorGIFImage != null) {
            mIShareCreatorGIFImage.onFailure(cause, ex);
        }
    }

    /**
     * On a stop the output GIF is deleted as well. The stop check must precede onFinish, which
     * clears mIsStop. Frame folder removal is always requested, leftover bitmaps are recycled and
     * a running ffmpeg is killed.
     */
    private void onFinishedGIF() {
        if(mIsStop) {
            deleteGIF();
        }

        deleteFrames();
        clearBitmaps();
        killFFmpegProcess();
        onFinish();
    }

    private void onStop() {
        onFinishedGIF();

        if(mIShareCreatorGIFImage != null) {
            mIShareCreatorGIFImage.onStop();
        }
    }

    private void onSuccesFinishedGIF() {
        onFinishedGIF();

        if(mIShareCreatorGIFImage != null) {
            mIShareCreatorGIFImage.onCreated(mPathOut);
        }
    }

    /**
     * Runs after the timer's last tick. PNG encoding happens on a new thread, and GIF creation is
     * posted to the main looper only once every frame is written.
     */
    private void onTimerFinish() {
        Console.info(getClass(), "ANIMATED GIF: screen capture finished.");

        if(mIsStop) {
            onStop();
            return;
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                clearBitmaps();
                createAnimatedGIF();
            }
        };

        mThreadBitmapsSaving = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mIsStop) {
                    interruptThread(mThreadBitmapsSaving);
                    onStop();
                    return;
                }

                // saveBitmaps returns false only after it has already handled a stop itself, so
                // nothing more is done here.
                if (!saveBitmaps()) {
                    interruptThread(mThreadBitmapsSaving);
                    return;
                }

                // ffmpeg setup runs on the main looper and first recycles anything still queued.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(runnable);
            }
        });
        mThreadBitmapsSaving.start();
    }

    /**
     * Each tick captures one frame. On a stop, the flag makes the timer's onFinish skip saving,
     * the timer is stopped, and the job finishes immediately.
     */
    private void onTimerTick() {
        if(mIsStop) {
            mIsThreadTimerInterrupted = true;
            mCountUpTimer.stop();
            interruptThread(mThreadTimer);
            onStop();
            return;
        }

        createBitmapProcess();
    }

    /**
     * Drains the queue in capture order, naming files 1.png, 2.png and so on to match the %d input
     * pattern. Each bitmap is recycled right after PNG encoding. Returns false when a stop
     * interrupts it.
     */
    private boolean saveBitmaps() {
        Console.info(getClass(), "ANIMATED GIF: screens saving started.");
        int index = 0;

        while(mBitmapsFifo.peek() != null) {
            if(mIsStop) {
                onStop();
                return false;
            }

            index++;

            String fileName = index + mExtensionFrame;

            Bitmap bitmap = mBitmapsFifo.poll();

            byte[] buf = mBitmaps.getBytes(bitmap, Bitmap.CompressFormat.PNG);
            bitmap.recycle();

            ExternalStorage.save(new File(mFramesPath + fileName), buf);

            sendPercentagePrepareFrames(index);
        }

        Console.info(getClass(), "ANIMATED GIF: screens saved.");

        return true;
    }

    private void sendPercentagePrepareFrames(int index) {
        // Progress is the frame index times mFPS/10. At 30 fps, frame 10 reports 30. At 1 fps,
        // frame 3 reports 0 because 0.3 truncates.
        int percent = (int)(index * (mFPS / 10f));
        if(mIShareCreatorGIFImage != null) {
            mIShareCreatorGIFImage.onProgressPrepareFrames(percent);
        }
    }

    private void setTimer() {
        mCountUpTimer = new CountUpTimer(mFPS, mFPSForInterval, mSVGDuration) {
            @Override
            public void onStopped() {

            }

            @Override
            public void onTick(int second, String displayTime) {
                onTimerTick();
            }

            @Override
            public void onFinish() {
                // After a tick has handled a stop, this finish is skipped once, since onStop
                // already ran.
                if(mIsThreadTimerInterrupted) {
                    mIsThreadTimerInterrupted = false;
                    return;
                }

                onTimerFinish();
            }
        };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mCountUpTimer.start();
            }
        };
        // The start is deferred 100 ms through the constructor's handler, so the timer starts on
        // that handler's looper, not on the thread that called setTimer.
        mHandlerDelay.postDelayed(runnable, 100);
    }

    public void setFramesDirectory(final String path) {
        // A slash is appended so frame names and the %d pattern join directly onto the folder.
        mFramesPath = path + "/";
    }

    public void setGfxFilterId(int gfxFilterId) {
        mGfxFilterId = gfxFilterId;
    }

    public void setPathOut(final String path) {
        mPathOut = path;
    }

    /**
     * Still-image mode captures at 1 fps for 3000 ms, cropped to b. mDefaultDuration becomes 3000
     * too, so a later startAnimated given DURATION_NONE also uses 3000.
     */
    public void start(UnderBitmapToShareProvider backgroundBitmapProvider, OverBitmapToShareProvider overBitmapProvider, Rectangle b) {
        mFPS = 1;
        mSVGDuration = mDefaultDuration = 3 * 1000;
        mImageProvider = backgroundBitmapProvider;
        mSkinProvider = overBitmapProvider;

        this.bounds = b;

        mThreadTimer = new Thread(new Runnable() {
            @Override
            public void run() {
                setTimer();
            }
        });
        mThreadTimer.start();

        // Capture itself begins only after the timer thread's 100 ms delay has passed.
        mIsProcessing = true;
    }

    public void startAnimated(UnderBitmapToShareProvider backgroundBitmapProvider,
                              OverBitmapToShareProvider overBitmapProvider,
                              int animatedRes,
                              int duration) {

        mFPS = 30;
        mImageProvider = backgroundBitmapProvider;
        mSkinProvider = overBitmapProvider;

        // DURATION_NONE picks the default, which is 5000 ms unless start has already set it to
        // 3000.
        mSVGDuration = duration == DURATION_NONE ? mDefaultDuration : duration;

        mThreadTimer = new Thread(new Runnable() {
            @Override
            public void run() {
                if(mIShareCreatorGIFImage != null) {
                    // The listener is notified from the timer thread, not the main thread, before
                    // the timer is scheduled.
                    mIShareCreatorGIFImage.onProgressReceiveFrames();
                }
                setTimer();
            }
        });
        mThreadTimer.start();

        mIsProcessing = true;
    }
}
