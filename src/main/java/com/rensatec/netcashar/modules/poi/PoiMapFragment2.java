/*
 * Shows the POIs of the parent PoiMapFragment as markers on a Google map and positions the camera
 * over them. Each refreshMap call waits for the map through getMapAsync and applies a one-time
 * setup that forwards map events to the parent. It then redraws every marker from the parent's
 * PoisLocatorProcess and, when asked, fits the camera to the POIs and the user's sensor location.
 * The parent is captured in onCreate, and onCreateView wraps the map view so key, trackball and
 * touch-down events report user interaction to the parent before the map handles them. Marker ids
 * map back to POIs so the parent can resolve a clicked marker through getPoiForMarker.
 */
package com.rensatec.netcashar.modules.poi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.util.ValueLookup;
import com.rensatec.netcashar.modules.poi.locator.PoisLocatorProcess;
import com.rensatec.netcashar.modules.poi.model.GeoPoint;
import com.rensatec.netcashar.modules.poi.model.Poi;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Hashtable;

/** Map showing the POIs of the parent PoiMapFragment.
 */
public class PoiMapFragment2 extends SupportMapFragment {

	/**
	 * Parent screen, set only when the parent fragment is a PoiMapFragment; while it is null, no
	 * listeners are installed and no POIs are collected.
	 */
	private PoiMapFragment screen = null;
	/**
	 * Set by the first onMapReady so listeners and UI settings are applied once, however often
	 * refreshMap runs.
	 */
	private boolean mapInitialized = false;

	/**
	 * POIs currently drawn; emptied and refilled by every updatePois, then read by the camera
	 * code.
	 */
	private ArrayList<Poi> pois = new ArrayList<Poi>();
	/**
	 * Marker id to POI, rebuilt together with the markers, so ids from an earlier refresh no
	 * longer resolve.
	 */
	private Hashtable<String, Poi> poiByMarker = new Hashtable<String, Poi>();
	/**
	 * When true, the user's sensor location gets a marker and takes part in camera placement.
	 */
	private boolean followUser = true;

	//call it when the Poi data have changed and new Poi data must be loaded 
	public void refreshMap(final boolean moveCamera) {
		// The callback runs once the map exists; markers are redrawn on every call, while the
		// camera moves only when moveCamera is true.
		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				if (map != null) {
					if (!mapInitialized) {
						mapInitialized = true;
						initializeMap(map);
					}
					
					updatePois(map);					
					if (moveCamera) {
						updateCamera(map);
					}
				}
			};
		});
	}

	//creates the initial map settings
	private void initializeMap(GoogleMap map) {
		Tools.logWarning("PoiMapFragment", "initializeMap");
		if (map != null && screen != null) {
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			// user interaction events are forwarded to the screen
			map.setOnMapClickListener(screen);
			map.setOnMarkerClickListener(screen);
			map.setOnCameraChangeListener(screen);
			map.setInfoWindowAdapter(screen.createInfoWindowAdapter());
			map.setOnInfoWindowClickListener(screen);

			// The built-in location layer and its button stay off; the user position is drawn as
			// an ordinary marker by addUserMarker instead.
			map.setMyLocationEnabled(false);
			map.setTrafficEnabled(false);
			
			UiSettings uiSettings = map.getUiSettings();
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setZoomControlsEnabled(false);
			uiSettings.setCompassEnabled(false);

			//let the fragment update the views according to the map data
			screen.updateSelectedPoiView();
		}
	}

	/**
	 * Returns the half-extent of a box centered on theCenter: per axis, the largest absolute
	 * degree offset of any POI or of theSpan from theCenter, or null if either point is null. E.g.
	 * center (0,0) with POIs at (0.01,-0.03) and (-0.02,0.01) gives (0.02,0.03).
	 */
	private LatLng computeSpan(LatLng theSpan, LatLng theCenter) {
		LatLng result = null;
		if (pois != null && theSpan != null && theCenter != null) {
			double newSpanLat = 0;
			double newSpanLon = 0;
			for (Poi poi : pois) {
				double poiLat = poi.getLatitude() - theCenter.latitude;
				poiLat = Math.abs(poiLat);
				if (poiLat > newSpanLat) {
					newSpanLat = poiLat;
				}
				double poiLon = poi.getLongitude() - theCenter.longitude;
				poiLon = Math.abs(poiLon);
				if (poiLon > newSpanLon) {
					newSpanLon = poiLon;
				}
			}						
			// theSpan itself is measured too, so that point stays inside the box even when it is
			// not the center.
			double sLat = theSpan.latitude - theCenter.latitude;
			sLat = Math.abs(sLat);
			if (sLat > newSpanLat) {
				newSpanLat = sLat;
			}
			double sLon = theSpan.longitude - theCenter.longitude;
			sLon = Math.abs(sLon);
			if (sLon > newSpanLon) {
				newSpanLon = sLon;
			}

			result = new LatLng(newSpanLat, newSpanLon);
		}
		return result;
	}

	/**
	 * Midpoint of the bounding box of theCenter and all POIs. With a null theCenter, the
	 * ±MAX_VALUE seeds are replaced by the first POI, so a lone POI yields its own position. E.g.
	 * user (10,20) and a POI at (10.02,20.04) give (10.01,20.02).
	 */
	private LatLng computeCenter(LatLng theCenter) {
		double maxLat = (theCenter != null ? theCenter.latitude : -Double.MAX_VALUE);
		double minLat = (theCenter != null ? theCenter.latitude : Double.MAX_VALUE);
		double maxLon = (theCenter != null ? theCenter.longitude : -Double.MAX_VALUE);
		double minLon = (theCenter != null ? theCenter.longitude : Double.MAX_VALUE);

		if (pois != null) {
			for (Poi poi : pois) {
				double poiLat = poi.getLatitude();
				double poiLon = poi.getLongitude();

				if (poiLat > maxLat) {
					maxLat = poiLat;
				}
				if (poiLat < minLat) {
					minLat = poiLat;
				}
				if (poiLon > maxLon) {
					maxLon = poiLon;
				}
				if (poiLon < minLon) {
					minLon = poiLon;
				}
			}						
		}

		double nlat = (maxLat + minLat) / 2;
		double nlon = (maxLon + minLon) / 2;
		return new LatLng(nlat, nlon);
	}

	/**
	 * Chooses one of three camera updates: bounds around the POIs; the user position at the
	 * current zoom when there are no POIs; or the configured default location at zoom 4 when there
	 * is neither.
	 */
	private void updateCamera(GoogleMap map) {
		Tools.logWarning("PoiMapFragment", "updateCamera");
		if (map != null) {
			// With followUser off, the user location counts as absent everywhere below.
			LatLng lastUserLocation = (followUser ? getUserLocation() : null);
			CameraUpdate update = null;
			double resultLatSpan = 0;
			double resultLonSpan = 0;
			int poisSize = (pois != null ? pois.size() : 0);

			if (poisSize > 0) {
				LatLng newCenter = lastUserLocation;
				LatLng newSpan;
				// With several POIs, the box is centered on the user and reaches the POI farthest
				// from them; without a user location, newCenter stays null and no camera update is
				// made.
				if (poisSize > 1) {
					newSpan = computeSpan(lastUserLocation, lastUserLocation);
				} else {
					// With a single POI, the center is the midpoint between user and POI, or the
					// POI itself when the user location is unknown.
					newCenter = computeCenter(lastUserLocation);
					newSpan = computeSpan(lastUserLocation, newCenter);
				}
				if (newSpan != null) {
					resultLatSpan = newSpan.latitude;
					resultLonSpan = newSpan.longitude;
				}

				// A zero extent, such as a lone POI with no user location, would give a degenerate
				// box, so 0.002 degrees per side is used instead.
				if (resultLatSpan == 0 && resultLonSpan == 0) {
					resultLatSpan = 0.002;
					resultLonSpan = 0.002;
				}

				// Adjust bounding box:
				if (newCenter != null) {
					// A lone POI gets a 70% margin: the spans (0.01,0.02) from the example above
					// become (0.017,0.034), giving bounds from (9.993,19.986) to (10.027,20.054)
					// with 20 px padding.
					if (poisSize == 1) {
						resultLatSpan *= 170;
						resultLatSpan /= 100;
						resultLonSpan *= 170;
						resultLonSpan /= 100;					
					}

					LatLng swPoint = new LatLng(newCenter.latitude - resultLatSpan, newCenter.longitude - resultLonSpan);
					LatLng nePoint = new LatLng(newCenter.latitude + resultLatSpan, newCenter.longitude + resultLonSpan);
					update = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(swPoint, nePoint), 20);
				}
			}else if (lastUserLocation != null){
				CameraPosition position = map.getCameraPosition();
				// Keeps the current zoom, or uses 10 when no camera position is available.
				update = CameraUpdateFactory.newLatLngZoom(lastUserLocation, (position != null ? position.zoom : 10));
			}else {
				update = CameraUpdateFactory.newLatLngZoom(NetcashConfig.defaultLocation, 4);
			}

			if (update != null) {
				try {
					// A bounds update can throw if the map view has not been laid out yet. The
					// same update is retried once 500 ms later through a Handler on the calling
					// thread's looper, and a second failure is only logged.
					map.moveCamera(update);
				}catch (Throwable t){
					// retry once after a short delay
					try {
						final CameraUpdate retryUpdate = update;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									map.moveCamera(retryUpdate);
								} catch (Throwable t) {
									Tools.logError("PoiMapFragment", t);
								}

							}
						}, 500);
					}catch (Throwable t1){
						Tools.logError("PoiMapFragment", t1);
					}
				}
			}
		}
	}

	/**
	 * Adds one marker titled with the address1 attribute and records its id in poiByMarker, so
	 * getPoiForMarker can find the POI when the marker is clicked.
	 */
	private void addPoiMarker(Poi poi, GoogleMap map) {
		if (map != null && poiByMarker != null && poi != null) {
			double latitude = poi.getLatitude();
			double longitude = poi.getLongitude();

			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(latitude, longitude));
			markerOptions.title(poi.getAttribute(Poi.ATTRIBUTE_ADDRESS_1));

			// A positive resource id from the category lookup selects a custom icon; otherwise the
			// default marker is used.
			int secondaryIcon = ValueLookup.lookupSecondary(poi.getCategory());

			BitmapDescriptor icon = null;

			if (secondaryIcon > 0) {
				icon = BitmapDescriptorFactory.fromResource(secondaryIcon);
			}

			if (icon != null) {
				markerOptions.icon(icon);
				// The bottom-center anchor puts the tip of the pin image on the coordinate.
				markerOptions.anchor(0.5f, 1.0f);				
			}
			Marker marker = map.addMarker(markerOptions);
			poiByMarker.put(marker.getId(), poi);
            
            // When the screen has a POI selected, updatePois normally drew only that POI, so its
            // info window opens right away.
            if (screen != null && screen.isPoiSelected()) {
                marker.showInfoWindow();
            }
		}
	}


	//adds the "User location" Marker 
	private void addUserMarker(LatLng latLng, GoogleMap map) {
		// This marker is not registered in poiByMarker, so getPoiForMarker returns null for it.
		if (map != null && latLng != null) {
			double latitude = latLng.latitude;
			double longitude = latLng.longitude;

			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(latitude, longitude));
			markerOptions.title(getString(R.string.my_position));

			BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.default_user_marker);
			if (icon != null) {
				markerOptions.icon(icon);
				markerOptions.anchor(0.5f, 1.0f);				
			}
			map.addMarker(markerOptions);
		}
	}

	//update the PoiS Markers
	private void updatePois(GoogleMap map) {
		Tools.logWarning("PoiMapFragment", "updatePOIs");
		if (map != null && poiByMarker != null) {
			// Clearing removes every marker, the user marker included, so all of them are redrawn
			// below: the POIs first, then the user.
			map.clear();
			poiByMarker.clear();
			pois.clear();
			if (screen != null) {
				PoisLocatorProcess process = screen.getPoiProcess();
				if (process != null) {		
                    Poi selPoi = process.getSelectedPoi();
                    // A selection narrows the map to that single POI; otherwise the process fills
                    // the list with its POIs.
                    if (screen.isPoiSelected() && selPoi != null) {
                        pois.add(selPoi);
                    }else {
                        process.collectPois(pois);
                    }
				}
			}

			for (Poi poi : pois) {
				addPoiMarker(poi, map);
			}

			if (followUser) {
				LatLng lastUserLocation = getUserLocation();
				if (lastUserLocation != null) {
					addUserMarker(lastUserLocation, map);
				}
			}
		}
	}
	
	//Obtention for User Location
	private LatLng getUserLocation() {
		// Converts the process's sensor GeoPoint from floats to a LatLng; the result is null when
		// there is no screen, no process or no sensor fix.
		LatLng latLng = null;

		PoisLocatorProcess process = (screen != null ? screen.getPoiProcess() : null);
		GeoPoint sensorLocation = (process != null ? process.getSensorLocation() : null);
		if (sensorLocation != null) {
			float latitude = sensorLocation.getLatitude();
			float longitude = sensorLocation.getLongitude();
			latLng = new LatLng(latitude, longitude);
		}
		
		return latLng;
	}
	 
	/**
	 * Wraps the map view and notifies the screen of interaction before the normal dispatch. It
	 * returns the super result, so the map still receives every event.
	 */
	private class InteractionFrameLayout extends FrameLayout {

		public InteractionFrameLayout(Context context) {
			super(context);
		}

		private void notifyInteraction(){
			if (screen != null) {
				screen.onUserInteraction();
			}
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			notifyInteraction();
			return super.dispatchKeyEvent(event);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {		
			// Only ACTION_DOWN notifies, so a drag or pinch counts as one interaction rather than
			// one per move event.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				notifyInteraction();
			}
			return super.dispatchTouchEvent(ev);
		}

		@Override
		public boolean dispatchTrackballEvent(MotionEvent ev) {
			notifyInteraction();
			return super.dispatchTrackballEvent(ev);
		}			
	}

	/**
	 * Resolves a clicked marker; the result is null for a null marker, for the user marker and for
	 * markers from before the last redraw.
	 */
	public Poi getPoiForMarker(Marker marker) {
		Poi poi = null;
		if (marker != null) {
			String key = marker.getId();
			poi = poiByMarker.get(key);
		}
		return poi;
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any host other than a PoiMapFragment leaves screen null.
		Fragment parent = getParentFragment();
		if (parent instanceof PoiMapFragment) {
			this.screen = (PoiMapFragment)parent;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The wrapper and the first refresh, which also moves the camera, happen only when a
		// parent screen was found.
		if (screen != null) {
			InteractionFrameLayout layout = new InteractionFrameLayout(getActivity());		
			layout.addView(view);
			view = layout;

			refreshMap(true);
		}

		return view;
	}		

	/**
	 * Takes effect on the next refreshMap; the current markers and camera are left unchanged.
	 */
	public void setFollowUser(boolean value) {
		followUser = value;
	}

	/**
	 * Exposes getMapAsync so the parent can run its own code on the ready map.
	 */
	public void requestMap(OnMapReadyCallback callback) {
		getMapAsync(callback);
	}
}
