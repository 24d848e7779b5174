/*
 * Drives the app's launch in Robolectric against a local bank server whose reported latest and
 * minimum versions each test chooses. The shared helper sets the versions, points the app at the
 * server's base address and launches, in that order. tearDown stops the server after every test.
 * One test follows an up-to-date start through the walkthrough to the public screen. The other
 * checks that an app below the minimum stops on the start screen with the must-install message.
 */
package com.rensatec.netcashar.modules.startup;

import android.app.Activity;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.public_area.PublicActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bank.BankServer;
import bank.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The cold start from the launcher, as the host does it, against the stand-in bank server.
 */
@RunWith(RobolectricTestRunner.class)
public class ColdStartTest {
    /**
     * Each test gets its own server instance, because JUnit builds a new test object per test
     * method, so versions set by one test never reach another.
     */
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Cold start with the app's latest and minimum versions as the server knows them (the app is 1.9). */
    private Activity coldStart(String latest, String minimum) throws Exception {
        // The versions must be in place before launch, since the launch asks the server for them
        // during start-up.
        server.setVersions(latest, minimum);
        Start.pointAt(server.start());
        return Start.launch();
    }

    @Test
    public void upToDateAppShowsTheWalkthroughThenTheLoginForm() throws Exception {
        // Latest and minimum both equal the app's own version, so neither an optional nor a
        // mandatory update applies.
        Activity walkthrough = coldStart("1.9", "1.9");
        assertEquals(WalkthorughActivity.class, walkthrough.getClass());

        // Skip is pressed until the walkthrough finishes. The cap of ten presses ends the loop
        // with a failing assertion further on, rather than hanging, if it never finishes.
        for (int page = 0; page < 10 && !walkthrough.isFinishing(); page++) {
            walkthrough.findViewById(R.id.skipButton).performClick();
            Start.settle();
        }
        Activity activity = Start.follow();

        assertEquals(PublicActivity.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.enterButton));
    }

    @Test
    public void mandatoryUpdateShowsItsDialog() throws Exception {
        // Here the minimum of 2.0 is above the app's version, which makes the update mandatory, so
        // start-up does not leave StartActivity.
        Activity activity = coldStart("2.1", "2.0");

        assertEquals(StartActivity.class, activity.getClass());
        List<String> texts = Start.shown(activity);
        // The list of shown texts is the failure message, so a failing run prints what the screen
        // did show.
        assertTrue(texts.toString(),
                texts.contains(activity.getString(R.string.app_version_checking_must_install_new_version)));
    }
}
