/*
 * Checks the SDK's OATH generator against the published HOTP and TOTP test vectors. The generator
 * is configured through TypedProperties with the hash and the number of digits. The seed helper
 * rebuilds the vectors' ASCII secret at the length each hash needs. HOTP uses a generator with an
 * empty configuration, so it relies on the defaults. TOTP builds one generator per hash and checks
 * six instants.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.zenbetra.vinaccess.vintoken.sdk.config.TypedProperties;

import org.junit.Test;

/** The token codes against the RFC test vectors, through the SDK's own generator. */
public class OathGeneratorTest {

    private static final String CFG = "com.zenbetra.vinaccess.vintoken.cfg.oath.";

    private static OathGenerator generator(String crypto, String digits) {
        TypedProperties props = new TypedProperties();
        props.setProperty(CFG + "totp.Crypto", crypto);
        props.setProperty(CFG + "totp.CodeDigits", digits);
        return new OathGenerator(props);
    }

    /**
     * Fills with the ASCII digits 1 to 9 then 0, repeating. For length 20 this gives
     * "12345678901234567890", and 32 or 64 repeat the same pattern.
     */
    private static byte[] seed(int length) {
        byte[] seed = new byte[length];
        for (int i = 0; i < length; i++) {
            seed[i] = (byte) ('0' + (i + 1) % 10);
        }
        return seed;
    }

    @Test
    public void hotpCodesAreThoseOfRfc4226() throws Exception {
        String[] expected = { "755224", "287082", "359152", "969429", "338314",
                "254676", "287922", "162583", "399871", "520489" };
        // The expected values are the six-digit HMAC-SHA1 codes, so this passes only if an empty
        // configuration defaults to those settings.
        OathGenerator generator = new OathGenerator(new TypedProperties());
        for (int counter = 0; counter < expected.length; counter++) {
            assertEquals("counter " + counter, expected[counter], generator.generateHotpValue(seed(20), counter));
        }
    }

    @Test
    public void totpCodesAreThoseOfRfc6238() throws Exception {
        long[] seconds = { 59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L };
        String[][] expected = {
                { "HmacSHA1", "94287082", "07081804", "14050471", "89005924", "69279037", "65353130" },
                { "HmacSHA256", "46119246", "68084774", "67062674", "91819424", "90698825", "77737706" },
                { "HmacSHA512", "90693936", "25091201", "99943326", "93441116", "38618901", "47863826" } };
        // The published TOTP vectors use a 20-byte seed for SHA-1, 32 for SHA-256 and 64 for
        // SHA-512.
        int[] seedLengths = { 20, 32, 64 };
        for (int a = 0; a < expected.length; a++) {
            OathGenerator generator = generator(expected[a][0], "8");
            for (int t = 0; t < seconds.length; t++) {
                // The time is passed in milliseconds. At 59 s the 30-second step is 1, and the
                // SHA-1 code 94287082 ends in 287082, the HOTP code for counter 1.
                assertEquals(expected[a][0] + " at " + seconds[t], expected[a][t + 1],
                        generator.generateTotp(seed(seedLengths[a]), seconds[t] * 1000L));
            }
        }
    }
}
