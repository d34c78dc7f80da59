/*
 * Wraps one PhotoSaveHandler, fixed at construction in a final public field.
 */
package app.camera.ui;

public final class ComponentHolder {

    public final PhotoSaveHandler delegate;



    public ComponentHolder(PhotoSaveHandler delegate) {

        this.delegate = delegate;



    }
}
