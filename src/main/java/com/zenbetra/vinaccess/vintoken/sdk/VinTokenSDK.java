package com.zenbetra.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.result.VTArray;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTOtp;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTRC;
import com.zenbetra.vinaccess.vintoken.sdk.result.VTToken;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

/**
 * Operations of the SDK instance that VinTokenSDKFactory returns. Each one reports failure through
 * the VTRC code of its result.
 */
public interface VinTokenSDK {

    VTRC deleteToken(String reference);

    VTOtp genOtp(String reference, String password, String action);

    VTToken getToken(String reference);

    VTArray listTokens(TokenType type);

    VTToken registerToken(String code, String deviceName);

    VTToken setTokenDesc(String reference, String description);
}
