/*
 * Checks that choosing English in the language screen, opened from the login form, reloads
 * PublicActivity with English button text. The device starts in es-rAR, so the first label read is
 * Spanish. Each test has its own BankServer, stopped after it.
 */
package com.rensatec.netcashar.modules.public_area;

import android.app.Activity;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.login.LoginFlowTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bank.BankServer;
import bank.Start;

import static org.junit.Assert.assertEquals;

/**
 * The language entry of the public menu changes the texts of the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rAR")
public class ChangeLanguageTest {
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void choosingEnglishReloadsTheLoginScreenInEnglish() throws Exception {
        Activity form = LoginFlowTest.loginForm(server);
        // Read before switching, so the later English label proves a change rather than a default.
        assertEquals("Acceso", ((TextView) form.findViewById(R.id.enterButton)).getText().toString());

        form.findViewById(R.id.languageButton).performClick();
        Activity languages = Start.follow();
        languages.findViewById(R.id.englishRadioButton).performClick();
        languages.findViewById(R.id.acceptButton).performClick();
        // Accepting leads to a new PublicActivity, which follow returns and whose texts are read
        // again.
        Activity reloaded = Start.follow();

        assertEquals(PublicActivity.class, reloaded.getClass());
        assertEquals("Log in", ((TextView) reloaded.findViewById(R.id.enterButton)).getText().toString());
    }
}
