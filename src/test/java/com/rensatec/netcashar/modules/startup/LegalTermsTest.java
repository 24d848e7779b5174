/*
 * Checks that legal terms published in the version configuration are shown first on launch and are
 * not shown again once accepted. The test reaches into the static service-path table of
 * NetcashConfig for the current session mode. It remembers that table's configuration entry when
 * the test object is built and writes it back in tearDown, so a change made to the shared array
 * during the test does not carry over to later tests. After the terms are accepted the flow
 * continues through the walkthrough to the public screen, and a second launch goes straight there.
 */
package com.rensatec.netcashar.modules.startup;

import android.app.Activity;
import android.view.View;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.public_area.PublicActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bank.BankServer;
import bank.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Legal terms published in the version configuration (which the app reads from its assets; here
 * pointed at the stand-in server) are shown at the start until accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class LegalTermsTest {
    private final BankServer server = new BankServer();
    /**
     * Indexing returns the shared array itself, not a copy, so writes through this field change
     * the app-wide table.
     */
    private final String[] paths = NetcashConfig.servicePaths[0][AppConfig.sessionMode];
    private final String configuration = paths[1];

    @After
    public void tearDown() {
        // The entry is restored before the server stops, so no later test is left pointing at an
        // address that no longer answers.
        paths[1] = configuration;
        server.stop();
    }

    @Test
    public void publishedTermsAreAcceptedOnceThenTheStartGoesOn() throws Exception {
        String base = server.start();
        Start.pointAt(base);
        // The terms are published only after the app points at the server, and before launch, so
        // the first launch already finds them.
        Start.publishLegalTerms(server, base, "01/12/2026");

        Activity terms = Start.launch();
        assertEquals(LegalTermsActivity.class, terms.getClass());
        View accept = terms.findViewById(R.id.acceptButton);
        assertTrue(accept.isEnabled()); // once the host's renderer finished the page
        accept.performClick();
        Activity walkthrough = Start.follow();
        for (int page = 0; page < 10 && !walkthrough.isFinishing(); page++) {
            walkthrough.findViewById(R.id.skipButton).performClick();
            Start.settle();
        }
        assertNotNull(Start.follow().findViewById(R.id.enterButton));

        // A second launch reaching PublicActivity directly shows that neither the accepted terms
        // nor the walkthrough come back.
        assertEquals(PublicActivity.class, Start.launch().getClass());
    }
}
