/*
 * Checks that CipherUtil.decrypt reverses encrypt, that stored text differs from the input, and
 * that md5 gives lower-case hex.
 */
package com.crypto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CipherUtilTest {

    @Test
    public void decryptReturnsWhatEncryptWasGiven() {
        // The empty string is included, so it too must come back unchanged.
        String[] values = {"13800000000", "pass word!", "张医生", ""};
        for (String value : values) {
            String stored = CipherUtil.encrypt(value);
            assertNotEquals(value, stored);
            assertEquals(value, CipherUtil.decrypt(stored));
        }
        // A null round trip gives null.
        assertNull(CipherUtil.decrypt(CipherUtil.encrypt(null)));
    }

    @Test
    public void textNotMadeByEncryptGivesEmpty() {
        // Text that encrypt did not make decrypts to an empty string, not to null and not to an
        // exception.
        assertEquals("", CipherUtil.decrypt("13800000000"));
        assertEquals("", CipherUtil.decrypt("not base64 at all!"));
    }

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CipherUtil.md5("abc"));
    }
}
