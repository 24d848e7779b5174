/*
 * Drives two Robolectric tests, each against its own BankServer that is stopped after the test.
 * The first logs in as a user who may only operate, taps the DEBIN button, accepts the terms
 * notice and checks that the operation form opens. The second launches the terms screen directly
 * and checks the result it finishes with.
 */
package com.rensatec.netcashar.modules.operations;

import android.app.Activity;
import android.os.Bundle;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.login.LoginFlowTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bank.BankServer;
import bank.Start;

import static bank.Start.click;
import static bank.Start.screen;
import static com.rensatec.netcashar.modules.operations.TransfersFlowTest.clickAway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The operations home of a user who may only operate, and the service terms its DEBIN button asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTermsTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh server, and
     * tearDown stops it before the next test.
     */
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void acceptingTheDebinTermsFromTheOperationsHomeOpensTheDebinForm() throws Exception {
        Activity home = LoginFlowTest.login(server, "TESORERO", "CLAVE4");
        assertTrue(screen(home).contains("A otros bancos"));

        Activity notice = click(home, R.id.debinFeatureButton);
        assertTrue(screen(notice).contains("Para usar DEBIN tenés que aceptar los términos y condiciones."));
        // clickAway is used instead of click because accepting the notice closes that screen, and
        // the form is only reachable once it is gone.
        Activity form = clickAway(notice, R.id.button);

        assertEquals(OperationActivity.class, form.getClass());
        assertTrue(screen(form).contains("3. Clave de operaciones"));
    }

    @Test
    public void theTermsScreenHandsTheAcceptanceBack() throws Exception {
        Activity main = LoginFlowTest.login(server, "ADMIN", "CLAVE1");
        Bundle params = new Bundle();
        params.putString("tycUrl", "about:blank");
        // The request code passed here is never checked below; only finishing and the result code
        // are asserted.
        OperationActivity.OperationType.TERMS_AND_CONDITIONS.launch(main, params, 1234);
        Activity terms = Start.follow();

        // The button is looked up in the view Start.shownView reports as currently displayed, not
        // through terms.findViewById.
        Start.shownView(terms).findViewById(R.id.button).performClick();

        assertTrue(terms.isFinishing());
        assertEquals(1010101, shadowOf(terms).getResultCode());
    }
}
