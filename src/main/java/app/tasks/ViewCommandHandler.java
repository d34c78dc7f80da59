/*
 * Each instance carries one command, picked by the kind fixed at construction. Kinds 0, 4 and 6
 * build a video view, a text or button view, and an image view from the message payload. Kinds 1
 * and 5, and any other value, remove those views by id. Kinds 2 and 3 only post a DispatchTask to
 * ActivityB1. Every branch acts only when the container handles the message. Created views are
 * stored under their payload id in container.views and in a per-type map, so a removal finds a
 * view only after a matching creation.
 */
package app.tasks;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iab.omid.library.adcolony.adsession.FriendlyObstructionPurpose;

import ad.dispatch.DispatchTask;
import binding.CameraFragmentBinding;
import logging.Log2;
import service.ServiceLocator;
import text.HashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Executors;

public final class ViewCommandHandler implements Action {
    /**
     * Selects the branch in handle; any value outside 0 to 6 falls to the default branch, which
     * removes an image view.
     */
    public final int kind;
    /**
     * Owns the id-keyed view maps and the listener lists that the branches update, and decides
     * through handlesMessage whether a message is acted on at all.
     */
    public final AdContainer container;

    public ViewCommandHandler(AdContainer container, int kind) {
        this.kind = kind;
        this.container = container;
    }

    @Override
    public final void handle(AdMessage message) {
        switch (kind) {
            case 0: {
                AdContainer container = this.container;
                // A message the container does not handle leaves every map and the layout
                // untouched.
                if (container.handlesMessage(message)) {
                    // This payload id keys the new view in videoViews and views, and a later kind
                    // 1 message with the same id is what removes it.
                    int id = message.payload.getInt("id");
                    AdVideoView adVideoView = new AdVideoView(container.context);
                    // Drawing helpers, the state holder and a single-thread executor are assigned
                    // before any callback is attached; kind 1 shuts this executor down on removal.
                    adVideoView.enabled = true;
                    adVideoView.paint = new Paint();
                    adVideoView.antiAliasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    adVideoView.arcRect = new RectF();
                    adVideoView.state = new JsonData();
                    adVideoView.executor = Executors.newSingleThreadExecutor();
                    adVideoView.container = container;
                    adVideoView.id = id;
                    // The view is its own surface texture listener, so the surface callbacks go
                    // straight back into the object configured here.
                    adVideoView.setSurfaceTextureListener(adVideoView);
                    JsonData payload = message.payload;
                    // Position, size and playback options are copied from the payload as given and
                    // reach the layout params unchanged.
                    adVideoView.adSessionId = payload.getString("ad_session_id");
                    adVideoView.x = payload.getInt("x");
                    adVideoView.y = payload.getInt("y");
                    adVideoView.width = payload.getInt("width");
                    adVideoView.height = payload.getInt("height");
                    adVideoView.timerEnabled = payload.getBoolean("enable_timer");
                    adVideoView.progressEnabled = payload.getBoolean("enable_progress");
                    adVideoView.filePath = payload.getString("filepath");
                    adVideoView.videoWidth = payload.getInt("video_width");
                    adVideoView.videoHeight = payload.getInt("video_height");
                    // getClass throws NullPointerException if the display service is null, so this
                    // line only checks that the service exists; the scale itself comes from the
                    // static ClickListener.getScale.
                    ServiceLocator.instance().display().getClass();
                    adVideoView.scale = ClickListener.getScale();
                    Log2.log("Original video dimensions = " + adVideoView.videoWidth + "x" + adVideoView.videoHeight, 0, 3, true);
                    // The value 4 is View.INVISIBLE, so the view takes part in layout but is not
                    // drawn until something changes its visibility.
                    adVideoView.setVisibility(4);
                    // The view is placed absolutely: it is width by height, offset from the
                    // container's top-left corner by x and y margins, and gravity 0 sets no
                    // alignment flags, so only the margins place it.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adVideoView.width, adVideoView.height);
                    layoutParams.setMargins(adVideoView.x, adVideoView.y, 0, 0);
                    layoutParams.gravity = 0;
                    container.addView(adVideoView, layoutParams);
                    // The spinner is built only when progress is enabled and a context is
                    // registered. It is centred (17 is Gravity.CENTER) and 100 times the scale on
                    // each side, so a scale of 2.0 gives 200 by 200.
                    if (adVideoView.progressEnabled) {
                        Context context = ServiceLocator.context;
                        if (context != null) {
                            adVideoView.progressBar = new ProgressBar(context);
                            container.addView(adVideoView.progressBar, new FrameLayout.LayoutParams((int) (adVideoView.scale * 100.0F), (int) (adVideoView.scale * 100.0F), 17));
                        }
                    }

                    adVideoView.mediaPlayer = new MediaPlayer();
                    // prepared starts false because prepareAsync below returns before preparation
                    // has finished.
                    adVideoView.prepared = false;

                    try {
                        // Remote sources are streamed; local files are opened through their descriptor.
                        if (!adVideoView.filePath.startsWith("http")) {
                            // The stream is closed once setDataSource returns; MediaPlayer lets
                            // the caller close the descriptor after that call.
                            try (FileInputStream stream = new FileInputStream(adVideoView.filePath)) {
                                adVideoView.mediaPlayer.setDataSource(stream.getFD());
                            }
                        } else {
                            // Records that the source is a URL rather than a local file.
                            adVideoView.streaming = true;
                            adVideoView.mediaPlayer.setDataSource(adVideoView.filePath);
                        }
                        // All three callbacks go to the view itself and are set before
                        // prepareAsync, so an early prepare or error is still delivered to it.
                        adVideoView.mediaPlayer.setOnErrorListener(adVideoView);
                        adVideoView.mediaPlayer.setOnPreparedListener(adVideoView);
                        adVideoView.mediaPlayer.setOnCompletionListener(adVideoView);
                        adVideoView.mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        String error = "Failed to create/prepare MediaPlayer: " + e.toString();
                        ServiceLocator.instance().logger().log(error, 0, 0, false);
                        adVideoView.onSetupFailed();
                    }

                    // Six AdCommandHandler instances share this view, with kinds 0 to 5 in the
                    // order play, set_bounds, set_visible, pause, seek_to_time and set_volume.
                    // Each is registered under its global name and also kept in
                    // container.listeners.
                    AdCommandHandler play = new AdCommandHandler(adVideoView, 0);
                    ServiceLocator.addListener("VideoView.play", play);
                    container.listeners.add(play);
                    AdCommandHandler setBounds = new AdCommandHandler(adVideoView, 1);
                    ServiceLocator.addListener("VideoView.set_bounds", setBounds);
                    container.listeners.add(setBounds);
                    AdCommandHandler setVisible = new AdCommandHandler(adVideoView, 2);
                    ServiceLocator.addListener("VideoView.set_visible", setVisible);
                    container.listeners.add(setVisible);
                    AdCommandHandler pause = new AdCommandHandler(adVideoView, 3);
                    ServiceLocator.addListener("VideoView.pause", pause);
                    container.listeners.add(pause);
                    AdCommandHandler seekToTime = new AdCommandHandler(adVideoView, 4);
                    ServiceLocator.addListener("VideoView.seek_to_time", seekToTime);
                    container.listeners.add(seekToTime);
                    AdCommandHandler setVolume = new AdCommandHandler(adVideoView, 5);
                    ServiceLocator.addListener("VideoView.set_volume", setVolume);
                    container.listeners.add(setVolume);
                    // The names are added in the same order as the handlers above, so
                    // listenerNames and listeners line up entry by entry.
                    container.listenerNames.add("VideoView.play");
                    container.listenerNames.add("VideoView.set_bounds");
                    container.listenerNames.add("VideoView.set_visible");
                    container.listenerNames.add("VideoView.pause");
                    container.listenerNames.add("VideoView.seek_to_time");
                    container.listenerNames.add("VideoView.set_volume");
                    // The view goes into both maps because kind 1 tears a view down only when both
                    // of them still hold its id.
                    container.videoViews.put(id, adVideoView);
                    container.views.put(id, adVideoView);
                    // Each of the three creation branches registers its new view as a friendly
                    // obstruction with purpose OTHER.
                    container.addFriendlyObstruction(adVideoView, FriendlyObstructionPurpose.OTHER);
                }
            }
            break;
            case 1: {
                AdContainer container = this.container;
                if (container.handlesMessage(message)) {
                    int id = message.payload.getInt("id");
                    // The id is removed from both maps unconditionally, so a mismatch still clears
                    // whichever entry existed, while cleanup below runs only when both held it.
                    View view = (View) container.views.remove(Integer.valueOf(id));
                    AdVideoView adVideoView = (AdVideoView) container.videoViews.remove(Integer.valueOf(id));
                    if (view != null && adVideoView != null) {
                        // The player is released, any running task is asked to stop, and the
                        // executor is shut down before the view leaves the layout.
                        if (adVideoView.mediaPlayer != null) {
                            adVideoView.releasePlayer();
                        }

                        if (adVideoView.currentTask != null) {
                            // stopRequested is only a flag for the running task, and nothing here
                            // waits for that task to end.
                            adVideoView.stopRequested = true;
                        }

                        // shutdown accepts no new tasks but lets tasks already submitted run to
                        // completion instead of interrupting them.
                        adVideoView.executor.shutdown();
                        container.removeView(adVideoView);
                    } else {
                        // An unknown id is reported with the message type and the id as text.
                        // binding.getClass only throws if the binding service is null, since
                        // report itself is static.
                        CameraFragmentBinding binding = ServiceLocator.instance().binding();
                        String idText = HashUtils.concat("", id);
                        String type = message.type;
                        binding.getClass();
                        CameraFragmentBinding.report(type, idText);
                    }
                }
            }
            break;
            case 2:
                if (this.container.handlesMessage(message)) {
                    // Kinds 2 and 3 do nothing directly: they post a DispatchTask carrying this
                    // handler, the message and code 6 or 7 to ActivityB1, which leaves the work to
                    // that task.
                    ActivityB1.post(new DispatchTask(this, false, message, 6));
                }
                break;
            case 3:
                if (this.container.handlesMessage(message)) {
                    ActivityB1.post(new DispatchTask(this, false, message, 7));
                }
                break;
            case 4: {
                AdContainer container = this.container;
                if (container.handlesMessage(message)) {
                    JsonData adSession = message.payload;
                    int id = adSession.getInt("id");
                    TextView view;
                    // editable selects an EditableTextView. Otherwise, button chooses between a
                    // plain ButtonView and one built with the device-default button style.
                    if (adSession.getBoolean("editable")) {
                        // The editable view copies its layout, font and colour fields from the
                        // payload before it is added, and the colours stay as strings until they
                        // are parsed below.
                        EditableTextView editableTextView = new EditableTextView(container.context);
                        view = editableTextView;
                        editableTextView.id = id;
                        editableTextView.container = container;
                        JsonData payload = message.payload;
                        editableTextView.adSessionId = payload.getString("ad_session_id");
                        editableTextView.x = payload.getInt("x");
                        editableTextView.y = payload.getInt("y");
                        editableTextView.width = payload.getInt("width");
                        editableTextView.height = payload.getInt("height");
                        editableTextView.fontFamily = payload.getInt("font_family");
                        editableTextView.fontStyle = payload.getInt("font_style");
                        editableTextView.fontSize = payload.getInt("font_size");
                        editableTextView.backgroundColor = payload.getString("background_color");
                        editableTextView.fontColor = payload.getString("font_color");
                        editableTextView.text = payload.getString("text");
                        editableTextView.alignX = payload.getInt("align_x");
                        editableTextView.alignY = payload.getInt("align_y");
                        // Like the video view, it is added invisible and sized and placed
                        // absolutely through its margins.
                        view.setVisibility(4);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(editableTextView.width, editableTextView.height);
                        layoutParams.setMargins(editableTextView.x, editableTextView.y, 0, 0);
                        layoutParams.gravity = 0;
                        container.addView(view, layoutParams);
                        // font_family maps 0 to the default typeface, 1 to serif, 2 to sans-serif
                        // and 3 to monospace; any other value leaves the current typeface
                        // unchanged.
                        int fontFamily = editableTextView.fontFamily;
                        if (fontFamily != 0) {
                            if (fontFamily != 1) {
                                if (fontFamily != 2) {
                                    if (fontFamily == 3) {
                                        view.setTypeface(Typeface.MONOSPACE);
                                    }
                                } else {
                                    view.setTypeface(Typeface.SANS_SERIF);
                                }
                            } else {
                                view.setTypeface(Typeface.SERIF);
                            }
                        } else {
                            view.setTypeface(Typeface.DEFAULT);
                        }

                        // font_style 0 to 3 is passed straight through as the style, matching
                        // Typeface NORMAL, BOLD, ITALIC and BOLD_ITALIC. It is applied after the
                        // family so it styles that typeface, and any other value is ignored.
                        int fontStyle = editableTextView.fontStyle;
                        if (fontStyle != 0) {
                            if (fontStyle != 1) {
                                if (fontStyle != 2) {
                                    if (fontStyle == 3) {
                                        view.setTypeface(view.getTypeface(), 3);
                                    }
                                } else {
                                    view.setTypeface(view.getTypeface(), 2);
                                }
                            } else {
                                view.setTypeface(view.getTypeface(), 1);
                            }
                        } else {
                            view.setTypeface(view.getTypeface(), 0);
                        }

                        view.setText(editableTextView.text);
                        // setTextSize treats the integer font_size as scaled pixels, its default
                        // unit.
                        view.setTextSize(editableTextView.fontSize);
                        // Horizontal and vertical gravity are derived separately from align_x and
                        // align_y, and the two values are ORed together.
                        view.setGravity(EditableTextView.toGravity(true, editableTextView.alignX) | EditableTextView.toGravity(false, editableTextView.alignY));
                        // An empty colour string keeps the view's default colour, and only a
                        // non-empty string is passed to ActivityB1.parseColor.
                        if (!editableTextView.backgroundColor.equals("")) {
                            view.setBackgroundColor(ActivityB1.parseColor(editableTextView.backgroundColor));
                        }

                        if (!editableTextView.fontColor.equals("")) {
                            view.setTextColor(ActivityB1.parseColor(editableTextView.fontColor));
                        }

                        // Ten TextViewCallback instances share the view. set_visible through
                        // set_text take kinds 1 to 9, and align takes kind 0; each is registered
                        // globally and kept in container.listeners.
                        TextViewCallback setVisible = new TextViewCallback(editableTextView, 1);
                        ServiceLocator.addListener("TextView.set_visible", setVisible);
                        container.listeners.add(setVisible);
                        TextViewCallback setBounds = new TextViewCallback(editableTextView, 2);
                        ServiceLocator.addListener("TextView.set_bounds", setBounds);
                        container.listeners.add(setBounds);
                        TextViewCallback setFontColor = new TextViewCallback(editableTextView, 3);
                        ServiceLocator.addListener("TextView.set_font_color", setFontColor);
                        container.listeners.add(setFontColor);
                        TextViewCallback setBackgroundColor = new TextViewCallback(editableTextView, 4);
                        ServiceLocator.addListener("TextView.set_background_color", setBackgroundColor);
                        container.listeners.add(setBackgroundColor);
                        TextViewCallback setTypeface = new TextViewCallback(editableTextView, 5);
                        ServiceLocator.addListener("TextView.set_typeface", setTypeface);
                        container.listeners.add(setTypeface);
                        TextViewCallback setFontSize = new TextViewCallback(editableTextView, 6);
                        ServiceLocator.addListener("TextView.set_font_size", setFontSize);
                        container.listeners.add(setFontSize);
                        TextViewCallback setFontStyle = new TextViewCallback(editableTextView, 7);
                        ServiceLocator.addListener("TextView.set_font_style", setFontStyle);
                        container.listeners.add(setFontStyle);
                        TextViewCallback getText = new TextViewCallback(editableTextView, 8);
                        ServiceLocator.addListener("TextView.get_text", getText);
                        container.listeners.add(getText);
                        TextViewCallback setText = new TextViewCallback(editableTextView, 9);
                        ServiceLocator.addListener("TextView.set_text", setText);
                        container.listeners.add(setText);
                        TextViewCallback align = new TextViewCallback(editableTextView, 0);
                        ServiceLocator.addListener("TextView.align", align);
                        container.listeners.add(align);
                        container.listenerNames.add("TextView.set_visible");
                        container.listenerNames.add("TextView.set_bounds");
                        container.listenerNames.add("TextView.set_font_color");
                        container.listenerNames.add("TextView.set_background_color");
                        container.listenerNames.add("TextView.set_typeface");
                        container.listenerNames.add("TextView.set_font_size");
                        container.listenerNames.add("TextView.set_font_style");
                        container.listenerNames.add("TextView.get_text");
                        container.listenerNames.add("TextView.set_text");
                        container.listenerNames.add("TextView.align");
                        // The TRUE flag tells kind 5 to look this id up in editableTextViews
                        // rather than buttonViews.
                        container.editableTextViews.put(id, view);
                        container.views.put(id, view);
                        container.editableFlags.put(id, Boolean.TRUE);
                    } else {
                        ButtonView buttonView;
                        // Both button variants receive the whole message and configure themselves
                        // in setup, unlike the editable path, which copies the fields here. No
                        // callbacks are registered for them in this handler.
                        if (!adSession.getBoolean("button")) {
                            buttonView = new ButtonView(container.context);
                            view = buttonView;
                            buttonView.id = id;
                            buttonView.message = message;
                            buttonView.container = container;
                            buttonView.setup();
                            container.buttonViews.put(id, view);
                            container.views.put(id, view);
                            // The FALSE flag sends a later kind 5 removal to buttonViews.
                            container.editableFlags.put(id, Boolean.FALSE);
                        } else {
                            buttonView = new ButtonView(container.context, null, android.R.style.Widget_DeviceDefault_Button);
                            view = buttonView;
                            buttonView.id = id;
                            buttonView.message = message;
                            buttonView.container = container;
                            buttonView.setup();
                            container.buttonViews.put(id, view);
                            container.views.put(id, view);
                            container.editableFlags.put(id, Boolean.FALSE);
                        }
                    }

                    // The obstruction is registered for whichever text or button view was built
                    // above.
                    container.addFriendlyObstruction(view, FriendlyObstructionPurpose.OTHER);
                }
            }
            break;
            case 5: {
                AdContainer container = this.container;
                if (container.handlesMessage(message)) {
                    int id = message.payload.getInt("id");
                    View view = (View) container.views.remove(Integer.valueOf(id));
                    TextView textView;
                    // The flag decides which map is searched: TRUE means editableTextViews, while
                    // FALSE or a missing flag both fall to buttonViews. The flag entry is removed
                    // in every case.
                    if (Boolean.TRUE.equals(container.editableFlags.remove(Integer.valueOf(id)))) {
                        textView = (TextView) container.editableTextViews.remove(Integer.valueOf(id));
                    } else {
                        textView = (TextView) container.buttonViews.remove(Integer.valueOf(id));
                    }

                    // The view leaves the layout only when both views and the chosen type map held
                    // the id.
                    if (view != null && textView != null) {
                        container.removeView(textView);
                    } else {
                        // An unknown id is reported the same way as in kind 1.
                        CameraFragmentBinding binding = ServiceLocator.instance().binding();
                        String idText = HashUtils.concat("", id);
                        String type = message.type;
                        binding.getClass();
                        CameraFragmentBinding.report(type, idText);
                    }
                }
            }
            break;
            case 6: {
                AdContainer container = this.container;
                if (container.handlesMessage(message)) {
                    int id = message.payload.getInt("id");
                    AdTouchView adTouchView = new AdTouchView(container.context);
                    adTouchView.id = id;
                    adTouchView.container = container;
                    JsonData payload = message.payload;
                    adTouchView.adSessionId = payload.getString("ad_session_id");
                    adTouchView.x = payload.getInt("x");
                    adTouchView.y = payload.getInt("y");
                    adTouchView.width = payload.getInt("width");
                    adTouchView.height = payload.getInt("height");
                    adTouchView.filePath = payload.getString("filepath");
                    // dpi, invert_y and wrap_content control the size and placement computed
                    // below.
                    adTouchView.dpiScaling = payload.getBoolean("dpi");
                    adTouchView.invertY = payload.getBoolean("invert_y");
                    adTouchView.wrapContent = payload.getBoolean("wrap_content");
                    // The image is loaded before scaling because the scaling reads the drawable's
                    // intrinsic size.
                    adTouchView.setImageURI(Uri.fromFile(new File(adTouchView.filePath)));
                    if (adTouchView.dpiScaling) {
                        // Scale to the screen density, keeping the drawable's aspect ratio.
                        ServiceLocator.instance().display().getClass();
                        float scale = ClickListener.getScale();
                        // factor maps the drawable's intrinsic height onto the requested height
                        // times the scale. For example, height 50, scale 2.0 and an intrinsic size
                        // of 40 wide by 100 high give factor 1.0, so the height becomes 100 and
                        // the width 40.
                        float factor = adTouchView.height * scale / adTouchView.getDrawable().getIntrinsicHeight();
                        adTouchView.height = (int) (adTouchView.getDrawable().getIntrinsicHeight() * factor);
                        int scaledWidth = adTouchView.width = (int) (adTouchView.getDrawable().getIntrinsicWidth() * factor);
                        // x moves left by the new width, and y moves down by the new height when
                        // invert_y is set and up otherwise. Continuing the example with x 300 and
                        // y 200, the margins become 260 and 100, or 260 and 300 when inverted.
                        adTouchView.x -= scaledWidth;
                        adTouchView.y = adTouchView.invertY ? adTouchView.y + adTouchView.height : adTouchView.y - adTouchView.height;
                    }

                    adTouchView.setVisibility(4);
                    FrameLayout.LayoutParams layoutParams;
                    // With wrap_content both sides are -2 (WRAP_CONTENT), so the computed width
                    // and height no longer size the view, although under dpi they have already
                    // shifted x and y.
                    if (adTouchView.wrapContent) {
                        layoutParams = new FrameLayout.LayoutParams(-2, -2);
                    } else {
                        layoutParams = new FrameLayout.LayoutParams(adTouchView.width, adTouchView.height);
                    }

                    layoutParams.setMargins(adTouchView.x, adTouchView.y, 0, 0);
                    layoutParams.gravity = 0;
                    container.addView(adTouchView, layoutParams);
                    // Three ImageViewCallback instances, with kinds 0 to 2 for set_visible,
                    // set_bounds and set_image, are registered globally and kept in
                    // container.listeners.
                    ImageViewCallback setVisible = new ImageViewCallback(adTouchView, 0);
                    ServiceLocator.addListener("ImageView.set_visible", setVisible);
                    container.listeners.add(setVisible);
                    ImageViewCallback setBounds = new ImageViewCallback(adTouchView, 1);
                    ServiceLocator.addListener("ImageView.set_bounds", setBounds);
                    container.listeners.add(setBounds);
                    ImageViewCallback setImage = new ImageViewCallback(adTouchView, 2);
                    ServiceLocator.addListener("ImageView.set_image", setImage);
                    container.listeners.add(setImage);
                    container.listenerNames.add("ImageView.set_visible");
                    container.listenerNames.add("ImageView.set_bounds");
                    container.listenerNames.add("ImageView.set_image");
                    // The view is stored in imageViews and views because the default branch
                    // removes it only when both maps hold the id.
                    container.imageViews.put(id, adTouchView);
                    container.views.put(id, adTouchView);
                    container.addFriendlyObstruction(adTouchView, FriendlyObstructionPurpose.OTHER);
                }
            }
            break;
            default: {
                // Any kind outside 0 to 6 lands here and removes an image view. The id is cleared
                // from both maps, and the view leaves the layout only if both held it.
                AdContainer container = this.container;
                if (container.handlesMessage(message)) {
                    int id = message.payload.getInt("id");
                    View view = (View) container.views.remove(Integer.valueOf(id));
                    AdTouchView adTouchView = (AdTouchView) container.imageViews.remove(Integer.valueOf(id));
                    if (view != null && adTouchView != null) {
                        container.removeView(adTouchView);
                    } else {
                        // An unknown id is reported with the message type and the id as text, as
                        // in the other removal branches.
                        CameraFragmentBinding binding = ServiceLocator.instance().binding();
                        String idText = HashUtils.concat("", id);
                        String type = message.type;
                        binding.getClass();
                        CameraFragmentBinding.report(type, idText);
                    }
                }
            }
        }

    }
}
