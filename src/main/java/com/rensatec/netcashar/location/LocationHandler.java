/*
 * Implements the platform location callbacks with empty bodies, so every location and provider
 * update it receives is ignored.
 */
package com.rensatec.netcashar.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class LocationHandler implements LocationListener {
	
	public LocationHandler() {
		super();
	}

	// Always throws a NullPointerException
	public void requestLocation() {
		throw null;
	}
	
	/**
	 * The argument is neither stored nor forwarded.
	 */
	public void onLocationChanged(Location location) {
		
	}

	public void onProviderDisabled(String provider) {
		
	}

	public void onProviderEnabled(String provider) {
		
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}
