/*
 * Applies one kind of command message to an AdVideoView: play, move and resize, show or hide,
 * pause, seek, or set volume. The handler's actionType picks the command once at construction: 0
 * plays, 1 moves and resizes, 2 shows or hides, 3 pauses, 4 seeks, and any other value sets the
 * volume. Every branch first checks isMessageForView and drops messages meant for another view.
 * Seek and volume also return early until the view is prepared. Only the volume branch replies to
 * the sender.
 */
package app.tasks;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import core.ServiceLocator;

import static util.JsonUtils.putBoolean;

// Each handler instance serves one command, chosen by actionType.
public final class AdCommandHandler implements Action {
    /**
     * Set once at construction, so each command a view accepts needs its own handler instance.
     */
    public final int actionType;
    public final AdVideoView adView;

    public AdCommandHandler(
            AdVideoView adView,
            int actionType
    ) {
        this.actionType = actionType;
        this.adView = adView;
    }

    @Override
    public void handle(AdMessage message) {
        switch (actionType) {
            case 0 -> {
                var instance = adView;
                // A message addressed to another view, container or session is dropped silently,
                // with no reply.
                if (!AdVideoView.isMessageForView(instance, message)) return;
                instance.play();
            }
            case 1 -> {
                var instance = adView;
                if (!AdVideoView.isMessageForView(instance, message)) return;
                var data = message.data;
                instance.x = data.getInt("x");
                instance.y = data.getInt("y");
                instance.width = data.getInt("width");
                instance.height = data.getInt("height");
                // The cast requires the view's parent to use FrameLayout parameters; the margins
                // place its top-left corner at the message's x and y.
                var params = (FrameLayout.LayoutParams) instance.getLayoutParams();
                params.setMargins(instance.x, instance.y, 0, 0);
                params.width = instance.width;
                params.height = instance.height;
                instance.setLayoutParams(params);
                if (instance.hasControls && instance.controls != null) {
                    // The controls become a square 4 density-scaled pixels wide, e.g. 8 px at
                    // density 2. Their top margin is containerY minus that size, so their bottom
                    // edge lands on containerY.
                    var controlsParams = new FrameLayout.LayoutParams(
                            (int) (4 * instance.density),
                            (int) (4 * instance.density)
                    );
                    controlsParams.setMargins(
                            0,
                            instance.adContainer.containerY - (int) (4 * instance.density),
                            0,
                            0
                    );
                    controlsParams.gravity = Gravity.NO_GRAVITY;
                    instance.controls.setLayoutParams(controlsParams);
                }
            }
            case 2 -> {
                var instance = adView;
                if (!AdVideoView.isMessageForView(instance, message)) return;
                var data = message.data;
                var isVisible = data.getBoolean("visible");
                if (isVisible) {
                    instance.setVisibility(View.VISIBLE);
                    if (instance.hasControls && instance.controls != null) {
                        instance.controls.setVisibility(View.VISIBLE);
                    }
                } else {
                    instance.setVisibility(View.INVISIBLE);
                    if (instance.hasControls && instance.controls != null) {
                        instance.controls.setVisibility(View.INVISIBLE);
                    }
                }
            }
            case 3 -> {
                var instance = adView;
                if (!AdVideoView.isMessageForView(instance, message)) return;
                instance.pause();
            }
            case 4 -> {
                var instance = adView;
                if (!AdVideoView.isMessageForView(instance, message)) return;
                // A seek before the player is prepared is ignored and gets no reply.
                if (!instance.prepared) return;

                if (instance.atEnd) instance.atEnd = false;
                // Stored on the view before the seek starts; the view is also registered below as
                // the seek-complete listener.
                instance.pendingMessage = message;
                var newTime = message.data.getInt("time");
                // Both times are whole seconds. A duration of 30500 ms becomes 30 by integer
                // division, and the requested time is multiplied by 1000 for seekTo.
                var duration = instance.player.getDuration() / 1000;
                instance.player.setOnSeekCompleteListener(instance);
                instance.player.seekTo(newTime * 1000);

                // Only a seek to exactly the truncated duration sets atEnd, e.g. time 30 for 30500
                // ms. The flag was cleared above, so any other seek leaves it false.
                if (duration == newTime) {
                    instance.atEnd = true;
                }
            }
            default -> {
                var instance = adView;
                if (!AdVideoView.isMessageForView(instance, message)) return;
                if (!instance.prepared) return;

                var data = message.data;
                double volumeValue;
                // The JSON object is read under its own lock; a missing "volume" key yields 0.0.
                synchronized (data.json) {
                    volumeValue = data.json.optDouble("volume", 0.0);
                }
                var volume = (float) volumeValue;

                var settings = ServiceLocator.get().settings;

                // The same value goes to both setVolume arguments before the success reply is
                // sent.
                instance.player.setVolume(volume, volume);
                var response = new JsonData();
                putBoolean(response, "success", true);
                message.reply(response).send();
            }
        }
    }
}
