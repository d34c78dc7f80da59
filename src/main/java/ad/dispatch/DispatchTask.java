/*
 * Runs one of many small jobs, chosen by an integer kind, against an untyped payload and target
 * that run() casts to the types that kind expects. Most jobs answer an incoming AdMessage: they
 * read fields from its JSON data, act on views, containers, settings or files, and send a reply
 * built from that message. The file jobs all follow one order: ensure storage is ready, do the
 * file work, reply with a "success" flag, then call FileUtils.finishTask on the owning
 * FileTaskContext. State that spans jobs, such as the controller's settings and container maps,
 * the module table and the logger, is reached through ServiceLocator.
 */
package ad.dispatch;

import app.tasks.SdkUtils;
import app.tasks.AdContainer;
import app.tasks.AdHelper;
import app.tasks.AdLayoutListener;
import app.tasks.AdListener;
import app.tasks.AdMessage;
import app.tasks.AdModuleManager;
import app.tasks.AdRequestInfo;
import app.tasks.AdResponseHandler;
import app.tasks.AdResult;
import app.tasks.AdSessionContext;
import app.tasks.AdSettings;
import app.tasks.AdVideoView;
import app.tasks.AdView2;
import app.tasks.BackPressCallbackImpl;
import app.tasks.BaseFragment2;
import app.tasks.BridgeModule;
import app.tasks.BridgeWebView;
import app.tasks.ClickHandler;
import app.tasks.DeviceInfoTask;
import app.tasks.FileTaskContext;
import app.tasks.FileUtils;
import app.tasks.JsonData;
import app.tasks.LimitedInputStream;
import app.tasks.SessionInfo;
import app.tasks.SignalRequest;
import app.tasks.ViewCommandHandler;
import app.tasks.ViewModelLazy;
import app.tasks.VisibilityEvent;
import app.tasks.WidgetHelpDialogFactory;
import app.work.BillingResultBuilder;
import app.tasks.ControllerHolder;

import analytics.firebase.UuidList;

import core.ServiceLocator;

import json.JsonUtils;

import adload.AppContextUtils;

import controller.AdRequestController;

import signals.SignalHolder;

import rewards.RewardManager;
import rewards.RewardZone;

import dialogs.DialogState;

import strings.StringFormatter;

import text.StringConcat;

import futures.CameraFutureSource;

import logging.Log2;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.rtb.SignalCallbacks;
import com.iab.omid.library.adcolony.adsession.FriendlyObstructionPurpose;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runnable whose run() switches on kind; each case reads payload and target as fixed types, so a
 * task built with a mismatched kind fails with ClassCastException inside run().
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the case in run(); values 0 through 28 have their own case and every other value
     * falls to the default directory-creating job.
     */
    public final int kind;
    /**
     * Usually the incoming AdMessage or the object to act on; its type depends on kind.
     */
    public final Object payload;
    /**
     * Usually the holder or context the job acts on, for example a FileTaskContext for the file
     * jobs or a ControllerHolder for the controller jobs.
     */
    public final Object target;

    /**
     * Stores the three values as given, in the order kind, payload, target.
     */
    public DispatchTask(int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Same result as the other constructor with the arguments in a different order; flag is
     * accepted but not stored or read.
     */
    public DispatchTask(Object target, boolean flag, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Closes c while swallowing IOException, and does nothing for null, so finally blocks can call
     * it on streams that were never opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Splits one bundle file into separate files: it reads the entry count, then for each entry
     * seeks to its fixed-size header, reads offset and size, and copies that byte range to
     * filepath plus the name at the same index in bundle_filenames. On success it deletes the
     * bundle and replies with success and the list of sizes in entry order; every path ends with
     * the owning task being finished.
     */
    private final void unpackBundle() {
        /* Bundle layout (big-endian ints):
         *   int at 0: not used
         *   int at 4: number of files
         * Entry i starts at 8 + i*44:
         *   32 bytes: stored name (not used)
         *   int: not used
         *   int: file offset in bundle
         *   int: file size
         */
        FileTaskContext ctx = (FileTaskContext) target;
        FileUtils fu = ctx.files;
        AdMessage message = (AdMessage) payload;
        JsonData fp = message.data;
        // filepath is used as a plain prefix, so it must already end with a separator for each
        // name to land inside that folder.
        String filepath = fp.getString("filepath");
        String bundlePath = fp.getString("bundle_path");
        UuidList filenames = JsonUtils.getArray(fp, "bundle_filenames");
        // Storage must be ready before the bundle is opened or any output file is created.
        ServiceLocator.get().getStorage().ensureReady();

        JsonData message_data = new JsonData();
        RandomAccessFile bundle = null;
        try {
            File file = new File(bundlePath);
            bundle = new RandomAccessFile(file, "r");
            byte[] bytes = new byte[32];
            // The first int is read only to move the pointer to the entry count at byte 4.
            bundle.readInt();
            int itemCount = bundle.readInt();      // total file count
            UuidList fileLengthArray = new UuidList(3);
            byte[] buffer = new byte[1024];

            // Entry headers are 44 bytes apiece: 32 name bytes plus three 4-byte ints; entry 2
            // begins at 8 + 2*44 = 96, and its offset and size ints sit at 132 and 136.
            for (int i = 0; i < itemCount; i++) {
                // Move pointer to next file info
                bundle.seek(((44 * i) + 8));

                // Skip the stored name and the unused int
                bundle.read(bytes, 0, bytes.length);
                // This int lies between the name and the offset and is discarded.
                bundle.readInt();

                int fileOffset = bundle.readInt();

                int fileSize = bundle.readInt();
                // The size is appended while holding the backing JSONArray's monitor; sizes end up
                // in the same order as the entries.
                synchronized ((JSONArray) fileLengthArray.array) {
                    ((JSONArray) fileLengthArray.array).put(fileSize);
                }

                // Use the filename from array, not from binary file
                String newFile = null;
                // A missing name at index i ends the whole unpack: files already written stay on
                // disk, the bundle is not deleted, and the reply carries success false.
                try {
                    newFile = filepath + ((JSONArray) filenames.array).get(i);
                } catch (JSONException e) {
                    String errorText = "Couldn't extract file name at index " + i
                            + " unpacking ad unit bundle at " + bundlePath;
                    ServiceLocator.get().getLogger().log(errorText, 0, 0, false);
                    JsonUtils.putBoolean(message_data, "success", false);
                    message.createReply(message_data).send();
                    // The task is finished here because this return skips the finishTask call at
                    // the end of the method; the finally block still closes the bundle.
                    FileUtils.finishTask(fu);
                    return;
                }

                // Nab onto correct file pointer
                bundle.seek(fileOffset);
                // An existing file at this path is overwritten; the stream is closed in the inner
                // finally even if a read or write throws.
                FileOutputStream fos = new FileOutputStream(newFile);
                try {
                    // The copy runs in full 1 KiB chunks and then one tail: a size of 2500 gives 2
                    // chunks of 1024 and a tail of 452, and a size of 1024 gives one chunk and a
                    // zero-length tail.
                    int numParts = fileSize / 1024;
                    int lastPart = fileSize % 1024;
                    for (int j = 0; j < numParts; j++) {
                        bundle.read(buffer, 0, 1024);
                        fos.write(buffer, 0, 1024);
                    }
                    bundle.read(buffer, 0, lastPart);
                    fos.write(buffer, 0, lastPart);
                } finally {
                    fos.close();
                }
            }
            // The bundle is closed before it is deleted; the later closeQuietly in finally then
            // closes it a second time, and any IOException from that is swallowed.
            bundle.close();
            file.delete(); // Remove the bundle from disk
            JsonUtils.putBoolean(message_data, "success", true);
            JsonUtils.putArray(message_data, "file_sizes", fileLengthArray);
            message.createReply(message_data).send();
        } catch (IOException e) {
            // Any IOException, from opening the bundle or from any later read or write, is
            // reported as success false, and the bundle stays on disk.
            Log2.log(StringFormatter.concat("Failed to find or open ad unit bundle at path: ", bundlePath), 0, 0, true);
            Log2.putAndReply(message_data, "success", false, message, message_data);
        } catch (OutOfMemoryError oom) {
            ServiceLocator.get().getLogger().log(
                "Out of memory error - disabling AdColony.", 0, 0, false);
            ServiceLocator.get().disable();
            Log2.putAndReply(message_data, "success", false, message, message_data);
        } finally {
            closeQuietly(bundle);
        }
        // Reached after success and after both caught failures; only the missing-name path
        // finishes the task itself and returns early.
        FileUtils.finishTask(fu);
    }

    /**
     * Dispatches on kind; every case returns on its own, so no case falls through into the next.
     */
    @Override
    public void run() {
        switch (kind) {
            // Takes the result of the payload future and passes it to the callback; for an
            // ExecutionException the callback gets the underlying cause, or the exception itself
            // when it has no cause.
            case 0: {
                ResultCallback callback = (ResultCallback) target;
                Object result;
                try {
                    result = TabSelectedListener.getResult((CameraFutureSource) payload);
                } catch (ExecutionException exception) {
                    Throwable cause = exception.getCause();
                    callback.onFailure(cause != null ? cause : exception);
                    return;
                } catch (RuntimeException | Error thrown) {
                    callback.onFailure(thrown);
                    return;
                }
                // onSuccess is called outside the try, so an exception thrown by the callback
                // itself is not turned into an onFailure call.
                callback.onSuccess(result);
                return;
            }
            // A non-empty signal string goes to the holder's callbacks; an empty string calls the
            // holder's own empty-signal handler instead.
            case 1: {
                String s = (String) payload;
                SignalRequest req = (SignalRequest) target;
                if (!s.isEmpty()) {
                    ((SignalCallbacks) ((SignalHolder) req.holder).callbacks).onSuccess(s);
                    return;
                } else {
                    ((SignalHolder) req.holder).onEmptySignal();
                    return;
                }
            }
            // Turns the target string into an AdResult and hands it to the payload's response
            // handler.
            case 2:
            {
                AdResponseHandler adResponseHandler = (AdResponseHandler) payload;
                AdResult iAgentFactory = AdHelper.createResult((String) target);
                adResponseHandler.onResult(iAgentFactory);
                return;
            }
            // Same conversion as the case above, but the result is delivered to an AppContextUtils
            // receiver.
            case 3:
            {
                AppContextUtils adLoader = (AppContextUtils) payload;
                AdResult iAgentFactory = AdHelper.createResult((String) target);
                adLoader.onResult(iAgentFactory);
                return;
            }
            // Closes the current ad for one settings entry: if the app context is a ClickHandler
            // the controller sends a close message; otherwise the listener is told directly and
            // the entry is destroyed and dropped from the controller's map.
            case 4:
            {
                AdSettings adSettings = (AdSettings) target;
                AdRequestController adRequestController = (AdRequestController) payload;
                Context context = ServiceLocator.appContext;
                if (context instanceof ClickHandler) {
                    JsonData jSONObjectMessage = new JsonData();
                    adRequestController.sendCloseMessage(context, jSONObjectMessage, "Controller was reloaded and current ad was closed");
                } else {
                    AppContextUtils adLoader = adSettings.listener;
                    if (adLoader != null) {
                        adLoader.onAdClosed(adSettings);
                        // The listener is cleared right after onAdClosed, so that entry cannot
                        // deliver the close event again.
                        adSettings.listener = null;
                    }
                    adSettings.destroy();
                    ((ConcurrentHashMap) ServiceLocator.get().getController().settings).remove(adSettings.id);
                    // Clears the shared flag that an ad is on screen; this happens only on the
                    // direct path, not when a close message is sent.
                    ServiceLocator.get().adShowing = false;
                }
                // In both branches any container attached to the settings is removed from the
                // controller and unlinked.
                AdContainer iNowPlayingController = adSettings.container;
                if (iNowPlayingController != null) {
                    adRequestController.removeContainer(iNowPlayingController);
                    adSettings.container = null;
                }
                return;
            }
            // Adds a small square overlay at the container's lower-left corner whose side is 4
            // times the view's density.
            case 5:
            {
                AdVideoView unprefixedGunplayInstance = (AdVideoView) target;
                Context context = (Context) payload;
                unprefixedGunplayInstance.overlay = new AdLayoutListener(unprefixedGunplayInstance, context);
                // With density 2.0 the side is (int) 8.0 = 8 px; for a container height of 600 the
                // top margin is 600 - 8 = 592, so the square's bottom edge meets the container's
                // bottom.
                int dp_to_pixels = (int) (unprefixedGunplayInstance.density * 4.0f);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp_to_pixels, dp_to_pixels);
                layoutParams.setMargins(0, unprefixedGunplayInstance.container.containerHeight - ((int) (unprefixedGunplayInstance.density * 4.0f)), 0, 0);
                // Gravity 0 leaves the placement to the margins alone.
                layoutParams.gravity = 0;
                unprefixedGunplayInstance.container.addView(unprefixedGunplayInstance.overlay, layoutParams);
                return;
            }
            // Creates or attaches a web view for the message's view id and registers it in the
            // container under that id.
            case 6:
            {
                AdContainer adContainer = ((ViewCommandHandler) target).container;
                AdMessage adMessage = (AdMessage) payload;
                JsonData jSONObjectMessage = adMessage.data;
                int s = jSONObjectMessage.getInt("id");
                boolean is_module = jSONObjectMessage.getBoolean("is_module");
                AdSessionContext adSessionContext = ServiceLocator.get();
                AdView2 videoView = null;
                AdView2 adc3GooglePlayServiceNotAvailable = null;
                // For a module, the view must already exist in the session's module table under
                // module_id; it is attached to this message and container and then loaded.
                if (is_module) {
                    adc3GooglePlayServiceNotAvailable = (AdView2) adSessionContext.modules.get(jSONObjectMessage.getInt("module_id"));
                    if (adc3GooglePlayServiceNotAvailable == null) {
                        // An unknown module_id is only logged, and no reply is sent for this
                        // message.
                        Log2.log("Module WebView created with invalid id", 0, 0, false);
                        adContainer.addFriendlyObstruction(videoView, FriendlyObstructionPurpose.OTHER);
                        return;
                    } else {
                        adc3GooglePlayServiceNotAvailable.attach(adMessage, s, adContainer);
                        adc3GooglePlayServiceNotAvailable.load();
                    }
                } else {
                    // Outside the module path a new view is created; a RuntimeException here turns
                    // the SDK off and no reply is sent.
                    try {
                        adc3GooglePlayServiceNotAvailable = AdView2.create(adContainer.appContext, adMessage, s, adContainer);
                    } catch (RuntimeException e) {
                        String errorText = e.toString() + ": during WebView initialization.";
                        String logText = errorText + " Disabling AdColony.";
                        ServiceLocator.get().getLogger().log(logText, 0, 0, false);
                        AdHelper.disableSdk();
                        adContainer.addFriendlyObstruction(videoView, FriendlyObstructionPurpose.OTHER);
                        return;
                    }
                }
                videoView = adc3GooglePlayServiceNotAvailable;
                // The same view goes into both webViews and views under the same id; the destroy
                // job looks it up in both maps.
                adContainer.webViews.put(s, videoView);
                adContainer.views.put(s, videoView);
                JsonData jSONObjectMessage2 = new JsonData();
                JsonUtils.putInt(videoView.getWebViewModuleId(), jSONObjectMessage2, "module_id");
                // Only BaseFragment2 views add a second module id to the reply.
                if (videoView instanceof BaseFragment2) {
                    JsonUtils.putInt(((BaseFragment2) videoView).getAdcModuleId(), jSONObjectMessage2, "mraid_module_id");
                }
                adMessage.createReply(jSONObjectMessage2).send();
                adContainer.addFriendlyObstruction(videoView, FriendlyObstructionPurpose.OTHER);
                return;
            }
            // Removes the view for the message id from both maps before checking anything, so a
            // half-registered entry is cleared from whichever map held it.
            case 7:
            {
                AdContainer adContainer = ((ViewCommandHandler) target).container;
                AdMessage adMessage = (AdMessage) payload;
                int s = adMessage.data.getInt("id");
                AdSessionContext adSessionContext = ServiceLocator.get();
                View child = (View) adContainer.views.remove(Integer.valueOf(s));
                AdView2 webView = (AdView2) adContainer.webViews.remove(Integer.valueOf(s));
                // If either map lacked the id, the controller reports the id (as a string) as
                // missing for this message type, and no view is removed.
                if (webView == null || child == null) {
                    AdRequestController adRequestController = adSessionContext.getController();
                    adRequestController.reportMissing(adMessage.type, StringConcat.concat("", s));
                } else {
                    // Bridge modules are also taken out of the session's module manager so that
                    // their module id is freed along with the view.
                    if (webView instanceof BridgeModule) {
                        AdModuleManager adModuleManager = adSessionContext.getModuleManager();
                        BridgeModule bridgeWebView = (BridgeModule) webView;
                        adModuleManager.removeModule(((BridgeWebView) bridgeWebView).getAdcModuleId());
                    }
                    adContainer.removeView(webView);
                }
                return;
            }
            // Forwards a message string into the bridge view's JavaScript only while it accepts
            // messages.
            case 8:
            {
                BridgeWebView bridgeWebView = (BridgeWebView) payload;
                String str = (String) target;
                if (bridgeWebView.getEnableMessages()) {
                    // The string is placed into the script unquoted, so it must already be valid
                    // script: passing [1] produces NativeLayer.dispatch_messages(ADC3_update([1]),
                    // '<session id>');.
                    bridgeWebView.executeJs("NativeLayer.dispatch_messages(ADC3_update(" + str + "), '" + bridgeWebView.sessionId + "');");
                }
                return;
            }
            case 9:
            {
                AdRequestController adLoader = ((ControllerHolder) target).controller;
                AdMessage adMessage = (AdMessage) payload;
                AdSettings configOrNull = (AdSettings) ((ConcurrentHashMap) adLoader.settings).get(adMessage.data.getString("id"));
                if (configOrNull != null) {
                    AppContextUtils adLoader2 = configOrNull.listener;
                    if (adLoader2 != null) {
                        adLoader2.getClass();
                        return;
                    }
                    return;
                }
                return;
            }
            case 10:
            {
                AdRequestController adLoader = ((ControllerHolder) target).controller;
                AdMessage adMessage = (AdMessage) payload;
                AdSettings configOrNull = (AdSettings) ((ConcurrentHashMap) adLoader.settings).get(adMessage.data.getString("id"));
                if (configOrNull != null) {
                    AppContextUtils adLoader2 = configOrNull.listener;
                    if (adLoader2 != null) {
                        adLoader2.getClass();
                        return;
                    }
                    return;
                }
                return;
            }
            // Builds a new container for an ad session and stores it in the controller under
            // ad_session_id; when there is no app context, nothing is built and no reply is sent.
            case 11:
            {
                AdRequestController adRequestController = ((ControllerHolder) target).controller;
                adRequestController.getClass();
                Context context = ServiceLocator.appContext;
                if (context != null) {
                    AdMessage adMessage = (AdMessage) payload;
                    JsonData jSONObjectMessageData = adMessage.data;
                    String str = jSONObjectMessageData.getString("ad_session_id");
                    Context applicationContext = context.getApplicationContext();
                    AdContainer iNowPlayingController = new AdContainer(applicationContext);
                    // The scale, ratio and position fields start at zero, and every view map and
                    // handler list starts empty.
                    iNowPlayingController.currentScale = 0.0f;
                    iNowPlayingController.viewableRatio = 0.0d;
                    iNowPlayingController.lastX = 0;
                    iNowPlayingController.lastY = 0;
                    iNowPlayingController.appContext = applicationContext;
                    iNowPlayingController.sessionId = str;
                    // -16777216 is opaque black (0xFF000000); a transparent request then replaces
                    // it with 0.
                    iNowPlayingController.setBackgroundColor(-16777216);
                    iNowPlayingController.videoViews = new HashMap();
                    iNowPlayingController.textViews = new HashMap();
                    iNowPlayingController.webViews = new HashMap();
                    iNowPlayingController.imageViews = new HashMap();
                    iNowPlayingController.adViews = new HashMap();
                    iNowPlayingController.viewStates = new HashMap();
                    iNowPlayingController.views = new HashMap();
                    iNowPlayingController.handlers = new ArrayList();
                    iNowPlayingController.handlerNames = new ArrayList();
                    JsonData jSONObjectMessageData2 = adMessage.data;
                    if (jSONObjectMessageData2.getBoolean("transparent")) {
                        iNowPlayingController.setBackgroundColor(0);
                    }
                    iNowPlayingController.containerId = jSONObjectMessageData2.getInt("id");
                    iNowPlayingController.containerWidth = jSONObjectMessageData2.getInt("width");
                    iNowPlayingController.containerHeight = jSONObjectMessageData2.getInt("height");
                    iNowPlayingController.moduleId = jSONObjectMessageData2.getInt("module_id");
                    iNowPlayingController.viewabilityEnabled = jSONObjectMessageData2.getBoolean("viewability_enabled");
                    // Container id 1 means fullscreen for now; a non-zero requested width later
                    // forces this back to false.
                    iNowPlayingController.fullscreen = iNowPlayingController.containerId == 1;
                    AdSessionContext adSessionContext = ServiceLocator.get();
                    // An explicit size becomes the layout params, for example 320 by 50; when both
                    // width and height are 0 the size comes from the display's usable rectangle
                    // instead, or from its full-screen rectangle if immersive is set.
                    if (iNowPlayingController.containerWidth != 0 || iNowPlayingController.containerHeight != 0) {
                        int i9 = iNowPlayingController.containerWidth;
                        iNowPlayingController.setLayoutParams(new FrameLayout.LayoutParams(i9, iNowPlayingController.containerHeight));
                    } else {
                        Rect iRect = iNowPlayingController.immersive ? adSessionContext.getDisplay().getFullScreenRect() : adSessionContext.getDisplay().getUsableRect();
                        iNowPlayingController.containerWidth = iRect.width();
                        iNowPlayingController.containerHeight = iRect.height();
                    }
                    // Registers eight view commands, each a ViewCommandHandler with codes 0 to 7
                    // in order, and keeps them in handlers.
                    ArrayList arrayList = iNowPlayingController.handlers;
                    ViewCommandHandler viewCommandHandler = new ViewCommandHandler(iNowPlayingController, 0);
                    ServiceLocator.registerHandler("VideoView.create", viewCommandHandler);
                    arrayList.add(viewCommandHandler);
                    ArrayList arrayList2 = iNowPlayingController.handlers;
                    ViewCommandHandler viewCommandHandler2 = new ViewCommandHandler(iNowPlayingController, 1);
                    ServiceLocator.registerHandler("VideoView.destroy", viewCommandHandler2);
                    arrayList2.add(viewCommandHandler2);
                    ArrayList arrayList3 = iNowPlayingController.handlers;
                    ViewCommandHandler viewCommandHandler3 = new ViewCommandHandler(iNowPlayingController, 2);
                    ServiceLocator.registerHandler("WebView.create", viewCommandHandler3);
                    arrayList3.add(viewCommandHandler3);
                    ArrayList arrayList4 = iNowPlayingController.handlers;
                    ViewCommandHandler viewCommandHandler4 = new ViewCommandHandler(iNowPlayingController, 3);
                    ServiceLocator.registerHandler("WebView.destroy", viewCommandHandler4);
                    arrayList4.add(viewCommandHandler4);
                    ArrayList arrayList5 = iNowPlayingController.handlers;
                    ViewCommandHandler viewCommandHandler5 = new ViewCommandHandler(iNowPlayingController, 4);
                    ServiceLocator.registerHandler("TextView.create", viewCommandHandler5);
                    arrayList5.add(viewCommandHandler5);
                    ArrayList arrayList6 = iNowPlayingController.handlers;
                    ViewCommandHandler viewCommandHandler6 = new ViewCommandHandler(iNowPlayingController, 5);
                    ServiceLocator.registerHandler("TextView.destroy", viewCommandHandler6);
                    arrayList6.add(viewCommandHandler6);
                    ArrayList arrayList7 = iNowPlayingController.handlers;
                    ViewCommandHandler viewCommandHandler7 = new ViewCommandHandler(iNowPlayingController, 6);
                    ServiceLocator.registerHandler("ImageView.create", viewCommandHandler7);
                    arrayList7.add(viewCommandHandler7);
                    ArrayList arrayList8 = iNowPlayingController.handlers;
                    ViewCommandHandler viewCommandHandler8 = new ViewCommandHandler(iNowPlayingController, 7);
                    ServiceLocator.registerHandler("ImageView.destroy", viewCommandHandler8);
                    arrayList8.add(viewCommandHandler8);
                    // handlerNames is filled in the same order as handlers, so index i in each
                    // list refers to the same command.
                    iNowPlayingController.handlerNames.add("VideoView.create");
                    iNowPlayingController.handlerNames.add("VideoView.destroy");
                    iNowPlayingController.handlerNames.add("WebView.create");
                    iNowPlayingController.handlerNames.add("WebView.destroy");
                    iNowPlayingController.handlerNames.add("TextView.create");
                    iNowPlayingController.handlerNames.add("TextView.destroy");
                    iNowPlayingController.handlerNames.add("ImageView.create");
                    iNowPlayingController.handlerNames.add("ImageView.destroy");
                    VideoView videoView = new VideoView(iNowPlayingController.appContext);
                    iNowPlayingController.videoView = videoView;
                    // 8 is View.GONE: the video view is added to the container but takes no space
                    // until it is shown.
                    videoView.setVisibility(8);
                    iNowPlayingController.addView(iNowPlayingController.videoView);
                    iNowPlayingController.setClipToPadding(false);
                    // The viewability check is posted to run 200 ms later with the
                    // advanced_viewability flag, giving the new container time to be laid out.
                    if (iNowPlayingController.viewabilityEnabled) {
                        boolean p = adMessage.data.getBoolean("advanced_viewability");
                        VisibilityEvent viewabilityEvent = new VisibilityEvent(0, iNowPlayingController, p);
                        SdkUtils.postDelayed(viewabilityEvent, 200L);
                    }
                    ((HashMap) adRequestController.containers).put(str, iNowPlayingController);
                    // A width of 0 requires a settings entry for the same session id, which gets
                    // this container; if there is none, the id is reported and no reply is sent.
                    if (jSONObjectMessageData.getInt("width") == 0) {
                        AdSettings configOrNull2 = (AdSettings) ((ConcurrentHashMap) adRequestController.settings).get(str);
                        if (configOrNull2 == null) {
                            adRequestController.reportMissing(adMessage.type, str);
                            return;
                        } else {
                            configOrNull2.container = iNowPlayingController;
                        }
                    } else {
                        iNowPlayingController.fullscreen = false;
                    }
                    JsonData jSONObjectMessage = new JsonData();
                    JsonUtils.putBoolean(jSONObjectMessage, "success", true);
                    adMessage.createReply(jSONObjectMessage).send();
                    return;
                }
                return;
            }
            // Looks up the container for ad_session_id and removes it through the controller, or
            // reports the id as missing when no container is found.
            case 12:
            {
                AdRequestController adRequestController = ((ControllerHolder) target).controller;
                adRequestController.getClass();
                AdMessage adMessage = (AdMessage) payload;
                String string = adMessage.data.getString("ad_session_id");
                AdContainer iNowPlayingController = (AdContainer) ((HashMap) adRequestController.containers).get(string);
                if (iNowPlayingController == null) {
                    adRequestController.reportMissing(adMessage.type, string);
                    return;
                } else {
                    adRequestController.removeContainer(iNowPlayingController);
                    return;
                }
            }
            // Builds a Controller.create message and starts a new WidgetHelpDialogFactory with it
            // on the given context.
            case 13:
            {
                JsonData controller_info = ServiceLocator.get().getDeviceInfo().json;
                JsonData message_data5 = new JsonData();
                // os_name is written into the device-info object that the service holds, not into
                // a copy, so the change stays there after this job.
                JsonUtils.putString(controller_info, "os_name", "android");
                // The filepath is the storage base path followed by a fixed name.
                JsonUtils.putString(message_data5, "filepath",
                    (String) ServiceLocator.get().getStorage().basePath
                        + "7bf3a1e7bbd31e612eda3310c2cdb8075c43c6b5");
                JsonUtils.putObject(message_data5, "info", controller_info);
                JsonUtils.putInt(0, message_data5, "m_origin");
                // The post-increment uses the manager's current message id and then advances it,
                // so each message built here gets a new id.
                JsonUtils.putInt(((AdModuleManager) target).nextMessageId++, message_data5, "m_id");
                JsonUtils.putString(message_data5, "m_type", "Controller.create");
                AdMessage adMessage = new AdMessage(message_data5);
                try {
                    WidgetHelpDialogFactory iAgentFactory = new WidgetHelpDialogFactory((Context) payload, 1, adMessage);
                    iAgentFactory.start();
                } catch (RuntimeException e) {
                    String errorText = e.toString() + ": during WebView initialization.";
                    String logText = errorText + " Disabling AdColony.";
                    ServiceLocator.get().getLogger().log(logText, 0, 0, false);
                    AdHelper.disableSdk();
                }
                return;
            }
            // Delivers a reward result for a zone: when a callback is registered, it always gets
            // onVideoComplete, and it gets onUserEarnedReward only when success is true.
            case 14:
            {
                RewardManager rewardController = ((AdSessionContext) target).rewardManager;
                AdMessage adMessage = (AdMessage) payload;
                JsonData jSONObjectMessage = adMessage.data;
                int i10 = jSONObjectMessage.getInt("reward_amount");
                String string = jSONObjectMessage.getString("reward_name");
                boolean p = jSONObjectMessage.getBoolean("success");
                String string2 = jSONObjectMessage.getString("zone_id");
                rewardController.getClass();
                RewardZone rewardedAd = RewardManager.findZone(string2);
                if (rewardedAd != null) {
                    MediationRewardedAdCallback mediationRewardedAdCallback = rewardedAd.rewardedCallback;
                    if (mediationRewardedAdCallback != null) {
                        mediationRewardedAdCallback.onVideoComplete();
                        if (p) {
                            // The reward carries the name and amount from the message, for example
                            // "coins" and 10.
                            BillingResultBuilder gMARewardImpl = new BillingResultBuilder(string, i10, 4);
                            rewardedAd.rewardedCallback.onUserEarnedReward(gMARewardImpl);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            // Asks the listener stored under the payload key to handle a request; any
            // RuntimeException is swallowed, so failures here are silent.
            case 15:
            {
                String uriPath = (String) payload;
                try {
                    AdListener iListener = (AdListener) ServiceLocator.get().listeners.get(uriPath);
                    if (iListener != null) {
                        String zoneId = (String) target;
                        AdRequestInfo zoneRequestInfo = new AdRequestInfo();
                        // The zone id is set only when the key or the zone id passes
                        // SdkUtils.isValid; otherwise the request goes out without one.
                        if (SdkUtils.isValid(uriPath) || SdkUtils.isValid(zoneId)) {
                            zoneRequestInfo.zoneId = zoneId;
                        }
                        iListener.onRequest(zoneRequestInfo);
                        return;
                    }
                    return;
                } catch (RuntimeException unused) {
                    return;
                }
            }
            // Sends a session event to the controller: the session fields are turned into a JSON
            // string and placed as the message field of an iab_hook payload.
            case 16:
            {
                JsonData mdpi = new JsonData();
                JsonData session_data = new JsonData();
                SessionInfo ad_session = (SessionInfo) target;
                JsonUtils.putInt(ad_session.sessionType, session_data, "session_type");
                JsonUtils.putString(session_data, "session_id", ad_session.sessionId);
                String event = (String) payload;
                JsonUtils.putString(session_data, "event", event);
                JsonUtils.putString(mdpi, "type", "iab_hook");
                JsonUtils.putString(mdpi, "message", session_data.toString());
                new AdMessage(0, mdpi, "CustomMessage.controller_send").send();
                return;
            }
            // Replies to the device-info request with the JSON data given as payload.
            case 17:
                ((DeviceInfoTask) target).message.createReply((JsonData) payload).send();
                return;
            // showing is set to true before show() returns, and dialog then holds the dialog that
            // show() returned.
            case 18:
            {
                DialogState h = (DialogState) target;
                h.showing = true;
                h.dialog = ((AlertDialog.Builder) payload).show();
                return;
            }
            case 19:
                ((ArrayList) ((ViewModelLazy) target).callbacks)
                        .add((BackPressCallbackImpl) payload);
                return;
            // The dialog factory is destroyed first, and the session logger is flushed after it.
            case 20:
                ((WidgetHelpDialogFactory) payload).destroy();
                ((AdSessionContext) target).getLogger().flush();
                return;
            // Writes data to filepath; the utf8 flag is true only when encoding is exactly "utf8",
            // and any other value is passed to writeFile as false.
            case 21:
            {
                FileTaskContext ctx = (FileTaskContext) target;
                FileUtils fu = ctx.files;
                AdMessage adMessage = (AdMessage) payload;
                JsonData jSONObjectMessageData = adMessage.data;
                String filepath = jSONObjectMessageData.getString("filepath");
                String data = jSONObjectMessageData.getString("data");
                boolean utf8 = jSONObjectMessageData.getString("encoding").equals("utf8");
                ServiceLocator.get().getStorage().ensureReady();

                JsonData message_data = new JsonData();
                try {
                    FileUtils.writeFile(filepath, data, utf8);
                    JsonUtils.putBoolean(message_data, "success", true);
                    adMessage.createReply(message_data).send();
                } catch (IOException e3) {
                    // An IOException from the write becomes a success false reply; the task is
                    // still finished below.
                    Log2.putAndReply(message_data, "success", false, adMessage, message_data);
                }
                FileUtils.finishTask(fu);
                return;
            }
            // Deletes the file and replies with the boolean result of FileUtils.delete.
            case 22:
            {
                AdMessage adMessage = (AdMessage) payload;
                String stringFilePath = adMessage.data.getString("filepath");
                File file = new File(stringFilePath);
                FileTaskContext ctx = (FileTaskContext) target;
                FileUtils fu = ctx.files;
                ServiceLocator.get().getStorage().ensureReady();

                JsonData message_data = new JsonData();
                if (FileUtils.delete(file)) {
                    Log2.putAndReply(message_data, "success", true, adMessage, message_data);
                } else {
                    Log2.putAndReply(message_data, "success", false, adMessage, message_data);
                }
                FileUtils.finishTask(fu);
                return;
            }
            // Lists the entries of filepath and marks each as a folder or not by checking the path
            // joined with the parent.
            case 23:
            {
                FileTaskContext ctx = (FileTaskContext) target;
                FileUtils fu = ctx.files;
                AdMessage adMessage = (AdMessage) payload;
                String filepath = adMessage.data.getString("filepath");
                ServiceLocator.get().getStorage().ensureReady();

                JsonData message_data = new JsonData();
                String[] sa = new File(filepath).list();
                // File.list returns null when the path is not a directory or cannot be read, which
                // is reported as success false; an empty directory gives success with no entries.
                if (sa != null) {
                    UuidList fileList = new UuidList(3);
                    for (String s : sa) {
                        JsonData file_data = new JsonData();
                        JsonUtils.putString(file_data, "filename", s);
                        String filename = Log2.joinPath(filepath, s);
                        if (new File(filename).isDirectory()) {
                            JsonUtils.putBoolean(file_data, "is_folder", true);
                        } else {
                            JsonUtils.putBoolean(file_data, "is_folder", false);
                        }
                        fileList.add(file_data);
                    }
                    JsonUtils.putBoolean(message_data, "success", true);
                    JsonUtils.putArray(message_data, "entries", fileList);
                    adMessage.createReply(message_data).send();
                } else {
                    Log2.putAndReply(message_data, "success", false, adMessage, message_data);
                }
                FileUtils.finishTask(fu);
                return;
            }
            // Reads the file into the data field; a null or non-"utf8" encoding is passed to
            // readFile as false.
            case 24:
            {
                FileTaskContext ctx = (FileTaskContext) target;
                FileUtils fu = ctx.files;
                AdMessage adMessage = (AdMessage) payload;
                JsonData jSONObjectMessageData = adMessage.data;
                String stringFilePath = jSONObjectMessageData.getString("filepath");
                String encoding = jSONObjectMessageData.getString("encoding");
                boolean utf8 = (encoding != null) && encoding.equals("utf8");
                ServiceLocator.get().getStorage().ensureReady();

                JsonData message_data = new JsonData();
                try {
                    StringBuilder data = FileUtils.readFile(stringFilePath, utf8);
                    JsonUtils.putBoolean(message_data, "success", true);
                    JsonUtils.putString(message_data, "data", data.toString());
                    adMessage.createReply(message_data).send();
                } catch (IOException e3) {
                    Log2.putAndReply(message_data, "success", false, adMessage, message_data);
                }
                FileUtils.finishTask(fu);
                return;
            }
            // Renames filepath to new_filepath; a false result from renameTo and any exception
            // both give success false.
            case 25:
            {
                FileTaskContext ctx = (FileTaskContext) target;
                FileUtils fu = ctx.files;
                AdMessage adMessage = (AdMessage) payload;
                JsonData jSONObjectMessageData = adMessage.data;
                String string = jSONObjectMessageData.getString("filepath");
                String filenameNew = jSONObjectMessageData.getString("new_filepath");
                ServiceLocator.get().getStorage().ensureReady();

                JsonData message_data = new JsonData();
                try {
                    if (new File(string).renameTo(new File(filenameNew))) {
                        JsonUtils.putBoolean(message_data, "success", true);
                        adMessage.createReply(message_data).send();
                    } else {
                        JsonUtils.putBoolean(message_data, "success", false);
                        adMessage.createReply(message_data).send();
                    }
                } catch (Exception e3) {
                    Log2.putAndReply(message_data, "success", false, adMessage, message_data);
                }
                FileUtils.finishTask(fu);
                return;
            }
            // Replies with result set to whether the path exists; success is true unless exists()
            // throws.
            case 26:
            {
                FileTaskContext ctx = (FileTaskContext) target;
                FileUtils fu = ctx.files;
                AdMessage adMessage = (AdMessage) payload;
                String filepath = adMessage.data.getString("filepath");
                ServiceLocator.get().getStorage().ensureReady();

                JsonData message_data = new JsonData();
                boolean exists = false;
                try {
                    exists = new File(filepath).exists();
                    JsonUtils.putBoolean(message_data, "result", exists);
                    JsonUtils.putBoolean(message_data, "success", true);
                    adMessage.createReply(message_data).send();
                } catch (Exception e3) {
                    JsonUtils.putBoolean(message_data, "result", false);
                    Log2.putAndReply(message_data, "success", false, adMessage, message_data);
                    e3.printStackTrace();
                }
                FileUtils.finishTask(fu);
                return;
            }
            // Copies a byte range of a file, from offset for size bytes, optionally gunzipping it,
            // either into the reply or into output_filepath.
            case 27:
            {
                FileTaskContext ctx = (FileTaskContext) target;
                FileUtils fu = ctx.files;
                AdMessage adMessage = (AdMessage) payload;
                JsonData jSONObjectMessageData = adMessage.data;
                String filepath = jSONObjectMessageData.getString("filepath");
                ServiceLocator.get().getStorage().ensureReady();

                JsonData message_data = new JsonData();
                InputStream rawInputStream = null;
                FileOutputStream dataOutputStream = null;
                try {
                    int offset = jSONObjectMessageData.getInt("offset");
                    int size = jSONObjectMessageData.getInt("size");
                    boolean gzip = jSONObjectMessageData.getBoolean("gunzip");
                    String output_filepath = jSONObjectMessageData.getString("output_filepath");
                    rawInputStream = new FileInputStream(filepath);
                    LimitedInputStream inputStream = new LimitedInputStream();
                    InputStream dataStream = inputStream;
                    inputStream.source = rawInputStream;
                    // skip may move fewer bytes than asked, so it repeats until the full offset is
                    // used: for offset 5000 and a first skip of 4096, the loop runs again for the
                    // last 904.
                    while (offset > 0) {
                        offset -= (int) rawInputStream.skip(offset);
                    }
                    // The limited stream is given size as its remaining count; with gunzip on, the
                    // decompressor reads through it, so size counts compressed bytes.
                    inputStream.remaining = size;
                    if (gzip) {
                        dataStream = new GZIPInputStream(inputStream, 1024);
                    }
                    // An empty output path returns the bytes as the data string instead of writing
                    // a file.
                    if (output_filepath.equals("")) {
                        // available() is used only as the starting capacity of the buffer string.
                        int readCount = dataStream.available();
                        StringBuilder sb = new StringBuilder(readCount);
                        byte[] buffer = new byte[1024];
                        while ((readCount = dataStream.read(buffer, 0, 1024)) >= 0) {
                            // ISO-8859-1 maps each byte to exactly one char, so the data string
                            // and the reported size both count bytes; byte 0xE9 becomes one char.
                            sb.append(new String(buffer, 0, readCount, "ISO-8859-1"));
                        }
                        JsonUtils.putInt(sb.length(), message_data, "size");
                        JsonUtils.putString(message_data, "data", sb.toString());
                    } else {
                        int size2 = 0;
                        int readCount;
                        dataOutputStream = new FileOutputStream(output_filepath);
                        byte[] buffer = new byte[1024];
                        // The reported size is the total of the bytes written to the output file,
                        // which after gunzip is the decompressed length.
                        while ((readCount = dataStream.read(buffer, 0, 1024)) >= 0) {
                            dataOutputStream.write(buffer, 0, readCount);
                            size2 += readCount;
                        }
                        dataOutputStream.close();
                        JsonUtils.putInt(size2, message_data, "size");
                    }
                    // Closing the outer stream also closes the streams it wraps; the finally block
                    // then closes the raw input and output again, with any error ignored.
                    dataStream.close();
                    JsonUtils.putBoolean(message_data, "success", true);
                    adMessage.createReply(message_data).send();
                } catch (IOException e4) {
                    Log2.putAndReply(message_data, "success", false, adMessage, message_data);
                } catch (OutOfMemoryError oom) {
                    ServiceLocator.get().getLogger().log(
                    "Out of memory error - disabling AdColony.", 0, 0, false);
                    ServiceLocator.get().disable();
                    Log2.putAndReply(message_data, "success", false, adMessage, message_data);
                } finally {
                    closeQuietly(dataOutputStream);
                    closeQuietly(rawInputStream);
                }
                FileUtils.finishTask(fu);
                return;
            }
            // The bundle split has its own method because it needs its own early return and
            // finally block.
            case 28:
                unpackBundle();
                return;
            // Every kind not matched above, including any value above 28, lands here and creates
            // one directory level at filepath.
            default:
            {
                FileTaskContext ctx = (FileTaskContext) target;
                FileUtils fu = ctx.files;
                AdMessage adMessage = (AdMessage) payload;
                String filepath = adMessage.data.getString("filepath");
                ServiceLocator.get().getStorage().ensureReady();

                JsonData message_data = new JsonData();
                try {
                    File directory = new File(filepath);
                    // mkdir is true only when it creates the folder, so an existing folder or a
                    // missing parent gives success false.
                    if (directory.mkdir()) {
                        JsonUtils.putBoolean(message_data, "success", true);
                        adMessage.createReply(message_data).send();
                    } else {
                        JsonUtils.putBoolean(message_data, "success", false);
                        adMessage.createReply(message_data).send();
                    }
                } catch (Exception e) {
                    Log2.putAndReply(message_data, "success", false, adMessage, message_data);
                }
                FileUtils.finishTask(fu);
                return;
            }
        }
    }

    /**
     * For kind 0 the text names this class and the result callback; every other kind uses the
     * default Object text.
     */
    public String toString() {
        switch (kind) {
            case 0:
                return DispatchTask.class.getSimpleName() + "," + ((ResultCallback) target);
            default:
                return super.toString();
        }
    }
}
