package com.rensatec.netcashar.modules.commons.token.engine;

import com.rensatec.netcashar.io.process.ProcessListener;

/**
 * Listener interface specifically for token processes and events.
 * <p>
 * Extends the base ProcessListener to add token-specific notifications
 * such as:
 * <ul>
 *   <li>Installation completion (success/failure)</li>
 *   <li>Synchronization completion</li>
 *   <li>OTP request completion</li>
 * </ul>
 * </p>
 */
public interface TokenProcessListener extends ProcessListener {

    /**
     * Called when the software token installation is complete.
     * <p>
     * Called after the ValidateTokenInstallationOperation completes, or when
     * the local registration fails, indicating whether the token was
     * successfully installed.
     * </p>
     * @param succeeded  true if the installation was successful, false otherwise
     * @param otp The generated OTP code (if successful) or error message
     */
    public void onInstallationResult(boolean succeeded, String otp);

    /**
     * Called when the token synchronization is complete.
     */
    public void onSynchronizationCompleted();

    /**
     * Called when the OTP request operation is complete.
     * <p>
     * This method is called after RequestOtpTokenOperation completes.
     * </p>
     */
    public void onOtpRequestCompleted();
}
