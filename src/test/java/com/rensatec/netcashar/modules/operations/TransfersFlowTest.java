package com.rensatec.netcashar.modules.operations;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.login.LoginFlowTest;
import com.rensatec.netcashar.modules.signatures_and_files.SignFilesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import bank.BankServer;
import bank.Start;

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

    /** Clicks a view of the screen on top (its dialog if one shows) and follows the app. */
    public static Activity click(Activity activity, int id) throws Exception {
        Start.shownView(activity).findViewById(id).performClick();
        return Start.follow();
    }

    /** Picks a row of the list of the screen on top (its dialog if one shows). */
    public static Activity item(Activity activity, int id, int position) throws Exception {
        AdapterView<?> items = Start.shownView(activity).findViewById(id);
        items.performItemClick(items.getChildAt(position - items.getFirstVisiblePosition()), position,
                items.getItemIdAtPosition(position));
        return Start.follow();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) Start.shownView(activity).findViewById(id)).setText(text);
    }

    public static String screen(Activity activity) {
        return String.join("\n", Start.texts(Start.shownView(activity), new ArrayList<>()));
    }

    @Test
    public void internalTransferBecomesAnOrderToSign() throws Exception {
        Activity activity = click(LoginFlowTest.login(server, "ADMIN", "CLAVE1"), R.id.buttonCuentasPropias);
        activity = item(click(activity, R.id.originAccountSelectorButton), R.id.listView, 1);
        activity = item(click(activity, R.id.destinationAccountSelectorButton), R.id.listView, 1);
        type(activity, R.id.amountEditTextNuevo, "1500");
        type(activity, R.id.conceptEditText, "Pago demo");
        ((Spinner) activity.findViewById(R.id.motivoSpinner)).setSelection(1);
        activity = click(activity, R.id.acceptButton);
        assertTrue(screen(activity).contains("CA ARS 0123-123456/2"));

        activity = click(activity, R.id.signButton);

        assertEquals(SignFilesActivity.class, activity.getClass());
        assertEquals("0000000001", activity.getIntent().getExtras().getString("sign_order_id_param_key"));
    }
}
