package mobi.cylerix.camera.model;

/** A size in whole pixels (a preview, a surface, a visible area). */
public class ResolutionModel {

    private int width;
    private int height;

    public ResolutionModel(int width, int height) {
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
}
