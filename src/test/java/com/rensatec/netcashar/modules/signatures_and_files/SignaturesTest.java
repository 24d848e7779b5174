/*
 * Exercises order signing reached from the side menu. signatures logs in as ADMIN and opens the
 * list, row taps a list row found by its text, and lastSmsCode reads the code from the server's
 * last outbox message. Tests cover a wrong and then a right SMS code, an order the server marks
 * executed before the signature is accepted, the keyboard's done key, filtering by minimum amount,
 * opening a search result, and a user who picks a company first. The server's orders and outbox
 * are read by the tests, and one test changes an order's status mid-flow.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rensatec.netcashar.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import bank.BankServer;
import bank.Start;

import static bank.Start.click;
import static bank.Start.item;
import static bank.Start.screen;
import static bank.Start.tap;
import static bank.Start.type;
import static com.rensatec.netcashar.modules.login.LoginFlowTest.login;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Orders to sign, their search and their signature, from the side menu of a logged-in start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-rAR") // a phone set to the app's language
public class SignaturesTest {
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in as ADMIN and opens signatures and files from the side menu. */
    public static Activity signatures(BankServer server) throws Exception {
        Activity main = login(server, "ADMIN", "CLAVE1");
        main.findViewById(R.id.signaturesButton).performClick();
        return Start.follow();
    }

    /** The last SMS code the server sent. */
    public static String lastSmsCode(BankServer server) {
        // The code is taken as the text after the last space of the last message, so this works
        // only while messages end with the code.
        String sms = server.outbox.get(server.outbox.size() - 1);
        return sms.substring(sms.lastIndexOf(' ') + 1);
    }

    /** Taps the row of a list that shows a text. */
    static Activity row(Activity activity, int listId, String text) throws Exception {
        // The row is looked up in the currently shown view. getPositionForView maps the matching
        // text view to its row, and item taps that position.
        View shown = Start.shownView(activity);
        AdapterView<?> list = shown.findViewById(listId);
        int position = list.getPositionForView(Start.withText(shown, text));
        return item(activity, listId, position);
    }

    @Test
    public void signingATransferWithItsSmsCodeExecutesIt() throws Exception {
        Activity list = signatures(server);
        Activity sign = row(list, R.id.fileListView, "Alquiler de depósito diciembre");
        sign = click(sign, R.id.smsRadioButton);
        sign = click(sign, R.id.smsButton);
        type(sign, R.id.userPassEditText, "CLAVE1");
        type(sign, R.id.smsEditText, "000000");
        sign = click(sign, R.id.acceptButton);
        // A wrong code gives one combined error, and the signing screen stays open for another
        // try.
        assertTrue(screen(sign), screen(sign).contains("La clave o el código no son correctos."));

        // Requesting a new code puts a fresh message in the outbox for lastSmsCode to read; key
        // and code are typed again before accepting.
        sign = click(sign, R.id.smsButton);
        type(sign, R.id.userPassEditText, "CLAVE1");
        type(sign, R.id.smsEditText, lastSmsCode(server));
        Activity done = click(sign, R.id.acceptButton);
        assertTrue(screen(done), screen(done).contains("La firma se realizó correctamente."));

        // Going back from the confirmation reloads the pending list, which no longer holds the
        // signed order. The tracking tab lists it with one signature and as executed.
        done.onBackPressed();
        list = Start.follow();
        assertFalse(screen(list), screen(list).contains("Alquiler de depósito diciembre"));
        list = tap(list, "Seguimiento");
        assertTrue(screen(list), screen(list).contains("Alquiler de depósito diciembre - 1 firma\nEjecutada"));
    }

    @Test
    public void anOrderNoLongerPendingShowsWhyInItsRow() throws Exception {
        Activity sign = row(signatures(server), R.id.fileListView, "Alquiler de depósito diciembre");
        sign = click(click(sign, R.id.smsRadioButton), R.id.smsButton);
        type(sign, R.id.userPassEditText, "CLAVE1");
        type(sign, R.id.smsEditText, lastSmsCode(server));
        // Marking the order executed on the server between the code request and the accept makes
        // the signature fail. The result screen lists that failure with the server's reason.
        server.orders.stream().filter(order -> order.subject.equals("Alquiler de depósito diciembre"))
                .forEach(order -> order.status = "EJ");
        Activity done = click(sign, R.id.acceptButton);
        assertTrue(screen(done), screen(done).contains("1 operación no se pudo firmar\n"));
        assertTrue(screen(done), screen(done).contains("La orden no está pendiente de firma."));
    }

    @Test
    public void theKeyboardsDoneOnTheKeySignsWithTheCodeTyped() throws Exception {
        Activity sign = row(signatures(server), R.id.fileListView, "Alquiler de depósito diciembre");
        sign = click(click(sign, R.id.smsRadioButton), R.id.smsButton);
        // The code is typed before the key here; the done action on the key field then signs
        // without the accept button.
        type(sign, R.id.smsEditText, lastSmsCode(server));
        type(sign, R.id.userPassEditText, "CLAVE1");
        ((TextView) Start.shownView(sign).findViewById(R.id.userPassEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Activity done = Start.follow();
        assertTrue(screen(done), screen(done).contains("La firma se realizó correctamente."));
    }

    @Test
    public void searchingOrdersFiltersThemByAmount() throws Exception {
        Activity search = tap(tap(signatures(server), "Quiero…"), "Filtrar");
        // A minimum amount of 100000 keeps one order and drops the other, so the filter is applied
        // to order amounts.
        type(search, R.id.minimumAmount, "100000");
        Activity results = click(search, R.id.searchButton);
        assertTrue(screen(results), screen(results).contains("Alquiler de depósito diciembre"));
        assertFalse(screen(results), screen(results).contains("Pago a proveedores lote 12"));
    }

    @Test
    public void aSearchResultOpensThatOrderToSign() throws Exception {
        Activity search = tap(tap(signatures(server), "Quiero…"), "Filtrar");
        // The search runs with no filter typed, and the signing screen opened from it shows only
        // the tapped order.
        Activity sign = row(click(search, R.id.searchButton), R.id.fileListView, "Pago a proveedores lote 12");
        assertTrue(screen(sign), screen(sign).contains("Pago a proveedores lote 12"));
        assertFalse(screen(sign), screen(sign).contains("Alquiler de depósito diciembre"));
    }

    @Test
    public void aHostSignatureSignerChoosesTheCompanyFirst() throws Exception {
        // This user lands on a company chooser listing each CUIT above its name. Choosing a
        // company opens that company's signatures list.
        Activity companies = login(server, "RAMIRO", "CLAVE7");
        assertTrue(screen(companies), screen(companies).contains("30798765432\nDemo Logística S.R.L."));

        Activity list = row(companies, R.id.associatedCompaniesListView, "Industrias Demo S.A.");
        assertTrue(screen(list), screen(list).contains("Alquiler de depósito diciembre"));
    }
}
