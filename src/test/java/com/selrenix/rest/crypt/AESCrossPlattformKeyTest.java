package com.selrenix.rest.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The main of the 002 AES key encrypts its input with a key rebuilt from the text form and opens it again. */
public class AESCrossPlattformKeyTest {

    @Test
    public void mainPrintsARoundTripThatGivesBackTheInput() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            AESCrossPlattformKey.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String printed = out.toString().replace("\r", "");
        String key1 = printed.split("new key1: ")[1].split("\n")[0];
        String key2 = printed.split("new key2: ")[1].split("\n")[0];
        String encrypted = printed.split("new encr: ")[1].split("\n")[0];
        assertEquals(key1, key2);
        assertNotEquals("null", encrypted);
        // main encrypts the empty text: the decrypted line holds exactly that, not "null"
        assertEquals("", printed.split("new dec: ", -1)[1].split("\n", -1)[0]);
    }
}
