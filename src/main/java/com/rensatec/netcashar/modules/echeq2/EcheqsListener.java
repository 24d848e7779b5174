/*
 * Callback that EcheqsReceivedProcess invokes through onEcheqsReady when a received-echeqs load
 * completes.
 */
package com.rensatec.netcashar.modules.echeq2;

import com.rensatec.netcashar.io.process.ProcessListener;

public interface EcheqsListener extends ProcessListener {
    void onEcheqsReady();
}
