/*
 * Checks that StringCodec.decode gives back exactly what encode was given, Chinese text included,
 * and that text encode did not make decodes to null.
 */
package com.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringCodecTest {

    @Test
    public void decodeReturnsWhatEncodeWasGiven() {
        String payload = "{\"userId\":12,\"sysUserId\":345,\"userType\":1,\"name\":\"张三\"}";
        assertEquals(payload, StringCodec.decode(StringCodec.encode(payload)));
    }

    @Test
    public void foreignQrTextDecodesToNull() {
        // A plain URL and a null both decode to null instead of throwing.
        assertNull(StringCodec.decode("http://example.com/a?b=c"));
        assertNull(StringCodec.decode(null));
    }
}
