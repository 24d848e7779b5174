/*
 * Turns a token's encrypted seed into a one-time password. The constructor captures the tenant id
 * and builds one OathGenerator from the device config. The process method validates the request,
 * decrypts the seed with the PIN and tenant id, and advances or sets the token's counter according
 * to the token type. It returns the password in the response's challenge field, together with the
 * same token object, whose counter now holds the value just used.
 */
package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.engine.EngineRequest;
import com.zenbetra.vinaccess.vintoken.sdk.engine.EngineResponse;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ResponseException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.TokenCreationException;
import com.zenbetra.vinaccess.vintoken.sdk.token.Token;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * Generates one-time passwords for a token, based on the request parameters passed.
 */
public class OtpGenerator implements TokenProcessor {


    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(OtpGenerator.class);

    /**
     * Built once per instance and reused for every process call.
     */
    private OathGenerator generator;

    private String tenantId;


    public OtpGenerator(DeviceConfig config) throws InitializationException {

        tenantId = config.getUniqueId();

        generator = new OathGenerator(config);
    }

    /**
     * Generates an OTP for the request's token. Required request parameters: pin, and challenge
     * for CHROTP tokens.
     */
    @Override
    public EngineResponse process(EngineRequest request) throws ResponseException {

        EngineResponse ret = new EngineResponse();

        Token token = request.getToken();

        // A missing token fails with 2002 before any parameter is checked; a missing PIN, or a
        // missing challenge for CHROTP tokens only, fails with 1003.
        if (token == null) {
            throw new ResponseException(2002, "Missing token.");
        }

        TokenType tt = token.getType();

        ret.setToken(token);

        String pin = request.getProperty("pin");

        if (pin == null) {

            throw new ResponseException(1003, "Missing parameter: pin");
        }

        String challenge = request.getProperty("challenge");

        if (tt == TokenType.CHROTP && challenge == null) {

            throw new ResponseException(1003, "Missing parameter: challenge");
        }

        LOG.info("Calling OTP Generator for type [" + tt + "]...");

        String password;
        try {

            // Failures in seed decryption or password generation surface as TokenCreationException
            // or GeneralSecurityException and are rethrown as ResponseException, code 3301 for the
            // latter.
            byte[] key = token.decryptSeed(pin, tenantId);

            switch (token.getType()) {

                case TOTP:

                    LOG.debug("Generating TOTP password");

                    // Also sets the counter.
                    long time = System.currentTimeMillis();

                    // For TOTP the stored counter is the current time in milliseconds, the same
                    // value passed to the generator.
                    token.setCounter(time);

                    password = generator.generateTotp(key, time);
                    break;
                case HOTP:

                    LOG.debug("Generating HOTP password");

                    // HOTP and CHROTP take the next counter value and store it before generating,
                    // so a stored 41 produces the password for 42 and leaves 42 on the token.
                    long count = token.getCounter() + 1;

                    token.setCounter(count);

                    password = generator.generateHotpValue(key, count);
                    break;
                case CHROTP:

                    LOG.debug("Generating OCRA password");

                    long chrotpCount = token.getCounter() + 1;

                    token.setCounter(chrotpCount);

                    password = generator.generateOcra(key, challenge, pin, chrotpCount);
                    break;
                default:
                    throw new ResponseException(3301, "Unknown token type: "
                            + token.getType());
            }

            // Erasing key.
            Arrays.fill(key, (byte) 0);
        } catch (GeneralSecurityException e) {

            LOG.error("Problem generating OTP", e);
            throw new ResponseException(3301, e);
        } catch (TokenCreationException e) {

            LOG.error("Problem generating OTP", e);
            throw new ResponseException(e);
        }

        // The password travels back in the challenge field of the response.
        ret.setChallenge(password);

        return ret;
    }

}
