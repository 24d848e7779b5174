/*
 * Callback pair for DebinAddPkcs7Operation: it calls onSuccess when the parsed result's isOK()
 * holds, and onError otherwise.
 */
package com.rensatec.netcashar.modules.operations.debin;

import com.rensatec.netcashar.model.DebinAddPkcs7OperationResult;

public interface DebinAddPkcs7Listener
{
    void onSuccess(DebinAddPkcs7OperationResult result);
    void onError(DebinAddPkcs7OperationResult result);
}
