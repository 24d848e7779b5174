/*
 * Message user fixed to UserType.RECEIVER; all other constructor arguments pass unchanged to
 * MessageUser in the same order.
 */
package com.rensatec.netcashar.model;

public class Receiver extends MessageUser {

	public Receiver(Boolean companyName, Integer personType, String firstSurname, Boolean secondSurname, String nameString, Integer paymentMethod, Integer numRegistry, Boolean waitingConfirmation) {
		super(UserType.RECEIVER, companyName, personType, firstSurname, secondSurname, nameString, paymentMethod, numRegistry, waitingConfirmation);
	}

}
