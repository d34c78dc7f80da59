/*
 * Compresses or decompresses a whole stream into an in-memory byte array with GZIP, reading
 * through IOTools.read, which closes the input it is given.
 */
package mobi.cylerix.commonjava.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZIPTools {

	public static byte[] compress(InputStream inputStream) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Closing the GZIP stream before toByteArray writes its trailer, so the returned bytes
			// are complete.
			try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
				gzip.write(IOTools.read(inputStream));
			}
			return out.toByteArray();
		} catch (IOException e) {
			// Checked I/O failures leave as UncheckedIOException, so callers need no throws
			// clause.
			throw new UncheckedIOException(e);
		}
	}

	public static byte[] decompress(InputStream inputStream) {
		try {
			return IOTools.read(new GZIPInputStream(inputStream));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
