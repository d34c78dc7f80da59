package mobi.cylerix.photoweather.presentation.ui.listeners;

/**
 * Told by PermissionsTemplate that sharing may go on (storage granted).
 */
public interface IPermissionShare {

    void onEnabled();
}
