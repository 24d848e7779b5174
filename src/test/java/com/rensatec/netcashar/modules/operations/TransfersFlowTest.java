/*
 * Exercises the transfer forms reached from the logged-in side menu, each test with its own
 * BankServer that tearDown stops. The private transfer helper logs in as ADMIN, picks payer and
 * recipient by list position, fills amount, concept and reason, and accepts, returning the summary
 * screen. Tests then assert on the summary text and on where its sign button leads, either
 * SignFilesActivity or the refusal shown on OperationActivity. clickAway is public and static so
 * other test classes can reuse it for buttons that close their own screen.
 */
package com.rensatec.netcashar.modules.operations;

import android.app.Activity;
import android.widget.Spinner;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.login.LoginFlowTest;
import com.rensatec.netcashar.modules.signatures_and_files.SignFilesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import bank.BankServer;
import bank.Start;

import static bank.Start.click;
import static bank.Start.item;
import static bank.Start.screen;
import static bank.Start.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Transfers from the side menu of the logged-in screen, against the stand-in bank server.
 */
@RunWith(RobolectricTestRunner.class)
public class TransfersFlowTest {
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Clicks a view and waits until the screen it is on closes. */
    public static Activity clickAway(Activity activity, int id) throws Exception {
        // click can hand back the same activity when the next screen has not started yet; the loop
        // then follows pending starts until a different activity appears.
        Activity next = click(activity, id);
        // The loop is capped at 20 follows, so a screen that never closes ends it. The same
        // activity is then returned and the caller's assertions fail instead of the test hanging.
        for (int i = 0; i < 20 && next == activity; i++) {
            next = Start.follow();
        }
        return next;
    }

    /** Logs in, opens a transfer from the side menu, fills its form and accepts it; returns the summary. */
    private Activity transfer(int menuButton, int payer, int recipient, String amount) throws Exception {
        // Every call logs in afresh as ADMIN with the fixed password, then opens the given
        // side-menu entry.
        Activity activity = click(LoginFlowTest.login(server, "ADMIN", "CLAVE1"), menuButton);
        // payer and recipient are list positions, not ids: for example, 1 taps the second row of
        // the origin account list.
        activity = item(click(activity, R.id.originAccountSelectorButton), R.id.listView, payer);
        activity = item(click(activity, R.id.destinationAccountSelectorButton), R.id.listView, recipient);
        type(activity, R.id.amountEditTextNuevo, amount);
        type(activity, R.id.conceptEditText, "Pago demo");
        ((Spinner) activity.findViewById(R.id.motivoSpinner)).setSelection(1);
        // Accepting the filled form yields the summary screen that callers inspect and sign from.
        return click(activity, R.id.acceptButton);
    }

    @Test
    public void internalTransferBecomesAnOrderToSign() throws Exception {
        Activity summary = transfer(R.id.buttonCuentasPropias, 1, 1, "1500");
        assertTrue(screen(summary).contains("CA ARS 0123-123456/2"));

        Activity sign = click(summary, R.id.signButton);

        assertEquals(SignFilesActivity.class, sign.getClass());
        // The newest entry in the server's orders list is the one this transfer created. Its id
        // must equal the extra the signing screen was opened with.
        assertEquals(server.orders.get(server.orders.size() - 1).id,
                sign.getIntent().getExtras().getString("sign_order_id_param_key"));
    }

    @Test
    public void transferToAnotherBankByCbuBecomesAnOrderToSign() throws Exception {
        Activity summary = transfer(R.id.buttonOtrosBancos, 1, 0, "2500");
        // The expected text puts each label and its value on consecutive lines, in the order the
        // summary shows them.
        assertTrue(screen(summary).contains("Razón social\nProveedora Norte S.A.\nCBU\n0110599520000001234567\nCUIT\n30698765432"));
        assertTrue(screen(summary).contains("Banco\nBanco de la Nación Argentina"));

        Activity sign = click(summary, R.id.signButton);

        assertEquals(SignFilesActivity.class, sign.getClass());
    }

    @Test
    public void transferToAnotherClientOfTheBank() throws Exception {
        Activity summary = transfer(R.id.buttonOtroClienteBBVA, 1, 0, "700");
        assertTrue(screen(summary).contains("CC ARS 0456-111111/1"));
        assertTrue(screen(summary).contains("Distribuidora Sur S.R.L."));

        Activity sign = click(summary, R.id.signButton);

        assertEquals(SignFilesActivity.class, sign.getClass());
    }

    @Test
    public void aTransferOverTheBalanceIsRefusedWithTheBanksMessage() throws Exception {
        // An amount of 5000000 is more than the chosen account holds on the server. Signing is
        // refused, and OperationActivity shows the server's message instead of opening
        // SignFilesActivity.
        Activity summary = transfer(R.id.buttonCuentasPropias, 1, 1, "5000000");

        Activity refused = click(summary, R.id.signButton);

        assertEquals(OperationActivity.class, refused.getClass());
        assertTrue(screen(refused).contains("El importe supera el saldo disponible de la cuenta"));
    }

    @Test
    public void aNewCbuRecipientIsSavedToTheAgendaWithTheTransfer() throws Exception {
        Activity form = click(LoginFlowTest.login(server, "ADMIN", "CLAVE1"), R.id.buttonOtrosBancos);
        // The manual radio button switches the destination from agenda selection to the typed CBU
        // and CUIT fields.
        form = click(item(click(form, R.id.originAccountSelectorButton), R.id.listView, 1), R.id.manualAccountsRadioButton);
        type(form, R.id.destinationCBU, "0070999030000009876546");
        type(form, R.id.destinationCUIT, "30711122233");
        // Ticking the alias box asks for the new recipient to be saved under the typed alias. The
        // summary then confirms the addition and shows the holder name the server returns for that
        // CBU.
        form = click(form, R.id.aliasCheckBox);
        type(form, R.id.recipientAliasEditText, "PATAGONIA");
        type(form, R.id.amountEditTextNuevo, "1000");
        type(form, R.id.conceptEditText, "Pago demo");
        ((Spinner) form.findViewById(R.id.motivoSpinner)).setSelection(1);

        Activity summary = click(form, R.id.acceptButton);

        assertTrue(screen(summary).contains("El destinatario se dio de alta correctamente."));
        assertTrue(screen(summary).contains("Servicios Patagonia S.A."));
    }

    @Test
    public void aCbuTypedAfterPickingFromTheAgendaIsTheOneTransferredTo() throws Exception {
        Activity form = click(LoginFlowTest.login(server, "ADMIN", "CLAVE1"), R.id.buttonOtrosBancos);
        form = item(click(form, R.id.originAccountSelectorButton), R.id.listView, 1);
        // An agenda recipient is picked first and then replaced by manual entry; the summary must
        // show the typed CBU, not the earlier pick.
        form = click(item(click(form, R.id.destinationAccountSelectorButton), R.id.listView, 0), R.id.manualAccountsRadioButton);
        type(form, R.id.destinationCBU, "0070999030000009876546");
        type(form, R.id.destinationCUIT, "30711122233");
        type(form, R.id.amountEditTextNuevo, "1000");
        type(form, R.id.conceptEditText, "Pago demo");
        ((Spinner) form.findViewById(R.id.motivoSpinner)).setSelection(1);

        Activity summary = click(form, R.id.acceptButton);

        assertTrue(screen(summary).contains("CBU\n0070999030000009876546"));
    }
}
