/*
 * Maps each TokenType ordinal to a case number: 1 for TOTP, 2 for HOTP and 3 for CHROTP, and 0 for
 * every other ordinal.
 */
package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

/**
 * Maps each TokenType ordinal to its switch case index.
 */
class TokenTypeSwitchMap {
    static final int[] tokenTypeCases;
    
    static {
        // The array length is TokenType.all().length. A NoSuchFieldError catch leaves a missing
        // constant's slot at 0.
        tokenTypeCases = new int[TokenType.all().length];
        try {
            TokenTypeSwitchMap.tokenTypeCases[TokenType.TOTP.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            TokenTypeSwitchMap.tokenTypeCases[TokenType.HOTP.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            TokenTypeSwitchMap.tokenTypeCases[TokenType.CHROTP.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
    }
}
