/*
 * Supplies the request-building and setup steps that STCore's enroll, sync and generateOtp call.
 * initialize must run first, because it stores the config and creates the connector, request codec
 * and token repository that those flows use. Each build method checks the count and types of its
 * varargs and throws a TokenException on a mismatch. It then puts the values into an EngineRequest
 * under keys such as "authcode", "pin", "challenge" and "otpsync". Sync reuses the OTP path: it
 * builds an OTP request, runs it through the codec and extractOtp, and sends the resulting code.
 */
package com.zenbetra.vinaccess.vintoken.sdk.engine;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ConnectionException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.CryptoException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ResponseException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ServerException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.TokenException;
import com.zenbetra.vinaccess.vintoken.sdk.token.Token;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import org.slf4j.LoggerFactory;

import unnamed.OtpGenerator;
import unnamed.StsTokenEngine;

/**
 * Engine that builds the enroll, sync and OTP requests from the given parameters.
 */
public class BBVACore extends STCore {


    /**
     * Named after this class, so its log entries can be told apart from those of STCore's LOG.
     */
    private static final org.slf4j.Logger LOG2 = LoggerFactory.getLogger(BBVACore.class);



    /**
     * Takes exactly two Strings, the auth code and then the PIN. A wrong count gives rc 3112 with
     * subcode 1, and wrong types give subcode 2. instanceof is false for null, so null entries
     * fail too.
     */
    @Override
    protected EngineRequest buildEnrollRequest(Object... params) throws TokenException {
        LOG2.info("Building Enroll Request...");
        if (params == null || params.length != 2) {
            throw new TokenException(3112, 1, "Invalid enroll params.");
        }
        if (!(params[0] instanceof String && params[1] instanceof String)) {
            throw new TokenException(3112, 2, "Invalid enroll param types.");
        }
        EngineRequest request = new EngineRequest();
        request.put("authcode", params[0]);
        request.put("pin", params[1]);
        return request;
    }

    /**
     * Assigns config before the engines are built, because they receive this.config. Until this
     * runs, the fields are null, as is the config that checkNetwork reads.
     */
    @Override
    public void initialize(DeviceConfig config) throws InitializationException {
        this.config = config;
        connector = new StsTokenEngine(this.config);

        requestCodec = new OtpGenerator(this.config);

        tokenManager = config.getSocketFactoryBuilder();
    }

    @Override
    protected boolean checkNetwork() throws ConnectionException {
        LOG2.info("Retrieving network checker...");
        return config.getStorage().checkConnection(config.getProperty("com.grupobbva.ks.js.servicio.endpoints"));
    }

    /**
     * Takes a token and a PIN, then an optional challenge and an optional auth code, each a String
     * or null. Entries past the fourth are neither checked nor used.
     */
    @Override
    protected EngineRequest buildSyncRequest(Object... params) throws TokenException {
        LOG2.info("Building Sync Request...");
        if (params == null || params.length < 2) {
            throw new TokenException(1003, "Invalid sync params.");
        }
        if (!(params[0] instanceof Token && params[1] instanceof String)
                || (params.length > 2 && params[2] != null && !(params[2] instanceof String))
                || (params.length > 3 && params[3] != null && !(params[3] instanceof String)))
        {
            throw new TokenException(1003, "Invalid sync param types.");
        }
        try {
            Token token = (Token) params[0];
            String pin = (String) params[1];
            String challenge = params.length > 2 ? (String) params[2] : null;
            String authcode = params.length > 3 ? (String) params[3] : null;
            LOG2.info("Generating OTP for Synchronization process...");
            // Passes the challenge even when it is null, because buildOtpRequest needs exactly
            // three entries. extractOtp stores the token before the sync request is ever sent.
            EngineRequest otpRequest = buildOtpRequest(token, pin, challenge);
            String otpsync = extractOtp(requestCodec.process(otpRequest));
            if (otpsync != null && otpsync.trim().length() > 0) {
                EngineRequest request = new EngineRequest();
                request.setToken(token);
                request.put("otpsync", otpsync);
                // Skipped when null, because Properties rejects null values.
                if (authcode != null) {
                    request.put("authcode", authcode);
                }
                return request;
            }
            // ResponseException is not a CryptoException, so it leaves the method unwrapped. A
            // CryptoException instead becomes a ServerException that keeps its codes, message and
            // cause.
            throw new ResponseException(3302, "Internal error: empty token generated");
        } catch (CryptoException ce) {
            throw new ServerException(ce);
        }
    }

    @Override
    protected EngineRequest buildOtpRequest(Object... params) throws TokenException {
        LOG2.info("Building OTP Request...");
        if (params == null || params.length != 3) {
            throw new TokenException(1003, "Invalid OTP params.");
        }
        if (!(params[0] instanceof Token && params[1] instanceof String)
                || (params[2] != null && !(params[2] instanceof String)))
        {
            throw new TokenException(1003, "Invalid OTP param types.");
        }

        Token token = (Token) params[0];
        EngineRequest request = new EngineRequest();
        request.setToken(token);
        request.put("pin", params[1]);
        // The challenge is stored only for CHROTP tokens and is ignored for other types. A CHROTP
        // token with a null challenge raises rc 1003.
        if (token.getType() == TokenType.CHROTP && params[2] != null) {
            request.put("challenge", params[2]);
        } else if (token.getType() == TokenType.CHROTP) {
            throw new ResponseException(1003, "No challenge received for challenge type token.");
        }
        return request;
    }
}
