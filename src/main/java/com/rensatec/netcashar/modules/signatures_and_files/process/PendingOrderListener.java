/*
 * Receives the pending order picked out by an order search, on top of the general process
 * callbacks.
 */
package com.rensatec.netcashar.modules.signatures_and_files.process;

import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.PendingOrder;

public interface PendingOrderListener extends ProcessListener {
	void onPendingOrderSelected(PendingOrder pendingOrder);
}
