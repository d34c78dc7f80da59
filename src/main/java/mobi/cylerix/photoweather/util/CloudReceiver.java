/*
 * Copies the content behind a content Uri into a local file path, reporting the expected size and
 * running progress to an optional ICloudReceiver callback. The public save opens a read-only
 * descriptor through the context's ContentResolver, hands it to the private save, which streams it
 * in 2048-byte chunks, and then closes the descriptor. The byte total is kept in a field only
 * while a copy runs and is reset to zero afterwards.
 */
package mobi.cylerix.photoweather.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CloudReceiver {

    private Context mContext;

    private ICloudReceiver mICloudReceiver;

    /**
     * Size reported by available() when a copy starts; progress is measured against it.
     */
    private int mTotalBytes;

    public CloudReceiver(Context context, ICloudReceiver iCloudReceiver) {
        mContext = context;
        mICloudReceiver = iCloudReceiver;
    }

    /**
     * Returns the stream's estimate of bytes still readable without blocking, or 0 if the query
     * throws, which makes progress read as the full total.
     */
    private int getAvailable(InputStream inputStream) {
        int available = 0;
        try {
            available = inputStream.available();
        } catch (IOException e) {
            Console.exception(getClass(), e);
        }
        return available;
    }

    /**
     * Returns false without touching the file if the descriptor is null or invalid or the path is
     * empty; otherwise returns true only when the copy, the flush and every close succeed.
     */
    private boolean save(FileDescriptor fileDescriptor, String localPath) {
        if (fileDescriptor == null || !fileDescriptor.valid()) {
            return false;
        }

        if (Text.isEmpty(localPath)) {
            return false;
        }

        // Create a file input stream from received descriptor
        InputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(fileDescriptor);
        } catch (NullPointerException | SecurityException e) {
            Console.exception(getClass(), e);
            return false;
        }

        // Taken before any read, so it is the full readable size; it goes to the callback once,
        // ahead of any progress.
        mTotalBytes = getAvailable(fileInputStream);
        if (mICloudReceiver != null) {
            mICloudReceiver.onTotalBytes(mTotalBytes);
        }

        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(localPath);

        } catch (FileNotFoundException | SecurityException e) {
            Console.exception(getClass(), e);
            return false;
        }

        final BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
        final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

        // Transfer the data
        final byte[] buffer = new byte[2048];
        int b;
        boolean result = true;

        try {
            b = bufferedInputStream.read(buffer);
            // read returns -1 at end of stream, which ends the loop.
            while (b > 0) {
                bufferedOutputStream.write(buffer, 0, b);
                if (mICloudReceiver != null) {
                    // Measured on the unbuffered stream, so the count includes bytes the buffer
                    // has already fetched, not only those written; e.g. with a total of 5000 and
                    // 1000 left it reports 4000.
                    mICloudReceiver.onProgress(mTotalBytes - getAvailable(fileInputStream));
                }
                b = bufferedInputStream.read(buffer);
            }
        } catch (IOException e) {
            Console.exception(getClass(), e);
            result = false;
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    // Flushing comes before sync and close so buffered bytes reach the descriptor
                    // before it is forced to disk; a sync failure is logged but leaves the result
                    // unchanged.
                    bufferedOutputStream.flush();
                } catch (IOException e) {
                    Console.exception(getClass(), e);
                    result = false;
                }
                try {
                    fileOutputStream.getFD().sync();
                } catch (IOException e) {
                    Console.exception(getClass(), e);
                }
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    Console.exception(getClass(), e);
                    result = false;
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    Console.exception(getClass(), e);
                    result = false;
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Console.exception(getClass(), e);
                    result = false;
                }
            }
        }

        mTotalBytes = 0;
        return result;
    }

    public boolean save(Uri cloudUri, String localPath) {

        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver == null) {
            return false;
        }

        // resolve
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            // Opened read-only; a missing target yields false without logging.
            parcelFileDescriptor = contentResolver.openFileDescriptor(cloudUri, "r");
        } catch (FileNotFoundException e) {
            return false;
        }
        if (parcelFileDescriptor == null) {
            return false;
        }

        // save with file descriptor
        boolean result = save(parcelFileDescriptor.getFileDescriptor(), localPath);

        // close descriptor
        try {
            // The descriptor is closed whatever the copy returned; a close failure is logged but
            // does not change the result.
            parcelFileDescriptor.close();
        } catch (IOException e) {
            Console.exception(getClass(), e);
        }

        return result;
    }

}
