/*
 * Single-method callback that receives three razonSocial strings for a transfer together.
 */
package com.rensatec.netcashar.modules.operations.selection;

public interface TransferDataListener {
	void setRazonSocials(String razonSocialCuentaOrigen, String razonSocialBancoDestino, String razonSocialDestino);
}
