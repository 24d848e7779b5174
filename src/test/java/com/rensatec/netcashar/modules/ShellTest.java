/*
 * Drives the logged-in shell under Robolectric in the es-AR locale. Each test starts from
 * LoginFlowTest.login against a BankServer. Start helpers tap visible texts, click ids and follow
 * to the next activity. The tests check the side menu entries shown for a user's services, logout
 * followed by re-login as a remembered user, menu highlighting, session expiry when idle, and
 * navigation from push messages.
 */
package com.rensatec.netcashar.modules;

import android.app.Activity;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.login.LoginFlowTest;
import com.rensatec.netcashar.modules.public_area.PublicActivity;
import com.rensatec.netcashar.modules.signatures_and_files.SignFilesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import bank.BankServer;
import bank.Start;

import static bank.Start.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The logged-in shell: its side menu by the user's services, logout, session expiry and pushes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rAR")
public class ShellTest {
    /**
     * Each test gets a new server, which is stopped after it.
     */
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns true only when the view with that id is currently visible.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theMenuOffersTheUsersServicesAndLogoutLeavesTheUserRemembered() throws Exception {
        // ADMIN sees both the signatures and the DEBIN entries in the menu.
        Activity main = tap(LoginFlowTest.login(server, "ADMIN", "CLAVE1"), "Menú");
        assertTrue(shown(main, R.id.signaturesButton) && shown(main, R.id.debinButton));

        main.findViewById(R.id.logoutButton).performClick();
        // Logout asks for confirmation, and tapping "Sí" leads back to the public screen.
        Activity login = tap(Start.follow(), "Sí");

        assertEquals(PublicActivity.class, login.getClass());
        // The remembered user is greeted by full name, so only the password needs to be entered.
        assertTrue(Start.shown(login).contains("Hola, Ana Gómez"));
        ((EditText) login.findViewById(R.id.passEditText)).setText("CLAVE1");
        login.findViewById(R.id.enterButton).performClick();
        assertEquals(MainActivity.class, Start.follow().getClass());
    }

    @Test
    public void leavingTheContactManagerForTheAccountsHighlightsOnlyTheAccounts() throws Exception {
        Activity main = Start.click(tap(LoginFlowTest.login(server, "ADMIN", "CLAVE1"), "Menú"), R.id.contactManagerButton);
        main = Start.click(tap(main, "Menú"), R.id.globalPositionButton);

        assertTrue(((Checkable) main.findViewById(R.id.globalPositionButton)).isChecked());
        assertFalse(((Checkable) main.findViewById(R.id.contactManagerButton)).isChecked());
    }

    @Test
    public void aUserWithoutSignaturesHasNoSuchEntryAndItsSessionEndsWhenIdle() throws Exception {
        // OPERADOR sees neither of those entries.
        Activity main = LoginFlowTest.login(server, "OPERADOR", "CLAVE2");
        assertFalse(shown(main, R.id.signaturesButton) || shown(main, R.id.debinButton));

        // Five minutes of main looper time with no input are enough to end the session.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Activity login = Start.follow();

        assertEquals(PublicActivity.class, login.getClass());
        assertTrue(Start.shown(login)
                .contains("Tu sesión se cerró por inactividad. Volvé a ingresar."));
    }

    @Test
    public void aPushAboutAnOrderToSignOpensItsSigning() throws Exception {
        LoginFlowTest.login(server, "ADMIN", "CLAVE1");

        // The push payload is a JSON array, and this extra value leads to the signing screen.
        Start.push("[{\"title\":\"Firmas\",\"content\":\"Tenés una orden para firmar\",\"extra\":\"01001\"}]");

        assertEquals(SignFilesActivity.class, Start.follow().getClass());
    }

    @Test
    public void aPushAboutAUsersPendingValidationOpensThatUser() throws Exception {
        LoginFlowTest.login(server, "ADMIN", "CLAVE1");

        // The extra value naming a user opens that user's detail, which shows the user's full
        // name.
        Start.push("[{\"title\":\"Usuarios\",\"content\":\"Validación pendiente\",\"extra\":\"02001,MARTIN\"}]");

        assertTrue(Start.shown(Start.follow()).contains("Martín Rey"));
    }
}
