/*
 * Routes posted data to listeners registered under a notification name and token, and can switch a
 * listener into a store that buffers posts for later replay. Two shared tables hold the state.
 * listeners maps notification to token to a vector of targets, and storedNotifications maps store
 * id to notification to token to the last data posted. The usual flow is addListener, then
 * postNotificationForToken. registerStore swaps a listener for its store id so that posts are
 * saved by storeNotification, and deliverStoredNotificationsTo replays them and drops the store.
 * Most public methods synchronize on the instance, and every notificationPosted callback runs
 * while that lock is held.
 */
package app.notification;

import app.log2.Logger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NotificationCenter {
	
	/**
	 * Receives the notification name and data for each delivery; the token the post was addressed
	 * to is not passed along.
	 */
	public interface NotificationListener {
		public void notificationPosted(String notification,Object data);
	}
	
	private Logger logger;

	/**
	 * A target is either a NotificationListener or a String store id that registerStore put in its
	 * place; vectors emptied by removeListener stay in the table.
	 */
	private Hashtable<String, Hashtable<String, Vector<Object>>> listeners;
	/**
	 * Only the latest data per store, notification and token is kept, because a repeat post
	 * replaces the earlier value.
	 */
	private Hashtable<String, Hashtable<String, Hashtable<String, Object>>> storedNotifications;

	public NotificationCenter(Logger logger) {
		this.logger = logger;
		this.listeners = new Hashtable<String, Hashtable<String, Vector<Object>>>();
		this.storedNotifications = new Hashtable<String, Hashtable<String, Hashtable<String,Object>>>();
	}

	/**
	 * Replays one stored entry to target. With stopNotifying it also drops both target and the
	 * store id from this notification and token, so neither receives nor stores later posts there.
	 */
	private void postNotification(String notification, String token, Object data, NotificationListener target, String storeId, boolean stopNotifying) {
		logger.log("NotificationCenter","Posting notification: " + notification + ", token: " + token + ", for listener: " + target + ", from storeId: " + storeId);

		if( notification != null && token != null && target != null ) {
			target.notificationPosted(notification,data);

			if( stopNotifying ) {
				this.removeListener(notification,token,target);
				this.removeListener(notification,token,storeId);
			}
		}
	}

	/**
	 * Live delivery path used by postNotificationForToken. With stopNotifying the listener is
	 * removed from this notification and token right after its callback returns, which makes the
	 * registration one-shot.
	 */
	private void notifyTarget(String notification, String token, Object data, NotificationListener target, boolean stopNotifying) {
		logger.log("NotificationCenter","Posting notification: " + notification + ", token: " + token + ", for listener: " + target);
		
		if( notification != null && token != null && target != null ) {
			target.notificationPosted(notification,data);

			if( stopNotifying ) {
				this.removeListener(notification,token,target);
			}
		}
	}

	private void storeNotification(String storeId, String notification, String token, Object data) {
		logger.log("NotificationCenter","Storing notification for storeId: " + storeId + ", notification: " + notification + ", token: " + token);
		
		if( storeId != null && notification != null && token != null ) {

			// Missing levels of the store table are created on demand. Hashtable rejects null
			// values, so null data makes put throw NullPointerException.
			Hashtable<String, Hashtable<String, Object>> storedNotifications = this.storedNotifications.get(storeId);
			Hashtable<String, Object> storedTokens;
			if( storedNotifications != null ) {
				storedTokens = storedNotifications.get(notification);
				if( storedTokens != null ) {
					storedTokens.put(token,data);
				}
				else {
					storedTokens = new Hashtable<String,Object>();
					storedTokens.put(token,data);
					storedNotifications.put(notification,storedTokens);
				}
			}
			else {
				storedNotifications = new Hashtable<String, Hashtable<String,Object>>();
				storedTokens = new Hashtable<String,Object>();
				storedTokens.put(token,data);
				storedNotifications.put(notification,storedTokens);
				this.storedNotifications.put(storeId, storedNotifications);
			}
		}
	}

	/**
	 * Built from the class name and hashCode, so the same listener object yields the same id on
	 * every call; a null target gives a null id.
	 */
	private String createStoreId( NotificationListener target ) {
		if( target != null ) {
			return "com.example.blocks.xhclient.notifications.storeid." + target.getClass().getName() + "." + target.hashCode();
		}
		return null;
	}
	
	/**
	 * A null token does nothing, a null notification applies the removal under every notification,
	 * and a null target clears all targets of the token. Matching uses equals, so a store id
	 * String matches by value.
	 */
	private synchronized void removeListener(String notification, String token, Object target) {
		if( token != null ) {
			if( notification != null ) {
				Hashtable<String, Vector<Object>> notificationTokens = this.listeners.get(notification);
				if( notificationTokens != null ) {
					Vector<Object> targets = notificationTokens.get(token);
					if( targets != null ) {
						if( target != null ) {
							if( targets.contains(target) ) {
								targets.removeElement(target);
							}
						}
						else {
							targets.clear();
						}
					}					
				}
			}
			else {
				Enumeration<String> e = this.listeners.keys();
				while( e.hasMoreElements() ) {
					String anyNotification = e.nextElement();
					Hashtable<String, Vector<Object>> notificationTokens = this.listeners.get(anyNotification);
					if( notificationTokens != null ) {
						Vector<Object> targets = notificationTokens.get(token);
						if( targets != null ) {
							if( target != null ) {
								if( targets.contains(target) ) {
									targets.removeElement(target);
								}
							}
							else {
								targets.clear();
							}
						}					
					}
				}
			}
		}
	}

	/**
	 * Adds a token once for every notification under which listener is registered with it, so the
	 * list can repeat. With listener under ("a","t1") and ("b","t1"), the result is ["t1","t1"].
	 * With soleTarget, a token counts only where listener is its only target.
	 */
	public synchronized ArrayList<String> getRegisteredTokens(NotificationListener listener, boolean soleTarget) {
		logger.log("NotificationCenter","getRegisteredTokens");

		ArrayList<String> tokens = new ArrayList<String>();

		if( listener != null ) {
			Enumeration<String> e = this.listeners.keys();
			while( e.hasMoreElements() ) {
				String notification = e.nextElement();
				Hashtable<String, Vector<Object>> notificationTokens = this.listeners.get(notification);
				if( notificationTokens != null ) {
					Enumeration<String> ee = notificationTokens.keys();
					while( ee.hasMoreElements() ) {
						String token = ee.nextElement();
						Vector<Object> targets = notificationTokens.get(token);
						if( targets != null ) {
							if( targets.contains(listener) ) {
								if( soleTarget ) {
									if (targets.size() == 1) {
										tokens.add(token);
									}
								}
								else {
									tokens.add(token);
								}
							}
						}					
					}
				}
			}
		}

		return tokens;
	}
	
	/**
	 * Reaches only targets registered under this exact notification and token pair; an unknown
	 * pair is logged and otherwise ignored.
	 */
	public synchronized void postNotificationForToken(String notification, String token, Object data, boolean stopNotifying) {
		logger.log("NotificationCenter","Trying to post notification: " + notification + ", token: " + token);
	
		if( notification != null && token != null ) {
			Hashtable<String, Vector<Object>> notificationTokens = this.listeners.get(notification);
			if( notificationTokens != null ) {
				Vector<Object> targets = notificationTokens.get(token);
				if( targets != null ) {
				
					// Targets are copied out first because notifyTarget with stopNotifying removes
					// entries from targets during the loop, which would shift indexes and skip
					// listeners.
					Vector<NotificationListener> listenerTargets = new Vector<NotificationListener>();
					Vector<String> storeIds = new Vector<String>();
					
					int n = targets.size();

					for( int i = 0; i < n ; i++ ) {
						Object target = targets.get(i);
						logger.log("NotificationCenter","Registered target: " + target);
						if( target instanceof NotificationListener ) {
							listenerTargets.addElement((NotificationListener) target);
						}
						else if( target instanceof String ) {
							storeIds.addElement((String) target);
						}
					}

					n = listenerTargets.size();

					if( n > 0 ) {
						for( int i = 0; i < n ; i++ ) {
							NotificationListener target = listenerTargets.elementAt(i);

							// All listeners are called before any store saves the data.
							this.notifyTarget(notification,token,data,target,stopNotifying);
						}
					}
					else {
						logger.log("NotificationCenter","No listeners registered to post notification");
					}

					n = storeIds.size();				

					if( n > 0 ) {
						for( int i = 0; i < n ; i++ ) {
							String storeId = storeIds.elementAt(i);
							// stopNotifying does not touch store ids here, so a store keeps
							// buffering until its data is replayed with removal or the store is
							// unregistered.
							this.storeNotification(storeId,notification,token,data);
						}
					}
					else {
						logger.log("NotificationCenter","No stores registered to store notification");
					}
				}
				else {
					logger.log("NotificationCenter","No targets registered for token: " + token);
				}
			}
			else {
				logger.log("NotificationCenter","No tokens registered for notification: " + notification);
			}
		}
	}

	/**
	 * Replays with removal, so newTarget and storeId leave each notification and token that had
	 * stored data.
	 */
	public void deliverStoredNotifications(String storeId, NotificationListener target) {
		deliverStoredNotificationsTo(storeId,target,true);
	}

	/**
	 * Calls newTarget once per stored token, in Hashtable enumeration order rather than posting
	 * order. A null storeId or newTarget does nothing, not even discarding the store.
	 */
	public synchronized void deliverStoredNotificationsTo(String storeId, NotificationListener newTarget, boolean removeAfterDelivery) {

		if( storeId != null && newTarget != null ) {

			Hashtable<String, Hashtable<String, Object>> storedNotifications = this.storedNotifications.get(storeId);

			if( storedNotifications != null ) {
				Enumeration<String> e = storedNotifications.keys();

				while( e.hasMoreElements() ) {
					String notification = e.nextElement();
					Hashtable<String, Object> storedTokens = storedNotifications.get(notification);
					Enumeration<String> ee = storedTokens.keys();

					while( ee.hasMoreElements() ) {
						String token = ee.nextElement();
						Object data = storedTokens.get(token);
						// Removals done by postNotification edit only the listeners table, so the
						// enumerations over the stored tables here stay valid.
						this.postNotification(notification,token,data,newTarget,storeId,removeAfterDelivery);
					}
				}
			}
		
			// The stored data is dropped whether or not removeAfterDelivery is set. Without
			// removal the store id stays registered, and later posts start a fresh store.
			this.storedNotifications.remove(storeId);
		}
	}

	/**
	 * Null arguments are ignored, and a target already present under the pair is not added twice.
	 */
	public synchronized void addListener(String notification, String token, NotificationListener target) {
		if( notification != null && token != null && target != null ) {
			Hashtable<String, Vector<Object>> notificationTokens = this.listeners.get(notification);
			
			if( notificationTokens != null ) {
				Vector<Object> targets = notificationTokens.get(token);
				if( targets != null ) {
					if( !targets.contains(target) ) {
						targets.addElement(target);
					}					
				}				
				else {
					targets = new Vector<Object>();
					targets.addElement(target);
					notificationTokens.put(token, targets);
				}
			}
			else {
				notificationTokens = new Hashtable<String, Vector<Object>>();
				Vector<Object> targets = new Vector<Object>();
				targets.addElement(target);
				notificationTokens.put(token, targets);
				this.listeners.put(notification,notificationTokens);
			}
		}
	}

	/**
	 * Replaces every registration of target with its store id, after which target gets no live
	 * callbacks for those pairs and posts to them are saved instead. A target under two pairs has
	 * both converted to one shared id. Returns the id only if at least one registration was found;
	 * otherwise it returns null and nothing changes.
	 */
	public synchronized String registerStore( NotificationListener target ) {
		logger.log("NotificationCenter","registerStorage");

		String storeId = this.createStoreId(target);
		boolean hasToken = false;

		if( target != null ) {
			Enumeration<String> e = this.listeners.keys();

			while( e.hasMoreElements() ) {
				String notification = e.nextElement();
				Hashtable<String, Vector<Object>> notificationTokens = this.listeners.get(notification);
				if( notificationTokens != null ) {
					Enumeration<String> ee = notificationTokens.keys();
					while( ee.hasMoreElements() ) {
						String token = ee.nextElement();
						Vector<Object> targets = notificationTokens.get(token);
						if( targets != null ) {
							if( targets.contains(target) ) {
								logger.log("NotificationCenter","registerStorage requires store id, notification = " + notification + " , token = " + token + " , listener = " + target.toString() + ", storeId = " + storeId);
								targets.remove(target);
								targets.add(storeId);
								hasToken = true;
							}
						}
					}
				}
			}
		}

		return hasToken?storeId:null;
	}

	/**
	 * Each returned token is removed with a null notification, so the target leaves that token
	 * under every notification; a repeated token just repeats a removal that finds nothing.
	 */
	public void unregisterListener(NotificationListener target) {
		for( String token : this.getRegisteredTokens(target,false) ) {
			this.removeListener(null,token,target);
		}
	}

	/**
	 * Drops storeId from every pair without registering a replacement, and discards its
	 * undelivered data.
	 */
	public synchronized void unregisterAllStores(String storeId) {
		unregisterStore(storeId,null);
	}
	
	/**
	 * Removes storeId from every token holding it, optionally registers newTarget there
	 * instead, and discards undelivered data for storeId.
	 */
	public synchronized void unregisterStore(String storeId, NotificationListener newTarget) {
		if( storeId != null ) {							
			Vector<String> notificationStores = new Vector<String>();
			Vector<String> tokenStores = new Vector<String>();
			
			Enumeration<String> e = this.listeners.keys();

			while( e.hasMoreElements() ) {
				String notification = e.nextElement();
				Hashtable<String, Vector<Object>> notificationTokens = this.listeners.get(notification);
				if( notificationTokens != null ) {
					Enumeration<String> ee = notificationTokens.keys();
					while( ee.hasMoreElements() ) {
						String token = ee.nextElement();
						Vector<Object> targets = notificationTokens.get(token);
						if( targets != null ) {
														
							int n = targets.size();
							for( int i = 0; i < n; i++ ) {
								Object anyTarget = targets.get(i);
								if( storeId.equals(anyTarget) ) {
									// One pair is recorded per matching target. removeListener
									// and addListener both tolerate a repeat.
									notificationStores.add(notification);
									tokenStores.add(token);
								}
							}
						}
					}
				}
			}
			
			// Edits happen only after the scan, so no target vector is changed while it is being
			// indexed.
			int n = notificationStores.size();
			
			for( int i = 0; i < n; i++ ) {
				String notification = notificationStores.get(i);
				String token = tokenStores.get(i);
				
				this.removeListener(notification,token,storeId);
				if( newTarget != null ) {
					this.addListener(notification,token,newTarget);					
				}
			}
			
			this.storedNotifications.remove(storeId);				

		}
	}
}
