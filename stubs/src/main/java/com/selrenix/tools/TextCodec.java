// Stand-in for the maker's tool library (not available): a Base64 codec for text and bytes sent to the
// server or kept in documents; java.util.Base64 does the work. ByteCodec is the same codec under part 002's name.
package com.selrenix.tools;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class TextCodec {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** Encodes the UTF-8 bytes of text. */
	public static String encode(String text) {
		return encode(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String toBase64(byte[] data) {
		return encode(data);
	}

	public static String toEncodedString(byte[] data) {
		return encode(data);
	}

	public static String getEncoded64(String text) {
		return encode(text);
	}

	/** @throws IllegalArgumentException if text is no Base64 */
	public static byte[] decode(String text) {
		return Base64.getDecoder().decode(text);
	}

	/** As decode, but null for text that is no Base64. */
	public static byte[] tryDecode(String text) {
		try {
			return decode(text);
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}

	/** Decodes to the UTF-8 text that encode(String) took. */
	public static String decodeToString(String text) {
		return new String(decode(text), StandardCharsets.UTF_8);
	}
}
