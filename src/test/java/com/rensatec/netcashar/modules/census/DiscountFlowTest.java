package com.rensatec.netcashar.modules.census;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.widget.TextView;


import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.login.LoginFlowTest;
import com.rensatec.netcashar.modules.operations.OperationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.List;

import bank.BankServer;
import bank.Start;

import static bank.Start.item;
import static bank.Start.shown;
import static bank.Start.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cheque discount from the side menu's Cheques entry, against the stand-in bank server.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountFlowTest {
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in as ADMIN on a phone with a back camera the app may use, and starts the discount. */
    public static Activity startDiscount(BankServer server) throws Exception {
        Activity main = LoginFlowTest.login(server, "ADMIN", "CLAVE1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) main.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        main.findViewById(R.id.buttonDescuento).performClick();
        return Start.follow();
    }

    /** Follows the app until a screen with the given view is on top (the terms save, then the form). */
    static Activity showing(int id) throws Exception {
        Activity activity = Start.follow();
        for (int i = 0; i < 5 && activity.findViewById(id) == null; i++) {
            activity = Start.follow();
        }
        return activity;
    }

    /** Accepts the discount's terms notice and returns the form once it shows. */
    static Activity acceptTerms(Activity notice) throws Exception {
        notice.findViewById(R.id.button).performClick();
        return showing(R.id.originAccountSelectorButton);
    }

    @Test
    public void acceptingTheTermsOpensTheDiscountForm() throws Exception {
        Activity notice = startDiscount(server);
        assertEquals(OperationActivity.class, notice.getClass());
        assertTrue(shown(notice).contains(notice.getString(R.string.descuento_accept_tyc)));

        Activity form = acceptTerms(notice);
        org.junit.Assert.assertNotNull(shown(form).toString(), form.findViewById(R.id.originAccountSelectorButton));
        form.findViewById(R.id.originAccountSelectorButton).performClick();
        Start.follow();
        assertTrue(shown(form).toString(), shown(form).contains("Industrias Demo S.A."));
    }

    @Test
    public void aCompanyMissingFromTheEconomicCensusCannotDiscount() throws Exception {
        Activity form = acceptTerms(startDiscount(server));
        form.findViewById(R.id.originAccountSelectorButton).performClick();
        item(Start.follow(), R.id.listView, 3);

        assertTrue(shown(form).toString(), shown(form).contains(form.getString(R.string.company_not_registered_text2)));
    }

    static Activity addCheque(Activity form, int row, String amount, String cuit) throws Exception {
        Activity editor = item(form, R.id.descuentosListaCheques, row);
        ((TextView) Start.shownView(editor).findViewById(R.id.amountEditText)).setText(amount);
        ((TextView) Start.shownView(editor).findViewById(R.id.cuitCheque)).setText(cuit);
        Start.shownView(editor).findViewById(R.id.acceptButton).performClick();
        return Start.follow();
    }

    @Test
    public void theSimulationMarksAChequeOfTheCompanyItselfAsNotDiscountable() throws Exception {
        Activity form = acceptTerms(startDiscount(server));
        form.findViewById(R.id.originAccountSelectorButton).performClick();
        form = item(Start.follow(), R.id.listView, 1);
        form.findViewById(R.id.destinationAccountSelectorButton).performClick();
        form = item(Start.follow(), R.id.listView, 0);
        form = tap(form, "3. " + form.getString(R.string.descuentos_datos_cheque));
        form = addCheque(form, 0, "15000", "20123456786");
        form = addCheque(form, 1, "2000", "30712345671");
        Start.shownView(form).findViewById(R.id.acceptButton).performClick();
        form = Start.follow();

        List<String> screen = shown(form);
        assertTrue(screen.toString(), screen.contains("Tasa: 42.50%"));
        assertTrue(screen.toString(), screen.contains("El librador no puede ser el cedente"));
        assertEquals("Continuar", ((TextView) Start.shownView(form).findViewById(R.id.acceptButton)).getText().toString());
    }
}
