/*
 * Tests the token SDK in Robolectric, built by hand as the factory would build it, against an HTTP
 * server on a free loopback port that plays the enroll service. setUp fixes the device's
 * ANDROID_ID, starts that server and passes its address in the configuration. It then initializes
 * the config, the core engine and the SDK, in that order, each on the previous one. The enroll
 * handler checks the activation-code hash, derives a key from the code and the sent salt, and
 * decrypts the client's payload to get its RSA public key. It then returns the fixed SEED
 * encrypted under that key, so tests can compare the SDK's one-time codes with codes computed from
 * SEED directly. A separate test checks that the factory refuses the shipped configuration, both
 * unsigned and signed with a foreign key.
 */
package com.zenbetra.vinaccess.vintoken.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.provider.Settings;

import com.rensatec.netcashar.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenbetra.vinaccess.vintoken.sdk.config.AndroidConfig;
import com.zenbetra.vinaccess.vintoken.sdk.engine.BBVACore;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.properties.AndroidVTProperties;
import com.zenbetra.vinaccess.vintoken.sdk.properties.VTProperties;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTOtp;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTToken;
import com.zenbetra.vinaccess.vintoken.sdk.token.Token;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.HexUtil;
import unnamed.HotpGenerator;

/**
 * The signature check refuses the configuration; the token jobs are tested behind it, on an SDK
 * built directly as VinTokenSDKFactory builds it, against a small enroll server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class VinTokenSdkTest {

    /**
     * Instance field read by the server handler. A test may replace it before enrolling to change
     * which code the server accepts, and JUnit's per-test instance resets it.
     */
    private String activationCode = "AB12CD";
    /**
     * Thirty-two ASCII bytes; the server hands this seed out and the OTP check recomputes codes
     * from it.
     */
    private static final byte[] SEED = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    private Application app;
    private HttpServer sts;
    private VinTokenSDK sdk;
    private AndroidConfig config;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before the config and core are initialized, so they see this value from the start.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e1d2b4a68");
        // Port 0 lets the system choose a free port, which is read back below to build the
        // endpoint.
        sts = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sts.createContext("/sts", this::enroll);
        sts.start();

        Properties props = new Properties();
        props.setProperty("com.grupobbva.ks.js.servicio.endpoints", "http://127.0.0.1:" + sts.getAddress().getPort() + "/sts");
        props.setProperty("com.grupobbva.ks.js.servicio.certmap", "5");
        config = new AndroidConfig();
        config.initialize(props, app);
        BBVACore core = new BBVACore();
        core.initialize(config);
        VinTokenSDKBBVA base = new VinTokenSDKBBVA();
        base.initialize(config, core);
        sdk = base;
    }

    @After
    public void tearDown() {
        sts.stop(0);
    }

    @Test
    public void configurationWithoutTheMakersSignatureIsRefused() throws Exception {
        AndroidVTProperties shipped = new AndroidVTProperties(R.xml.init_production, app);
        assertTrue(shipped.toPlainText().startsWith("com.grupobbva.ks.js.servicio.endpoints=https://"));
        assertEquals("30", shipped.toProperties().getProperty("com.zenbetra.vinaccess.vintoken.cfg.oath.totp.TimeIncrement"));
        try {
            // The empty <signature> leaves no signature to decode.
            VinTokenSDKFactory.getInstance(shipped, app);
            fail("unsigned configuration accepted");
        } catch (NullPointerException refused) {
        }

        // A fresh 2048-bit RSA key signs exactly the shipped plain text, so only the signing key
        // differs from a valid configuration.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(generator.generateKeyPair().getPrivate());
        signer.update(shipped.toPlainText().getBytes());
        final String forged = Base64.getEncoder().encodeToString(signer.sign());
        try {
            VinTokenSDKFactory.getInstance(new VTProperties() {
                public String getSignature() { return forged; }
                public String toPlainText() { return shipped.toPlainText(); }
                public Properties toProperties() { return shipped.toProperties(); }
            }, app);
            fail("configuration signed with another key accepted");
        } catch (InitializationException refused) {
            assertEquals(1004, refused.getRc());
        }
        // After both refusals the factory must still report no loaded SDK.
        assertFalse(VinTokenSDKFactory.isLoaded());
    }

    @Test
    public void registeredTokenGeneratesTheTotpOfTheIssuedSeed() throws Exception {
        // The code is given in lower case while the server expects upper case, so enrolment
        // succeeds only if the SDK upper-cases it before hashing.
        VTToken token = sdk.registerToken("ab12cd", "1234");
        assertTrue(token.getRcDesc(), token.isOk());
        assertEquals("BB-12345", token.serial);

        VTOtp otp = sdk.genOtp("BB-12345", "1234", null);
        assertTrue(otp.isOk());
        Token stored = config.getSocketFactoryBuilder().getToken("BB-12345");
        // The stored counter is read as milliseconds: dividing by 1000 and by 30 gives the
        // 30-second step, for example 90000 becomes 3. The step is passed as hex.
        String step = Long.toHexString(stored.getCounter() / 1000L / 30L);
        assertEquals(HotpGenerator.generateHotp(HexUtil.toHex(SEED), step, "6", "HmacSHA256"), otp.getOtp());
        // The PIN only keys the stored seed: another PIN gives another code, not an error.
        assertNotEquals(otp.getOtp(), sdk.genOtp("BB-12345", "9999", null).getOtp());

        // The token survives in the preferences: a new repository reads it back.
        assertEquals("BB-12345", new unnamed.TokenRepository(new unnamed.PreferencesTokenStore(app)).getToken("BB-12345").getSerial());
        assertTrue(sdk.deleteToken("BB-12345").isOk());
        // Once the token is deleted, asking for its code gives this return code instead of a code.
        assertEquals(2002, sdk.genOtp("BB-12345", "1234", null).getRc());
    }

    @Test
    public void lowercaseActivationCodeEnrolsOnAPhoneInTurkish() {
        // The server's expected code changes to contain an I. Upper-casing "i" under the Turkish
        // locale gives a dotted capital İ, so the hash matches only if the SDK upper-cases
        // independently of the locale.
        activationCode = "AI12CD";
        Locale phone = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            VTToken token = sdk.registerToken("ai12cd", "1234");
            assertTrue(token.getRcDesc(), token.isOk());
        } finally {
            // The default locale is process-wide, so it is restored even when the assertion fails.
            Locale.setDefault(phone);
        }
    }

    @Test
    public void wrongActivationCodeIsRefusedByTheServer() {
        VTToken token = sdk.registerToken("zz99zz", "1234");
        assertFalse(token.isOk());
        // RETURNCODE -4 from the server.
        assertEquals(3134, token.getRc());
        // A failed enrolment must leave no token to list.
        assertEquals(2003, sdk.listTokens(null).getRc());
    }

    /** The enroll service: GET answers the reachability check, POST is the SOAP enroll call. */
    private void enroll(HttpExchange exchange) throws java.io.IOException {
        // Any method other than POST gets this plain reply.
        String reply = "ok";
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> in = new HashMap<String, String>();
            // Collects every parameter name and value pair from the SOAP body. The lazy groups
            // keep each match within one pair.
            Matcher m = Pattern.compile("<codParametroSTS>(.*?)</codParametroSTS><valorParametroSTS>(.*?)</valorParametroSTS>")
                    .matcher(read(exchange.getRequestBody()));
            while (m.find()) {
                in.put(m.group(1), m.group(2));
            }
            Map<String, String> out = new HashMap<String, String>();
            try {
                // getBytes uses the platform charset, which is enough here since the activation
                // codes are ASCII.
                byte[] codeHash = MessageDigest.getInstance("SHA-256").digest(activationCode.getBytes());
                // A missing AUTHCODEHash compares unequal and is answered as an unknown code, the
                // same as a wrong one.
                if (!Base64.getEncoder().encodeToString(codeHash).equals(in.get("AUTHCODEHash"))) {
                    out.put("RETURNCODE", "-4");
                    out.put("RETURNCODEDESCRIPTION", "Unknown activation code");
                } else {
                    // PBKDF2 with HMAC-SHA1, the code as password, the client's salt, 4096
                    // iterations and a 256-bit key. The client must derive the same key for the
                    // decryption to succeed.
                    byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
                            activationCode.toCharArray(), Base64.getDecoder().decode(in.get("SALT")), 4096, 256)).getEncoded();
                    Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    // The IV is sixteen zero bytes, so the client must encrypt with that same IV.
                    aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
                    // The decrypted payload is '#'-separated; the fourth field must be the hex of
                    // an X.509 RSA public key.
                    String[] fields = new String(aes.doFinal(Base64.getDecoder().decode(in.get("ENC256")))).split("#");
                    PublicKey mobileKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(HexUtil.fromHex(fields[3])));
                    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    rsa.init(Cipher.ENCRYPT_MODE, mobileKey);
                    out.put("RETURNCODE", "0");
                    out.put("RETURNCODEDESCRIPTION", "OK");
                    out.put("ACTDATA", "CASH#user1#device1#BB-12345");
                    // Only the holder of the matching private key can recover SEED from this
                    // value.
                    out.put("ENSSEMILLA_C", HexUtil.toHex(rsa.doFinal(SEED)));
                    out.put("TOKENTYPE", "TOTP");
                }
            } catch (Exception e) {
                // Any decoding or crypto failure, including a payload with fewer than four fields,
                // fails the exchange instead of sending a reply.
                throw new java.io.IOException(e);
            }
            // Each output pair becomes one return variable in the SOAP envelope. HashMap order is
            // not fixed, so the client must not depend on it.
            StringBuilder vars = new StringBuilder();
            for (Map.Entry<String, String> e : out.entrySet()) {
                vars.append("<VariableRetornoSTS><codVarRetornoSTS>").append(e.getKey()).append("</codVarRetornoSTS><valorVarRetornoSTS>")
                        .append(e.getValue()).append("</valorVarRetornoSTS></VariableRetornoSTS>");
            }
            reply = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                    + "<enrollResponse xmlns=\"http://service.bank.example\"><return>" + vars + "</return></enrollResponse>"
                    + "</S:Body></S:Envelope>";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        // The exact body length is declared, so the response is sent with a fixed length rather
        // than chunked.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Reading stops at end of stream, which read reports as -1.
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
