package mobi.cylerix.camera.model;

/** Whether a surface is scaled up to cover its view or down to fit inside it. */
public enum ScaleType {
    UP, DOWN
}
