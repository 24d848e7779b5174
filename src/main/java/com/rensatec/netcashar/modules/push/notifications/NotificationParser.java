/*
 * Turns a JSON array of notification objects into LocalizedMessage entries, taking content, title
 * and extra from each object.
 */
package com.rensatec.netcashar.modules.push.notifications;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.message.LocalizedMessage;

public class NotificationParser
{


	/**
	 * Returns null when the text is not a valid JSON array and an empty list for an empty array.
	 * Entries that are not objects are skipped, and missing keys come back from optString as empty
	 * strings.
	 */
	public static ArrayList<LocalizedMessage> parseNotifications(Context context, String notificationsJson)
	{
		ArrayList<LocalizedMessage> ret = null;

		try {

			JSONArray arr = new JSONArray(notificationsJson);

			ret = new ArrayList<LocalizedMessage>();
			final int size = arr.length();

			for (int i = 0; i < size; ++i) {

				JSONObject obj = arr.optJSONObject(i);

				if (obj != null) {

					String content = obj.optString("content");
					String title = obj.optString("title");
					String extra = obj.optString("extra");


					ret.add(new LocalizedMessage(context, content, title, extra, null, null));

				}
			}
		}
		catch (JSONException ex) {
			Log.e("NotificationParser", "Could not parse notifications payload", ex);

		}

		return ret;
	}

}
