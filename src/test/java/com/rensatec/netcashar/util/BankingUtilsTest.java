/*
 * Checks CBU account validation, which needs the length, the digits and both check digits, and
 * CUIT validation by its mod-11 check digit.
 */
package com.rensatec.netcashar.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** CBU (22 digits, two check digits) and CUIT (11 digits, mod 11) validation. */
public class BankingUtilsTest {

    @Test
    public void cbuNeedsBothCheckDigits() {
        // Under the CBU weights 7,1,3,9,7,1,3 the first seven digits sum to 81, giving check digit
        // (10 − 1) % 10 = 9, the eighth digit. The next thirteen sum to 139, giving 1, the last
        // digit.
        assertTrue(BankingUtils.isValidLongAccount("2850590940090418135201"));
        // Differs only in the eighth digit, and the next line only in the last, so each check
        // digit is tested on its own.
        assertFalse(BankingUtils.isValidLongAccount("2850590840090418135201"));
        assertFalse(BankingUtils.isValidLongAccount("2850590940090418135202"));
        assertFalse(BankingUtils.isValidLongAccount("28505909400904181352A1"));
        assertFalse(BankingUtils.isValidLongAccount("285059094009041813520"));
        assertTrue(BankingUtils.startsWithZeros("0001234"));
    }

    @Test
    public void cuitCheckDigit() {
        // With weights 5,4,3,2,7,6,5,4,3,2 the first ten digits sum to 148. 148 mod 11 is 5, so
        // the check digit is 11 − 5 = 6.
        assertTrue(BankingUtils.isValidCheckDigit("20123456786"));
        assertFalse(BankingUtils.isValidCheckDigit("20123456780"));
        assertFalse(BankingUtils.isValidCheckDigit("2012345678"));
    }
}
