/*
 * Exercises confirming, that is invoice advances, from a login as TESORERO. invoices() logs in,
 * opens confirming and returns the first provider's invoice list, and both tests start from it.
 * One test selects an invoice and requests its advance through to the signing screen, and checks
 * that the order id handed to signing is the last order the server recorded. The other checks that
 * the amount-range search refuses an inverted range and then filters by a valid one.
 */
package com.rensatec.netcashar.modules.operations;

import android.app.Activity;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.login.LoginFlowTest;
import com.rensatec.netcashar.modules.signatures_and_files.SignFilesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bank.BankServer;
import bank.Start;

import static bank.Start.tap;
import static bank.Start.click;
import static bank.Start.item;
import static bank.Start.screen;
import static bank.Start.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Confirming invoice advances from the operations home, against the stand-in bank server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmingFlowTest {
    /**
     * Each test gets its own server, so orders recorded by one test are not seen by the next.
     */
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in as the operator of the company, opens confirming and the first provider's invoices. */
    private Activity invoices() throws Exception {
        // This user's home screen has the confirming button.
        Activity home = click(LoginFlowTest.login(server, "TESORERO", "CLAVE4"), R.id.confirmingButton);
        // Row 0 is the first provider, whose invoice list includes A-0003-00000871.
        return item(home, R.id.confirmingProvidersListView, 0);
    }

    @Test
    public void anInvoiceAdvanceBecomesAnOrderToSign() throws Exception {
        Activity list = invoices();
        assertTrue(screen(list).contains("A-0003-00000871\nServicios Patagonia S.A.\n$ 118.400,00"));

        // The checkbox selects the invoice, the menu opens, and the request action's label carries
        // the number of selected invoices, 1 here.
        Activity summary = tap(tap(click(list, R.id.selectedItemCheckBox), list.getString(R.string.i_want_to_up)),
                "Solicitar anticipo (1)");
        // These are the expected amount and interest for the single selected invoice of $
        // 118.400,00, as the summary shows them.
        assertTrue(screen(summary).contains("Importe\n$ 111.236,80\nIntereses\n$ 4.736,00"));

        // Finishing creates the order on the server and opens SignFilesActivity.
        Activity sign = click(summary, R.id.finishButton);

        assertEquals(SignFilesActivity.class, sign.getClass());
        // The last element of server.orders is the order just created, and its id must reach
        // SignFilesActivity as the sign_order_id_param_key extra.
        assertEquals(server.orders.get(server.orders.size() - 1).id,
                sign.getIntent().getExtras().getString("sign_order_id_param_key"));
    }

    @Test
    public void theSearchRefusesAMinimumOverTheMaximumAndListsTheAdvancesInItsRange() throws Exception {
        Activity list = invoices();
        Activity search = tap(tap(list, list.getString(R.string.i_want_to_up)), "Buscar anticipos");
        type(search, R.id.minimumAmount, "200000");
        type(search, R.id.maximumAmount, "100000");
        // A minimum of 200000 against a maximum of 100000 is refused when search is pressed.
        Activity refused = click(search, R.id.searchButton);
        assertTrue(screen(refused).contains("El importe mínimo no puede superar al máximo"));

        // Accepting the message returns to the search form, which is then filled with a valid
        // range.
        search = tap(refused, refused.getString(R.string.accept));
        type(search, R.id.minimumAmount, "100000");
        type(search, R.id.maximumAmount, "200000");
        Activity results = click(search, R.id.searchButton);

        // The results echo the range in display format. Invoice 871 ($ 118.400,00) lies between
        // 100.000 and 200.000, and A-0001-00004512 must not be listed.
        assertTrue(screen(results).contains("$ 100.000,00 - $ 200.000,00"));
        assertTrue(screen(results).contains("A-0003-00000871"));
        assertFalse(screen(results).contains("A-0001-00004512"));
    }
}
