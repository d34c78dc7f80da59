/*
 * Holds one AspectRatioItem reference, set once at construction.
 */
package aspectratio.ui;

public final class AspectRatioModel {
    public final AspectRatioItem item;

    public AspectRatioModel(AspectRatioItem item) {
        this.item = item;
    }
}
