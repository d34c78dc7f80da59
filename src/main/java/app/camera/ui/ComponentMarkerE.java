/*
 * Empty final class declaring nothing beyond the implicit public constructor.
 */
package app.camera.ui;

public final class ComponentMarkerE {
}
