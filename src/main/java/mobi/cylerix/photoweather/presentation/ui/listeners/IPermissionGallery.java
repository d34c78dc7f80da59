package mobi.cylerix.photoweather.presentation.ui.listeners;

/**
 * Told by PermissionsTemplate that the gallery may open (storage granted).
 */
public interface IPermissionGallery {

    void onEnabled();
}
