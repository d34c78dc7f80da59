package mobi.cylerix.cameraGL.tools;

/** A size or a pair of scale factors in fractions (a ratio, a scale). */
public class ResolutionFloat {

    private float width;
    private float height;

    public ResolutionFloat() {
    }

    public ResolutionFloat(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
