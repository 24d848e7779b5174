package com.rensatec.netcashar.modules.census;

import android.app.Activity;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.commons.token.TokenCodeCallersTest;
import com.rensatec.netcashar.modules.login.LoginFlowTest;
import com.rensatec.netcashar.modules.operations.DepositsFlowTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import bank.BankServer;
import bank.Start;

import static org.junit.Assert.assertTrue;

/**
 * A simulated cheque discount carried on: the valid cheque's images (from the capture stand-in), its
 * registration once the terms are accepted, and its signature: a wrong token code refused, the right one signs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-rAR") // a phone set to the app's language
public class DiscountCaptureTest {
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCapturedChequeIsRegisteredAndSignedWithTheTokenCode() throws Exception {
        DepositsFlowTest.supplyCheque("<01101234<0450001237>000123456791<");
        Activity main = LoginFlowTest.submit(
                TokenCodeCallersTest.registeredAndLoggedOut(server, "ADMIN", "CLAVE1"), "ADMIN", "CLAVE1");
        Start.addBackCamera();
        main.findViewById(R.id.buttonDescuento).performClick();
        Activity form = DiscountFlowTest.acceptTerms(Start.follow());
        form = Start.item(Start.click(form, R.id.originAccountSelectorButton), R.id.listView, 1);
        form = Start.item(Start.click(form, R.id.destinationAccountSelectorButton), R.id.listView, 0);
        form = Start.tap(form, "3. " + form.getString(R.string.descuentos_datos_cheque));
        form = Start.click(DiscountFlowTest.addCheque(form, 0, "15000", "20123456786"), R.id.acceptButton);

        Activity cheque = Start.click(Start.item(form, R.id.descuentosListaCheques, 0), R.id.layoutTakePic);
        cheque = Start.click(cheque, R.id.skipButton); // the capture's onboarding, shown once
        form = Start.click(cheque, R.id.acceptButton);
        assertTrue(Start.screen(form), Start.screen(form).contains("Foto lista"));

        Activity confirmation = Start.click(Start.click(form, R.id.acceptButton), R.id.acceptButton);
        assertTrue(Start.screen(confirmation), Start.screen(confirmation).contains(
                confirmation.getString(R.string.must_accept_legal_terms)));
        confirmation = Start.tap(confirmation, confirmation.getString(R.string.accept));
        Start.shownView(confirmation).findViewById(R.id.acceptCheckBox).performClick();
        Activity sign = Start.click(confirmation, R.id.acceptButton);
        Start.type(sign, R.id.txtViewClaveDeFirma, "CLAVE1");
        Start.type(sign, R.id.txtViewClaveDeToken, "9999"); // another PIN: a wrong code
        sign = Start.click(sign, R.id.signButton);
        assertTrue(Start.screen(sign), Start.screen(sign).contains("La clave o el código no son correctos."));
        Start.type(sign, R.id.txtViewClaveDeFirma, "CLAVE1");
        Start.type(sign, R.id.txtViewClaveDeToken, "1234");
        Activity receipt = Start.click(sign, R.id.signButton);

        String shown = Start.screen(receipt);
        assertTrue(shown, shown.contains("Número de boleta\nB501"));
        assertTrue(shown, shown.contains("$ 15000 - tasa: 42.50%"));
    }
}
