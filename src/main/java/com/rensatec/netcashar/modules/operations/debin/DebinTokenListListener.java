package com.rensatec.netcashar.modules.operations.debin;

import com.rensatec.netcashar.model.DebinTokenListAvailableResult;

/**
 * onError reports a non-OK status. onTokensAvailable carries the user data and the token list.
 */
public interface DebinTokenListListener
{
    void onTokensAvailable(DebinTokenListAvailableResult tokensResult);
    void onError(DebinTokenListAvailableResult tokenResult);
}
