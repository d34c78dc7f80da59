/*
 * Counts down through the Android CountDownTimer and passes each tick to the handler chosen by the
 * mode fixed at construction. When the countdown ends it sets the public finished flag, whatever
 * the mode.
 */
package app.camera.ui;

import android.os.CountDownTimer;

public final class CountdownFlagTimer extends CountDownTimer {

    public boolean finished;

    public final int mode;

    public CountdownFlagTimer(long mills, long delay, int mode) {
        // The second argument is the tick interval in milliseconds, not a start delay.
        super(mills, delay);
        this.mode = mode;
    }

    @Override
    public final void onTick(long count) {
        // Modes other than 0 and 1 ignore ticks.
        switch (mode) {
            case 0 -> pauseTick(count);
            case 1 -> resumeTick(count);
        }
    }

    private void pauseTick(long count) {}

    private void resumeTick(long count) {}

    @Override
    public final void onFinish() {
        switch (mode) {
            case 0 -> finished = true;
            default -> finished = true;
        }
    }
}
