/*
 * Single-method callback that hands one razonSocialBanco string to its implementer.
 */
package com.rensatec.netcashar.modules.operations.selection;

public interface MessageListener {
	void setRazonSocialBanco(String razonSocialBanco);
}
