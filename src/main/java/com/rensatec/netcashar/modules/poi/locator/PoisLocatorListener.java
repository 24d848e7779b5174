/*
 * Callback contract for the POI locator: adds notices for a missing location, a found sensor
 * location, loaded POIs and geocoded addresses to the generic process listener.
 */
package com.rensatec.netcashar.modules.poi.locator;

import android.location.Address;

import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.modules.poi.model.GeoPoint;
import com.rensatec.netcashar.modules.poi.model.Poi;

import java.util.List;

public interface PoisLocatorListener extends ProcessListener {

  void onLocationUnavailable();

  void onLocationFound(GeoPoint sensorLocation);

  void onPoisLoaded(List<Poi> pois);

  void onAddressesLoaded(List<Address> addresses);
}
