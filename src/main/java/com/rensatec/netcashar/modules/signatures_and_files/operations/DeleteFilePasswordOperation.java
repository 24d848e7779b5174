/*
 * Deletes files in password mode. Both constructors pass sessionMode false and set
 * physicalPassword, which the base sends as sPasswordFisico together with the CTK01 or FTK01 code.
 * The second constructor, which takes randomNumber before password, also sets randomNumber;
 * otherwise that field is sent as an empty string.
 */
package com.rensatec.netcashar.modules.signatures_and_files.operations;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.model.Order;

import java.util.List;

public class DeleteFilePasswordOperation extends DeleteFileBaseOperation {

	public DeleteFilePasswordOperation (AppComponents components, List<Order> orders,
		String password, String physicalPassword, String nif, String reference){
		super(components, orders, password, nif, reference, false);
		this.physicalPassword = physicalPassword;
	}
	public DeleteFilePasswordOperation(AppComponents components, List<Order> orders,
		String randomNumber, String password, String physicalPassword, String nif, String reference) {
		super(components, orders, password, nif, reference, false);
		this.randomNumber = randomNumber;
		this.physicalPassword = physicalPassword;
	}
}
