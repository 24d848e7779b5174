/*
 * Callbacks that ForgotPasswordProcess calls as each step of the forgot-password flow completes,
 * one per step, on top of the generic process callbacks.
 */
package com.rensatec.netcashar.modules.public_area.forgot_password.process;

import com.rensatec.netcashar.io.process.ProcessListener;

public interface ForgotPasswordListener extends ProcessListener {

    void onUserValidated();

    void onCredentialsValidated();

    void onSmsRequested();

    void onSmsValidated();

    void onPasswordChanged();
}
