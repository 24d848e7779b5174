package com.rensatec.netcashar.modules.operations.selection.bankofspain.process;

import com.rensatec.netcashar.modules.operations.listeners.OperationResultListener;

/**
 * Listener para transferencias nacionales
 */
public interface BankOfSpainTransfersListener extends OperationResultListener {
}
