/*
 * Static helpers shared by the package. They map certification-set indexes to display names, join
 * strings with '#', draw 8 random bytes, translate negative status codes into the 313x range, and
 * read Properties values, with -9999 marking a missing or non-numeric integer.
 */
package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.CertificationSet;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;

public class SdkUtils {

    /**
     * TOTP is the token type used as the package default.
     */
    protected static final TokenType defaultTokenType = TokenType.TOTP;

    /**
     * The index is compared against each CertificationSet constant in turn; any value matching
     * none of them gets a fixed fallback label instead of an exception.
     */
    public static String getCertificationSetName(int idx) {
        if (idx == CertificationSet.HOSTNAME_VERIFICATION) {
            return "Verification of Hostname";
        }
        if (idx == CertificationSet.CHAIN_VALIDATION) {
            return "Validation of Chain Certificates";
        }
        if (idx == CertificationSet.DATE_VALIDATION) {
            return "Validation of Certificate Dates";
        }
        return "Unknown Certification Set Index";
    }

    protected static String getPropertyValue(Properties properties, String key) {
        return properties.getProperty(key);
    }

    /**
     * A null array returns null, an empty array returns "", and ("a","b","c") gives "a#b#c"; null
     * elements are appended by StringBuffer as the text "null".
     */
    public static String joinWithHash(String... args) {
        if (args == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append("#");
            }
            sb.append(args[i]);
        }
        return sb.toString();
    }

    /**
     * Returns a fresh 8-byte array from a SHA1PRNG SecureRandom; throws NoSuchAlgorithmException
     * when no installed provider offers that algorithm.
     */
    public static byte[] generateRandomBytes() throws NoSuchAlgorithmException {
        byte[] num = new byte[8];

        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        sr.nextBytes(num);

        return num;
    }

    /**
     * Codes -2 through -9 map to 3130 minus the code, so -4 gives 3134; 0 stays 0, -50 gives 3130
     * and every other value, including -1 or any positive number, falls to 3131.
     */
    protected static int mapErrorCode(int code) {
        switch (code) {
            case 0:
                return 0;
            case -9:
                return 3139;
            case -8:
                return 3138;
            case -7:
                return 3137;
            case -6:
                return 3136;
            case -5:
                return 3135;
            case -4:
                return 3134;
            case -3:
                return 3133;
            case -2:
                return 3132;
            case -50:
            default: {
                return (code == -50)?3130:3131;
            }
        }
    }

    /**
     * A missing key yields the default string "-9999", which parses back to -9999, so absent and
     * unparseable values both return the same sentinel; callers must treat -9999 as "not set".
     */
    protected static int getIntProperty(Properties properties, String key) {
        int result = -9999;

        try {
            String strProp = properties.getProperty(key, Integer.toString(result));
            result = Integer.parseInt(strProp);
        } catch (NumberFormatException e) {
            result = -9999;
        }

        return result;
    }

}
