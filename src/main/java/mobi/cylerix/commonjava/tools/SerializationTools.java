/*
 * serialize writes one object graph into an in-memory byte array; deserialize reads one object
 * back from a stream, closes that stream and casts the object to the requested type.
 */
package mobi.cylerix.commonjava.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;

/** Java serialization to and from bytes. */
public class SerializationTools {

	public static byte[] serialize(Serializable object) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Closing the object stream flushes its buffered data into out before the bytes are
			// taken.
			try (ObjectOutputStream objectOut = new ObjectOutputStream(out)) {
				objectOut.writeObject(object);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static <T> T deserialize(InputStream inputStream, Class<T> type) {
		try (ObjectInputStream in = new ObjectInputStream(inputStream)) {
			// If the object has another type, cast throws ClassCastException, which neither catch
			// handles.
			return type.cast(in.readObject());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			// A class that cannot be found at runtime is reported as IllegalStateException, not as
			// an I/O failure.
			throw new IllegalStateException(e);
		}
	}
}
