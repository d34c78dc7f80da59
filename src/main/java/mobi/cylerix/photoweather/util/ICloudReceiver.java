package mobi.cylerix.photoweather.util;

/**
 * Listener of CloudReceiver's copy: the byte total before it starts, then the bytes copied so far.
 */
public interface ICloudReceiver {

    void onTotalBytes(int totalBytes);

    void onProgress(int copiedBytes);
}
