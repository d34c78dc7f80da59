/*
 * A `Callable` whose mode selects the work. Modes 0 and 1 wait up to `delayMillis` for the primary
 * or secondary loader of a `ClickListener`, then return that loader's information. Any other mode
 * casts the target to `CrashReporter`, logs an event bundle marked fatal, and returns null.
 */
package app.tasks;

import android.os.Bundle;

import crash.CrashReporter;

import java.util.concurrent.Callable;

public final class ValueCallable implements Callable {

    public final long delayMillis;
    public final Object target;
    public final int mode;
    public ValueCallable(Object target,
                         long delayMillis, int id) {
        this.mode = id;
        this.target = target;
        this.delayMillis = delayMillis;
    }

    @Override
    public Object call() { switch (this.mode) {
        case 0: {
            ClickListener deviceInfo = (ClickListener) this.target;
            FragmentComponentBuilder loader = (FragmentComponentBuilder)
              deviceInfo.primaryLoader;
            // A delay of zero or less skips waiting. The information is read whether or not the
            // loader finished within the wait.
            if (!loader.done && this.delayMillis > 0) {
                loader.waitFor(this.delayMillis);
            }
            JsonData result = deviceInfo.getPrimaryInfo();
            return result;
        }
        case 1:{
                ClickListener deviceInfo = (ClickListener) this.target;
                FragmentComponentBuilder loader = (FragmentComponentBuilder)
                  deviceInfo.secondaryLoader;
                if (!loader.done && this.delayMillis > 0) {
                    loader.waitFor(this.delayMillis);
                }

                JsonData result = deviceInfo.getSecondaryInfo();
                return result;
            } default:{
                Bundle analyticsEvent = new Bundle();
                analyticsEvent.putInt("fatal", 1);
                // In this mode `delayMillis` is reused to carry the event timestamp, not a wait
                // time.
                analyticsEvent.putLong("timestamp", this.delayMillis);
                ((CrashReporter
                  ) this.target).eventLogger.logEvent(analyticsEvent);
            break;
        }
    } return null; }
}
