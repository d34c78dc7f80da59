/*
 * Empty interface that declares no methods, so it adds only a type.
 */
package app.camera.ui;

public interface HiltMarkerH1 {
}
