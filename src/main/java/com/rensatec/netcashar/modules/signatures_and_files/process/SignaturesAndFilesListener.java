/*
 * Callbacks that tell the attached listener the order lists or the associated companies have
 * changed.
 */
package com.rensatec.netcashar.modules.signatures_and_files.process;

import com.rensatec.netcashar.io.process.ProcessListener;

public interface SignaturesAndFilesListener extends ProcessListener {
    void onOrdersUpdated();

    void onCompaniesUpdated();
}
