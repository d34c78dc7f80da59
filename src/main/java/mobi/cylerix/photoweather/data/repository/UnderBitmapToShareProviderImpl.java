/*
 * Supplies the base photo for sharing by decoding an image described by extras on the hosting
 * activity's intent. getImageSource picks one source from up to four extras. getBitmap decodes it
 * at the requested size as RGB_565, then corrects orientation from EXIF data when the image came
 * from a file path or a content URI. Nothing is cached: every call re-reads the intent and builds
 * a new decoder.
 */
package mobi.cylerix.photoweather.data.repository;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.examples.imageloaderlibrary.decoder.ImageDecoder;
import com.examples.imageloaderlibrary.decoder.ImageDecoderImpl;
import com.examples.imageloaderlibrary.imagesource.BitmapImageSource;
import com.examples.imageloaderlibrary.imagesource.ByteArrayImageSource;
import com.examples.imageloaderlibrary.imagesource.ContentResolverImageSource;
import com.examples.imageloaderlibrary.imagesource.FileImageSource;
import com.examples.imageloaderlibrary.imagesource.ImageSource;
import com.examples.imageloaderlibrary.process.ExifOrientationTransformation;
import com.examples.imageloaderlibrary.util.ImageSize;

import java.io.IOException;

import mobi.cylerix.photoweather.R;

public class UnderBitmapToShareProviderImpl implements UnderBitmapToShareProvider {
    private final Activity activity;

    public UnderBitmapToShareProviderImpl(Activity activity) {
        this.activity = activity;
    }

    // Later extras take precedence: cropped bytes, then uri, then path, then bitmap.
    private ImageSource getImageSource() {
        // Extras are looked up under keys taken from string resources, so the sending side must
        // use the same resource strings as keys.
        Intent intent = activity.getIntent();
        ImageSource imageSource = null;

        {
            Bitmap bitmap = intent.getParcelableExtra(activity.getString(R.string.image_bytes));
            if (bitmap != null) imageSource = new BitmapImageSource(bitmap, "image_bytes");
        }

        {
            String path = intent.getStringExtra(activity.getString(R.string.image_path));
            if (path != null) imageSource = new FileImageSource(path);
        }

        {
            Uri uri = intent.getParcelableExtra(activity.getString(R.string.image_uri));
            if (uri != null)
                imageSource = new ContentResolverImageSource(activity.getContentResolver(), uri);
        }

        {
            byte[] bytes = intent.getByteArrayExtra(activity.getString(R.string.cropped_bitmap_byte_array));
            if (bytes != null) imageSource = new ByteArrayImageSource(bytes);
        }

        // Returns null when the intent carries none of the four extras.
        return imageSource;
    }

    @Override
    public Bitmap getBitmap(int width, int height) throws IOException {
        ImageDecoder imageDecoder = new ImageDecoderImpl();
        ImageSource imageSource = getImageSource();
        // Decoding to RGB_565 means the result has no alpha channel.
        Bitmap out = imageDecoder.decode(imageSource, new ImageSize(width, height), Bitmap.Config.RGB_565);

        // Only file and content-URI sources get EXIF rotation; bitmap and byte-array sources are
        // returned as decoded. The path or URI is read again from the intent, and because a URI
        // outranks a path, an intent carrying both is rotated from the URI.
        if (imageSource instanceof FileImageSource) {
            String path = activity.getIntent().getStringExtra(activity.getString(R.string.image_path));
            out = new ExifOrientationTransformation(path).transform(out);
        } else if (imageSource instanceof ContentResolverImageSource) {
            Uri uri = activity.getIntent().getParcelableExtra(activity.getString(R.string.image_uri));
            out = new ExifOrientationTransformation(activity, uri).transform(out);
        }

        return out;
    }
}
