/*
 * Queues push notifications waiting to be handled and maps each message's action string to a
 * screen type. Callers add parsed messages, then peek at or poll a single PushMessage summary;
 * polling empties the queue, and two or more pending messages collapse into a generic alert-list
 * result. addNotifications, pollNotification and peekLastNotification all synchronize on the list
 * itself.
 */
package com.rensatec.netcashar.modules.push.notifications.process;

import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;

import java.util.ArrayList;

import app.message.LocalizedMessage;

public class PushProcess extends BaseNetCashProcess
{

	/**
	 * Pending messages; the list object also serves as the lock.
	 */
	private final ArrayList<LocalizedMessage> pendingNotifications;


	public PushProcess()
	{
		Tools.logWarning("PushProcess", "Constructor, pending messages is empty ");
		this.pendingNotifications = new ArrayList<LocalizedMessage>();
	}


	/**
	 * Screens a push can lead to; parsePushType picks one from the action code.
	 */
	public static enum PushType
	{
		GlobalPosition,

		SignaturesAndFiles_NewPendingOrder,
		SignaturesAndFiles_NewPendingFile,
		SignaturesAndFiles_NewAuditorPendingOrder,
		SignaturesAndFiles_NewAuditorPendingFile,
		SignaturesAndFiles_NewRejectedFile,

		UserAdministration_UserDetail,
		UserAdministration_ValidationPending,
		UserAdministration_UserList,

		Messages_MessageDetail,
		
		Alerts_AlertList
	}

	/**
	 * Result of reading a notification: type is null for an unknown code, and detail holds the
	 * trimmed text after the first comma, if any.
	 */
	public static class PushMessage
	{
		public PushType type;
		public String detail;
	}

	/**
	 * Splits the action on commas and matches the trimmed first field against fixed codes, where
	 * several codes can map to the same type. Null input or an unknown code returns null. Example:
	 * "04001, 77" yields Messages_MessageDetail.
	 */
	public static PushType parsePushType(String action)
	{
		if (action != null) {

			final String[] arr = action.split(",");
			if (arr != null && arr.length > 0) {

				final String actionType = arr[0].trim();

				if ("03001".equals(actionType))
					return PushType.GlobalPosition;
				else if ("01001".equals(actionType))
					return PushType.SignaturesAndFiles_NewPendingOrder;
				else if ("01002".equals(actionType))
					return PushType.SignaturesAndFiles_NewPendingFile;
				else if ("01003".equals(actionType))
					return PushType.SignaturesAndFiles_NewAuditorPendingOrder;
				else if ("01004".equals(actionType))
					return PushType.SignaturesAndFiles_NewAuditorPendingFile;
				else if ("01005".equals(actionType))
					return PushType.SignaturesAndFiles_NewRejectedFile;
				else if ("02002".equals(actionType))
					return PushType.UserAdministration_UserDetail;
				else if ("02006".equals(actionType))
					return PushType.UserAdministration_UserDetail;
				else if ("02008".equals(actionType))
					return PushType.UserAdministration_ValidationPending;
				else if ("02001".equals(actionType))
					return PushType.UserAdministration_ValidationPending;
				else if ("02003".equals(actionType))
					return PushType.Alerts_AlertList;
				else if ("02004".equals(actionType))
					return PushType.Alerts_AlertList;
				else if ("02005".equals(actionType))
					return PushType.Alerts_AlertList;
				else if ("02007".equals(actionType))
					return PushType.Alerts_AlertList;
				else if ("04001".equals(actionType))
					return PushType.Messages_MessageDetail;
				else if ("00000".equals(actionType))
					return PushType.Alerts_AlertList;

			}

		}
		return null;
	}


	/**
	 * Ignores null messages. addNotifications calls it while holding the list lock.
	 */
	public void addNotification(LocalizedMessage notification)
	{
		if (notification != null && pendingNotifications != null)
			pendingNotifications.add(notification);
	}

	public void addNotifications(ArrayList<LocalizedMessage> toAdd)
	{
		if (toAdd != null) {

			Tools.logWarning("PushProcess", "addNotifications " + toAdd.size());


			// The lock is held for the whole batch, so a concurrent poll or peek sees either none
			// of it or all of it.
			synchronized (pendingNotifications) {

				for (LocalizedMessage message : toAdd) {

					addNotification(message);
				}

			}

		}
	}

	/**
	 * Returns null with nothing pending, the converted message with exactly one, and a bare
	 * Alerts_AlertList message with no detail for two or more. The list is cleared in every case,
	 * so each notification is handled once.
	 */
	public PushMessage pollNotification()
	{
		PushMessage ret = null;

		Tools.logWarning("PushProcess", "getAndRemoveNotification ");

		synchronized (pendingNotifications) {

			final int count = pendingNotifications.size();
			if (count > 1) {

				ret = new PushMessage();
				ret.type = PushType.Alerts_AlertList;

			} else if (count == 1) {

				ret = toPushMessage(pendingNotifications.get(0));

			}

			pendingNotifications.clear();
		}

		return ret;
	}

	/**
	 * Gives the same result as pollNotification but leaves the list untouched, so it can be called
	 * repeatedly; with one message pending, count - 1 is index 0.
	 */
	public PushMessage peekLastNotification()
	{
		PushMessage ret = null;

		synchronized (pendingNotifications) {

			final int count = pendingNotifications.size();
			if (count > 0) {
				if (count > 1) {

					ret = new PushMessage();
					ret.type = PushType.Alerts_AlertList;

				} else {

					ret = toPushMessage(pendingNotifications.get(count - 1));

				}
			}

		}

		return ret;
	}


	/**
	 * Example: "01002, 15" gives type SignaturesAndFiles_NewPendingFile and detail "15". With no
	 * comma the detail stays null, a null action leaves both fields null, and a null message
	 * returns null.
	 */
	private static PushMessage toPushMessage(LocalizedMessage message)
	{
		PushMessage ret = null;

		if (message != null) {

			ret = new PushMessage();

			final String body = message.getBody();
			final String title = message.getTitle();

			final String action = message.getAction();
			if (action != null) {

				final String[] arr = action.split(",");

				if (arr != null) {

					if (arr.length > 0) {
						ret.type = parsePushType(action);
					}

					if (arr.length > 1) {
						ret.detail = arr[1].trim();
					}

				}
			}

		}

		return ret;
	}

	public int getPendingCount()
	{
		return pendingNotifications.size();
	}

	@Override
	public int getProcessResource()
	{
		return 0;
	}

	@Override
	public int getProcessTitle()
	{
		return 0;
	}

	@Override
	protected void workCompleted(String method, Object result)
	{
	}

}
