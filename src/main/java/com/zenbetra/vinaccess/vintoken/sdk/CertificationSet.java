/*
 * Fixed indices 0 to 2 for three certificate checks, with SET_COUNT giving their number. describe
 * maps each index to a readable label, and any other index gets an unknown label.
 */
package com.zenbetra.vinaccess.vintoken.sdk;

public class CertificationSet {

    public static final int SET_COUNT = 3;
    public static final int HOSTNAME_VERIFICATION = 0;
    public static final int CHAIN_VALIDATION = 1;
    public static final int DATE_VALIDATION = 2;

    public static String describe(int set) {
        switch (set) {
            case HOSTNAME_VERIFICATION:
                return "Verification of Hostname";
            case CHAIN_VALIDATION:
                return "Validation of Chain Certificates";
            case DATE_VALIDATION:
                return "Validation of Certificate Dates";
        }
        return "Unknown Certification Set Index";
    }
}
