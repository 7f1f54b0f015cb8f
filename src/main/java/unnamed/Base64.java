/*
 * Converts bytes to and from Base64 text using A-Z, a-z, 0-9, '+', '/' and '=' padding. encode
 * packs each 3-byte group into four 6-bit values through toBase64Char and starts a new line every
 * 64 characters. decode filters the text with isBase64Char, then unpacks each 4-character group
 * through fromBase64Char into up to three bytes.
 */
package unnamed;

public class Base64 {

	/**
	 * Maps a 6-bit value to its Base64 character.
	 */
	static char toBase64Char(byte i) {
		// Masking with 0xFF reads the byte as 0..255, and each range is offset from its first
		// character, so 27 gives 'b' and 53 gives '1'.
		if ((i & 0xFF) < 26)
			return (char) ('A' + (byte)((i & 0xFF) ));
		else if ((i & 0xFF) < 52)
			return (char) ('a' + (byte)((i & 0xFF) - 26));
		else if ((i & 0xFF) < 62)
			return (char) ('0' + (byte)((i & 0xFF) - 52));
		else if ((i & 0xFF) == 62)
			return '+';
		else
			return '/';
	}

	/**
	 * Maps a Base64 character to its 6-bit value.
	 */
	static byte fromBase64Char(char c) {
		// Any other character, '/' and '=' included, gives 63.
		if (c >= 'A' && c <= 'Z')
			return (byte)(c - 'A');
		else if (c >= 'a' && c <= 'z')
			return (byte)((byte)(c - 'a') + 26);
		else if (c >= '0' && c <= '9')
			return (byte)((byte)(c - '0') + 52);
		else if (c == '+')
			return 62;
		else
			return 63;
	}

	/**
	 * 
	 * @param c
	 * @return true if c in {A..Z,a..z,0..9,+,/,=}, false otherwise
	 */
	static boolean isBase64Char(char c) {
		// '=' counts as valid so that decode keeps the padding for its group checks.
		if (c >= 'A' && c <= 'Z')
			return true;
		else if (c >= 'a' && c <= 'z')
			return true;
		else if (c >= '0' && c <= '9')
			return true;
		else if (c == '+')
			return true;
		else if (c == '/')
			return true;
		else if (c == '=')
			return true;
		else
			return false;

	}

	/**
	 * Encode Base64 stream
	 * @param bytes
	 * @return the encoded text, with a line break after every 64 characters
	 */
	public static String encode(byte[] bytes) {
		int i = 0;
		int j = 0;
		int len = bytes.length;
		if (len == 0)
			return "";
		// One 4-character group per 3 bytes plus a partial group, one newline per 64 characters
		// and a spare slot; 5 bytes give 8 + 0 + 1 = 9.
		byte[] buffer = new byte[(len / 3) * 4 + 4
				+ ((len / 3) * 4 + 4) / 64 + 1];
		while (i < len) {
			byte b1 = 0;
			byte b2 = 0;
			byte b3 = 0;
			b1 = bytes[i];
			// Missing second or third bytes count as zero, so a short tail still yields full 6-bit
			// values.
			if (i + 1 < len)
				b2 = bytes[i + 1];
			if (i + 2 < len)
				b3 = bytes[i + 2];
			byte b4 = 0;
			byte b5 = 0;
			byte b6 = 0;
			byte b7 = 0;
			int b8 = b1 & 0xFF;
			int b9 = b2 & 0xFF;
			int b10 = b3 & 0xFF;
			// For "Ma" (77, 97, then 0) this gives 19, 22, 4 and 0, written "TWE=" because the
			// third byte is missing.
			b4 = (byte) (b8 >>> 2);
			b5 = (byte) (((b8 & 0x03) << 4) | (b9 >>> 4));
			b6 = (byte) (((b9 & 0x0F) << 2) | (b10 >>> 6));
			b7 = (byte) (b10 & 0x3F);
			buffer[j++] = (byte) toBase64Char(b4);
			buffer[j++] = (byte) toBase64Char(b5);
			if (i + 1 < len)
				buffer[j++] = (byte) toBase64Char(b6);
			else
				buffer[j++] = '=';
			if (i + 2 < len)
				buffer[j++] = (byte) toBase64Char(b7);
			else
				buffer[j++] = '=';
			// i steps by 3, so this fires after the groups at 45, 93 and so on, which is every 16
			// groups or 64 characters.
			if (((i + 3) % 48) == 0 && i != 0)
				buffer[j++] = (byte) '\n';
			i += 3;
		}
		// trim drops the final newline and the unused zero slots.
		return new String(buffer).trim();
	}

	/**
	 * Decode Base64 stream
	 * @param input
	 * @return the decoded bytes, or null for empty or invalid input
	 */
	public static byte[] decode(String input) {
		byte[] ret = null;
		if (input.length() == 0)
			return ret;
		char[] cbuf = new char[input.length()];
		char[] sbuf = new char[input.length()];
		input.getChars(0, input.length(), cbuf, 0);
		int j = 0;
		// Keeps alphabet characters and '=', skips CR and LF, stops at NUL, and returns null at
		// any other character, such as a space.
		for (int i = 0; i < input.length(); i++) {
			if (isBase64Char(cbuf[i]))
				sbuf[j++] = cbuf[i];
			else if (cbuf[i] == '\0')
				break;
			else if (cbuf[i] == '\n' || cbuf[i] == '\r')
				continue;
			else
				return ret;
		}
		if (j == 0)
			return ret;
		byte[] buffer = new byte[(j / 4) * 3 + 3];
		int k = 0;
		int i = 0;
		i = 0;
		while (i < j) {
			// Missing trailing characters act as 'A' (value 0), so a short group still produces
			// bytes.
			char c1 = 'A', c2 = 'A';
			char c3 = 'A', c4 = 'A';
			c1 = sbuf[i];
			if (i + 1 < j)
				c2 = sbuf[i + 1];
			if (i + 2 < j)
				c3 = sbuf[i + 2];
			if (i + 3 < j)
				c4 = sbuf[i + 3];
			byte b1 = 0;
			byte b2 = 0;
			byte b3 = 0;
			byte b4 = 0;
			byte b5 = 0;
			byte b6 = 0;
			byte b7 = 0;
			byte b8 = 0;
			b1 = fromBase64Char(c1);
			b2 = fromBase64Char(c2);
			b3 = fromBase64Char(c3);
			b4 = fromBase64Char(c4);
			// For "TWE=", 19<<2 = 76 combined with 22>>>4 = 1 gives 77, then 96 with 1 gives 97,
			// and the '=' in fourth place drops the third byte.
			b5 = (byte) (b1 << 2);
			b6 = (byte) (b2 >>> 4);
			b7 = (byte) (b5 | b6);
			buffer[k++] = b7;
			if (c3 != '=') {
				b5 = (byte) ((b2 & 0x0F) << 4);
				b6 = (byte) (b3 >>> 2);
				b8 = (byte) (b5 | b6);
				buffer[k++] = b8;
			}
			if (c4 != '=') {
				b5 = (byte) (((b3 & 0x03) << 6));
				b6 = b4;
				b7 = (byte) (b5 | b6);
				buffer[k++] = b7;
			}
			i += 4;
		}
		byte[] dest = new byte[k];
		for (int l = 0; l < k; l++)
			dest[l] = buffer[l];
		return dest;
	}

}
