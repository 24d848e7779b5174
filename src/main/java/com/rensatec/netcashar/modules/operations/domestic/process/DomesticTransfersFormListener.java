/*
 * Marks domestic forms as result listeners and declares no callbacks beyond
 * OperationResultListener.
 */
package com.rensatec.netcashar.modules.operations.domestic.process;

import com.rensatec.netcashar.modules.operations.listeners.OperationResultListener;

public interface DomesticTransfersFormListener extends OperationResultListener  {
}
