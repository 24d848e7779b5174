package com.rensatec.netcashar.modules.location;

import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.modules.poi.model.GeoPoint;

/**
 * Listener for a user location process.
 *
 */
public interface LocationListener2 extends ProcessListener {

	/**
	 * Called when a new location has been determined.
	 * @param location Geographical coordinates.
	 */
	public void onLocationFound(GeoPoint location);
	
	/**
	 * Called when location is not available.
	 */
	public void onLocationUnavailable();
}
