/*
 * Runs the forgot-password steps from the login form's link to a new password that then logs in.
 * At each step the test fills fields, and next clicks the step's button and follows to whatever
 * comes next. At the SMS step a wrong code is delivered first to check the error. The server's
 * last outbox message is then delivered as an incoming SMS and must fill the code field. The flow
 * ends back on the login form, where the new password must reach MainActivity.
 */
package com.rensatec.netcashar.modules.public_area.forgot_password;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.MainActivity;
import com.rensatec.netcashar.modules.login.LoginFlowTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import bank.BankServer;
import bank.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The four forgot-password steps, started by the login screen's (hidden) link as the app starts
 * them, with the SMS code that the server sends and the phone hands to the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rAR")
public class ForgotPasswordTest {
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the followed activity, which is the same screen when a step stays to show an error,
     * as after the wrong SMS code.
     */
    private static Activity next(Activity step, int button) throws Exception {
        step.findViewById(button).performClick();
        return Start.follow();
    }

    private static void type(Activity step, int field, String text) {
        ((EditText) step.findViewById(field)).setText(text);
    }

    private static boolean says(Activity activity, String text) {
        return Start.shown(activity).contains(text);
    }

    @Test
    public void theRecoveredPasswordLogsIn() throws Exception {
        Activity step = next(LoginFlowTest.loginForm(server), R.id.forgotPasswordTextView);
        type(step, R.id.companyEditText, BankServer.COMPANY_CODE);
        type(step, R.id.usernameEditText, "ADMIN");
        step = next(step, R.id.acceptButton);
        type(step, R.id.operationsKeyEditText, "1357");
        type(step, R.id.securityCodeEditText, "112233");
        step = next(step, R.id.acceptButton);
        step = next(step, R.id.smsButton);
        // The SMS is addressed with AppConfig.clientId; settle lets the app take it in before
        // accept is pressed.
        Start.deliverSms(AppConfig.clientId, "Tu código es 000000");
        Start.settle();
        step = next(step, R.id.acceptButton);
        assertTrue(says(step, "El código SMS no es válido (OTP0001)."));

        // The last outbox entry is the server's SMS. Its text after ': ' is delivered as the
        // message body, and its last six characters must appear in the code field.
        String sent = server.outbox.get(server.outbox.size() - 1);
        Start.deliverSms(AppConfig.clientId, sent.substring(sent.indexOf(": ") + 2));
        Start.settle();
        assertEquals(sent.substring(sent.length() - 6), ((TextView) step.findViewById(R.id.smsEditText)).getText().toString());
        step = next(step, R.id.acceptButton);
        type(step, R.id.passwordEditText, "NUEVA123");
        type(step, R.id.confirmPasswordEditText, "NUEVA123");
        // The final step returns to the login form, which shows the success message and accepts
        // the new password.
        Activity form = next(step, R.id.acceptButton);

        assertTrue(says(form, "Tu contraseña se cambió correctamente. Ya podés ingresar."));
        assertEquals(MainActivity.class, LoginFlowTest.submit(form, "ADMIN", "NUEVA123").getClass());
    }
}
