/*
 * Records in static flags which kind of operation the app is in: deposito digital, deposito
 * multiple, descuentos, debin, or an internal, domestic or Bank of Spain transfer. Each setter
 * sets its own flag and clears the other six, so at most one flag is true; all are false until a
 * setter runs. isEmpresaMode groups four of the kinds. The singleton instance carries no state,
 * and every accessor is static.
 */
package com.rensatec.netcashar.model;

public class CurrentOperation {

    //region vars
    private static final CurrentOperation ourInstance = new CurrentOperation();

    /**
     * The flags are static, so this state is shared across the whole process rather than held per
     * instance.
     */
    private static boolean isDepositoDigital = false;

    private static boolean isDepositoMultiple = false;

    private static boolean isDescuentos = false;

    private static boolean isDebin = false;

    private static boolean isInternalTransfer = false;

    private static boolean isDomesticTransfer = false;

    private static boolean isBankOfSpainTransfer = false;
    //endregion

    //region constructors
    private CurrentOperation() {
    }

    /**
     * Returns the single instance; its methods are static, so calling them through it or through
     * the class reads the same flags.
     */
    public static CurrentOperation getInstance() {
        return ourInstance;
    }
    //endregion


    //region public
    public static boolean isBankOfSpainTransfer() {
        return isBankOfSpainTransfer;
    }

    public static boolean isDebin() {
        return isDebin;
    }

    public static boolean isDepositoDigital() {
        return isDepositoDigital;
    }

    public static boolean isDepositoMultiple() {
        return isDepositoMultiple;
    }

    public static boolean isDescuentos() {
        return isDescuentos;
    }

    public static boolean isDomesticTransfer() {
        return isDomesticTransfer;
    }

    /**
     * True for deposito digital, descuentos, debin or deposito multiple; false for the three
     * transfer kinds and before any setter runs. For example, it returns true after setIsDebin and
     * false after setIsDomesticTransfer.
     */
    public static boolean isEmpresaMode() {
        return isDepositoDigital || isDescuentos || isDebin || isDepositoMultiple;
    }

    public static boolean isInternalTransfer() {
        return isInternalTransfer;
    }

    /**
     * Every setter writes all seven flags, so a new kind of operation needs its own flag cleared
     * in each existing setter to keep at most one flag true.
     */
    public static void setIsBankOfSpainTransfer() {

        isDepositoMultiple = false;
        isDepositoDigital = false;
        isDescuentos = false;
        isDebin = false;
        isInternalTransfer = false;
        isDomesticTransfer = false;
        isBankOfSpainTransfer = true;
    }

    public static void setIsDebin() {

        isDepositoMultiple = false;
        isDepositoDigital = false;
        isDescuentos = false;
        isDebin = true;
        isInternalTransfer = false;
        isDomesticTransfer = false;
        isBankOfSpainTransfer = false;
    }

    public static void setIsDepositoDigital() {

        isDepositoMultiple = false;
        isDepositoDigital = true;
        isDescuentos = false;
        isDebin = false;
        isInternalTransfer = false;
        isDomesticTransfer = false;
        isBankOfSpainTransfer = false;

    }

    public static void setIsDepositoMultiple() {
        isDepositoMultiple = true;
        isDepositoDigital = false;
        isDescuentos = false;
        isDebin = false;
        isInternalTransfer = false;
        isDomesticTransfer = false;
        isBankOfSpainTransfer = false;
    }

    public static void setIsDescuentos() {
        isDepositoMultiple = false;
        isDepositoDigital = false;
        isDescuentos = true;
        isDebin = false;
        isInternalTransfer = false;
        isDomesticTransfer = false;
        isBankOfSpainTransfer = false;
    }

    public static void setIsDomesticTransfer() {
        isDepositoMultiple = false;
        isDepositoDigital = false;
        isDescuentos = false;
        isDebin = false;
        isInternalTransfer = false;
        isDomesticTransfer = true;
        isBankOfSpainTransfer = false;
    }

    public static void setIsInternalTransfer() {
        isDepositoMultiple = false;
        isDepositoDigital = false;
        isDescuentos = false;
        isDebin = false;
        isInternalTransfer = true;
        isDomesticTransfer = false;
        isBankOfSpainTransfer = false;
    }
    //endregion
}
