package mobi.cylerix.photoweather.presentation.ui.listeners;

/**
 * Told by PermissionsTemplate that the mini gallery may load (storage granted).
 */
public interface IPermissionMiniGallery {

    void onEnabled();
}
