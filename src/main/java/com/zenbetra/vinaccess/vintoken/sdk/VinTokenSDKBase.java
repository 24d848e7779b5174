/*
 * Provides the token operations of the SDK over a token repository and a core engine set up by
 * subclasses. Each public operation returns a not-initialized result while initialized is false.
 * Most then reject a null or blank reference or input, look the token up in tokenStore and, where
 * needed, pass it to core. Outcomes are reported as VTRC codes in the returned object, and the
 * caught CodedException or CryptoException becomes the VTRC through its exception constructor.
 */
package com.zenbetra.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.engine.STCore;
import com.zenbetra.vinaccess.vintoken.sdk.exception.CodedException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.CryptoException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ValidationException;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTArray;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTOtp;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTToken;
import com.zenbetra.vinaccess.vintoken.sdk.token.Token;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenPub;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenState;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.util.ArrayList;

import unnamed.Configurable;
import unnamed.TokenRepository;

public abstract class VinTokenSDKBase implements VinTokenSDK {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(VinTokenSDKBase.class);

    protected DeviceConfig deviceConfig;
    protected STCore core;
    protected TokenRepository tokenStore;
    protected Configurable signatureVerifier;
    /**
     * Starts false; while it stays false, no operation touches tokenStore or core.
     */
    protected boolean initialized = false;

    protected VinTokenSDKBase() {
    }

    protected abstract void configure(DeviceConfig args) throws InitializationException;

    /**
     * The factory calls this with a config and core that have already been initialized.
     */
    public abstract void initialize(DeviceConfig conf, STCore c) throws InitializationException;

    @Override
    public VTRC deleteToken(String reference) {
        if (!initialized) {
            return VTRC.notInitialized();
        }
        // Whitespace-only references also get code 1003, before the store is consulted.
        if(reference == null || reference.trim().length() <= 0){
            return new VTRC(1003, "Invalid token reference. It can not be null or empty");
        }
        // unknownError is only a starting value, and each branch below replaces it.
        VTRC vtrc = VTRC.unknownError();
        try {
            if (tokenStore.deleteToken(reference)) {
                vtrc = VTRC.ok();
            } else {
                vtrc = new VTRC(2002, "Could not delete token: not found");
            }
        } catch (CryptoException e) {
            LOG.error("Error deleting token.", e);
            vtrc = new VTRC(e);
        }
        return vtrc;
    }

    @Override
    public VTOtp genOtp(String reference, String password, String action) {
        if (!initialized) {
            return new VTOtp(VTRC.notInitialized(), null);
        }
        if(reference == null || reference.trim().length() <= 0){
            return new VTOtp(new VTRC(1003, "Invalid token reference. It can not be null or empty"), null);
        }
        VTRC vtrc = VTRC.unknownError();
        String otp = null;
        Token token = tokenStore.getToken(reference);
        if (token == null) {
            vtrc = new VTRC(2002, "Token not found.");
        } else {
            // password and action are passed to core unchecked. A null or blank OTP is reported as
            // 3302, yet that value is still returned in the VTOtp.
            try {
                otp = core.generateOtp(token, password, action);
                if (otp != null && otp.trim().length() != 0) {
                    vtrc = VTRC.ok();
                } else {
                    vtrc = new VTRC(3302, "Internal error: empty otp generated");
                }
            } catch (CodedException e) {
                vtrc = new VTRC(e);
            }
        }
        return new VTOtp(vtrc, otp);
    }

    @Override
    public VTToken getToken(String reference) {
        if (!initialized) {
            return new VTToken(VTRC.notInitialized(), null);
        }
        if(reference == null || reference.trim().length() <= 0){
            return new VTToken(new VTRC(1003, "Invalid token reference. It can not be null or empty"), null);
        }

        VTRC vtrc = VTRC.unknownError();
        TokenPub token = tokenStore.getTokenPub(reference);
        if (token != null) {
            vtrc = VTRC.ok();
        } else {
            vtrc = new VTRC(2002, "Could not retrieve token: not found.");
        }
        return new VTToken(vtrc, token);
    }

    @Override
    public VTArray listTokens(TokenType type) {
        if (!initialized) {
            return new VTArray(VTRC.notInitialized(), null);
        }
        VTRC vtrc = VTRC.unknownError();
        // A null list and an empty list both give 2003, and that list is still returned with the
        // code. type is passed through unchecked.
        ArrayList<TokenPub> tokens = tokenStore.listPublicTokens(type);
        if (tokens != null && tokens.size() > 0) {
            vtrc = VTRC.ok();
        } else {
            vtrc = new VTRC(2003, "No tokens found.");
        }
        return new VTArray(vtrc, tokens);
    }

    @Override
    public VTToken registerToken(String code, String deviceName) {
        if (!initialized) {
            return new VTToken(VTRC.notInitialized(), null);
        }
        if(code == null || code.trim().length() <= 0){
            // An empty auth code gets code 3112 with description index 3.
            return new VTToken(new VTRC(3112, 3,"Invalid authcode. It can not be null or empty"), null);
        }
        TokenPub token = null;
        VTRC vtrc = VTRC.unknownError();
        try {
            token = core.enroll(code, deviceName);
            vtrc = VTRC.ok();
        } catch (CryptoException e) {
            int desc = 1;
            if(e.getCause() != null){
                desc = e.getCause() instanceof ValidationException ? 2 : 0;//2 Validation exception, 0 unknown description
            }
            vtrc = new VTRC(3152,desc, e.getMessage());
        } catch (CodedException e) {
            vtrc = new VTRC(e);
        }
        return new VTToken(vtrc, token);
    }

    @Override
    public VTToken setTokenDesc(String reference, String description) {
        if (!initialized) {
            return new VTToken(VTRC.notInitialized(), null);
        }
        if(reference == null || reference.trim().length() <= 0){
            return new VTToken(new VTRC(1003, "Invalid token reference. It can not be null or empty"), null);
        }
        if(description == null || description.trim().length() <= 0){
            return new VTToken(new VTRC(1003, "Invalid token description. It can not be null or empty"), null);
        }
        
        TokenPub tokenPub = null;
        VTRC vtrc = VTRC.unknownError();
        Token token = tokenStore.getToken(reference);
        if (token == null) {
            vtrc = new VTRC(2002, "Token not found.");
        } else {
            // The description is set on the loaded token before saving. If saving fails, the
            // exception's code is returned and no public token is returned with it.
            try {
                token.setDescription(description);
                tokenStore.setToken(token);
                vtrc = VTRC.ok();
                tokenPub = token.toTokenPub();
            } catch (CodedException e) {
                LOG.error("Error storing token.", e);
                vtrc = new VTRC(e);
            }
        }
        return new VTToken(vtrc, tokenPub);
    }

    public VTRC syncToken(String tokenRef, String pin) {
        if (!initialized) {
            return VTRC.notInitialized();
        }
        if(tokenRef == null || tokenRef.trim().length() <= 0){
            return new VTRC(1003, "Invalid token reference. It can not be null or empty");
        }
        VTRC vtrc = VTRC.unknownError();
        Token token = tokenStore.getToken(tokenRef);
        if (token == null) {
            vtrc = new VTRC(2002, "Token not found.");
        } else {
            try {
                // Only ACTIVE counts as success after sync; any other state is reported as 3201
                // with that state in the message.
                TokenState state = core.sync(token, pin);
                if (state == TokenState.ACTIVE) {
                    vtrc = VTRC.ok();
                } else {
                    vtrc = new VTRC(3201, "Sync operation failed. Token status: [" + state + "]");
                }
            } catch (CodedException e) {
                vtrc = new VTRC(e);
            }
        }
        return vtrc;
    }
}
