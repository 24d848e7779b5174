/*
 * Drives the e-cheque screens end to end under Robolectric. openList logs in through
 * LoginFlowTest, grants storage permission and presses one side-menu button, and each test then
 * walks list rows and buttons with the Start helpers, checking the visible texts after each step.
 * Tests depend on the server's list order, because a row index is chosen before the row's content
 * is checked. A new BankServer comes with each test instance and tearDown stops it. openList is
 * public and static, so other tests can reuse it with their own server.
 */
package com.rensatec.netcashar.modules.echeq;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.login.LoginFlowTest;
import com.rensatec.netcashar.modules.operations.OperationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import bank.BankServer;
import bank.Start;

import static bank.Start.shown;
import static bank.Start.click;
import static bank.Start.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E-cheques from the side menu's eCheq entries, against the stand-in bank server.
 */
@RunWith(RobolectricTestRunner.class)
public class EcheqFlowTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own server. That
     * server is also what openList starts through LoginFlowTest.
     */
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in as ADMIN and opens the e-cheque list behind the given menu button (storage allowed). */
    public static Activity openList(BankServer server, int button) throws Exception {
        // Logs in as ADMIN, whose menu offers the e-cheque entries pressed below.
        Activity main = LoginFlowTest.login(server, "ADMIN", "CLAVE1");
        // Granted on the Robolectric application before the click, so the permission is already in
        // place for whatever screen the click starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(button).performClick();
        // Callers receive the activity reached by the click, not the main screen.
        return Start.follow();
    }

    @Test
    public void receivedEcheqsListTheirDetailAndEndorsements() throws Exception {
        // The list's rows are then addressed by index: row 0 is accepted in another test, and row
        // 1's history holds an endorsement.
        Activity main = openList(server, R.id.buttonECheqReceived);
        assertTrue(shown(main).containsAll(List.of("Comercial Norte S.A.", "$150.000,00", "$82.500,50")));

        // item picks the second row (index 1), and its history button leads to the screen that
        // lists endorsers.
        main = click(item(main, R.id.accountsListView, 1), R.id.echeqHistorialButton);
        assertTrue(shown(main).toString(), shown(main).contains("Endosado por Transportes Este S.A."));
    }

    @Test
    public void acceptingMovesTheEcheqToTheAcceptedOnesAndRepudiatingNeedsAReason() throws Exception {
        Activity main = openList(server, R.id.buttonECheqReceived);
        main = click(item(main, R.id.accountsListView, 0), R.id.echeqAcceptButton);
        // Passing the shown texts as the assertion message makes a failure print everything that
        // was on screen.
        assertTrue(shown(main).toString(), shown(main).contains(main.getString(R.string.echeq_accept_success_message)));

        // The accepted e-cheque's issuer has left the received list, so row 0 now refers to the
        // next e-cheque, which is repudiated below.
        main = click(main, R.id.buttonECheqReceived);
        assertFalse(shown(main).contains("Comercial Norte S.A."));
        // Both the repudiate button and its confirm are pressed while the reason field is still
        // empty.
        main = click(click(item(main, R.id.accountsListView, 0), R.id.echeqDenyButton), R.id.echeqDenyAcceptButton);
        assertTrue(main.findViewById(R.id.echeqDenyEditText).isShown()); // an empty reason is refused
        ((EditText) main.findViewById(R.id.echeqDenyEditText)).setText("Importe incorrecto");
        // With a reason typed, the confirm goes through, and reopening the received list shows
        // that the repudiated e-cheque is gone.
        main = click(click(main, R.id.echeqDenyAcceptButton), R.id.buttonECheqReceived);
        assertFalse(shown(main).toString(), shown(main).contains("Agro Sur S.R.L."));
    }

    @Test
    public void anAcceptedEcheqIsDepositedIntoTheChosenAccount() throws Exception {
        Activity main = openList(server, R.id.buttonECheqAccepted);
        main = click(item(main, R.id.accountsListView, 0), R.id.echeqAcceptButton);
        // The account list opened from cuit_select is answered with its second entry (index 1),
        // and the form then shows that account.
        main = item(click(main, R.id.cuit_select), R.id.listView, 1);
        assertTrue(shown(main).contains("Cuenta *4561"));

        // The deposit button is pressed twice, first on the form and then on the screen the first
        // press returns, before the sent message appears.
        main = click(click(main, R.id.echeqDepositButton), R.id.echeqDepositButton);
        assertTrue(shown(main).contains("Depósito enviado"));
    }

    @Test
    public void anotherCompanyMustAcceptTheTermsFirst() throws Exception {
        Activity main = openList(server, R.id.buttonECheqReceived);
        main = click(main, R.id.contextualOptionsView);
        // The footer entry is found by its localized title rather than by id, inside the view that
        // is currently shown.
        Start.withText(Start.shownView(main), main.getString(R.string.echeq_footer_menu_title)).performClick();
        // The third entry (index 2) leads into OperationActivity, where the terms must be accepted
        // before the list opens.
        main = item(Start.follow(), R.id.listView, 2);
        assertEquals(OperationActivity.class, main.getClass());

        // In the terms screen the third company (index 2) is chosen and R.id.button submits the
        // acceptance.
        main = click(item(click(main, R.id.cuit_select), R.id.listView, 2), R.id.button);
        // The loop is capped at five hops, so if the list never opens the test fails on the
        // assertion below instead of spinning.
        for (int i = 0; i < 5 && main instanceof OperationActivity; i++) {
            main = Start.follow(); // the terms are saved, then the list opens
        }
        // The list now shows the other company's CUIT and its e-cheques, and its first row can be
        // accepted like any received one.
        assertTrue(shown(main).toString(), shown(main).containsAll(List.of("CUIT 30-79876543-2", "Frigorífico Pampa S.A.")));
        main = click(item(main, R.id.accountsListView, 0), R.id.echeqAcceptButton);
        assertTrue(shown(main).toString(), shown(main).contains(main.getString(R.string.echeq_accept_success_message)));
    }
}
