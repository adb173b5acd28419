package com.selrenix.rest.SClient.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5HashTest {

	@Test
	public void encodedTextDecodesBackAndIsPlainBase64() {
		assertEquals("aGVsbG8=", Md5Hash.encodeString("hello"));
		assertEquals("anna@example.org", Md5Hash.decode(Md5Hash.encodeString("anna@example.org")));
		assertEquals("bWQ1", Md5Hash.encodeBytes(new byte[] { 'm', 'd', '5' }));
	}
}
