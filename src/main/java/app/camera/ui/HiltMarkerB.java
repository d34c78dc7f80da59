/*
 * Empty interface; BaseHiltFragmentI casts its generated component to this type.
 */
package app.camera.ui;

public interface HiltMarkerB {
}
