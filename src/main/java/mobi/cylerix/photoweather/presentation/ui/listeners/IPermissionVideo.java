package mobi.cylerix.photoweather.presentation.ui.listeners;

/**
 * Told by PermissionsTemplate that video recording may start (audio granted).
 */
public interface IPermissionVideo {

    void onEnabled();
}
