/*
 * Drives two operations under Robolectric with native graphics and saves screenshots of key
 * screens under SHOTS. The international transfer is launched directly through its operation type
 * after CurrentOperation's boolean flags are reset. It is then filled in and signed with the SMS
 * code read from the server's outbox. Finally the transfer is reopened to check that the origin
 * balance moved. The DEBIN tests reach the form through debinForm. One submits without keys and
 * stays on the form. The other logs in with a registered software token, derives the token code
 * for PIN 1234 and checks the HTML posted to the DEBIN page.
 */
package com.rensatec.netcashar.modules.operations;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.modules.commons.token.TokenCodeCallersTest;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;
import com.rensatec.netcashar.modules.login.LoginFlowTest;
import com.rensatec.netcashar.modules.signatures_and_files.SignFilesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Base64;

import bank.BankServer;
import bank.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The international transfer, which OperationActivity builds for its operation type though no menu
 * asks for it, and DEBIN after its form (the operations key and the software token's code, behind
 * the token SDK's signed-configuration check), against the stand-in bank server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-rAR")
public class InternationalAndDebinTest {
    /**
     * The directory comes from the token.shots system property and is target when that property is
     * unset.
     */
    private static final String SHOTS = System.getProperty("token.shots", "target");
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /** The international transfer form, started as the other starters start their operation types. */
    private static Activity internationalTransfer(Activity main) throws Exception {
        // A new process's operation flags: Robolectric keeps static state from the tests before.
        for (Field flag : CurrentOperation.class.getDeclaredFields()) {
            // Only boolean fields are reset, and fields of other types keep their values. null is
            // passed as the receiver, so every boolean field of CurrentOperation must be static.
            if (flag.getType() == boolean.class) {
                flag.setAccessible(true);
                flag.setBoolean(null, false);
            }
        }
        // The operation type's own launch is used from main, with an empty Bundle and request code
        // 1001.
        OperationActivity.OperationType.INTERNATIONAL_TRANSFER.launch(main, new Bundle(), 1001);
        // The origin account picker opens at once, so callers receive its list: the first call
        // picks a row from it, and the second call reads balances from it.
        return Start.click(Start.follow(), R.id.originAccountSelectorButton);
    }

    /** From the side menu: the DEBIN terms notice accepted, then the DEBIN form. */
    private static Activity debinForm(Activity main) throws Exception {
        Activity notice = Start.click(main, R.id.debinButton);
        Activity form = Start.click(notice, R.id.button);
        // Up to twenty follows run while the result is still the notice, to get past the screens
        // between the notice and the form. If no form appears, the notice itself is returned.
        for (int i = 0; i < 20 && form == notice; i++) {
            form = Start.follow();
        }
        return form;
    }

    @Test
    public void anInternationalTransferSignedMovesTheAmount() throws Exception {
        Activity main = LoginFlowTest.login(server, "ADMIN", "CLAVE1");
        // Row 6 of the origin list is the account the transfer takes money from.
        Activity form = Start.item(internationalTransfer(main), R.id.listView, 6);
        form = Start.item(Start.click(form, R.id.destinationAccountSelectorButton), R.id.listView, 0);
        Start.type(form, R.id.amountEditTextNuevo, "1000");
        Start.type(form, R.id.conceptEditText, "Pago proveedor");
        // The spinner's second entry (index 1) is used as the transfer reason.
        Start.item(form, R.id.motivoSpinner, 1);
        Activity summary = Start.click(form, R.id.acceptButton);
        // The screenshot is taken before the assertions, so it exists even when they fail.
        Start.screenshot(Start.shownView(summary), SHOTS + "/e5-summary.png");
        assertTrue(Start.screen(summary), Start.screen(summary).contains("Müller Technik GmbH"));
        assertTrue(Start.screen(summary), Start.screen(summary).contains("DE89370400440532013000"));

        Activity sign = Start.click(summary, R.id.signButton);
        assertEquals(SignFilesActivity.class, sign.getClass());
        // The SMS option is selected and its button asks the server for a code.
        sign = Start.click(Start.click(sign, R.id.smsRadioButton), R.id.smsButton);
        Start.type(sign, R.id.userPassEditText, "CLAVE1");
        String sms = server.outbox.get(server.outbox.size() - 1);
        // The last outbox entry is the SMS just sent, and its code is the text after its last
        // space.
        Start.type(sign, R.id.smsEditText, sms.substring(sms.lastIndexOf(' ') + 1));
        Activity done = Start.click(sign, R.id.acceptButton);
        Start.screenshot(Start.shownView(done), SHOTS + "/e5-signed.png");
        assertTrue(Start.screen(done), Start.screen(done).contains("La firma se realizó correctamente."));

        Activity payers = internationalTransfer(main);
        // The picker is reopened after signing: 4.300,00 − 1.000 = 3.300,00, so the new balance
        // must be shown and the old one gone.
        assertTrue(Start.screen(payers), Start.screen(payers).contains("€ 3.300,00"));
        assertFalse(Start.screen(payers).contains("€ 4.300,00"));
    }

    @Test
    public void debinAsksForTheOperationsKeyFirst() throws Exception {
        Activity form = debinForm(LoginFlowTest.login(server, "ADMIN", "CLAVE1"));

        // Both the operations key and the token code are left empty.
        Activity refused = Start.click(form, R.id.acceptButton);

        Start.screenshot(Start.shownView(refused), SHOTS + "/debin-no-key.png");
        // The same activity stays on screen and shows a prompt for the operations key.
        assertEquals(form, refused);
        assertTrue(Start.screen(refused), Start.screen(refused).contains("Ingresá tu clave de operaciones."));
    }

    @Test
    public void debinPostsTheSignedMessageToTheDebinPage() throws Exception {
        // The login goes through the form returned by TokenCodeCallersTest.registeredAndLoggedOut,
        // and the session's user configuration then supplies the token serial used below.
        Activity form = debinForm(LoginFlowTest.submit(
                TokenCodeCallersTest.registeredAndLoggedOut(server, "ADMIN", "CLAVE1"), "ADMIN", "CLAVE1"));

        // The code the software token shows for its PIN.
        TokenProcess token = (TokenProcess) NetCashApplication.getInstance().getToolbox().getProcessManager()
                .getProcess("TokenProcess");
        // The code is generated for the session's token serial with PIN 1234, through the
        // TokenProcess that the app's process manager holds.
        String code = token.generateOtpForSerial(
                NetCashApplication.getSession().getUserConfiguration().getTokenSerialNumber(), "1234");
        // 1357 is typed as the operations key, and the generated code goes into the token field.
        Start.type(form, R.id.operationsKeyEditText, "1357");
        Start.type(form, R.id.tokenKeyEditText, code);
        Activity web = Start.click(form, R.id.acceptButton);

        Start.screenshot(Start.shownView(web), SHOTS + "/debin-web.png");
        WebView page = web.findViewById(R.id.webviewTyc);
        // The page's HTML is taken from the last loadDataWithBaseURL call that Robolectric's
        // WebView shadow recorded.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The form posts to the base URL for the current session mode followed by
        // /debin/formulario.
        assertTrue(html, html.contains("action=\"" + NetcashConfig.baseUrls[0][AppConfig.sessionMode]
                + "/debin/formulario\" method=\"POST\""));
        // The token field holds the pipe-joined string in java.util Base64, which has no line
        // breaks. The string is ASCII, so getBytes gives the same bytes under any default charset.
        assertTrue(html, html.contains("name=\"token\" id=\"token\" autocomplete=\"off\" value=\""
                + Base64.getEncoder().encodeToString("30712345671|30712345671|ADMIN".getBytes()) + "\""));
    }
}
