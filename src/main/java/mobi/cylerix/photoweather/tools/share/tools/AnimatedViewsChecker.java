/*
 * Finds SVGView widgets under the view with id target inside a given layout, and times their
 * animations before reporting back through an IAnimatedViewsChecker callback. isAnimatedSkin only
 * answers whether at least one SVGView exists. checkSVGs collects them all into a queue and
 * handles them one at a time. For each view it measures the first file with SVGDuration, attaches
 * a WebViewClient and reloads the view, and the next view starts only when the previous page
 * finishes loading. After the last page, a delayed task reports true with a duration, while an
 * empty queue reports false at once.
 */
package mobi.cylerix.photoweather.tools.share.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import mobi.cylerix.commonandroid.widget.svg.SVGView;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.util.Console;

public class AnimatedViewsChecker {

    public AnimatedViewsChecker(Context context,
                                IAnimatedViewsChecker iAnimatedViewsChecker) {
        mContext = context;
        mIAnimatedViewsChecker = iAnimatedViewsChecker;

        mSVGViews = new LinkedList<SVGView>();
    }

    /**
     * Set by the search in lookingForAnySVG and reset at each isAnimatedSkin call, so an earlier
     * result does not carry over.
     */
    private boolean mIsSVG;

    private Context mContext;

    private final int SVG_TIME_DEFAULT = 400;

    /**
     * Total in milliseconds of the per-file durations added by setSVGDurationSum. mSVGDuration
     * holds the first nonzero duration seen and mSVGDelay the wait before the callback, and
     * checkSVGs zeroes all three.
     */
    private int mSVGDurationSum;
    private int mSVGDuration;
    private int mSVGDelay;

    private IAnimatedViewsChecker mIAnimatedViewsChecker;

    /**
     * Views still to be processed, filled depth-first by setSVGsList and drained from the head by
     * SVGFromList.
     */
    private Queue<SVGView> mSVGViews;

    public boolean isAnimatedSkin(ViewGroup viewGroup) {
        mIsSVG = false;
        lookingForAnySVG(getTargetContainer(viewGroup));
        return mIsSVG;
    }

    public void checkSVGs(ViewGroup viewGroup) {
        mSVGDurationSum = 0;
        mSVGDuration = 0;
        mSVGDelay = 0;
        // Fills the queue first. SVGFromList then processes it, and onPageFinished calls it again
        // until the queue is empty.
        setSVGsList(getTargetContainer(viewGroup));
        SVGFromList();
    }

    private void SVGFromList(){
        SVGView svgView = mSVGViews.peek();
        if(svgView != null) {
            setSVGDurationSum(svgView);
            // The client goes on before reloadSVG so that this load's page-finished event is
            // caught. The view is removed from the queue right after the reload, so the size check
            // in onPageFinished counts only views still waiting.
            onWebViewLoaded(svgView);
            try {
                svgView.reloadSVG();
            } catch (IOException e) {
                // A failed reload is only logged, and the view is still removed from the queue.
                Console.exception(getClass(), e);
            }
            mSVGViews.remove();
        }else{
            noSVGFound();
        }
    }

    private void SVGFound(){
        // Zero values fall back to SVG_TIME_DEFAULT of 400 ms. Example: durations of 300 and 500
        // ms give a sum of 800, mSVGDuration 300 and mSVGDelay 400; since 800 exceeds 400, the
        // delay becomes 800 + 400 = 1200 ms.
        mSVGDuration = mSVGDuration == 0 ? SVG_TIME_DEFAULT : mSVGDuration;
        mSVGDelay = mSVGDelay == 0 ? SVG_TIME_DEFAULT : mSVGDelay;
        // When the summed animation time exceeds the delay, wait for it plus half again
        mSVGDelay = mSVGDurationSum > mSVGDelay ? mSVGDurationSum + (int) (mSVGDurationSum * 0.5f) : mSVGDelay;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mIAnimatedViewsChecker != null) {
                    mIAnimatedViewsChecker.afterSVGsCheck(true, mSVGDuration);
                }
            }
        };
        // Handler() binds to the current thread's Looper, so the callback is posted back to the
        // thread that ran onPageFinished.
        new Handler().postDelayed(runnable, mSVGDelay);


    }

    public int getSVGDurationSum() {
        return mSVGDurationSum;
    }

    /**
     * Looks up the descendant with id R.id.target, and both searches start from it rather than
     * from the passed layout.
     */
    private ViewGroup getTargetContainer(ViewGroup viewGroup) {
        return viewGroup.findViewById(R.id.target);
    }

    /**
     * Depth-first search that stops at the first SVGView; once mIsSVG is true, any further
     * recursive call returns at once.
     */
    private void lookingForAnySVG(ViewGroup viewGroup) {

        if (mIsSVG) {
            return;
        }

        for (int childIndex = 0; childIndex < viewGroup.getChildCount(); childIndex++) {
            View view = viewGroup.getChildAt(childIndex);
            if (view instanceof SVGView) {
                mIsSVG = true;
                return;
            } else if (view instanceof ViewGroup) {
                lookingForAnySVG((ViewGroup) view);
            }
        }
    }

    private void noSVGFound(){
        if (mIAnimatedViewsChecker != null) {
            mIAnimatedViewsChecker.afterSVGsCheck(false, 0);
        }
    }

    private void onWebViewLoaded(final SVGView svgView) {
        svgView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Removes itself so that a later load of this view does not advance the queue
                // again.
                svgView.setWebViewClient(null);
                // Continue with the next queued SVG view, or finish when none are left
                if (mSVGViews.size() == 0){
                    SVGFound();
                }else{
                    SVGFromList();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler localHandler, SslError error) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.error_ssl_cert_invalid);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        localHandler.proceed();
                    }
                });

                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        localHandler.cancel();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();
            }

        });

    }

    private void setSVGDurationSum(SVGView svgView) {
        // Only the first path in the view's list is measured, and a view with no paths adds
        // nothing.
        String filePath = svgView.getFilePathList().size() > 0 ? svgView.getFilePathList().get(0) : null;
        if (filePath == null){
            return;
        }
        // SVGDuration returns 1000 when the asset can't be read or has no durations, so an
        // unreadable or animation-free file still adds 1000 ms.
        int duration = new SVGDuration().get(mContext.getResources(),filePath);
        mSVGDurationSum += duration;
        // Keeps the first nonzero duration seen, which is the value later passed to
        // afterSVGsCheck.
        if (mSVGDuration == 0){
            mSVGDuration = duration;
        }
    }

    /**
     * Adds SVGViews in depth-first child order, so the queue handles them in layout order. Nested
     * groups are searched, but an SVGView's own children are not.
     */
    private void setSVGsList(ViewGroup viewGroup) {
        for (int childIndex = 0; childIndex < viewGroup.getChildCount(); childIndex++) {
            View view = viewGroup.getChildAt(childIndex);
            if (view instanceof SVGView) {
                if (mSVGViews != null){
                    mSVGViews.add((SVGView) view);
                }
            } else if (view instanceof ViewGroup) {
                setSVGsList((ViewGroup) view);
            }
        }
    }

}
