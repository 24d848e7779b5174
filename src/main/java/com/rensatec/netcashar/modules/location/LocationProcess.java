package com.rensatec.netcashar.modules.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.location.LocationObserver;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.modules.poi.model.GeoPoint;

import java.util.ArrayList;

/**
 * Process that passes "LocateUser" results to an attached LocationListener2 and stores found
 * locations in the session.
 */
public class LocationProcess extends BaseNetCashProcess implements LocationObserver {
	
	// Current location
	private GeoPoint location;
	// Flags
	private boolean locationRequested;
	
	//=====================
	// C O N S T R U C T O R
	//=====================

	/**
	 * Constructor 
	 */
	public LocationProcess() {
		// Super
		super();
		// Setup ID.
		id = "LocationProcess";
		// Initialize
		location = null;
		locationRequested = false;
	}
	
	/**
	 * Returns null when the attached listener is not a LocationListener2, and in that case
	 * workCompleted drops every result.
	 */
	private LocationListener2 getLocationListener() {
		// Listener
		ProcessListener listener = this.listener;
		// Check
		return (listener instanceof LocationListener2 ? (LocationListener2) listener : null);
	}

	//===============================
	// M E T H O D S
	//===============================

    public synchronized void attachListener(LocationListener2 listener) {
        super.attachToListener(listener);
    }

	/**
	 * Gets loaded location.
	 */
	public GeoPoint getLocation() {
		return location;
	}
	
	/**
	 * Reset current location process.
	 */
	public void reset() {
		// Reset
		clearStatusHistory();
		// Set initial status
		setStatus(IDLE_STATUS);
		// Initialize
		location = null;
		// Clearing the flag lets the next failed lookup call onLocationUnavailable again.
		locationRequested = false;
	}

	@Override
	public int getProcessTitle() {
		return R.string.locator;
	}

	@Override
	public int getProcessResource() {
		// Zero means no resource. Android never gives a valid resource id the value 0.
		return 0;
	}

	/**
	 * No action required.
	 */
	public void onPause() {
		
	}
	
	/**
	 * Looks the user up with the platform's last known fix, from any enabled provider; none, or no
	 * permission to ask, counts as unavailable.
	 */
	public void locateUser() {
		startWork("LocateUser", null);
		Object result = Boolean.FALSE;
		NetCashApplication app = getNetCashApplication();
		LocationManager manager = app != null ? (LocationManager) app.getSystemService(Context.LOCATION_SERVICE) : null;
		try {
			for (String provider : manager != null ? manager.getProviders(true) : new ArrayList<String>()) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null) {
					result = new GeoPoint((float) fix.getLatitude(), (float) fix.getLongitude());
					break;
				}
			}
		} catch (SecurityException e) {
			// Location not allowed: unavailable
		}
		notifyWorkCompleted("LocateUser", result);
	}

	public void unregister() {
    	// Get application
    	NetCashApplication app = getNetCashApplication();
    	// Check
    	if (app != null) {
    		// Does nothing when no application instance is available.
    		app.notifyEvent(this);
    	}
	}

	//============================
	// CALLBACK C O N F I G
	//============================
	
	
	/**
     * The work performed by this process has been completed. The notification is used to update
     * the pertinent controls.
     * @param notificationId Notification completed.
     * @param obData Business oobject
     */
	@Override
	protected void workCompleted(String notificationId, Object obData) {
	    LocationListener2 listener = getLocationListener();
	    if (listener!=null && notificationId!=null) {
	    	// The status goes back to IDLE_STATUS, the same value reset uses, before the result is
	    	// handled.
	    	if ("LocateUser".equals(notificationId))
	    	{
	    		// Reset status
	    		setStatus(IDLE_STATUS);
	    		// Check
	    		if (obData instanceof Boolean) {
	    			boolean result = ((Boolean) obData).booleanValue();
	    			// Only the first false result after construction or reset notifies the
	    			// listener. Later failures are silent until reset.
	    			if (!result && !locationRequested) {
	    				// Change flag
	    				locationRequested = true;
	    				// Call subclass method
	    				listener.onLocationUnavailable();
	    			}
	    		} 
	    		else if (obData instanceof GeoPoint)
	    		{
	    			// Check location
	    			location = (GeoPoint) obData;
	    			// Update listener
	    			listener.onLocationFound(location);
	    			// Update session info
	    			Session session = getSession();
	    			if (session != null) {
	    				// The listener is told before the session is updated. With no session,
	    				// only the listener learns the location.
	    				session.setLocation(location);
				    }
				}
			}
	    }
	}

    
}
