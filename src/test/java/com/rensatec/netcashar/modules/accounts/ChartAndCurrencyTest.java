package com.rensatec.netcashar.modules.accounts;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.MainActivity;
import com.rensatec.netcashar.modules.dashboard.charts.GlobalPositionGraphicActivity;
import com.rensatec.netcashar.modules.login.LoginFlowTest;
import com.rensatec.netcashar.modules.signatures_and_files.SignFilesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;

import bank.AccountsEndpoints;
import bank.BankServer;
import bank.Start;

import static bank.Start.click;
import static bank.Start.item;
import static bank.Start.shown;
import static com.rensatec.netcashar.modules.accounts.AccountsJobsTest.firstAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The consolidated chart on turning the phone, buying dollars up to the order to sign, and the
 * screen an alert points to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rAR")
public class ChartAndCurrencyTest {
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void turningTheGlobalPositionOpensTheChartInEachCurrency() throws Exception {
        LoginFlowTest.login(server, "ADMIN", "CLAVE1");
        Activity chart = Start.turn(true);

        assertEquals(GlobalPositionGraphicActivity.class, chart.getClass());
        // 1.630.500,50 pesos plus 15.200 dollars at 1.000 and 4.300 euros at 1.100.
        String shown = String.join(" ", shown(chart));
        assertTrue(shown, shown.contains("21.560.500,50"));
    }

    private static Activity buyDollarsForm(BankServer server) throws Exception {
        return currencyForm(server, 1, 1);
    }

    /** The currency form with the origin and destination rows given (the lists' headers count). */
    private static Activity currencyForm(BankServer server, int origin, int destination) throws Exception {
        Activity main = firstAccount(server);
        Start.withText(Start.shownView(main), "Quiero…").performClick();
        Start.withText(Start.shownView(Start.follow()), "Comprar dólares").performClick();
        Activity form = click(Start.follow(), R.id.origin_account_selector);
        form = click(item(form, R.id.listView, origin), R.id.destination_account_selector);
        return item(form, R.id.listView, destination);
    }

    @Test
    public void sellingDollarsLabelsTheResultInDollarsWhenPesosAreTyped() throws Exception {
        Activity form = currencyForm(server, 4, 1);
        form = click(form, R.id.pesos);
        assertEquals("USD", ((TextView) form.findViewById(R.id.conversion_current_currency)).getText().toString());
    }

    @Test
    public void buyingDollarsSummarisesAtTheSellRateAndLeavesAnOrderToSign() throws Exception {
        Activity form = buyDollarsForm(server);
        ((EditText) form.findViewById(R.id.currency_to_convert)).setText("100");
        List<String> summary = shown(click(form, R.id.button));
        assertTrue(summary.containsAll(List.of("USD 100,00", "$ 1.020,00")));

        Activity signing = click(click(form, R.id.confirm_button), R.id.sign_button);
        assertEquals(SignFilesActivity.class, signing.getClass());
    }

    @Test
    public void anAlertOfANewFileOpensThatFileToSign() throws Exception {
        LoginFlowTest.login(server, "ADMIN", "CLAVE1");
        Intent alert = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("alertType", 9).putExtra("alertLink", "idEmpresa=1,idFichero=0000000007.xml");
        Robolectric.buildActivity(MainActivity.class, alert).setup();
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(SignFilesActivity.class.getName()));

        assertEquals("0000000007", next.getStringExtra("sign_order_id_param_key"));
    }

    @Test
    public void noAmountIsRefusedBeforeTheSummary() throws Exception {
        Activity form = buyDollarsForm(server);
        List<String> shown = shown(click(form, R.id.button));

        assertTrue(shown.toString(), shown.contains("Ingresá el importe."));
    }

    @Test
    public void aRateMovedBeforeSigningIsNoticedAndSigningBooksBothAccounts() throws Exception {
        Activity form = buyDollarsForm(server);
        ((EditText) form.findViewById(R.id.currency_to_convert)).setText("100");
        Activity pending = click(click(form, R.id.button), R.id.confirm_button);
        AccountsEndpoints.setRate(server, "USD", new BigDecimal("1100.00"));
        Activity sign = click(pending, R.id.sign_button);
        assertTrue(shown(sign).containsAll(List.of("La cotización cambió de $ 1.020,00 a $ 1.122,00 para esta operación.",
                "El nuevo importe es $ 112.200,00")));

        sign = click(click(click(sign, R.id.continue_button), R.id.smsRadioButton), R.id.smsButton);
        ((EditText) Start.shownView(sign).findViewById(R.id.userPassEditText)).setText("CLAVE1");
        String sms = server.outbox.get(server.outbox.size() - 1);
        ((EditText) Start.shownView(sign).findViewById(R.id.smsEditText)).setText(sms.substring(sms.lastIndexOf(' ') + 1));
        sign = click(sign, R.id.acceptButton);
        assertTrue(shown(sign).contains("La firma se realizó correctamente."));

        sign.onBackPressed();
        // 112.200 pesos at the new rate, plus fee and tax, for 100 dollars.
        List<String> balances = shown(click(click(Start.follow(), R.id.globalPositionButton), R.id.allAccountsRadioButton));
        assertTrue(balances.toString(), balances.containsAll(List.of("$ 1.137.676,58", "U$S 15.300,00")));
    }
}
