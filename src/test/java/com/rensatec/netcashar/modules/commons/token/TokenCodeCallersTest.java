package com.rensatec.netcashar.modules.commons.token;

import android.app.Activity;
import android.widget.AdapterView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.login.LoginFlowTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Map;

import bank.BankServer;
import bank.Start;

import static bank.Start.click;
import static bank.Start.item;
import static bank.Start.screen;
import static bank.Start.tap;
import static bank.Start.type;
import static com.rensatec.netcashar.modules.commons.token.TokenJobsTest.SHOTS;
import static com.rensatec.netcashar.modules.commons.token.TokenJobsTest.loggedHub;
import static com.rensatec.netcashar.modules.commons.token.TokenJobsTest.register;
import static org.junit.Assert.assertTrue;

/**
 * The token code other modules ask for: the user registers a token (behind the SDK's check), logs
 * out, and types the token's PIN where signing, users admin and forgot password ask for the code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-rAR")
public class TokenCodeCallersTest {
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Registers a token for the user (whose seeded hardware token is taken off first, so that the
     * registration asks for no other device), logs out and returns the public screen.
     */
    public static Activity registeredAndLoggedOut(BankServer server, String user, String password) throws Exception {
        Field users = BankServer.class.getDeclaredField("users");
        users.setAccessible(true);
        Object seeded = ((Map<?, ?>) users.get(server)).get(user);
        Field serial = seeded.getClass().getDeclaredField("tokenSerial");
        serial.setAccessible(true);
        serial.set(seeded, "");
        Activity activity = click(loggedHub(register(server, user, password)), R.id.logoutButton);
        Start.withText(Start.shownView(activity), "Sí").performClick();
        return Start.follow();
    }

    @Test
    public void signingAnOrderWithTheTokenCodeExecutesIt() throws Exception {
        Activity main = LoginFlowTest.submit(registeredAndLoggedOut(server, "ADMIN", "CLAVE1"), "ADMIN", "CLAVE1");
        main.findViewById(R.id.signaturesButton).performClick();
        Activity list = Start.follow();
        AdapterView<?> rows = Start.shownView(list).findViewById(R.id.fileListView);
        Activity sign = item(list, R.id.fileListView,
                rows.getPositionForView(Start.withText(Start.shownView(list), "Alquiler de depósito diciembre")));
        type(sign, R.id.userPassEditText, "CLAVE1");
        type(sign, R.id.tokenEditText, "1234");
        Activity done = click(sign, R.id.acceptButton);
        Start.screenshot(Start.shownView(done), SHOTS + "/token-g8-signed.png");
        assertTrue(screen(done), screen(done).contains("La firma se realizó correctamente."));
    }

    @Test
    public void validatingAPendingOperationWithTheTokenCodeClearsIt() throws Exception {
        Activity list = LoginFlowTest.submit(registeredAndLoggedOut(server, "DSOSA", "CLAVE4"), "DSOSA", "CLAVE4");
        type(list, R.id.searchUsersEditText, "Martín");
        Start.settle();
        Activity form = tap(tap(item(list, R.id.listView, 0), "Procesar operación"), "Validar operación");
        type(form, R.id.userPassEditText, "CLAVE4");
        type(form, R.id.tokenEditText, "1234");
        Activity done = click(form, R.id.executeButton);
        Start.screenshot(Start.shownView(done), SHOTS + "/token-g8-validated.png");
        assertTrue(screen(done), screen(done).contains("La operación fue validada."));
    }

    @Test
    public void forgotPasswordTakesTheTokenCode() throws Exception {
        Activity step = click(registeredAndLoggedOut(server, "ADMIN", "CLAVE1"), R.id.forgotPasswordTextView);
        type(step, R.id.companyEditText, BankServer.COMPANY_CODE);
        type(step, R.id.usernameEditText, "ADMIN");
        step = click(step, R.id.acceptButton);
        assertTrue(screen(step), screen(step).contains("Mi celular"));
        type(step, R.id.operationsKeyEditText, "1357");
        type(step, R.id.securityCodeEditText, "1234");
        step = click(step, R.id.acceptButton);
        Start.screenshot(Start.shownView(step), SHOTS + "/token-g8-forgot.png");
        assertTrue(screen(step), Start.shownView(step).findViewById(R.id.smsButton) != null);
    }
}
