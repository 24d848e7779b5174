/*
 * Callback whose one method reports two boolean flags, enProceso and Finalizado.
 */
package com.rensatec.netcashar.modules.echeq2;

public interface ListStateListener {
    void onStateChanged(boolean enProceso, boolean Finalizado);
}
