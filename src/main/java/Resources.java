import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads resources packed in the MIDlet jar.
 */
final class Resources {

	static Resources loader = new Resources();

	/**
	 * The whole resource, or null when it is absent or cannot be read.
	 */
	final byte[] read(String name) {
		InputStream in = getClass().getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int n;
			// read blocks until it has at least one byte or answers -1 at the end, so this loop
			// ends only at the end of the resource.
			while ((n = in.read(chunk)) > 0) {
				data.write(chunk, 0, n);
			}
			return data.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			// The stream is closed on every path. A failing close is ignored because the bytes are
			// already in hand.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The byte length of a resource, or -1 when it is absent.
	 */
	final int resourceSize(String name) {
		// The whole resource is read just to count its bytes.
		byte[] data = read(name);
		return data == null ? -1 : data.length;
	}
}
