/*
 * Exercises the accounts screens under Robolectric in the es-AR locale, starting each test from a
 * logged-in ADMIN against a BankServer. Start helpers tap rows, ids and texts and follow the
 * activity that results. Movement counts come from the list adapters, filtered to
 * BankAccountMovement items. Paging is driven by calling the PullDownListView scroll callbacks by
 * hand. The document test registers a PDF viewer so the view intent can start.
 */
package com.rensatec.netcashar.modules.accounts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.PullDownListView;
import com.rensatec.netcashar.modules.login.LoginFlowTest;
import com.rensatec.netcashar.modules.signatures_and_files.SignaturesTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import bank.BankServer;
import bank.Start;

import static bank.Start.click;
import static bank.Start.item;
import static bank.Start.shown;
import static bank.Start.tap;
import static bank.Start.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The accounts jobs from a logged-in start: global position, movements, search, details, the CBU,
 * the movement's document.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rAR")
public class AccountsJobsTest {
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logged in as ADMIN, the first account's movements. */
    public static Activity firstAccount(BankServer server) throws Exception {
        // Taps row 0 of the accounts list on the main screen.
        return item(LoginFlowTest.login(server, "ADMIN", "CLAVE1"), R.id.accountsListView, 0);
    }

    @Test
    public void theGlobalPositionListsFavouritesThenAllAccounts() throws Exception {
        Activity main = LoginFlowTest.login(server, "ADMIN", "CLAVE1");
        List<String> favourites = shown(main);
        // The favourites view shows these balances, but not the $380.500,50 one, which appears
        // only after choosing all accounts.
        assertTrue(favourites.containsAll(List.of("0123-123456/1", "$ 1.250.000,00", "U$S 15.200,00")));
        assertFalse(favourites.contains("$ 380.500,50"));

        List<String> all = shown(click(main, R.id.allAccountsRadioButton));
        assertTrue(all.containsAll(List.of("$ 380.500,50", "€ 4.300,00")));
    }

    @Test
    public void movementsComeInTheServersPagesAndSortByConcept() throws Exception {
        Activity main = firstAccount(server);
        // The first page gives 10 movements.
        assertEquals(10, movements(main, R.id.accountsDetailListView));
        PullDownListView list = main.findViewById(R.id.accountsDetailListView);
        // Each round fakes a fling that reaches the end of the list, which asks for the next page.
        // Two rounds take the count from 10 to 24, so the last page holds 4 movements.
        for (int page = 0; page < 2; page++) {
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            list.onScroll(list, 0, list.getCount(), list.getCount());
            Start.follow();
        }
        assertEquals(24, movements(main, R.id.accountsDetailListView));

        // Tapping the current sort label "Fecha de operación" leads to a screen where "Concepto"
        // is shown.
        Start.withText(Start.shownView(main), "Fecha de operación").performClick();
        assertTrue(shown(Start.follow()).contains("Concepto"));
    }

    @Test
    public void aListAtRestLoadsNoPageWhenLaidOutAgain() throws Exception {
        Activity main = firstAccount(server);
        PullDownListView list = main.findViewById(R.id.accountsDetailListView);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        list.onScroll(list, 0, list.getCount(), list.getCount());
        Start.follow();
        // After one paged load, the list is set idle before it is scrolled to the end again. The
        // count then stays at 20, so a page is asked for only while flinging.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(20, movements(main, R.id.accountsDetailListView));

        list.onScroll(list, 0, list.getCount(), list.getCount());
        Start.follow();
        assertEquals(20, movements(main, R.id.accountsDetailListView));
    }

    /**
     * Only BankAccountMovement items are counted; other kinds of rows in the adapter are ignored.
     */
    private static int movements(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            count += list.getAdapter().getItem(i) instanceof com.rensatec.netcashar.model.BankAccountMovement ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aSearchOfTheLastTenDaysShowsOnlyTheirMovements() throws Exception {
        // daySelector2RadioButton is the ten-day option, as the label checked below shows.
        Activity main = click(movementSearch(server), R.id.daySelector2RadioButton);
        main = click(main, R.id.searchButton);

        assertTrue(shown(main).contains("● Últimos 10 días"));
        assertEquals(4, movements(main, R.id.listView));
    }

    /** Opens the first account's movement search from its "Quiero…" menu. */
    private static Activity movementSearch(BankServer server) throws Exception {
        // Opens the "Quiero…" menu first, then its "Buscar movimientos" entry.
        Start.withText(Start.shownView(firstAccount(server)), "Quiero…").performClick();
        Start.withText(Start.shownView(Start.follow()), "Buscar movimientos").performClick();
        return Start.follow();
    }

    /** Sets the date picker on screen to the day that many days back and accepts it. */
    private static void pickDaysBack(int days) throws Exception {
        // The latest dialog must be the picker opened by the click just before; otherwise the cast
        // fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add handles month and year crossings, for example 100 days back.
        day.add(Calendar.DAY_OF_YEAR, -days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.follow();
    }

    @Test
    public void aDayOptionPickedAfterADateRangeSearchesThoseDays() throws Exception {
        Activity main = click(movementSearch(server), R.id.initialDateButton);
        pickDaysBack(100);
        main = click(main, R.id.endDateButton);
        pickDaysBack(0);
        // The day option chosen after a date range gives the same 4 results as the ten-day search,
        // so the later choice wins.
        main = click(main, R.id.daySelector2RadioButton);
        main = click(main, R.id.searchButton);

        assertEquals(4, movements(main, R.id.listView));
    }

    @Test
    public void eachKindOfMovementShowsItsDetailAndItsDocumentOpens() throws Exception {
        Activity main = firstAccount(server);
        // Each entry is the text expected in the detail of rows 2 to 6, in order.
        String[] shown = {"Distribuidora Norte S.A.", "Débitos automáticos", "0140999803200012345671", "Banco Nación",
                "Netcash"};
        for (int kind = 0; kind < shown.length; kind++) {
            List<String> detail = shown(item(main, R.id.accountsDetailListView, 2 + kind));
            assertTrue(detail + "", detail.contains(shown[kind]));
            // Going back returns to the list, and follow gives the activity to use for the next
            // row.
            main.onBackPressed();
            main = Start.follow();
        }

        // Reopens row 2's detail so its fragment is present when the document is asked for.
        item(main, R.id.accountsDetailListView, 2);
        // A viewer is registered for ACTION_VIEW with type application/pdf, so the intent
        // resolves.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = viewer.activityInfo.name = "pdf.viewer";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Calling onPortToLand on the detail fragment directly starts the document view.
            if (fragment instanceof AccountTransactionDetailFragment) {
                ((AccountTransactionDetailFragment) fragment).onPortToLand();
            }
        }
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        // ISO-8859-1 maps each byte to one character, so the binary PDF can be searched as text.
        String pdf = new String(main.getContentResolver().openInputStream(view.getData()).readAllBytes(),
                StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Transferencia recibida"));
    }

    @Test
    public void theAccountNumberShowsAndIsCopied() throws Exception {
        Activity main = click(firstAccount(server), R.id.imageViewGroup);
        // The account number follows a label, so it is matched by suffix.
        assertTrue(shown(main).stream().anyMatch(text -> text.endsWith(" 0123-123456/1")));

        List<String> after = shown(click(main, R.id.copyCCCButton));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold text ending in the same account number.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith(" 0123-123456/1"));
        assertTrue(after.contains("Número de cuenta copiado"));
    }

    @Test
    public void anAliasOfAnotherBankIsLookedUpAndAnUnknownOneIsRefused() throws Exception {
        Activity form = click(LoginFlowTest.login(server, "ADMIN", "CLAVE1"), R.id.buttonOtrosBancos);
        // The origin account is row 1 of the selector.
        form = item(click(form, R.id.originAccountSelectorButton), R.id.listView, 1);
        form = click(form, R.id.manualAccountsRadioButton);
        type(form, R.id.destinationCUIT, "30698765433");
        type(form, R.id.destinationCBU, "NO.EXISTE");
        // After the unknown alias is typed, follow returns the form as it stands after the lookup.
        form = Start.follow();
        type(form, R.id.amountEditTextNuevo, "100");
        type(form, R.id.conceptEditText, "Pago demo");
        ((Spinner) form.findViewById(R.id.motivoSpinner)).setSelection(1);
        form = click(form, R.id.acceptButton);
        // The shown texts are included in the failure message.
        assertTrue(shown(form).toString(), shown(form).contains("El alias no existe"));
        // A known alias is looked up, and the result lists the holder, the alias, the CUIT and the
        // bank.
        type(form, R.id.destinationCBU, "proveedor.sur");
        form = click(Start.follow(), R.id.acceptButton);
        assertTrue(shown(form).containsAll(List.of("Proveedora Sur S.R.L.", "proveedor.sur", "30698765433",
                "Banco de la Provincia de Buenos Aires")));
    }

    @Test
    public void theOrderTypeListFiltersAsTypedAndThePickedTypeShows() throws Exception {
        Activity search = tap(tap(SignaturesTest.signatures(server), "Quiero…"), "Filtrar");
        Activity types = click(search, R.id.orderTypeFilterButton);
        assertTrue(shown(types).containsAll(List.of("Transferencias", "Pago a proveedores")));
        ((EditText) Start.shownView(types).findViewById(R.id.clearEditText)).setText("transf");
        types = Start.follow();
        assertFalse(shown(types).contains("Pago a proveedores"));
        // Picking row 0 returns to the search, which then shows the chosen type.
        assertTrue(shown(item(types, R.id.listView, 0)).contains("Transferencias"));
    }
}
