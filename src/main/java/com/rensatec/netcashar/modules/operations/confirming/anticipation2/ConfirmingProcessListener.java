/*
 * Callbacks the confirming process uses to report finished work: workCompleted calls one per work
 * id, passing clients, disclaimers or the order reference where there is data, and
 * onAnticipationsLoaded also fires after a sort change.
 */
package com.rensatec.netcashar.modules.operations.confirming.anticipation2;

import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.ConfirmingClient;
import com.rensatec.netcashar.model.Disclaimer;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener interface for the Confirming module process.
 */
public interface ConfirmingProcessListener extends ProcessListener {

	public void onDetailLoaded();
	public void onProvidersLoaded();
	public void onDisclaimersLoaded(List<Disclaimer> disclaimers);
	public void onAnticipationsLoaded();
	public void onRequestProcessed(String referenceNumber);
	public void onClientsLoaded(final ArrayList<ConfirmingClient> clients);
}
