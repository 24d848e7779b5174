/*
 * Deletes files in session mode. Both constructors pass sessionMode true and set
 * physicalPasswordSign and sessionId, so the base sends the sign password as sPasswordFisico and
 * adds sIdSession when it is non-empty. The longer constructor also sets randomNumber.
 */
package com.rensatec.netcashar.modules.signatures_and_files.operations;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.model.Order;

import java.util.List;

public  class DeleteFileSessionOperation extends DeleteFileBaseOperation {

	public DeleteFileSessionOperation(AppComponents components, List<Order> orders,
		String password, String physicalPassword, String sessionId, String nif, String reference) {
		super(components, orders, password, nif, reference, true);
		this.physicalPasswordSign = physicalPassword;
		this.sessionId = sessionId;
	}

	public DeleteFileSessionOperation(AppComponents components, List<Order> orders,
		String randomNumber, String password, String physicalPassword,  String sessionId, String nif, String reference) {
		super(components, orders, password, nif, reference, true);
		this.randomNumber = randomNumber;
		this.physicalPasswordSign = physicalPassword;
		this.sessionId = sessionId;
	}
}
