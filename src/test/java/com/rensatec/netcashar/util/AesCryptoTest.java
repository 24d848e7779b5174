/*
 * Checks the device-key encryption round trip and its refusal of data that lacks the marker added
 * by encryptString. The string is written through encryptString and read back through
 * decryptString. Raw bytes encrypted with the plain encrypt call must then be rejected.
 */
package com.rensatec.netcashar.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Values stored encrypted with the device key read back; foreign data is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AesCryptoTest {

    @Test
    public void encryptedStringReadsBackAndForeignDataIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] stored = AesCrypto.encryptString(context, " clave-123 ");
        // The input carries a leading and a trailing space, and it reads back without them.
        assertEquals("clave-123", AesCrypto.decryptString(context, stored));

        try {
            // The plain encrypt call adds no prefix, so decryptString must fail on its output even
            // though the device key decrypts it.
            AesCrypto.decryptString(context, AesCrypto.encrypt(context, "sin prefijo".getBytes("UTF-8")));
            fail("data without the prefix must be refused");
        } catch (IOException expected) {
            assertEquals("Invalid prefix", expected.getMessage());
        }
    }
}
