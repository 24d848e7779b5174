package com.rensatec.netcashar.modules.operations.debin;

import com.rensatec.netcashar.model.DebinValidateTokenOperationResult;

/**
 * DebinValidateTokenOperation calls onSuccess when result.isOK() holds and onError otherwise, once
 * per parsed response.
 */
public interface DebinValidateTokenListener
{
    void onSuccess(DebinValidateTokenOperationResult result);
    void onError(DebinValidateTokenOperationResult result);
}
