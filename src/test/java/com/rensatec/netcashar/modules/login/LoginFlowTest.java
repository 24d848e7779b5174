/*
 * Logs in through the app's own login form under Robolectric in Argentine Spanish and checks which
 * screen each account lands on. loginForm points the app at a freshly started BankServer, launches
 * it, skips the walkthrough and returns the form. submit fills in company, user and password and
 * returns the next screen, and login chains the two. The static helpers are shared with the other
 * flow tests, which pass in their own server. submit needs a form that loginForm has already
 * reached.
 */
package com.rensatec.netcashar.modules.login;

import android.app.Activity;
import android.widget.EditText;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.MainActivity;
import com.rensatec.netcashar.modules.poi.model.GeoPoint;
import com.rensatec.netcashar.modules.public_area.PublicActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

import bank.BankServer;
import bank.Start;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Login from the login form, as a user does it, against the stand-in bank server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rAR")
public class LoginFlowTest {
    /**
     * A new server comes with each test instance, and each test starts it through loginForm.
     */
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Cold start, past the walkthrough, to the login form. */
    public static Activity loginForm(BankServer server) throws Exception {
        // The app is pointed at the started server before launch, so that its first requests
        // already go there.
        Start.pointAt(server.start());
        Activity activity = Start.launch();
        // Skip is pressed once per walkthrough page until the launched activity finishes. The cap
        // of ten pages ends the loop if it never finishes.
        for (int page = 0; page < 10 && !activity.isFinishing(); page++) {
            activity.findViewById(R.id.skipButton).performClick();
            // Settling after each click lets the next page appear before the following iteration
            // checks isFinishing.
            Start.settle();
        }
        // The form is the activity that follows the finished walkthrough, not the launched one.
        return Start.follow();
    }

    /** Cold start and login as the given user of the demo company; returns the screen it leads to. */
    public static Activity login(BankServer server, String user, String password) throws Exception {
        return submit(loginForm(server), user, password);
    }

    /** Logs in on the login form as the given user of the demo company; returns the screen it leads to. */
    public static Activity submit(Activity form, String user, String password) throws Exception {
        ((EditText) form.findViewById(R.id.companyEditText)).setText(BankServer.COMPANY_CODE);
        ((EditText) form.findViewById(R.id.userEditText)).setText(user);
        ((EditText) form.findViewById(R.id.passEditText)).setText(password);
        // The company code is always BankServer.COMPANY_CODE, so callers vary only the user and
        // the password.
        form.findViewById(R.id.enterButton).performClick();
        // Whatever the click leads to is returned, whether that is the main screen, the
        // new-password screen or the same form after a refusal.
        return Start.follow();
    }

    @Test
    public void goodCredentialsOpenTheMainScreen() throws Exception {
        Activity activity = login(server, "ADMIN", "CLAVE1");

        assertEquals(MainActivity.class, activity.getClass());
    }

    @Test
    public void lowercaseCredentialsLogInOnAPhoneInTurkish() throws Exception {
        Activity form = loginForm(server);
        // Only submit runs under tr-TR, where the upper case of the letter i is not I. The finally
        // block restores the default so that later tests in the same JVM are unaffected.
        Locale phone = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(MainActivity.class, submit(form, "admin", "clave1").getClass());
        } finally {
            Locale.setDefault(phone);
        }
    }

    @Test
    public void aUserWhoMustChangeThePasswordGetsTheNewPasswordScreen() throws Exception {
        // Logging in as this user leads to NewPasswordActivity instead of MainActivity.
        Activity activity = login(server, "NUEVO", "CLAVE3");

        assertEquals(NewPasswordActivity.class, activity.getClass());
    }

    @Test
    public void theNewPasswordIsTheOneLaterLoginsCheck() throws Exception {
        Activity change = login(server, "NUEVO", "CLAVE3");
        ((EditText) change.findViewById(R.id.oldPasswordEditText)).setText("CLAVE3");
        ((EditText) change.findViewById(R.id.newPasswordEditText)).setText("NUEVA123");
        ((EditText) change.findViewById(R.id.newPasswordConfirmationEditText)).setText("NUEVA123");
        // The old password must match the login password, and the new password must be typed
        // twice, identically.
        change.findViewById(R.id.continueButton).performClick();
        Activity form = Start.follow();
        // After the change the app returns to the login form, which shows the success text.
        assertTrue(Start.shown(form).contains("Tu contraseña se cambió correctamente."));

        // The same form object is reused. The old password now fails, the app stays on
        // PublicActivity, and the form shows the error with its code.
        assertEquals(PublicActivity.class, submit(form, "NUEVO", "CLAVE3").getClass());
        assertTrue(Start.shown(form)
                .contains("No se pudo ingresar. Revisá tus datos (EAIL0002)."));
        // The same form then accepts the new password.
        assertEquals(MainActivity.class, submit(form, "NUEVO", "NUEVA123").getClass());
    }

    @Test
    public void theLoginScreenLocatesTheUser() throws Exception {
        // The location is set before loginForm launches the app, and the session holds it once the
        // login form has opened.
        Start.locateAt(-34.6037, -58.3816);

        loginForm(server);

        GeoPoint where = NetCashApplication.getSession().getLocation();
        // Compared within 0.0001 degrees, since the stored values are doubles.
        assertEquals(-34.6037, where.getLatitude(), 0.0001);
        assertEquals(-58.3816, where.getLongitude(), 0.0001);
    }
}
