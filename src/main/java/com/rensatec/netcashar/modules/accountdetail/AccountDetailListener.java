package com.rensatec.netcashar.modules.accountdetail;

import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.BankAccountMovement;

/**
 * Listener de eventos para la clase AccountDetailProcess.
 * Define en su interfaz los métodos requeridos para la 
 * notificación del proceso.
 */
public interface AccountDetailListener extends ProcessListener {

	/**
	 * Evento generado cuando los conceptos de una cuenta
	 * son recibidos. 
	 */
	public void onConceptsLoaded();

	/**
	 * Evento generado cuando los movimientos de una cuenta
	 * son recibidos o reordenados.
	 */
	public void onTransactionsLoaded();

	/**
	 * Evento generado cuando los datos PDF del movimiento son recibidos.
	 */
	public void onPdfDetailLoaded();

	/**
	 * Evento generado cuando el detalle del movimiento
	 * seleccionado es recibido.
	 */
	public void onMovementDetailLoaded(BankAccountMovement movement);
}
