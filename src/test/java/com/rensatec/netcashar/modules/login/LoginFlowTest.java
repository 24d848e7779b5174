package com.rensatec.netcashar.modules.login;

import android.app.Activity;
import android.widget.EditText;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bank.BankServer;
import bank.Start;

import static org.junit.Assert.assertEquals;

/**
 * Login from the login form, as a user does it, against the stand-in bank server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Cold start, past the walkthrough, to the login form. */
    public static Activity loginForm(BankServer server) throws Exception {
        Start.pointAt(server.start());
        Activity activity = Start.launch();
        for (int page = 0; page < 10 && !activity.isFinishing(); page++) {
            activity.findViewById(R.id.skipButton).performClick();
            Start.settle();
        }
        return Start.follow();
    }

    /** Cold start and login as the given user of the demo company; returns the screen it leads to. */
    public static Activity login(BankServer server, String user, String password) throws Exception {
        Activity form = loginForm(server);
        ((EditText) form.findViewById(R.id.companyEditText)).setText(BankServer.COMPANY_CODE);
        ((EditText) form.findViewById(R.id.userEditText)).setText(user);
        ((EditText) form.findViewById(R.id.passEditText)).setText(password);
        form.findViewById(R.id.enterButton).performClick();
        return Start.follow();
    }

    @Test
    public void goodCredentialsOpenTheMainScreen() throws Exception {
        Activity activity = login(server, "ADMIN", "CLAVE1");

        assertEquals(MainActivity.class, activity.getClass());
    }

    @Test
    public void aUserWhoMustChangeThePasswordGetsTheNewPasswordScreen() throws Exception {
        Activity activity = login(server, "NUEVO", "CLAVE3");

        assertEquals(NewPasswordActivity.class, activity.getClass());
    }
}
