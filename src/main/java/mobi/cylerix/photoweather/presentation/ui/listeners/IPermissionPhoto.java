package mobi.cylerix.photoweather.presentation.ui.listeners;

/**
 * Told by PermissionsTemplate that a photo may be saved (storage granted).
 */
public interface IPermissionPhoto {

    void onEnabled();
}
