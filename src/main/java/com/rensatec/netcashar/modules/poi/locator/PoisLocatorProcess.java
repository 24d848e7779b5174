/*
 * Finds the user's position, fetches nearby points of interest from the server and geocodes typed
 * addresses, reporting to an attached PoisLocatorListener. startLocationLookup attaches this
 * object to LocationProcess; onLocationFound or onAddressFound detaches it, stores sensorLocation
 * and calls retrieveClosestPois, which empties the shared poiList and requests the first page
 * through the Updater. Replies reach onNotificationPosted, where handleClosestPois merges each
 * page into poiList, may request the next page and signals completion; workCompleted then sets the
 * status and hands the listener a copy of the list. The STATUS_ constants mark the active phase,
 * and cancelPendingWork reads them to pick the job to cancel.
 */
package com.rensatec.netcashar.modules.poi.locator;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.Updater;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.modules.location.LocationListener2;
import com.rensatec.netcashar.modules.location.LocationProcess;
import com.rensatec.netcashar.modules.poi.model.ClosestPoisParser;
import com.rensatec.netcashar.modules.poi.model.GeoPoint;
import com.rensatec.netcashar.modules.poi.model.InfoParser;
import com.rensatec.netcashar.modules.poi.model.Poi;
import com.rensatec.netcashar.modules.poi.model.PoiListParser;
import com.google.android.gms.maps.model.LatLng;

import app.response.DocumentParserResponse;
import app.xml.ResponseHandler;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class PoisLocatorProcess extends BaseNetCashProcess implements
    LocationListener2 {
  /**
   * Built in start from the application context; while it is still null, retrieveAddresses does
   * nothing.
   */
  private Geocoder geocoder = null;
  /**
   * Origin of every POI search, set by onLocationFound or onAddressFound; retrieveClosestPois
   * refuses to run while it is null.
   */
  private GeoPoint sensorLocation = null;
  /**
   * Accumulates de-duplicated POIs across pages; only assigned here and in the constructor, so it
   * is never null, and a new search or resetLocator empties it rather than replacing it.
   */
  private PoiListParser poiList;
  private Poi selectedPoi;
  /**
   * Set from outside through setUserLocation and compared with lastRequestLocation to decide
   * whether another page is fetched.
   */
  private LatLng userLocation;
  /**
   * Coordinates of the latest server request, stored after rounding to float; later pages reuse
   * them so every page shares one origin.
   */
  private LatLng lastRequestLocation;

  public PoisLocatorProcess() {
    super();
    this.id = "PoisLocatorProcess";
    poiList = new PoiListParser();
  }

  /**
   * Returns true when the first location is null, false when only the second is null, and
   * otherwise compares their straight-line distance in degrees with 0.0001. Example: differences
   * of 0.00006 in latitude and 0.00008 in longitude give sqrt(0.0000000036 + 0.0000000064) =
   * 0.0001, which is not below the limit, so the result is false.
   */
  private static boolean isCloseToLastLocation(LatLng lastMapLocation,
      LatLng currMapLocation) {
    boolean isClose = false;
    if (lastMapLocation != null) {
      Tools.logWarning("PoisLocatorProcess", "Last map location: "
          + lastMapLocation.toString());
      if (currMapLocation != null) {
        double distance = Math.sqrt((lastMapLocation.latitude - currMapLocation.latitude) * (lastMapLocation.latitude - currMapLocation.latitude)
            + (lastMapLocation.longitude - currMapLocation.longitude)
            * (lastMapLocation.longitude - currMapLocation.longitude));
        Tools.logWarning("PoisLocatorProcess", "Current map location: "
            + currMapLocation.toString());
        Tools.logWarning("PoisLocatorProcess", "Current distance: " + distance);

        // distance is measured in degrees
        if (distance < 0.0001) {
          Tools.logWarning("PoisLocatorProcess",
              "Current map locate close to last map location: trying to retrieve next page");
          isClose = true;
        } else {
          Tools.logWarning("PoisLocatorProcess",
              "Current map is NOT close to last map location: do NOT retrieve next page");
        }
      } else {
        Tools.logWarning("PoisLocatorProcess",
            "Current map location is null..");
        Tools.logWarning("PoisLocatorProcess",
            "Current map is NOT close to last map location: do NOT retrieve next page");
      }
    } else {
      Tools.logWarning("PoisLocatorProcess",
          "Last updated map location is null: trying to retrieve next page");
      isClose = true;
    }
    return isClose;
  }

  /**
   * Does nothing at all, not even a completion notice, when the parser or the session is null.
   */
  private void handleClosestPois(ClosestPoisParser closestPois) {
    // handle successful result
    Session session = getSession();
    if (closestPois != null && session != null) {
      // last pois retrieved
      int recPos = closestPois.getPoiCount() + closestPois.getLimit();

      // merge with current list of POIs
      PoiListParser locPois = closestPois.getPoiList();
      PoiListParser myPois = poiList;
      if (myPois != null) {
        // Only POIs whose summary is not already listed are added, so a page that repeats earlier
        // results does not duplicate them.
        myPois.merge(locPois);
        myPois.sortByDistance();
      }

      // using "info" section
      InfoParser info = closestPois.getResult();
      if (info != null && info.hasMoreData()) {
        Tools.logWarning("PoisLocatorProcess", "Operation has more data...");
        // userLocation is passed as the last location, so while no user location has been set the
        // check returns true and paging continues.
        boolean tryNextPage = isCloseToLastLocation(userLocation,
            lastRequestLocation);
        if (tryNextPage) {
          if (recPos < 20) {
            // The next page needs a recorded request origin; without one, paging stops here.
            if (lastRequestLocation != null) {
              requestClosestPois((float) lastRequestLocation.latitude,
                  (float) lastRequestLocation.longitude, recPos);
            } else {
              Tools.logWarning("PoisLocatorProcess",
                  "Max number of POIs per page sequence reached: do NOT retrieve next page");
            }
          } else {
            Tools.logWarning("PoisLocatorProcess",
                "Max number of POIs per page sequence reached: do NOT retrieve next page");
          }
        }
        // Completion is signalled for every page, including one that has just requested another,
        // so the listener gets the growing merged list after each reply.
        notifyWorkCompleted(RETRIEVE_POIS, myPois);
      } else {
        Tools.logWarning("PoisLocatorProcess", "Operation has NO more data...");
        notifyWorkCompleted(RETRIEVE_POIS, myPois);
      }
    }
  }

  /**
   * Returns true as soon as an Updater exists, having recorded the request origin first; this
   * object is passed as the receiver of the reply.
   */
  private boolean requestClosestPois(float lat, float lon, int startPosition) {
    boolean started = false;
    Updater updater = getUpdater();
    if (updater != null) {
      started = true;
      String category = NetcashConfig.branchCategory;
      lastRequestLocation = new LatLng(lat, lon);
      updater.getClosestPOIs(Float.toString(lat),
          Float.toString(lon),
          category,
          startPosition,
          this);
    }
    return started;
  }

  private void setSensorLocation(GeoPoint sensorLocation) {
    this.sensorLocation = sensorLocation;
  }

  /**
   * Yields null when the attached listener is not a PoisLocatorListener, so locator-specific
   * callbacks are skipped quietly.
   */
  private PoisLocatorListener getPoisListener() {
    ProcessListener pl = listener;
    return pl instanceof PoisLocatorListener ? (PoisLocatorListener) pl : null;
  }

  /*
   * 
   * ###############################################################
   * 
   * LOCAL LOGIC
   * 
   * ###############################################################
   */

  public Poi getSelectedPoi() {
    return selectedPoi;
  }

  public boolean isPoisReady() {
    return getStatus() == STATUS_DIR_AVAILABLE;
  }

  public boolean isNoMoreData() {
    return getStatus() == STATUS_NO_MORE_DATA;
  }

  public void setUserLocation(LatLng userLocation) {
    this.userLocation = userLocation;
  }

  /**
   * Sets the status before dropping the selection; restoreStatus and restoreSelectedPoi look at
   * selectedPoi to choose a status.
   */
  public void clearSelectedPoi() {
    setStatus(STATUS_DIR_UNSELECTED);
    this.selectedPoi = null;
  }

  /*
   * 
   * ###############################################################
   * 
   * FINAL USER OPERATIONS
   * 
   * ###############################################################
   */

  public void resetLocator() {
    clearStatusHistory();
    setStatus(STATUS_INACTIVE);
    sensorLocation = null;
    PoiListParser list = poiList;
    if (list != null) {
      list.clear();
    }
    selectedPoi = null;
    userLocation = null;
    lastRequestLocation = null;
  }

  public void restoreSelectedPoi() {
    if (selectedPoi != null) {
      setStatus(STATUS_DIR_AVAILABLE);
    }
  }

  /**
   * Does nothing unless a listener is attached, start has created the geocoder and the platform
   * has a geocoding backend; the blocking lookup runs on a new thread.
   */
  public void retrieveAddresses(final String address) {
    Tools.logWarning("PoisLocatorProcess", "retrieve address like...");
    if (listener != null && geocoder != null && Geocoder.isPresent()) {
      startWork(RETRIEVE_ADDRESSES, null);
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            // At most 10 matches are asked for; whatever list comes back, empty included, is
            // passed on unchanged.
            final List<Address> addresses = geocoder.getFromLocationName(address, 10);
            // The listener touches views, so completion is passed back to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                notifyWorkCompleted(RETRIEVE_ADDRESSES, addresses);
              }
            });
          } catch (IOException ioe) {
            String errorMesssage = getString(R.string.error_obtaining_addresses);
            notifyWorkError(RETRIEVE_ADDRESSES,
                200,
                errorMesssage);
          }
        }
      }).start();
    }
  }

  /**
   * Starts a fresh search from sensorLocation at position 0, dropping POIs from any earlier origin
   * first; it refuses while other work is running or no location is known.
   */
  public void retrieveClosestPois() {
    boolean started = false;

    if (!isDoingWork() && sensorLocation != null) {
      PoiListParser closestList = poiList;
      closestList.clear();

      Tools.logWarning("PoisLocatorProcess",
          "retrieve closest POIs from sensor coordinates...");

      Updater updater = getUpdater();
      GeoPoint location = sensorLocation;

      if (updater != null && location != null) {
        // Status and work start are recorded before the request so that a reply and
        // cancelPendingWork both see the POI job as running.
        setStatus(STATUS_POIS_UPDATING);
        startWork(RETRIEVE_POIS, null);
        started = requestClosestPois(location.getLatitude(),
            location.getLongitude(),
            0);
      }
    }

    // Reached when work was already running, no location was known or no Updater exists; the
    // cancel notice is sent in each of these cases.
    if (!started) {
      Tools.logWarning("PoisLocatorProcess", "Unable to retrieve coordinates: status = "
          + getStatus());
      notifyWorkCancelled(RETRIEVE_POIS);
      revertToPreviousStatus();
    }
  }

  public void setSelectedPoi(Poi selectedPoi) {
    this.selectedPoi = selectedPoi;
  }

  public void markDisplayed() {
    setStatus(PoisLocatorProcess.STATUS_POIS_DISPLAYED);
  }

  /**
   * poiList is never null, so without a selection the status always becomes STATUS_DIR_UNSELECTED.
   */
  public void restoreStatus() {
    if (selectedPoi != null) {
      setStatus(STATUS_DIR_AVAILABLE);
    } else if (poiList != null) {
      setStatus(STATUS_DIR_UNSELECTED);
    }
  }

  /*
   * 
   * ###############################################################
   * 
   * PROCESS CALLBACKS
   * 
   * ###############################################################
   */

  @Override
  public void onLocationUnavailable() {
    PoisLocatorListener pll = getPoisListener();
    if (pll != null) {
      pll.onLocationUnavailable();
    }
  }

  public void markNoMoreData() {
    setStatus(STATUS_NO_MORE_DATA);
  }

  /**
   * Detaches from LocationProcess so no further fixes arrive, cancels any running POI or address
   * job so retrieveClosestPois is not refused as busy, and stores the location even when it is
   * null.
   */
  @Override
  public void onLocationFound(GeoPoint location) {
    // my sensor location
    detachLocationProcess();
    cancelPendingWork();

    setSensorLocation(location);
    if (location != null) {
      PoisLocatorListener pll = getPoisListener();
      if (pll != null) {
        pll.onLocationFound(location);
      }

      retrieveClosestPois();
    }
  }

  /**
   * Reacts only to ClosestPOIs notifications whose handler is a ClosestPoisParser; a cancelled
   * reply cancels the work, an error reply reports code 200 with a localized message, and anything
   * else is merged.
   */
  @Override
  protected void onNotificationPosted(String id, Object data) {
    if (ClosestPoisParser.OPERATION_NAME.equals(id)) {
      Tools.logWarning("PoisLocatorProcess", "Notification ClosestPOIs received...");
      ClosestPoisParser closestPois = null;
      ResponseHandler handler = DocumentParserResponse.findHandler(data);
      if (handler instanceof ClosestPoisParser) {
        closestPois = (ClosestPoisParser) handler;
        if (closestPois.isCancelled()) {
          Tools.logWarning("PoisLocatorProcess", "Operation was cancelled...");
          notifyWorkCancelled(RETRIEVE_POIS);
        } else if (closestPois.hasError()) {
          Tools.logWarning("PoisLocatorProcess", "Operation has error...");
          notifyWorkError(RETRIEVE_POIS,
              200,
              getString(R.string.error_obtaining_pois));
        } else {
          Tools.logWarning("PoisLocatorProcess", "Operation was successful...");
          handleClosestPois(closestPois);
        }
      }
    }
  }

  @Override
  public void processError(BaseProcess process, int errorId, String message) {
    PoisLocatorListener listener = getPoisListener();
    if (listener != null) {
      listener.processError(process, errorId, message);
    }
  }

  @Override
  public void doSessionExpiration() {
    // Nothing to do
  }

  @Override
  public int getProcessResource() {
    // no resources
    return 0;
  }

  @Override
  public int getProcessTitle() {
    return R.string.locator;
  }

  /*
   * 
   * ###############################################################
   * 
   * PROCESS CONTROL
   * 
   * ###############################################################
   */

  public void collectPois(List<Poi> pois) {
    PoiListParser myPois;
    if (pois != null && (myPois = poiList) != null) {
      pois.addAll(myPois.getPois());
    }
  }

  public GeoPoint getSensorLocation() {
    return sensorLocation;
  }

  /*
   * 
   * PROCESS CONTROL
   */

  @Override
  public void resume() {
    super.resume();
  }

  @Override
  public void start(AppComponents ac) {
    super.start(ac);
    // The geocoder is made once and kept across later starts.
    if (geocoder == null && ac != null) {
      geocoder = new Geocoder(ac.getApplication());
    }
    resume();
  }

  @Override
  public void stop() {
    super.stop();
  }

  @Override
  public boolean isDoingWork() {
    return super.isDoingWork();
  }

  /*
   * 
   * WORK CONTROL
   */

  @Override
  public void workCancelled(BaseProcess process) {
    PoisLocatorListener listener = getPoisListener();
    if (listener != null) {
      listener.workCancelled(process);
    }
  }

  /**
   * Ignored without a PoisLocatorListener or an id; address results make the process inactive, and
   * POI results leave it unselected and pass a copy of the list.
   */
  @Override
  protected void workCompleted(String id, Object data) {
    PoisLocatorListener listener = getPoisListener();
    if (listener != null && id != null) {
      if (RETRIEVE_ADDRESSES.equals(id)) {
        // Data that is not a List reaches the listener as null.
        List<Address> addresses = data instanceof List ? (List<Address>) data
            : null;
        setStatus(STATUS_INACTIVE);
        listener.onAddressesLoaded(addresses);
      } else if (RETRIEVE_POIS.equals(id)) {
        setStatus(STATUS_DIR_UNSELECTED);
        listener.onPoisLoaded(getPoisCopy());
      }
    }
  }

  /**
   * Vector.clone gives a shallow copy: the listener can change its own list without touching
   * poiList, but the Poi objects are shared.
   */
  public List<Poi> getPoisCopy() {
    List<Poi> pois = null;
    PoiListParser listParser = poiList;
    if (listParser != null) {
      Vector<Poi> myPois = listParser.getPois();
      if (myPois != null) {
        pois = (Vector<Poi>) myPois.clone();
      }
    }
    return pois;
  }

  /*
   * 
   * WORK CONTROL
   */

  public synchronized void attachListener(PoisLocatorListener listener) {
    super.attachToListener(listener);
  }

  /**
   * Acts only while POIs or addresses are updating; in any other state, including a running
   * location lookup, nothing is cancelled. The status goes to inactive before the cancel.
   */
  public void cancelPendingWork() {
    int status = getStatus();
    switch (status) {
      case PoisLocatorProcess.STATUS_POIS_UPDATING:
        setStatus(STATUS_INACTIVE);
        cancel(RETRIEVE_POIS);
        break;

      case PoisLocatorProcess.STATUS_ADDRESSES_UPDATING:
        setStatus(STATUS_INACTIVE);
        cancel(RETRIEVE_ADDRESSES);
        break;
    }
  }

  /**
   * Stops location callbacks to this object and unregisters the location process; both
   * onLocationFound and onAddressFound call this first.
   */
  public void detachLocationProcess() {
    LocationProcess locationProcess = (LocationProcess) getOrCreateProcess(LocationProcess.class,
        "LocationProcess");
    if (locationProcess != null) {
      locationProcess.detachFromListener(this);
      locationProcess.unregister();
    }
  }

  /**
   * Pending work is cancelled and the status reset before the lookup, and this object is attached
   * before reset and locateUser so results reach onLocationFound or onLocationUnavailable.
   */
  public void startLocationLookup() {
    cancelPendingWork();
    setStatus(STATUS_INACTIVE);
    setStatus(PoisLocatorProcess.STATUS_LOCATION_UPDATING);

    LocationProcess locationProcess = (LocationProcess) getOrCreateProcess(LocationProcess.class,
        "LocationProcess");
    if (locationProcess != null) {
      locationProcess.attachListener(this);
      locationProcess.reset();
      locationProcess.locateUser();
    }
  }

  /**
   * Uses a geocoded address as the search origin, narrowing its coordinates to float; unlike
   * onLocationFound it cancels no pending work and sends no onLocationFound to the listener.
   */
  public void onAddressFound(Address address) {
    detachLocationProcess();

    if (address != null) {
      sensorLocation = new GeoPoint((float) address.getLatitude(),
          (float) address.getLongitude());
      retrieveClosestPois();
    }
  }

  /*
   * CONSTANTS
   */

  public static final int STATUS_INACTIVE = 10001;
  public static final int STATUS_ADDRESSES_UPDATING = 10010;
  public static final int STATUS_POIS_UPDATING = 10011;
  public static final int STATUS_LOCATION_UPDATING = 10012;
  public static final int STATUS_DIR_AVAILABLE = 10013;
  public static final int STATUS_DIR_UNSELECTED = 10014;
  public static final int STATUS_NO_MORE_DATA = 10015;
  public static final int STATUS_POIS_DISPLAYED = 10016;
  public static final String ID = "PoisLocatorProcess";

  /**
   * Work ids shared by startWork, the notifyWork calls and cancel, and matched again in
   * workCompleted.
   */
  private static final String RETRIEVE_POIS = "RetrievePois";
  private static final String RETRIEVE_ADDRESSES = "RetrieveAddresses";

}
