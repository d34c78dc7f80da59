/*
 * Lists the kinds of media file the app tells apart.
 */
package mobi.cylerix.photoweather.model;

public enum FileTypes {
    PHOTO_NOT_AUTOSAVE,
    PHOTO,
    VIDEO,
    VIDEO_DOWNLOADED,
    GIF,
    GIF_FRAME
}
