package com.rensatec.netcashar.modules.commons.token;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;
import com.rensatec.netcashar.modules.login.LoginFlowTest;
import com.zenbetra.vinaccess.vintoken.sdk.VinTokenSDKBBVA;
import com.zenbetra.vinaccess.vintoken.sdk.VinTokenSDKFactory;
import com.zenbetra.vinaccess.vintoken.sdk.config.AndroidConfig;
import com.zenbetra.vinaccess.vintoken.sdk.engine.BBVACore;
import com.zenbetra.vinaccess.vintoken.sdk.properties.AndroidVTProperties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiPredicate;

import bank.BankServer;
import bank.Start;

import static bank.Start.click;
import static bank.Start.shown;
import static bank.Start.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The software-token jobs from the app's start. The SDK refuses its shipped configuration (the
 * maker's signature is missing), so every job past the hub begins behind that check: the test
 * builds the SDK as the factory does after a passing check and hands it on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-rAR")
public class TokenJobsTest {
    static final String SHOTS = System.getProperty("token.shots", "target");
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Places the SDK behind its signed-configuration check: builds it from the shipped properties
     * (the enrolment service pointed at the stand-in server) as VinTokenSDKFactory does once the
     * check passes, hands it to the factory's instance, and gives the app's TokenProcess what its
     * start takes from the factory (its start meets the check and is refused first).
     */
    public static TokenProcess behindTheGate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e1d2b4a68");
        AndroidVTProperties shipped = new AndroidVTProperties(R.xml.init_production, app);
        Properties props = shipped.toProperties();
        String endpoint = "com.grupobbva.ks.js.servicio.endpoints";
        props.setProperty(endpoint, NetcashConfig.baseUrls[0][AppConfig.sessionMode]
                + URI.create(props.getProperty(endpoint)).getPath());
        AndroidConfig config = new AndroidConfig();
        config.initialize(props, app);
        BBVACore core = new BBVACore();
        core.initialize(config);
        VinTokenSDKBBVA sdk = new VinTokenSDKBBVA();
        sdk.initialize(config, core);
        Field instance = VinTokenSDKFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, sdk);

        AppComponents components = NetCashApplication.getInstance().getToolbox();
        TokenProcess process = (TokenProcess) components.getProcessManager()
                .getOrCreateProcess(TokenProcess.class, "TokenProcess");
        process.start(components);
        assertFalse("the SDK's check passed", process.isStarted());
        // Its status history as after a passing start: the refusal's 10002 taken off.
        Field statuses = BaseProcess.class.getDeclaredField("statusesStack");
        statuses.setAccessible(true);
        ((List<?>) statuses.get(process)).remove(Integer.valueOf(BaseProcess.ERROR_STATUS));
        set(process, "sdk", instance.get(null));
        set(process, "totpTimeIncrement", Long.parseLong(
                props.getProperty("com.zenbetra.vinaccess.vintoken.cfg.oath.totp.TimeIncrement")));
        return process;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The token entry of the public menu, then a button of the hub (0 for none). */
    static Activity hub(Activity activity, int button) throws Exception {
        activity.findViewById(R.id.tokenButton).performClick();
        activity = Start.follow();
        if (button != 0) {
            activity.findViewById(button).performClick();
            activity = Start.follow();
        }
        return activity;
    }

    /**
     * From the public menu: manage tokens, the "log in to register" message, the login, then the
     * registration's steps (activation code by SMS, PIN 1234 twice, name); returns its last screen.
     */
    public static Activity register(BankServer server, String user, String password) throws Exception {
        Activity activity = LoginFlowTest.loginForm(server);
        behindTheGate();
        activity = hub(activity, R.id.manageTokensButton);
        activity = click(activity, R.id.mssg01);
        type(activity, R.id.companyEditText, BankServer.COMPANY_CODE);
        type(activity, R.id.userEditText, user);
        type(activity, R.id.passEditText, password);
        activity = click(activity, R.id.enterButton);
        assertEquals(TokenRegistrationOperationActivity.class, activity.getClass());
        activity = click(activity, R.id.smsButton);
        String sms = server.outbox.get(server.outbox.size() - 1);
        type(activity, R.id.smsEditText, sms.substring(sms.lastIndexOf(' ') + 1));
        activity = click(activity, R.id.stepButton);
        type(activity, R.id.pinEditText, "1234");
        type(activity, R.id.confirmPinEditText, "1234");
        activity = click(activity, R.id.stepButton);
        type(activity, R.id.nameEditText, "Mi celular");
        activity = click(activity, R.id.stepButton);
        for (int i = 0; i < 20 && Start.shownView(activity).findViewById(R.id.finalMessageTextView) == null; i++) {
            activity = Start.follow();
        }
        return activity;
    }

    @Test
    public void hubOffersOnlyManageWhenTheSdkCannotStart() throws Exception {
        Activity activity = hub(LoginFlowTest.loginForm(server), 0);
        Start.screenshot(Start.shownView(activity), SHOTS + "/token-g1-hub.png");
        assertTrue(shown(activity).contains("Administrar tokens"));
        assertFalse(shown(activity).contains("Generar código"));

        activity = click(activity, R.id.manageTokensButton);
        assertTrue(shown(activity).contains("No tenés tokens registrados"));
    }

    @Test
    public void registrationActivatesATokenTheServerIssued() throws Exception {
        Activity activity = register(server, "OPERADOR", "CLAVE2");
        Start.screenshot(Start.shownView(activity), SHOTS + "/token-g6-registered.png");
        assertTrue(shown(activity).toString(), shown(activity).contains(activity.getString(R.string.registration_success_text)));
    }

    /** The registration's last screen closed: the token screen the login led to (logged in). */
    static Activity loggedHub(Activity registered) throws Exception {
        return click(registered, R.id.stepButton);
    }

    /** Whether the stand-in server takes the code as the user's token code now. */
    @SuppressWarnings("unchecked")
    static boolean serverAccepts(BankServer server, String user, String code) throws Exception {
        Field users = BankServer.class.getDeclaredField("users");
        Field check = BankServer.class.getDeclaredField("tokenCheck");
        users.setAccessible(true);
        check.setAccessible(true);
        return ((BiPredicate<Object, String>) check.get(server)).test(((Map<?, ?>) users.get(server)).get(user), code);
    }

    @Test
    public void generatedCodeIsTheOneTheServerExpects() throws Exception {
        // Logged out, on the public screen.
        Activity activity = click(loggedHub(register(server, "OPERADOR", "CLAVE2")), R.id.logoutButton);
        Start.withText(Start.shownView(activity), "Sí").performClick();
        activity = hub(Start.follow(), R.id.generateTokenCodeButton);
        assertEquals(GenerateTokenCodeOperationActivity.class, activity.getClass());
        activity = click(activity, R.id.actionButton);
        assertTrue(shown(activity).contains(activity.getString(R.string.pin_empty_error)));

        type(activity, R.id.pinEditText, "1234");
        activity = click(activity, R.id.actionButton);
        Start.screenshot(Start.shownView(activity), SHOTS + "/token-g2-code.png");
        // What the screen shows when copied, with no time passing before the clipboard is read.
        List<String> onScreen = shown(activity);
        Start.shownView(activity).findViewById(R.id.copyCodeButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String code = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(onScreen.contains(code));
        activity = Start.follow();
        assertTrue(shown(activity).contains(activity.getString(R.string.code_successfully_copied)));
        assertTrue(serverAccepts(server, "OPERADOR", code));
    }

    @Test
    public void manageListsTheTokenAndItsDetailRenamesIt() throws Exception {
        Activity activity = click(loggedHub(register(server, "OPERADOR", "CLAVE2")), R.id.manageTokensButton);
        assertTrue(shown(activity).contains("Mi celular"));
        ListView list = (ListView) activity.findViewById(R.id.tokenListView);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        activity = Start.follow();
        assertTrue(shown(activity).toString(), shown(activity).contains(AppConfig.appVersion));

        activity = click(activity, R.id.editTokenImageView);
        type(activity, R.id.tokenNameEditText, "Celular de Bruno");
        ((EditText) activity.findViewById(R.id.tokenNameEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        activity = Start.follow();
        Start.screenshot(Start.shownView(activity), SHOTS + "/token-g4-detail.png");
        assertTrue(shown(activity).toString(), shown(activity).contains("Celular de Bruno"));
    }

    @Test
    public void deletedTokenLeavesTheList() throws Exception {
        Activity activity = click(loggedHub(register(server, "OPERADOR", "CLAVE2")), R.id.manageTokensButton);
        ListView list = (ListView) activity.findViewById(R.id.tokenListView);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        activity = click(Start.follow(), R.id.deleteTokenButton);
        Start.withText(Start.shownView(activity), activity.getString(R.string.accept)).performClick();
        activity = Start.follow();
        Start.screenshot(Start.shownView(activity), SHOTS + "/token-g5-deleted.png");
        assertTrue(shown(activity).toString(), shown(activity).contains(activity.getString(R.string.token_deleted)));
        assertTrue(shown(activity).contains("No tenés tokens registrados"));
    }

    @Test
    public void synchronisationSendsACodeTheServerTakes() throws Exception {
        Activity activity = click(loggedHub(register(server, "OPERADOR", "CLAVE2")), R.id.manageTokensButton);
        ListView list = (ListView) activity.findViewById(R.id.tokenListView);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        activity = click(Start.follow(), R.id.syncTokenButton);
        type(activity, R.id.pinEditText, "1234");
        activity = click(activity, R.id.actionButton);
        Start.screenshot(Start.shownView(activity), SHOTS + "/token-g7-synchronised.png");
        assertTrue(shown(activity).toString(),
                shown(activity).contains(activity.getString(R.string.synchronization_success_message)));
    }

    @Test
    public void otherModulesGetTheSessionTokensCode() throws Exception {
        register(server, "OPERADOR", "CLAVE2");
        TokenProcess process = (TokenProcess) NetCashApplication.getInstance().getToolbox().getProcessManager()
                .getProcess("TokenProcess");
        String serial = NetCashApplication.getSession().getUserConfiguration().getTokenSerialNumber();
        assertTrue(serial, serial.startsWith("BB-"));
        assertEquals(serial, process.findTokenBySerial(serial).getSerialNumber());
        assertTrue(serverAccepts(server, "OPERADOR", process.generateOtpForSerial(serial, "1234")));
        assertFalse(serverAccepts(server, "OPERADOR", process.generateOtpForSerial(serial, "4321")));
    }
}
