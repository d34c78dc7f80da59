package app.camera.ui;

/**
 * Abstract with no members, so it cannot be instantiated and holds no state.
 */
public abstract class EnumSwitchMaps2 {

}
