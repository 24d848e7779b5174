/*
 * Walks the manager-contact and message screens after login, and the contact screen reached from
 * the login form before login. Each screen is read as one text through Start.screen, which also
 * serves as the failure message of every assertion. attach simulates a gallery pick: it presses
 * the add button, writes a small file into the app's cache directory and delivers its file URI as
 * an activity result. NATIVE graphics mode is enabled for the whole class.
 */
package com.rensatec.netcashar.modules.messages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rensatec.netcashar.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.rensatec.netcashar.modules.login.LoginFlowTest;

import java.io.File;
import java.nio.file.Files;

import bank.BankServer;
import bank.Start;

import static bank.Start.click;
import static bank.Start.screen;
import static bank.Start.tap;
import static bank.Start.type;
import static com.rensatec.netcashar.modules.login.LoginFlowTest.login;
import static org.junit.Assert.assertTrue;

/**
 * Contact my manager from the logged-in menu, a message to the manager, and contact us from the
 * public menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-rAR") // a phone set to the app's language
public class MessagesTest {
    /**
     * Each test starts this server through login or loginForm, and tearDown stops it.
     */
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks an image as the gallery hands it back to the compose screen. */
    private static void attach(Activity compose, String name) throws Exception {
        // The add button is looked up inside the view that is shown, and pressing it opens the
        // compose screen's picker flow first.
        Start.shownView(compose).findViewById(R.id.addButton).performClick();
        File image = new File(compose.getCacheDir(), name);
        // The test only checks the attachment's name on screen, so a four-byte file is enough.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The result is handed to every fragment of the compose activity, with request code 1555
        // and RESULT_OK, rather than to one chosen fragment.
        for (Fragment fragment : ((FragmentActivity) compose).getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(1555, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        }
        // Settling lets the attachment appear on screen before the next assertion reads it.
        Start.settle();
    }

    @Test
    public void contactMyManagerShowsTheManagerAndSendsAMessage() throws Exception {
        Activity main = login(server, "ADMIN", "CLAVE1");
        Activity manager = click(main, R.id.contactManagerButton);
        // The manager's name, branch label, branch number and address appear on consecutive lines.
        assertTrue(screen(manager), screen(manager).contains("Sofía Méndez\nSUCURSAL\n0001\nAv. Corrientes 1234"));
        // tap finds the action by its visible text rather than by id.
        Activity compose = tap(manager, "Enviar mensaje al gestor");
        assertTrue(screen(compose), screen(compose).startsWith("Sofía Méndez"));
        type(compose, R.id.subjectEditText, "Consulta de saldo");
        type(compose, R.id.messageEditText, "Necesito el resumen de diciembre.");
        attach(compose, "recibo.png");
        // The attachment is listed on its own line under its name without the extension.
        assertTrue(screen(compose), screen(compose).contains("\nrecibo\n"));
        // Sending returns a screen that shows the success text.
        Activity sent = tap(compose, "Enviar");
        assertTrue(screen(sent), screen(sent).contains("El mensaje se envió correctamente."));
    }

    @Test
    public void contactUsOffersTheBanksLinesAndConfirmsTheCall() throws Exception {
        // The contact button is on the login form, so no login is needed.
        Activity form = LoginFlowTest.loginForm(server);
        Activity contact = click(form, R.id.contactUsButton);
        // Each bank line shows its label with the number on the next line.
        assertTrue(screen(contact), screen(contact).contains("Llamar desde Argentina\n0800 555 0100"));

        // Tapping a line brings up a confirmation that repeats the number, and the test stops
        // there.
        Activity confirm = tap(contact, "Llamar desde Argentina");
        assertTrue(screen(confirm), screen(confirm).contains("¿Querés llamar a la línea del banco 0800 555 0100?"));
    }
}
