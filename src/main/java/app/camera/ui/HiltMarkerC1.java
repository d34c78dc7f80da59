/*
 * Empty interface; BaseHiltActivityJ casts its generated component to this type.
 */
package app.camera.ui;

public interface HiltMarkerC1 {
}
