/*
 * Drives a map screen for finding POIs by tying a PoisLocatorProcess to a child map fragment,
 * PoiMapFragment2, which ensureMap attaches by tag. The fragment registers as the process listener
 * in onResume and removes itself in onPause. The process callbacks for location found, POIs loaded
 * and errors lead into setupMap, which refreshes the child map or creates it. The mapSetupPending
 * flag records whether the next refreshMap must force a full refresh: it is raised before
 * asynchronous work and consumed by one refresh. A search text of three or more characters asks
 * the process for addresses, which show as drop-down suggestions through AddressAdapter, and
 * picking a POI swaps the search controls for a label with its address.
 */
package com.rensatec.netcashar.modules.poi;

import app.inject.BindView;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.items.PredictiveAddressComponent;
import com.rensatec.netcashar.util.AddressUtils;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.poi.locator.PoisLocatorListener;
import com.rensatec.netcashar.modules.poi.locator.PoisLocatorProcess;
import com.rensatec.netcashar.modules.poi.model.GeoPoint;
import com.rensatec.netcashar.modules.poi.model.Poi;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <b>Title</b>: PoiMapFragment.java
 * <p>
 * <b>Description</b>: PoiMapFragment
 * <p>
 */
public class PoiMapFragment
    extends ProcessFragment
    implements PoisLocatorListener,
               GoogleMap.OnMapClickListener,
               View.OnClickListener,
               TextView.OnEditorActionListener,
               AdapterView.OnItemClickListener,
               TextWatcher,
               GoogleMap.OnMarkerClickListener,
               GoogleMap.OnInfoWindowClickListener,
               GoogleMap.OnCameraChangeListener
{
    /**
     * EDITOR_SEARCH
     */
    protected static final int EDITOR_SEARCH = 3;

    /**
     * FRAGMENT_TAG
     */
    private static final String FRAGMENT_TAG = "PoiMapFragment";

    /**
     * SupportMapFragmentAdapter ID
     */
    private static final String MAP_FRAGMENT_ID = "com.rensatec.netcashar.modules.location.SupportMapFragmentAdapter";

    /**
     * my location button
     */
    @BindView(R.id.buttonMyLocation)
    private ImageButton myLocationButton;

    /**
     * list mode button
     */
    @BindView(R.id.buttonListMode)
    private ImageButton listModeButton;

    /**
     * search location view
     */
    @BindView(R.id.textViewSearchLocation)
    private AutoCompleteTextView searchLocationView;

    /**
     * addressLayout
     */
    @BindView(R.id.addressLinearLayout)
    private LinearLayout addressLayout;

    /**
     * selectedPoiView
     */
    @BindView(R.id.selectedPoiTextView)
    private TextView selectedPoiView;

    /**
     * addressAdapter
     */
    private AddressAdapter addressAdapter;

    /**
     * mapFragment
     */
    private PoiMapFragment2 mapFragment;

    /**
     * errorDialog
     */
    private Dialog errorDialog;

    /**
     * mapSetupPending
     */
    private boolean mapSetupPending = true;

    /**
     * Create a new instance of PoiMapFragment
     *
     * @return PoiMapFragment
     */
    public static PoiMapFragment newInstance()
    {
        // Returns a fragment with no arguments; what it shows is read from the process when it
        // resumes.
        return new PoiMapFragment();
    }

    /**
     * The TextWatcher callbacks are registered in onViewCreated but do no work; suggestions are
     * filled only by onEditorAction and filtered by AddressAdapter's filter.
     */
    @Override
    public void afterTextChanged(Editable sequence)
    {
        // Not used
    }

    @Override
    public void onMapClick(LatLng point)
    {
        // Map taps are only logged; POIs are opened through markers and their info windows.
        Tools.logWarning(FRAGMENT_TAG, "onMapClick: " + (point != null ? point.toString() : "[null]"));
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
    {
        // Not Used
    }

    /**
     * Creates the info window adapter for the map markers
     *
     * @return InfoWindowAdapter
     */
    public GoogleMap.InfoWindowAdapter createInfoWindowAdapter()
    {
        // Each call builds a new PoiInfoWindowAdapter, which inflates its own view using the
        // current activity as context.
        return new PoiInfoWindowAdapter(getActivity());
    }

    /**
     * Retrieves the locate process
     *
     * @return PoisLocatorProcess
     */
    public PoisLocatorProcess getPoiProcess()
    {
        // Every helper in this class fetches the process through this method rather than a field.
        // A result that is not a PoisLocatorProcess gives null, and every caller checks for null
        // before use.
        final BaseProcess iProcess = createProcess(PoisLocatorProcess.class, "PoisLocatorProcess");
        PoisLocatorProcess process = null;
        if (iProcess instanceof PoisLocatorProcess)
        {
            process = (PoisLocatorProcess) iProcess;
        }
        return process;
    }

    /**
     * Retrieves if there is a POI selected
     *
     * @return boolean
     */
    public boolean isPoiSelected()
    {
        // The answer is the process's isPoisReady flag, not whether getSelectedPoi is non-null;
        // without a process it stays false.
        boolean check = false;
        final PoisLocatorProcess process = getPoiProcess();
        if (process != null)
        {
            check = process.isPoisReady();
        }

        return check;
    }

    @Override
    public boolean onMarkerClick(final Marker marker)
    {
        // Both branches open the info window, so any non-null marker shows its window and the
        // click counts as handled, which keeps the map from running its default marker behaviour;
        // a null marker returns false.
        boolean handled = true;
        if (marker != null)
        {
            Tools.logWarning(FRAGMENT_TAG, "onMarkerClick: " + marker.toString());
            if (isPoiSelected())
            {
                marker.showInfoWindow();
            }
            else
            {
                marker.showInfoWindow();
            }
        }
        else
        {
            handled = false;
        }
        return handled;
    }

    /**
     * Views are matched against the bound fields; a click on any other view does nothing.
     */
    @Override
    public void onClick(final View view)
    {
        // Location button
        if (view.equals(myLocationButton))
        {
            resetToMyLocation();
        }
        // Mode button
        else if (view.equals(listModeButton))
        {
            showListModeDialog();
        }
        // Selected POI ID
        else if (view.equals(selectedPoiView))
        {
            // Tapping the label of the selected POI drops the selection and returns the map to
            // following the user.
            clearSelectedPoi();
        }

    }

    @Override
    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event)
    {
        // Address search
        if (view == searchLocationView && actionId == EDITOR_SEARCH)
        {
            // actionId is compared with EDITOR_SEARCH. Text shorter than three characters after
            // trimming is ignored: "  ab " trims to "ab", which is length 2 and is skipped.
            final String text = searchLocationView.getText().toString().trim();
            // we use a minimum address text length of 3
            if (text.length() >= 3)
            {
                hideKeyboard();
                // Passing null empties the suggestion list before the new query, so addresses from
                // an earlier search are not offered while retrieveAddresses runs; the results
                // arrive later through onAddressesLoaded.
                showAddressSuggestions(null);
                final PoisLocatorProcess process = getPoiProcess();
                if (process != null)
                {
                    process.retrieveAddresses(text);
                }
            }
        }

        // Always return false, other listeners can do more stuff
        return false;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView,
                            final View view,
                            final int position,
                            final long id)
    {
        // Only rows built by AddressAdapter.getView are PredictiveAddressComponent instances; the
        // address is read from the row view, not from the adapter position.
        if (view instanceof PredictiveAddressComponent)
        {
            hideKeyboard();
            selectAddress(((PredictiveAddressComponent) view).getAddress());
        }
    }

    @Override
    public void onLocationFound(final GeoPoint point)
    {
        // A new location forces a full setup right away. The raised mapSetupPending flag also
        // makes the next refreshMap, for example from onPoisLoaded, force one more full setup.
        Tools.logWarning(FRAGMENT_TAG, "locationRetrieved ");
        mapSetupPending = true;
        setupMap(true);
    }

    @Override
    public void onLocationUnavailable()
    {
        // Only the loading indicator is removed; the user sees no message.
        hideLoading();
        Tools.logWarning(FRAGMENT_TAG, "locationSupportRequested ");
    }

    @Override
    public void onAddressesLoaded(final List<Address> results)
    {
        // Only the first address is logged. Null or empty results leave the current suggestions as
        // they are.
        Tools.logWarning(FRAGMENT_TAG, "addressesRetrieved:"
            + (results != null && !results.isEmpty() ? results.get(0).toString() : "null"));
        if (results != null && results.size() > 0)
        {
            showAddressSuggestions(results);
        }
    }

    @Override
    public void onPoisLoaded(final List<Poi> entries)
    {
        // hideLoading pairs with showLoading in updateMapState and selectAddress. The map is
        // refreshed even for zero POIs: a null list gives retrieved 0, so the map is refreshed and
        // the no_pois_found message is shown.
        hideLoading();
        final int retrieved = entries != null ? entries.size() : 0;
        Tools.logWarning(FRAGMENT_TAG, "poisRetrieved: " + retrieved);
        refreshMap();
        if (retrieved == 0)
        {
            showInfoMessage(null, getString(R.string.no_pois_found));
        }
    }

    @Override
    public void onInfoWindowClick(final Marker marker)
    {
        // The info window is closed first, then the POI behind the marker, if the child map knows
        // one, opens in a detail dialog.
        if (marker != null)
        {
            Tools.logWarning(FRAGMENT_TAG, "onInfoWindowClick: " + marker.toString());
            marker.hideInfoWindow();
            openPoiForMarker(marker);
        }
    }

    @Override
    public void onCameraChange(CameraPosition position)
    {
        // The position argument is only logged. The location that gets stored is read from the
        // map's own camera target once requestMap delivers a ready map.
        Tools.logWarning(FRAGMENT_TAG, "New camera location: ");
        if (position != null)
        {
            final LatLng target = position.target;
            Tools.logWarning(FRAGMENT_TAG, "Target: " + (target != null ? target.toString() : "[null]"));
        }
        // Save the new location
        if (mapFragment != null)
        {
            mapFragment.requestMap(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(final GoogleMap gMap)
                {
                    final PoisLocatorProcess process = getPoiProcess();
                    if (process != null && gMap != null)
                    {
                        // Any camera move, including one the user makes by panning, overwrites the
                        // process's user location with the new camera target.
                        process.setUserLocation(gMap.getCameraPosition().target);
                    }
                }
            });
        }
    }

    /**
     * Stops the pending work of the process when the user interacts with the map
     */
    protected void onUserInteraction()
    {
        // Cancellation here is unconditional, unlike initializeFragment, which first checks
        // isDoingWork.
        Tools.logWarning(FRAGMENT_TAG, "User interaction in map detected!!!!!!!!!!!!!!!!");
        // We need to detect any user iteraction to stop pending process, if any
        final PoisLocatorProcess process = getPoiProcess();
        if (process != null)
        {
            process.cancelPendingWork();
        }
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.fragment_poi_map;
    }

    @Override
    public String getTitle(final Resources resources)
    {
        // The resources argument is not used; the title comes from the fragment's getString.
        return getString(R.string.pois_locator_literal);
    }

    @Override
    public String getSubtitle(final Resources resources)
    {
        return null;
    }

    @Override
    public MenuItemType getSectionType()
    {
        return MenuItemType.LOCATION;
    }

    @Override
    public void initializeFragment()
    {
        // Cancel any work still running in the process
        final PoisLocatorProcess process = getPoiProcess();
        // Pending work is cancelled only when the process reports that it is busy.
        if (process != null && process.isDoingWork())
        {
            process.cancelPendingWork();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        final PoisLocatorProcess process = getPoiProcess();
        if (process != null)
        {
            // Attach me as listener
            process.attachListener(this);

            // The listener is attached before resume and updateMapState, so callbacks raised while
            // they run can reach this fragment; onPause undoes the attachment.
            process.resume();
            updateMapState();
        }
    }

    /**
     * Updates the state of the map. It also startLocationLookup the POIS if necessary
     */
    private void updateMapState()
    {
        // Three cases are handled here. A selected POI with data ready is shown directly. A
        // selected POI without data raises mapSetupPending and refreshes. With no selection, a
        // missing location or POI list starts a location lookup behind a loading indicator;
        // otherwise the map refreshes with a forced setup.
        final PoisLocatorProcess process = getPoiProcess();
        if (process != null)
        {
            // Follow the user
            if (mapFragment != null)
            {
                // The map is set to follow the user in every case here; ensureMap may later change
                // this based on isPoisReady.
                mapFragment.setFollowUser(true);
            }

            // reload the process
            final Poi selectedPOI = process.getSelectedPoi();
            if (selectedPOI != null)
            {
                // Do we have data ot not
                if (process.isPoisReady())
                {
                    showPoi(selectedPOI);
                }
                else
                {
                    mapSetupPending = true;
                    refreshMap();
                }
            }
            // display location only if we have it, otherwise we wait for it
            else
            {
                final GeoPoint location = process.getSensorLocation();
                final List<Poi> pois = process.getPoisCopy();
                // An empty list counts as missing data: a known location with zero POIs still
                // restarts the lookup.
                if (location == null || pois == null || pois.size() == 0)
                {
                    showLoading();
                    process.startLocationLookup();
                }
                else
                {
                    mapSetupPending = true;
                    refreshMap();
                }
            }
        }
    }

    /**
     * Hides the keyboard
     */
    private void hideKeyboard()
    {
        // Without an activity the keyboard is left as it is; the search field's window token
        // identifies the window whose input is hidden.
        final Activity activity = getActivity();
        if (activity != null)
        {
            final InputMethodManager manager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null)
            {
                manager.hideSoftInputFromWindow(searchLocationView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Clears the current selected POI
     */
    private void clearSelectedPoi()
    {
        // The process clears the selection first, so updateSelectedPoiView sees no POI and brings
        // back the search controls; only then is the map forced to redraw.
        final PoisLocatorProcess process = getPoiProcess();
        if (process != null)
        {
            process.clearSelectedPoi();
        }
        // Follow the user
        if (mapFragment != null)
        {
            mapFragment.setFollowUser(true);
        }
        updateSelectedPoiView();
        setupMap(true);
    }

    /**
     * Resets to the user current location
     */
    private void resetToMyLocation()
    {
        // resetLocator runs before the view update and updateMapState, so both see the reset
        // state; updateMapState then decides whether a new lookup is needed.
        final PoisLocatorProcess process = getPoiProcess();
        if (process != null)
        {
            process.resetLocator();
        }
        updateSelectedPoiView();
        updateMapState();
    }

    /**
     * Selects an address
     * 
     * @param address Address
     */
    private void selectAddress(final Address address)
    {
        if (address != null)
        {
            final PoisLocatorProcess process = getPoiProcess();
            if (process != null)
            {
                // mapSetupPending is raised before onAddressFound, so the first refreshMap after
                // the process answers, such as the one in onPoisLoaded, forces a full setup.
                mapSetupPending = true;
                showLoading();
                process.onAddressFound(address);
            }
        }
    }

    /**
     * Displays a dialog to pick the LOCATOR from the LIST
     */
    private void showListModeDialog()
    {
        final PoiListDialogFragment dialogFragment = PoiListDialogFragment.newInstance();
        // When the list dialog closes, a POI picked there is shown only if data is ready;
        // otherwise the process restores its earlier status.
        dialogFragment.setDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(final DialogInterface dialog)
            {
                final PoisLocatorProcess process = getPoiProcess();
                if (process != null)
                {
                    final Poi selectedPoi = process.getSelectedPoi();
                    if (selectedPoi != null && process.isPoisReady())
                    {
                        showPoi(selectedPoi);
                    }
                    else
                    {
                        process.restoreStatus();
                    }
                }
            }
        });
        // The dialog goes on getFragmentManager, the host's manager, while the map lives in the
        // child manager used by ensureMap.
        dialogFragment.show(getFragmentManager(), dialogFragment.getTag());
    }

    /**
     * Show the address suggestion
     * 
     * @param results List results
     */
    private void showAddressSuggestions(final List<Address> results)
    {
        // Before onViewCreated the adapter is null and suggestions are dropped. setAddresses
        // replaces the master list that later filter passes search.
        if (addressAdapter != null)
        {
            addressAdapter.setAddresses(results);
            searchLocationView.showDropDown();
        }
    }

    /**
     * Refresh the map
     * 
     */
    private void refreshMap()
    {
        // The pending flag is consumed here. For example, updateMapState sets it true, so
        // refreshMap calls setupMap(true) and clears it; a later onPoisLoaded then calls
        // setupMap(false).
        setupMap(mapSetupPending);
        mapSetupPending = false;
    }

    /**
     * show the given POI
     * 
     * @param poi POI
     */
    private void showPoi(final Poi poi)
    {
        if (poi != null)
        {
            // The POI itself is not passed on; updateSelectedPoiView and the map read the
            // selection back from the process.
            Tools.logWarning(FRAGMENT_TAG, "POI to be shown in map: " + poi.getPoiId());
            updateSelectedPoiView();
            setupMap(true);
        }
    }

    /**
     * Setup the map
     * 
     * @param forceRefresh boolean
     */
    private void setupMap(final boolean forceRefresh)
    {
        Tools.logWarning(FRAGMENT_TAG, "setup map...");
        // Hide the keyboard
        hideKeyboard();

        // onViewCreated leaves the search field disabled, so search becomes usable only after the
        // first setupMap.
        searchLocationView.setEnabled(true);

        // Refresh the map if present, otherwise create it
        if (mapFragment != null)
        {
            // forceRefresh only applies when the child map already exists; otherwise ensureMap
            // tries to attach one.
            mapFragment.refreshMap(forceRefresh);
        }
        else
        {
            ensureMap();
        }
    }

    /**
     * Open the POI associated with the given marker
     * 
     * @param marker Marker
     */
    private void openPoiForMarker(final Marker marker)
    {
        if (mapFragment != null)
        {
            // Markers are mapped back to POIs through the child map; an unknown marker or a
            // missing child map opens nothing.
            final Poi poi = mapFragment.getPoiForMarker(marker);
            if (poi != null)
            {
                showPoiDetails(poi);
            }
        }
    }

    @Override
    public void workCancelled(final BaseProcess process)
    {
        Tools.logWarning(FRAGMENT_TAG, "work cancelled");
    }

    @Override
    public void processError(final BaseProcess process, final int operation, final String message)
    {
        // The message is chosen as follows: with network, an empty message falls back to
        // communications_error. Without network, or without a host activity, the no-network text
        // replaces any message. For example, an empty message with network available gives
        // communications_error.
        Tools.logWarning(FRAGMENT_TAG, "work error: " + message);
        String commError = message;
        final BaseFragmentActivity activity = getHostActivity();
        final String defaultError = getString(R.string.communications_error);
        if (activity != null && activity.isNetworkAvailable())
        {
            if (TextUtils.isEmpty(commError))
            {
                commError = defaultError;
            }
        }
        else
        {
            commError = getString(R.string.communications_error_no_network);
        }
        final Activity fragmentActivity = getActivity();
        if (fragmentActivity != null)
        {
            final String errorMessage = commError;
            // The UI work is posted through runOnUiThread. Without an attached activity nothing is
            // shown and the loading indicator stays.
            fragmentActivity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    hideLoading();
                    showWarningMessage(null, errorMessage);
                }
            });
        }

    }

    /**
     * Ensure the map is present
     * 
     * @return true if it could find the map, otherwise false
     */
    private boolean ensureMap()
    {
        Tools.logWarning(FRAGMENT_TAG, "mMap is not null");
        // ensureMap needs an activity and a SUCCESS result from Google Play services; otherwise it
        // returns false and leaves mapFragment as it was.
        final FragmentActivity activity = getActivity();
        boolean mapAvailable = false;
        if (activity != null)
        {
            final int check = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
            if (check == ConnectionResult.SUCCESS)
            {
                final FragmentManager manager = getChildFragmentManager();
                if (manager != null)
                {
                    // Looking the map up by MAP_FRAGMENT_ID first reuses a child map the manager
                    // already holds instead of adding a second one. The commit below is
                    // asynchronous, but mapFragment is set at once, so later setupMap calls take
                    // the refresh path.
                    mapFragment = (PoiMapFragment2) manager.findFragmentByTag(MAP_FRAGMENT_ID);
                    if (mapFragment == null)
                    {
                        mapFragment = new PoiMapFragment2();
                        final FragmentTransaction transaction = manager.beginTransaction();
                        transaction.add(
                            R.id.locatorMapRoot,
                            mapFragment,
                            MAP_FRAGMENT_ID);
                        transaction.commit();
                    }

                    final PoisLocatorProcess process = getPoiProcess();
                    if (process != null)
                    {
                        // With POIs ready the map stops following the user; otherwise it follows.
                        if (process.isPoisReady())
                        {
                            mapFragment.setFollowUser(false);
                        }
                        else
                        {
                            mapFragment.setFollowUser(true);
                        }
                    }
                    mapAvailable = true;
                }
            }
            else if (errorDialog == null)
            {
                // show the error dialog
                if (GooglePlayServicesUtil.isUserRecoverableError(check))
                {
                    // Only one error dialog exists at a time. errorDialog stays set until the user
                    // cancels it, or until onActivityResult with request code 1 clears it, so
                    // repeated setups do not stack dialogs.
                    final DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(final DialogInterface dialog)
                        {
                            errorDialog = null;
                            showWarningMessage(null, getString(R.string.google_play_services_not_available));
                        }
                    };
                    errorDialog =
                        GooglePlayServicesUtil.getErrorDialog(
                            check,
                            activity,
                            1,
                            listener);
                    errorDialog.show();
                }
                else
                {
                    // Codes the user cannot resolve get only a warning and leave errorDialog null,
                    // so every later setupMap repeats the warning.
                    showWarningMessage(null, GooglePlayServicesUtil.getErrorString(check));
                }
            }
        }
        return mapAvailable;
    }

    /**
     * showPoiDetails
     * 
     * @param poi Poi
     */
    private void showPoiDetails(final Poi poi)
    {
        final PoisLocatorProcess process = getPoiProcess();
        if (process != null)
        {
            // The process is told no more data is expected, and the POI becomes the selection
            // before the dialog opens, so the dismiss listener can read it back from the process.
            process.markNoMoreData();

            process.setSelectedPoi(poi);
            final PoiDetailDialogFragment dialogFragment = PoiDetailDialogFragment.newInstance();
            // Request code 1 is also the code onActivityResult checks, so a result sent to this
            // target would clear errorDialog and rerun updateMapState.
            dialogFragment.setTargetFragment(this, 1);
            dialogFragment.setDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(final DialogInterface dialog)
                {
                    // On dismiss the selection is kept only if isPoiSelected, meaning the data is
                    // ready, holds; otherwise it is cleared.
                    final Poi selectedPoi = process.getSelectedPoi();
                    if (selectedPoi != null && isPoiSelected())
                    {
                        showPoi(selectedPoi);
                    }
                    else
                    {
                        process.clearSelectedPoi();
                    }
                }
            });
            dialogFragment.show(getFragmentManager(), dialogFragment.getTag());
        }
    }

    @Override
    public void onPause()
    {
        // The process is detached before super.onPause, the reverse of onResume, where attaching
        // follows super.onResume.
        final PoisLocatorProcess process = getPoiProcess();
        if (process != null)
        {
            process.detachLocationProcess();
            process.detachFromListener(this);
        }
        super.onPause();
    }

    /**
     * Updates the selected POI view
     */
    protected void updateSelectedPoiView()
    {
        // With a ready selection, every search control is hidden and only the label shows the
        // POI's "address1" attribute. The search text is emptied in both branches, so an old query
        // never survives the switch.
        final PoiMapFragment fragment = PoiMapFragment.this;
        final PoisLocatorProcess process = fragment.getPoiProcess();
        final Poi poi = process != null ? process.getSelectedPoi() : null;

        if (process != null && process.isPoisReady() && poi != null)
        {
            myLocationButton.setVisibility(View.GONE);
            listModeButton.setVisibility(View.GONE);
            searchLocationView.setVisibility(View.GONE);
            searchLocationView.setText("");
            addressLayout.setVisibility(View.GONE);

            selectedPoiView.setVisibility(View.VISIBLE);
            final String text = poi.getAttribute("address1");
            selectedPoiView.setText(text);

            selectedPoiView.requestFocus();
        }
        else
        {
            // Otherwise all search controls return and the label is hidden and emptied.
            myLocationButton.setVisibility(View.VISIBLE);
            listModeButton.setVisibility(View.VISIBLE);
            searchLocationView.setVisibility(View.VISIBLE);
            searchLocationView.setText("");
            addressLayout.setVisibility(View.VISIBLE);
            selectedPoiView.setVisibility(View.GONE);
            selectedPoiView.setText("");
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one given to the Play services error dialog. Clearing errorDialog
        // lets ensureMap show a dialog again if services are still unavailable, and updateMapState
        // retries.
        if (requestCode == 1)
        {
            Tools.logWarning(FRAGMENT_TAG, "Received onActivityResult from GOOGLE_PLAY_SERVICES_ERROR_REQUEST_CODE");
            // Nothing to do here just update our state
            errorDialog = null;
            updateMapState();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void prepareForBack()
    {
        // The locator is reset before the base class handles back; the my-location button performs
        // the same reset.
        final PoisLocatorProcess process = getPoiProcess();
        if (process != null)
        {
            process.resetLocator();
        }
        super.prepareForBack();
    }

    @Override
    public void onTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3)
    {
        // Not used
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The controls start hidden and the search field disabled until setupMap runs, while
        // addressLayout keeps its layout visibility. This fragment handles clicks on the three
        // views, editor actions, suggestion picks and text changes.
        super.onViewCreated(view, savedInstanceState);
        // buttons
        myLocationButton.setVisibility(View.GONE);
        listModeButton.setVisibility(View.GONE);
        searchLocationView.setVisibility(View.GONE);
        selectedPoiView.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(this);
        listModeButton.setOnClickListener(this);
        selectedPoiView.setOnClickListener(this);
        addressAdapter = new AddressAdapter(
            getActivity(),
            com.rensatec.netcashar.R.layout.item_predictive_address);
        searchLocationView.setAdapter(addressAdapter);
        searchLocationView.setOnEditorActionListener(this);
        searchLocationView.setOnItemClickListener(this);
        searchLocationView.addTextChangedListener(this);
        searchLocationView.setEnabled(false);
    }

    @Override
    public String getFragmentTag()
    {
        return FRAGMENT_TAG;
    }

    /**
     * <p>
     * <b>Title</b>: AddressAdapter<br>
     * <p>
     * <b>Description</b>: AddressAdapter: Данный класс представляет собой 'адаптер' из <b>Address</b> в <i>String</i>.<br>
     * Его задача - возвращать подсказки при вбивании адреса.<br>
     * <p>
     */
    private class AddressAdapter extends ArrayAdapter<Address>
    {
        /**
         * allAddresses
         */
        private ArrayList<Address> allAddresses = new ArrayList<Address>();

        /**
         * filteredAddresses
         */
        private ArrayList<Address> filteredAddresses = new ArrayList<Address>();

        /**
         * filter
         */
        private Filter filter = new Filter()
        {
            // Turns a picked suggestion into the text placed in the field; values that are not an
            // Address give null.
            @Override
            public String convertResultToString(final Object resultValue)
            {
                String address = null;
                if (resultValue instanceof Address)
                {
                    address = AddressUtils.formatAddress((Address) resultValue);
                }
                return address;
            }

            /**
             * Check if the given test value contains at least one of the tokens
             * 
             * @param testText String text to test
             * @param tokens String array
             * @return boolean
             */
            private boolean matchesAny(final String testText, final String[] tokens)
            {
                // Matching is by substring, so the token "cal" matches "calle mayor". Null text or
                // null tokens give false, and an empty token matches any text.
                boolean matches = false;
                if (testText != null && tokens != null)
                {
                    for (String token : tokens)
                    {
                        if (testText.contains(token))
                        {
                            matches = true;
                            break;
                        }
                    }
                }
                return matches;
            }

            /**
             * Normalize the given string
             * 
             * @param input String input
             * @return String normalized
             */
            private String normalize(final String input)
            {
                // Lower-cases with the app's default locale, decomposes with NFD and strips
                // combining marks, so "Café" becomes "cafe" and accents do not block a match.
                if (input != null)
                {
                    return Normalizer.normalize(
                        input.toLowerCase(Tools.getDefaultLocale()),
                        Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                }
                return input;
            }

            @Override
            protected FilterResults performFiltering(final CharSequence constraint)
            {
                // With a null constraint the results stay empty with count 0, which publishResults
                // treats as no match.
                final FilterResults filterResults = new FilterResults();
                if (constraint != null && filteredAddresses != null && allAddresses != null)
                {
                    // Tokens come from splitting on single spaces, and an address matches if it
                    // contains any token, not all of them. The query "gran via" keeps every
                    // address containing "gran" or "via", and a double space adds an empty token
                    // that matches everything.
                    final String[] contraintTokens = normalize(constraint.toString()).split(" ");

                    // filteredAddresses is cleared and reused on each pass, and the same list
                    // object is handed to publishResults.
                    filteredAddresses.clear();
                    for (Address address : allAddresses)
                    {
                        final String value =
                            address != null ? AddressUtils.formatAddress(address) : null;
                        if (value != null)
                        {
                            if (matchesAny(normalize(value), contraintTokens))
                            {
                                filteredAddresses.add(address);
                            }
                        }
                    }
                    filterResults.values = filteredAddresses;
                    filterResults.count = filteredAddresses.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(final CharSequence constraint, final FilterResults results)
            {
                Tools.logWarning(FRAGMENT_TAG, "publishResults");
                // The adapter's items are replaced with the filtered list; zero results invalidate
                // the data set.
                clear();
                if (results != null && results.count > 0)
                {
                    addAll((ArrayList<Address>) results.values);
                    notifyDataSetChanged();
                }
                else
                {
                    notifyDataSetInvalidated();
                }
            }
        };

        /**
         * Constructor for <b>AddressAdapter</b><br>
         *
         * @param context Context de la aplickacion.
         * @param id int индикатор ресурса layout'а, который будет использоваться для наполнения.
         */
        public AddressAdapter(final Context context, final int id)
        {
            super(context, id);
        }

        /**
         * Method <b>setAddresses</b><br>
         * Устанавливает адреса списка.
         *
         * @param addresses new value of <i>List<Address></i> addresses to be set.
         */
        public void setAddresses(final List<Address> addresses)
        {
            // Both the displayed items and allAddresses, the master list that performFiltering
            // searches, are refilled; null empties both and invalidates.
            clear();
            if (allAddresses != null)
            {
                allAddresses.clear();
            }
            if (addresses != null)
            {
                addAll(addresses);
                if (allAddresses != null)
                {
                    allAddresses.addAll(addresses);
                }
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }
        }

        /**
         * getFilter
         *
         * @see android.widget.ArrayAdapter#getFilter()
         * @return Filter
         */
        @Override
        public Filter getFilter()
        {
            // Returning this filter makes AutoCompleteTextView use the any-token matching above
            // instead of ArrayAdapter's default filtering.
            return filter;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            // Recycled rows of the right type are rebound with setData; otherwise a new
            // PredictiveAddressComponent is built, the type onItemClick relies on.
            final Address address = getItem(position);
            View view;
            if (convertView != null && convertView instanceof PredictiveAddressComponent)
            {
                view = convertView;
                ((PredictiveAddressComponent) convertView).setData(address);
            }
            else
            {
                view = new PredictiveAddressComponent(getContext(), null, address);
            }
            return view;
        }
    }

    /**
     * <p>
     * <b>Title</b>: PoiInfoWindowAdapter<br>
     * <p>
     * <b>Description</b>: PoiInfoWindowAdapter<br>
     * <p>
     */
    private class PoiInfoWindowAdapter
        implements GoogleMap.InfoWindowAdapter
    {
        /**
         * infoView
         */
        private View infoView;

        /**
         * titleView
         */
        private TextView titleView;

        /**
         * Constructor for <b>PoiInfoWindowAdapter</b><br>
         *
         * @param context Context de la aplickacion.
         */
        @SuppressLint("InflateParams")
        public PoiInfoWindowAdapter(final Context context)
        {
            // The info view is inflated once, without a parent, and is reused for every marker;
            // the SuppressLint annotation covers the null root.
            infoView = LayoutInflater.from(context).inflate(com.rensatec.netcashar.R.layout.item_poi_info, null, false);
            if (infoView != null)
            {
                View view = infoView.findViewById(com.rensatec.netcashar.R.id.poiInfoTextView);
                if (view instanceof TextView)
                {
                    titleView = (TextView) view;
                }
            }
        }

        @Override
        public View getInfoWindow(final Marker marker)
        {
            // Returning null here makes the map keep its default window frame and ask
            // getInfoContents for the content.
            return null;
        }

        @Override
        public View getInfoContents(final Marker marker)
        {
            if (titleView != null)
            {
                // Only the marker title is shown; the same view instance is returned each time
                // with new text.
                titleView.setText(marker != null ? marker.getTitle() : null);
            }
            return infoView;
        }

    }

}
