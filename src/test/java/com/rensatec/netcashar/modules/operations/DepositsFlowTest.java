package com.rensatec.netcashar.modules.operations;

import android.app.Activity;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.login.LoginFlowTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import bank.BankServer;
import bank.Start;

import static bank.Start.click;
import static bank.Start.item;
import static bank.Start.screen;
import static bank.Start.type;
import static com.rensatec.netcashar.modules.operations.TransfersFlowTest.clickAway;
import static org.junit.Assert.assertTrue;

/**
 * Cheque deposits from the operations home, with the cheque's images and CMC7 line from the capture stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositsFlowTest {
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Has the capture stand-in return two plain images and the given CMC7 lines (comma-separated), in turn. */
    public static void supplyCheque(String cmc7) throws Exception {
        for (String side : new String[]{"front", "back"}) {
            File image = File.createTempFile("cheque-" + side, ".png");
            image.deleteOnExit();
            ImageIO.write(new BufferedImage(60, 28, BufferedImage.TYPE_INT_RGB), "png", image);
            System.setProperty("com.aws.poc.demo." + side, image.getPath());
        }
        System.setProperty("com.aws.poc.demo.cmc7", cmc7);
    }

    @Test
    public void singleChequeDeposit() throws Exception {
        supplyCheque("<01101234<0450001235>000123456789<");
        Activity home = LoginFlowTest.login(server, "TESORERO", "CLAVE4");
        Activity form = clickAway(click(home, R.id.internalTransfersDepositosDigitalesButton), R.id.button);
        form = item(click(form, R.id.destinationAccountSelectorButton), R.id.listView, 1);
        form = click(form, R.id.layoutTakePic);
        if (form.findViewById(R.id.skipButton) != null) {
            form = click(form, R.id.skipButton);
        }
        type(form, R.id.amountEditTextNuevo, "12000");
        Activity confirmation = click(form, R.id.acceptButton);
        assertTrue(screen(confirmation).contains("CA ARS 0123-123456/2"));

        Activity detail = click(confirmation, R.id.acceptButton);

        assertTrue(screen(detail).contains("Fecha de operación"));
        assertTrue(screen(detail).contains("12.000,00"));
    }

    @Test
    public void multipleChequeDepositFromItsTerms() throws Exception {
        supplyCheque("<01101234<0450001236>000123456790<,<00701234<0450001237>000123456791<");
        Start.addBackCamera();
        Activity main = LoginFlowTest.login(server, "ADMIN", "CLAVE1");
        Activity form = click(clickAway(click(main, R.id.buttonDepositosMultiples), R.id.button), R.id.button);
        form = item(click(form, R.id.destinationAccountSelectorButton), R.id.listView, 1);
        Start.withText(Start.shownView(form), "3. Datos de los cheques").performClick();
        Activity cheque = click(item(Start.follow(), R.id.depositoMultipleListaCheques, 0), R.id.layoutTakePic);
        if (cheque.findViewById(R.id.skipButton) != null) {
            cheque = click(cheque, R.id.skipButton);
        }
        type(cheque, R.id.amountEditText, "15000");
        form = click(cheque, R.id.acceptButton);
        cheque = click(item(form, R.id.depositoMultipleListaCheques, 1), R.id.layoutTakePic);
        type(cheque, R.id.amountEditText, "8500");
        form = click(cheque, R.id.acceptButton);
        Activity confirmation = click(form, R.id.acceptButton);
        assertTrue(screen(confirmation).contains("Cantidad de cheques\n2"));

        Activity receipt = click(confirmation, R.id.acceptButton);

        assertTrue(screen(receipt).contains("Número de operación\n00000001"));
        assertTrue(screen(receipt).contains("Importe\n$ 23.500,00\nCantidad de cheques\n2"));
    }
}
