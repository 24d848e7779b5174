/*
 * Deposits cheques through the digital deposit screens. Cheque images and CMC7 lines come from
 * system properties that supplyCheque sets before the flow starts. The single and multiple tests
 * log in, pass the intro screens, choose the second destination account, capture each cheque, type
 * amounts and confirm. They then read the confirmation and the receipt. The third test builds the
 * onboarding and preview activities directly, recreates them and checks that their fragments still
 * carry content after the rebuild.
 */
package com.rensatec.netcashar.modules.operations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.depositos.digitales.DepositoDigitalPreviewActivity;
import com.rensatec.netcashar.modules.depositos.digitales.OnBoardingActivity;
import com.rensatec.netcashar.modules.login.LoginFlowTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import bank.BankServer;
import bank.Start;

import static bank.Start.click;
import static bank.Start.item;
import static bank.Start.screen;
import static bank.Start.type;
import static com.rensatec.netcashar.modules.operations.TransfersFlowTest.clickAway;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Cheque deposits from the operations home, with the cheque's images and CMC7 line from the capture stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositsFlowTest {
    /**
     * Each test gets its own server, and tearDown stops it.
     */
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Has the capture stand-in return two plain images and the given CMC7 lines (comma-separated), in turn. */
    public static void supplyCheque(String cmc7) throws Exception {
        // Each side gets its own blank 60×28 PNG in a temporary file, and that file's path goes
        // into a per-side property. Both tests call this before login, so the properties are set
        // before any capture screen opens.
        for (String side : new String[]{"front", "back"}) {
            File image = File.createTempFile("cheque-" + side, ".png");
            // The files are removed only when the JVM exits, not after each test.
            image.deleteOnExit();
            ImageIO.write(new BufferedImage(60, 28, BufferedImage.TYPE_INT_RGB), "png", image);
            System.setProperty("com.aws.poc.demo." + side, image.getPath());
        }
        // The multiple-cheque test passes two comma-joined lines here, one for each cheque it
        // captures.
        System.setProperty("com.aws.poc.demo.cmc7", cmc7);
    }

    @Test
    public void singleChequeDeposit() throws Exception {
        supplyCheque("<01101234<0450001235>000123456789<");
        Activity home = LoginFlowTest.login(server, "TESORERO", "CLAVE4");
        // clickAway, shared with TransfersFlowTest, is used with R.id.button to move from the
        // screen the deposit button opens to the form.
        Activity form = clickAway(click(home, R.id.internalTransfersDepositosDigitalesButton), R.id.button);
        // The second account (index 1) is chosen, and the confirmation below shows it.
        form = item(click(form, R.id.destinationAccountSelectorButton), R.id.listView, 1);
        form = click(form, R.id.layoutTakePic);
        // The skip button is pressed only when findViewById finds it after the capture, so the
        // flow works whether or not that screen appears.
        if (form.findViewById(R.id.skipButton) != null) {
            form = click(form, R.id.skipButton);
        }
        // 12000 is shown on the detail screen as 12.000,00, using the es-AR grouping and decimal
        // marks.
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
        // A back camera is added before login, and only this flow does so.
        Start.addBackCamera();
        Activity main = LoginFlowTest.login(server, "ADMIN", "CLAVE1");
        // Two R.id.button presses follow clickAway on this path, one more than for the single
        // deposit.
        Activity form = click(clickAway(click(main, R.id.buttonDepositosMultiples), R.id.button), R.id.button);
        form = item(click(form, R.id.destinationAccountSelectorButton), R.id.listView, 1);
        // The cheque section is found by its visible title inside the shown view, and the click's
        // result is picked up with Start.follow.
        Start.withText(Start.shownView(form), "3. Datos de los cheques").performClick();
        // Row 0 captures the first cheque and therefore takes the first CMC7 line supplied.
        Activity cheque = click(item(Start.follow(), R.id.depositoMultipleListaCheques, 0), R.id.layoutTakePic);
        if (cheque.findViewById(R.id.skipButton) != null) {
            cheque = click(cheque, R.id.skipButton);
        }
        type(cheque, R.id.amountEditText, "15000");
        form = click(cheque, R.id.acceptButton);
        // Row 1 captures the second cheque, which takes the second line.
        cheque = click(item(form, R.id.depositoMultipleListaCheques, 1), R.id.layoutTakePic);
        type(cheque, R.id.amountEditText, "8500");
        form = click(cheque, R.id.acceptButton);
        Activity confirmation = click(form, R.id.acceptButton);
        assertTrue(screen(confirmation).contains("Cantidad de cheques\n2"));

        Activity receipt = click(confirmation, R.id.acceptButton);

        assertTrue(screen(receipt).contains("Número de operación\n00000001"));
        // 15000 + 8500 = 23500, shown as $ 23.500,00 next to the count of 2. The receipt's
        // operation number is 00000001 here.
        assertTrue(screen(receipt).contains("Importe\n$ 23.500,00\nCantidad de cheques\n2"));
    }

    /**
     * The capture's walkthrough and preview rebuilt, as the phone does when the preview turns it
     * to landscape: the pager brings back its slides without asking the adapter again.
     */
    @Test
    public void theCaptureSlidesComeBackWhenTheScreenIsRebuilt() throws Exception {
        // The app is pointed at a started server even though these activities are built directly,
        // without a login.
        Start.pointAt(server.start());
        // recreate() destroys the activity and rebuilds it from its saved state, and get() then
        // returns the new instance, whose fragments were restored by the FragmentManager.
        FragmentActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().recreate().get();
        List<String> slides = new ArrayList<>();
        for (Fragment slide : onboarding.getSupportFragmentManager().getFragments()) {
            // Texts from every restored slide's view are collected into one list.
            Start.texts(slide.getView(), slides);
        }
        // The back-side label must be among the collected texts, which shows that the slides kept
        // their content.
        assertTrue(slides.toString(), slides.contains(onboarding.getString(R.string.captura_cheque_dorso_label)));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 60×28 PNG, Base64-encoded, is used for both the front extra fr and the back
        // extra bck.
        Bitmap.createBitmap(60, 28, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        Intent cheque = new Intent(RuntimeEnvironment.getApplication(), DepositoDigitalPreviewActivity.class)
                .putExtra("fr", image).putExtra("bck", image);
        // The preview gets the same setup, recreate and get sequence as the onboarding activity.
        FragmentActivity preview = Robolectric.buildActivity(DepositoDigitalPreviewActivity.class, cheque).setup().recreate().get();
        for (Fragment side : preview.getSupportFragmentManager().getFragments()) {
            // After the rebuild, every fragment's preview_img must still hold a drawable.
            assertNotNull(((ImageView) side.getView().findViewById(R.id.preview_img)).getDrawable());
        }
    }
}
