/*
 * Runs the startup and login processes end to end under Robolectric. setUp starts a BankServer,
 * hands it to Start.pointAt, and takes the application's AppComponents. Answers reach the shared
 * Listener on the main looper, so each check waits in await until a listener field changes. The
 * logout test first logs in and then reuses that session.
 */
package com.rensatec.netcashar.io;

import android.os.Looper;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.login.operations.LogoutArgentinaOperation;
import com.rensatec.netcashar.modules.login.process.LoginProcess;
import com.rensatec.netcashar.modules.login.process.LoginProcessListener;
import com.rensatec.netcashar.modules.startup.process.StartupListener;
import com.rensatec.netcashar.modules.startup.process.StartupProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bank.BankServer;
import bank.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and login jobs, through the processes, the real NetCashHttpClient and the stand-in bank
 * server, as the application joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {

    private BankServer server;
    private AppComponents components;
    /**
     * There is one Listener per test instance. Its fields start false or null and change only
     * through callbacks.
     */
    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        server = new BankServer();
        // Start.pointAt receives what server.start() returns before the toolbox is read.
        Start.pointAt(server.start());
        components = NetCashApplication.getInstance().getToolbox();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginWithGoodCredentialsYieldsConfigurationAndServices() throws Exception {
        LoginProcess login = login("clave1");

        assertTrue(listener.loggedIn);
        assertTrue(login.isLoggedIn());
        // After a good login the session is busy; after a failed one it is not.
        assertTrue(components.getSession().isBusy());
        assertEquals("Ana Gómez", login.getUserFullName());
        assertEquals(BankServer.COMPANY_CODE, login.getUserCompanyId());
        assertTrue(login.canAccessService8915());
        assertTrue(login.canAccessService8188Or8550());
    }

    @Test
    public void wrongPasswordYieldsTheEailError() throws Exception {
        LoginProcess login = login("otra");

        // The error text must equal the eail0002 string resource as resolved through components.
        assertEquals(components.getString(R.string.eail0002), listener.error);
        assertFalse(login.isLoggedIn());
        assertFalse(components.getSession().isBusy());
    }

    @Test
    public void versionCheckYieldsItsAction() throws Exception {
        // With the app at 1.9, server versions 2.1 and 2.0 must lead to the mandatory update, not
        // the optional one.
        server.setVersions("2.1", "2.0"); // the app is 1.9
        StartupProcess startup = (StartupProcess) components.getProcessManager()
                .getOrCreateProcess(StartupProcess.class, "StartupProcess");
        startup.start(components);
        // The process is started, given its view and then resumed before the wait.
        startup.attachView(listener);
        startup.resume();
        // The wait ends on an update URL or on any error, and the asserts then tell which one
        // arrived.
        await(() -> listener.updateUrl != null || listener.error != null);

        assertEquals("mandatory", listener.update);
        assertEquals("market://details?id=com.rensatec.netcashar", listener.updateUrl);
    }

    @Test
    public void callAfterLogoutReachesSessionExpiry() throws Exception {
        LoginProcess login = login("clave1");
        final boolean[] loggedOut = {false};
        // Logout runs as an operation through the updater, and its notification sets the flag.
        components.getUpdater().invokeOperation(new LogoutArgentinaOperation(components),
                (name, data) -> loggedOut[0] = true);
        await(() -> loggedOut[0]);

        // Once the session is closed, asking for the user configuration must end in
        // doSessionExpiration.
        login.retrieveUserConfiguration();
        await(() -> listener.expired || listener.error != null);

        assertTrue(listener.expired);
    }

    /**
     * The listener is attached before login is called. The wait then ends on success or on any
     * error.
     */
    private LoginProcess login(String password) throws Exception {
        LoginProcess login = (LoginProcess) components.getProcessManager()
                .getOrCreateProcess(LoginProcess.class, "LoginProcess");
        login.start(components);
        login.attachListener(listener);
        login.login(BankServer.COMPANY_CODE, "admin", password);
        await(() -> listener.loggedIn || listener.error != null);
        return login;
    }

    /** Idles the main looper, where the answers arrive, until the condition holds. */
    private static void await(Condition condition) throws InterruptedException {
        // The loop runs at most 200 rounds of idle plus a 25 ms sleep, about five seconds.
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("no answer in time", condition.holds());
    }

    private interface Condition {
        boolean holds();
    }

    /** Records what the processes tell the screens. */
    private static class Listener implements LoginProcessListener, StartupListener {
        boolean loggedIn, expired;
        String error, update, updateUrl;

        @Override
        public void onLoginCompleted() {
            // Reported once the login has succeeded (the name is the app's own).
            loggedIn = true;
        }

        @Override
        public void doSessionExpiration() {
            expired = true;
        }

        @Override
        public void processError(BaseProcess process, int errorCode, String message) {
            // String.valueOf turns a null message into "null", so an error without text still ends
            // the waits.
            error = String.valueOf(message);
        }

        @Override
        public void showLegalTerms() {
        }

        @Override
        public void showMandatoryUpdate(String url) {
            update = "mandatory";
            updateUrl = url;
        }

        @Override
        public void showOptionalUpdate(String url) {
            update = "optional";
            updateUrl = url;
        }

        @Override
        public void workCancelled(BaseProcess process) {}

        @Override
        public void onLogoutCompleted() {}

        @Override
        public void onPasswordChanged() {}

        @Override
        public void onTicketRequired() {}

        @Override
        public void showReleaseNotes() {}

        @Override
        public void showLogin() {}
    }
}
