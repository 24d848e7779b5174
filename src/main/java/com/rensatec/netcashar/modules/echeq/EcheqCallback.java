/*
 * Callback interface that delivers a single status string as a result.
 */
package com.rensatec.netcashar.modules.echeq;

public interface EcheqCallback {
    void onResult(String status);
}
