/*
 * Declares a callback that receives an SMS sender's phone number and message text.
 */
package com.rensatec.netcashar.io.receivers;

public interface SMSHandler {

	void smsReceived(String phoneNumber, String text);
}
