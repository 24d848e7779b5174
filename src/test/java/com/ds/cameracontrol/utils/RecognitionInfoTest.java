/*
 * Checks RecognitionInfo.isValidCode. A 29-digit string passes, while 28 or 30 digits, delimiter
 * characters, an unread '?' character and null are all rejected.
 */
package com.ds.cameracontrol.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecognitionInfoTest {

    @Test
    public void onlyAFullCmc7LineIsValid() {
        assertTrue(RecognitionInfo.isValidCode("28503250500000123400000012345"));
        assertFalse(RecognitionInfo.isValidCode("2850325050000012340000001234"));
        assertFalse(RecognitionInfo.isValidCode("285032505000001234000000123456"));
        // Even with delimiters the line is refused.
        assertFalse(RecognitionInfo.isValidCode("<28503250<50000012<340000001234>"));
        assertFalse(RecognitionInfo.isValidCode("2850325050000?123400000012345"));
        assertFalse(RecognitionInfo.isValidCode(null));
    }
}
