/*
 * Sends a token's login data to a remote sync service and maps the reply to a token state. The
 * constructor reads the tenant, protocol, app and key-derivation settings and creates the
 * transport once. Each synchronize call hashes a login string built from these settings, the PIN
 * and the serial. It sends that string plain in Base64, or AES-encrypted under a key derived from
 * the event code, along with a fresh random salt. A zero return code yields ACTIVE, and every
 * other code ends in an AuthException.
 */
package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.AuthException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ConnectionException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ServerException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ValidationException;
import com.zenbetra.vinaccess.vintoken.sdk.token.Token;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenState;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class TokenSynchronizer {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(TokenSynchronizer.class);

    /**
     * Fixed 16-byte IV for the AES/CBC step, matching the AES block size and reused for every
     * request.
     */
    private static final byte[] IV_BYTES =
            new byte[]{75, 114, 99, 12, -9, -62, -53, -28, 21, -82, 43, -67, -48, 80, 125, 4};

    private String tenantId;

    private String protocolVersion;

    private String appId;

    /**
     * The defaults of 4096 iterations and 256 bits give a 32-byte AES key.
     */
    private int pbkdfIterations;

    private int keyBits;

    private String endpoints;

    private StsClient transport;


    public TokenSynchronizer(final DeviceConfig config) throws InitializationException {

        tenantId = config.getUniqueId();
        protocolVersion = config.getProperty("com.grupobbva.ks.js.servicio.protover", "1.0");
        appId = config.getProperty("com.grupobbva.ks.js.servicio.appid", "CASH");

        // If any of these three values is missing, construction stops with code 1003 before the
        // transport is built.
        if (tenantId == null || protocolVersion == null || appId == null) {

            throw new InitializationException(1003,
                    "Missing required parameters for syncher initialization.");

        }

        pbkdfIterations = config.getIntProperty("com.grupobbva.ks.js.servicio.pbkdf.iter", 4096);
        keyBits = config.getIntProperty("com.grupobbva.ks.js.servicio.pbkdf.keybits", 256);

        endpoints = config.getProperty("com.grupobbva.ks.js.servicio.endpoints");
        transport = new StsClient(null, endpoints);
    }

    /**
     * The event-code hash is added only when present, because Properties rejects null values.
     */
    private static Properties buildSyncProperties(final String appId, final String encodedRequest, final String tenantId, final String protocolVersion,
                                                  final String serial, final String pin, final String authcodeHash, final byte[] salt) {

        Properties props = new Properties();

        props.setProperty("ENC256", encodedRequest);
        props.setProperty("SERIAL", serial);
        props.setProperty("PROTVER", protocolVersion);
        props.setProperty("SALT", Base64Codec.encodeToString(salt));

        if (authcodeHash != null) {

            props.setProperty("AUTHCODEHash", authcodeHash);
        }


        return props;
    }


    public TokenState synchronize(Token token, String pin, String eventCode) throws ServerException, ConnectionException {

        long overallTime = System.currentTimeMillis();
        long encodeTime;
        long stsTime;


        LOG.info("Starting synchronization process.");

        long startTime = System.currentTimeMillis();

        // Changing any of the five joined fields, such as the PIN or the serial, changes the whole
        // login content and its hash.
        String loginPassword = SdkUtils.joinWithHash(tenantId, appId, protocolVersion, pin, token.getSerial());


        // Appends a SHA-256 hash of the joined string, so the content carries its own check value.
        String loginContent = SdkUtils.joinWithHash(loginPassword, CipherUtils.hashSha256(loginPassword));


        byte[] salt;
        try {

            salt = SdkUtils.generateRandomBytes();
        } catch (NoSuchAlgorithmException e) {

            throw new ServerException(3202, e);
        }


        String encodedRequest;
        String eventCodeHashed = null;


        // Without an event code, the content is only Base64-encoded and no AUTHCODEHash is sent.
        if (eventCode == null) {

            LOG.info("Encoding Synch request in B64.");
            encodedRequest = Base64Codec.encodeString(loginContent);
        } else {

            LOG.info("Encoding Synch request with derivation key.");
            try {

                LOG.info("Generating derivation key. Iterations:[" + pbkdfIterations + "] BitLen:[" + keyBits + "]");

                SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

                // Derives the key from the event code and the fresh salt; with keyBits at 256 the
                // output is 32 bytes, which SecretKeySpec labels as an AES key.
                PBEKeySpec spec = new PBEKeySpec(eventCode.toCharArray(), salt, pbkdfIterations, keyBits);

                SecretKey derivedKey = skf.generateSecret(spec);

                SecretKeySpec derivedKeySpec = new SecretKeySpec(derivedKey.getEncoded(), "AES");


                LOG.info("Encoding the synchronization data with the derivation key.");
                IvParameterSpec ivParameterSpec = new IvParameterSpec(IV_BYTES);

                byte[] encSyncRequest = CipherUtils.encryptWithKey(loginContent.getBytes(), derivedKeySpec,
                        "AES/CBC/PKCS5Padding", ivParameterSpec, false);


                encodedRequest = Base64Codec.encodeToString(encSyncRequest);

                // The event code enters the request only as its SHA-256 digest, under
                // AUTHCODEHash.
                eventCodeHashed = CipherUtils.digestEncoded(eventCode, "SHA-256");
            } catch (GeneralSecurityException e) {

                throw new AuthException(3202, e);
            } catch (ValidationException e) {
                throw new AuthException(e);
            }

        }

        // encodeTime covers hashing, salt generation and encoding, while stsTime covers only the
        // network call.
        encodeTime = System.currentTimeMillis() - startTime;


        LOG.info("Preparing STS sync request.");
        Properties syncProperties = buildSyncProperties(appId, encodedRequest, tenantId, protocolVersion,
                token.getSerial(), pin, eventCodeHashed, salt);

        startTime = System.currentTimeMillis();

        LOG.info("Performing STS sync request.");
        Properties syncResponse = transport.syncTime(syncProperties);

        stsTime = System.currentTimeMillis() - startTime;


        LOG.info("Processing STS sync response.");

        // Both code pairs are read up front because the -50 branch reports the secondary code and
        // description instead of RETURNCODE.
        int retCode = SdkUtils.getIntProperty(syncResponse, "RETURNCODE");
        int pushRetCode = SdkUtils.getIntProperty(syncResponse, "RETURNCODEFREJA");

        String pushDesc = SdkUtils.getPropertyValue(syncResponse, "RETURNCODEFREJADESCRIPTION");
        String retDesc = SdkUtils.getPropertyValue(syncResponse, "RETURNCODEDESCRIPTION");


        LOG.info("STS RC:[" + retCode + "], Desc:[" + retDesc + "]; FREJA RC:[" + pushRetCode + "], Desc:[" + pushDesc + "]");


        // -9999 is checked before the switch so that it gets its own message instead of the
        // default one.
        if (retCode == -9999) {

            throw new AuthException(3203, "Error processing response from STS");
        }

        String msg;
        switch (retCode) {

            case 0:
                LOG.info("Received OK response from STS sync.");


                LOG.info("Token synched in: TOT[" + (System.currentTimeMillis() - overallTime) + "],ENC["
                        + encodeTime + "],STS[" + stsTime + "] ms.");

                return TokenState.ACTIVE;
            case -50:

                msg = "Received ERROR response from FREJA. Error code [" + pushRetCode
                        + "]: " + pushDesc;


                break;
            case -5:

                msg = "Received ERROR response from STS. Token not enrolled. Error code [" + retCode
                        + "]: " + retDesc;
                break;
            default:

                msg = "Received ERROR response from STS. Error code [" + retCode
                        + "]: " + retDesc;


                break;
        }

        LOG.error(msg);

        // Every non-zero code ends here after logging, so callers receive a TokenState only on
        // success.
        throw new AuthException(3203, msg);

    }
}
