/*
 * Holds three string resource ids as consecutive integer constants.
 */
package app.res;

public final class StringIds {
    public static final int firstId = 2131099687;
    public static final int secondId = 2131099688;
    public static final int thirdId = 2131099689;
}
