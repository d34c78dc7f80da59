/*
 * A mutable width and height pair: the no-argument constructor leaves both at zero, and the
 * setters change the instance in place, so every holder of a shared instance sees the change.
 */
package mobi.cylerix.cameraGL.tools;

/** A size in whole pixels (a camera, preview, surface or video resolution). */
public class Resolution {

    private int width;
    private int height;

    public Resolution() {
    }

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        // Written as width, the letter x, then height, e.g. 1920x1080.
        return width + "x" + height;
    }
}
