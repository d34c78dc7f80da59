/*
 * Carries an AspectRatio through the EventBus; the type 0 click listener posts one.
 */
package aspectratio.ui;

import app.binding.AspectRatio;

public final class AspectRatioSelectedEvent {
    
    public final AspectRatio aspectRatio;
    
    public AspectRatioSelectedEvent(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
