package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream to its end.
 */
public class StreamBytesReader {

	/**
	 * @return all bytes of the stream; the stream is closed
	 */
	public byte[] readAll(InputStream inputStream) throws IOException {
		try {
			return inputStream.readAllBytes();
		} finally {
			inputStream.close();
		}
	}
}
