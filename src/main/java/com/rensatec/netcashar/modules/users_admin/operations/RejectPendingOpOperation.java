/*
 * Rejects a pending user operation through the shared validation flow. Four constructors choose
 * the kind of second factor and the optional extras.
 */
package com.rensatec.netcashar.modules.users_admin.operations;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;

/**
 * Operación para rechazar una operación de usuario pendiente
 */
public class RejectPendingOpOperation extends PendingOpValidationBaseOperation {

    /**
     * Token variant: the second factor is a token, so the body also carries the session's token
     * serial number.
     */
    public RejectPendingOpOperation(AppComponents toolbox, String firstFactorValue,
                                    String validatedUserCode,
                                    String secondFactorToken, String companyCode) {

        super(toolbox, "RejectPendingOpOperation", companyCode, firstFactorValue, validatedUserCode,
                false);
        this.tokenSecondFactor = secondFactorToken;
    }

    /**
     * Token variant with a random number, which is sent only when the session sign mode is
     * FORMULA. Its parameter order differs from the first constructor, with validatedUserCode
     * after the token.
     */
    public RejectPendingOpOperation(AppComponents toolbox, String randomNumber,
                                    String firstFactorValue,
                                    String secondFactorToken, String validatedUserCode,
                                    String companyCode) {

        super(toolbox, "RejectPendingOpOperation", companyCode, firstFactorValue, validatedUserCode, false);
        this.randomNumber = randomNumber;
        this.tokenSecondFactor = secondFactorToken;
    }

    /**
     * Sign variant with toolbox last: sends secondFactorCode as the second factor and adds the PAU
     * session when it is non-empty.
     */
    public RejectPendingOpOperation(String firstFactorValue, String validatedUserCode,
                                    String secondFactorCode,
                                    String pauSession, String companyCode,
                                    AppComponents toolbox) {

        super(toolbox, "RejectPendingOpOperation", companyCode, firstFactorValue, validatedUserCode, true);
        this.secondFactorCode = secondFactorCode;
        this.pauSession = pauSession;
    }

    /**
     * Sign variant that also sets the random number used in FORMULA sign mode.
     */
    public RejectPendingOpOperation(String randomNumber, String firstFactorValue,
                                    String secondFactorCode, String pauSession,
                                    String validatedUserCode, String companyCode,
                                    AppComponents toolbox) {

        super(toolbox, "RejectPendingOpOperation", companyCode, firstFactorValue, validatedUserCode, true);
        this.randomNumber = randomNumber;
        this.secondFactorCode = secondFactorCode;
        this.pauSession = pauSession;
    }

    @Override
    protected void configureUrl() {
        // Resolves endpoint index 34 and logs the URL at warning level.
        url = setupBaseUrl(34);
        Tools.logWarning("RejectPendingOpOperation", "Target URL: " + url);
    }
}
