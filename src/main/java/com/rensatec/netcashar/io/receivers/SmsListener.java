/*
 * Receives SMS broadcasts and forwards each message part's sender and body to the application
 * singleton. onReceive drops any intent whose action differs from the SMS-received action that
 * getSmsReceivedConstant picks for the running API level. It then decodes every entry of the
 * "pdus" extra and calls NetCashApplication.onSmsReceived once per entry.
 */
package com.rensatec.netcashar.io.receivers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.util.Tools;

public class SmsListener extends BroadcastReceiver {
	
	public interface SmsReceivedListener {
		
		void onSmsReceived(String phoneNumber, String text);
	}
	
	private static final String TAG = SmsListener.class.getName();
	
	public static String getSmsReceivedConstant() {
		// Telephony.Sms.Intents exists only from API 19, so older levels use the literal action
		// string, which has to stay identical to that constant.
		if (Build.VERSION.SDK_INT < 19) { 
			return doGetSmsReceivedActionName();
		} else {
			return doGetSmsReceivedActionName19();
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (! getSmsReceivedConstant().equals(intent.getAction())) {
			return;
		}
		final Bundle bundle = intent.getExtras();
		if (bundle != null) {
			try {
				// Each "pdus" entry is the byte array of one message part, so a multi-part SMS
				// reaches the application as several separate calls rather than one joined text.
				Object[] pdusObj = (Object[]) bundle.get("pdus");
				if (pdusObj != null) {
					SmsMessage[] msgs = new SmsMessage[pdusObj.length];
					for (int i = 0; i < pdusObj.length; i++) {
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
						String phoneNumber = msgs[i].getOriginatingAddress();
						String messageBody = msgs[i].getMessageBody();
						
						NetCashApplication application = NetCashApplication.getInstance();
						// If getInstance returns null, this part is dropped without any notice.
						if (application != null) {
							application.onSmsReceived(
									phoneNumber, messageBody);
						}
					}
				}
			} catch (Exception e) {
				// Any failure, such as a bad cast or a malformed PDU, is logged and also stops
				// processing of the PDUs that follow it.
				Tools.logError(TAG, e);
			}
		}
	}

	/**
	 * Called only when SDK_INT is 19 or higher, and the TargetApi annotation tells lint that the
	 * newer constant is reached only on those levels.
	 */
	@TargetApi(19)
	private static String doGetSmsReceivedActionName19() {
		return Telephony.Sms.Intents.SMS_RECEIVED_ACTION;
	}

	private static String doGetSmsReceivedActionName() {
		return "android.provider.Telephony.SMS_RECEIVED";
	}

}
