package mobi.cylerix.commonjava.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOTools {

	/** Reads the stream to its end and closes it. */
	public static byte[] read(InputStream inputStream) throws IOException {
		try (InputStream in = inputStream) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		}
	}

	/** Writes the bytes and closes the stream. */
	public static void write(OutputStream outputStream, byte[] bytes) throws IOException {
		try (OutputStream out = outputStream) {
			out.write(bytes);
		}
	}

	/** Deletes the file at the path; false when there was none to delete. */
	public static boolean delete(String path) {
		return new File(path).delete();
	}
}
