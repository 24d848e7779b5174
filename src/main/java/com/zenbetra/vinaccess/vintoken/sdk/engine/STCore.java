package com.zenbetra.vinaccess.vintoken.sdk.engine;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ConnectionException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.CryptoException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.TokenCreationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.TokenException;
import com.zenbetra.vinaccess.vintoken.sdk.token.Token;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenPub;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenState;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import org.slf4j.LoggerFactory;

import java.security.SecureRandom;

import unnamed.HexUtil;
import unnamed.TokenEngine;
import unnamed.TokenProcessor;
import unnamed.TokenRepository;

/**
 * Base engine for the enroll, sync and OTP operations; subclasses build the requests.
 */
public abstract class STCore {

    protected static final org.slf4j.Logger LOG = LoggerFactory.getLogger(STCore.class);

    /**
     * Enroll calls computeOtp on it and sync calls computeChallengeResponse. It is set by
     * initialize in the subclass.
     */
    protected TokenEngine connector;

    /**
     * Processes OTP requests locally; generateOtp uses it without any network check.
     */
    protected TokenProcessor requestCodec;

    /**
     * Receives every token this class creates, enrolls or updates.
     */
    protected TokenRepository tokenManager;

    /**
     * Set by initialize. Every operation below reads these fields, so initialize must run first or
     * they are null.
     */
    protected DeviceConfig config;

    protected abstract EngineRequest buildEnrollRequest(Object... params) throws TokenException;

    /**
     * Enrollment stores the token with addToken, whereas dummy creation, sync and OTP generation
     * use setToken.
     */
    protected TokenPub extractEnrollToken(EngineResponse response) throws CryptoException {
        Token token = response.getToken();
        tokenManager.addToken(token);
        return token.toTokenPub();
    }

    /**
     * Builds a local TOTP token with a random serial and seed, with no server call, and stores it
     * with setToken.
     */
    public TokenPub createDummyToken(String body, String pin) throws TokenException, CryptoException {
        SecureRandom r = new SecureRandom();
        // Falls back to "Token Example" when the property is absent.
        String des = config.getProperty("com.grupobbva.ks.js.servicio.defaultdesc", "Token Example");
        String serial = "";
        // Appends 20 random digits from 0 to 9 as text. The serial is therefore always 20
        // characters long and may start with 0, for example "0731…".
        for (int i = 0; i < 20; i++) {
            serial += r.nextInt(10);
        }
        byte [] seed = new byte[64];
        r.nextBytes(seed);
        // 64 random bytes give a 128-character hex seed.
        String hexSeed = HexUtil.toHex(seed);
        try {
            Token token = new Token(TokenType.TOTP, serial, des, hexSeed, pin, config.getUniqueId(), "CASH", System.currentTimeMillis(), 0, 0, true, false, null);
            LOG.trace("Created dummy Token: " + token.toString());
            tokenManager.setToken(token);
            return token.toTokenPub();
        } catch (TokenCreationException e) {
            // Turns the StorageException subtype into a TokenException, keeping its rc and sub
            // code.
            throw new TokenException(e);
        }
    }

    public abstract void initialize(DeviceConfig config) throws InitializationException;


    protected abstract boolean checkNetwork() throws ConnectionException;

    /**
     * Builds the sync request using the received parameters.
     * 
     * @param params an array of parameters for the synchronization
     * @return the {@link EngineRequest} instance to be sent
     * @throws TokenException
     * @see EngineRequest
     */
    protected abstract EngineRequest buildSyncRequest(Object... params) throws TokenException;
    
    /**
     * Processes a response for a synchronization request. This method resets
     * the token end date and stores the token.
     * 
     * @param response an {@link EngineResponse} for a synchronization request
     * @return the final {@link TokenState} associated to the token
     * @throws TokenException
     */
    protected TokenState finishSync(EngineResponse response) throws TokenException, CryptoException {
        Token token = response.getToken();
        // The end date is reset before storing, so the stored token carries the new date.
        token.resetEndDate();
        tokenManager.setToken(token);
        return token.getState();
    }

    /**
     * Builds the OTP request using the received parameters.
     * 
     * @param params an array of parameters for the OTP generation
     * 
     * @return the {@link EngineRequest} instance to be processed
     * @throws TokenException
     * @see EngineRequest
     */
    protected abstract EngineRequest buildOtpRequest(Object... params) throws TokenException;

    /**
     * Processes the response for an OTP generation request. This method 
     * resets the token start date and stores the token.
     * 
     * @param response the {@link EngineResponse} instance
     * @return the OTP code generated for the request
     * @throws TokenException
     */
    protected String extractOtp(EngineResponse response) throws TokenException, CryptoException {
        Token token = response.getToken();
        // The start date is reset before storing, so the stored token carries the new date.
        token.resetStartDate();
        tokenManager.setToken(token);
        // The value returned as the OTP is the response's challenge field.
        return response.getChallenge();
    }

    /**
     * Performs an enroll request. Checks the network 
     * connectivity then prepares an {@link EngineRequest} using the given 
     * parameters. 
     * 
     * @param params an array of object parameters for the request building
     * 
     * @return an {@link TokenPub} instance with the generated token public information
     */
    public TokenPub enroll(Object... params) throws ConnectionException, TokenException, CryptoException {
        LOG.debug("Checking network connectivity...");
        long ta = System.currentTimeMillis();
        // The network is checked before the request is built, so with no connection this fails
        // with 3111 even when the params are invalid.
        boolean con = checkNetwork();
        LOG.info("Time checking inet connection: " + (System.currentTimeMillis() - ta) + " milisecond/s");
        if (!con) {
            LOG.error("Network connection check error: The device has not active WIFI/Data connection.");
            throw new ConnectionException(3111, "Network connection check error: The device has not active WIFI/Data connection.");
        }
        LOG.debug("Connectifity check passed.");
        LOG.info("Building enroll request...");
        EngineRequest req = buildEnrollRequest(params);
        EngineResponse res = connector.computeOtp(req);
        LOG.info("Processing enroll response...");
        return extractEnrollToken(res);
    }


    /**
     * Performs a sync request. Checks the network 
     * connectivity then prepares an {@link EngineRequest} using the given 
     * parameters. 
     * 
     * @param params an array of object parameters for the request building
     * 
     * @return the {@link TokenState} of the synchronized token
     */
    public TokenState sync(Object... params) throws ConnectionException, TokenException, CryptoException {
        LOG.debug("Checking network connectivity...");
        // Without connectivity, sync fails with 3204, and no request is built or OTP generated.
        if (!checkNetwork()) {
            LOG.error("Network connection check error: ");
            throw new ConnectionException(3204, "Network connection check error.");
        }
        LOG.debug("Connectifity check passed.");
        LOG.info("Building sync request...");
        EngineRequest req = buildSyncRequest(params);
        EngineResponse res = connector.computeChallengeResponse(req);
        LOG.info("Processing sync response...");
        return finishSync(res);
    }


    /**
     * Generates an OTP value using the parameters given.
     * 
     * @param params an array of object parameters for the request building
     * 
     * @return the OTP value.
     */
    public String generateOtp(Object... params) throws TokenException, CryptoException {
        LOG.info("Building OTP request...");
        // No network check here: the OTP is produced locally through requestCodec.
        EngineRequest req = buildOtpRequest(params);
        EngineResponse res = requestCodec.process(req);
        LOG.info("Processing OTP response...");
        return extractOtp(res);
    }
}
