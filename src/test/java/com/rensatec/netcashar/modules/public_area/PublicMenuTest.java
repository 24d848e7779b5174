/*
 * Walks the public menu opened from the login form: the contact entry, the About screen with its
 * version, and the new-features walkthrough. One menu activity is reused for all steps, with tap
 * opening the menu again before the About button. Each test has its own BankServer, stopped after
 * it.
 */
package com.rensatec.netcashar.modules.public_area;

import android.app.Activity;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.login.LoginFlowTest;
import com.rensatec.netcashar.modules.startup.WalkthorughActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import bank.BankServer;
import bank.Start;

import static bank.Start.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The public menu's entries, and the About screen it leads to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rAR")
public class PublicMenuTest {
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aboutShowsTheVersionAndLeadsToTheNewFeatures() throws Exception {
        Activity menu = tap(LoginFlowTest.loginForm(server), "Menú");
        menu.findViewById(R.id.contactUsButton).performClick();
        // Each entry starts a new activity; follow returns it and shown gives its texts.
        assertTrue(Start.shown(Start.follow()).contains("Contactar con el banco"));

        tap(menu, "Menú").findViewById(R.id.appInfoButton).performClick();
        List<String> about = Start.shown(Start.follow());
        // The About screen lists each label followed by its value, so the version is the item
        // right after 'Versión'.
        assertEquals("1.9", about.get(about.indexOf("Versión") + 1));

        // This button is clicked on the menu activity without reopening the menu, and must lead to
        // WalkthorughActivity.
        menu.findViewById(R.id.seeNewFeaturesButton).performClick();
        assertEquals(WalkthorughActivity.class, Start.follow().getClass());
    }
}
