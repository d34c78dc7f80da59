/*
 * Row data for one aspect ratio choice: an icon resource id, a rotation value and the ratio
 * itself; the fragment builds five of these.
 */
package aspectratio.ui;

import app.binding.AspectRatio;

public final class AspectRatioItem {
    
    public final int rotation;
    
    public final AspectRatio aspectRatio;
    
    public final int iconRes;
    
    public AspectRatioItem(
        int iconRes,
        int rotation,
        AspectRatio aspectRatio
    ) {
        this.rotation = rotation;
        this.aspectRatio = aspectRatio;
        this.iconRes = iconRes;
    }
}
