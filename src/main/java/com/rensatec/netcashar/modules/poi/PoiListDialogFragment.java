/*
 * Shows a searchable list of points of interest taken from a locator process, sorted by distance,
 * and opens a detail dialog when a row is tapped. onCreate collects and sorts the POIs into the
 * adapter, and onCreateView connects the search field and list to this class as their listener.
 * Every text change calls startFilterIfChanged, which runs at most one background filter task at a
 * time. When a task finishes it refills the adapter and checks the text again, so edits typed
 * during filtering are still applied. The locator process is looked up on each use, and its flags
 * decide whether a detail can open and record when display ends.
 */
package com.rensatec.netcashar.modules.poi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessActivity;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.items.PoiItem;
import com.rensatec.netcashar.modules.poi.locator.PoisLocatorProcess;
import com.rensatec.netcashar.modules.poi.model.Poi;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.util.ValueLookup;
import com.rensatec.netcashar.io.process.BaseProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Serves as its own listener for the search field's editor actions and text changes and for taps
 * on list rows.
 */
public class PoiListDialogFragment
        extends
        ProcessActivity
        implements
        TextView.OnEditorActionListener,
        TextWatcher,
        AdapterView.OnItemClickListener {
    /**
     * Full POI list sorted by distance, filled in onCreate and read by every filter run as its
     * source.
     */
    private ArrayList<Poi> allPois = new ArrayList<Poi>();
    /**
     * Filled by the background task, then copied into the adapter on the main thread in
     * onPostExecute.
     */
    private ArrayList<Poi> filteredPois = new ArrayList<Poi>();
    private EditText searchEditText;
    private PoiListAdapter adapter;
    /**
     * Filter text last applied, already trimmed and lower-cased by the task; null until the first
     * filter finishes.
     */
    private String filterText;
    /**
     * Non-null while a filter runs; startFilterIfChanged returns early then, which keeps it to one
     * task at a time.
     */
    private FilterPoisTask filterTask;

    /**
     * Compares the normalised field text with the last applied filter and starts a task only when
     * they differ. For example, a field holding " Bank " against a stored "bank" gives "bank" on
     * both sides, so no task starts.
     */
    private void startFilterIfChanged() {
        if ((filterTask != null) || (searchEditText == null)) {
            return;
        }
        Editable filterEditable = searchEditText.getText();
        boolean needFilter = false;

        String filterString = (filterEditable != null)
                ? filterEditable.toString().trim().
                toLowerCase(Tools.getDefaultLocale())
                : null;

        if (filterEditable != null) {
            if (this.filterText != null) {
                needFilter = !filterString.equals(filterText.trim().
                        toLowerCase(Tools.getDefaultLocale()));
            }
            else if (!TextUtils.isEmpty(filterString)) {
                needFilter = true;
            }
        }
        else if (!TextUtils.isEmpty(this.filterText)) {
            needFilter = true;
        }

        if (needFilter) {
            filterTask = new FilterPoisTask(this.getResources());
            String nextFilterString = null;
            if (filterEditable != null) {
                // The raw text is passed on; the task does its own trimming and lower-casing.
                nextFilterString = filterEditable.toString();
            }
            filterTask.execute(nextFilterString);
        }
    }

    /**
     * Sends RESULT_OK to the target fragment only while the locator process can still be found,
     * but dismisses in every case.
     */
    private void finishWithResult() {
        if (getLocatorProcess() != null) {
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                targetFragment.onActivityResult(getTargetRequestCode(),
                        Activity.RESULT_OK, new Intent());
            }
        }
        this.dismiss();
    }

    public static PoiListDialogFragment newInstance() {
        return new PoiListDialogFragment();
    }

    /**
     * Ignores the tap when there is no locator process or its no-more-data flag is already set.
     */
    private void showPoiDetail(Poi poi) {
        final PoisLocatorProcess locatorProcess = getLocatorProcess();
        if ((locatorProcess == null) || locatorProcess.isNoMoreData()) {
            return;
        }

        // The flag is set before the detail is shown, so further taps return early while it stays
        // set.
        locatorProcess.markNoMoreData();
        locatorProcess.setSelectedPoi(poi);
        PoiDetailDialogFragment detailFragment =
                PoiDetailDialogFragment.newInstance();
        // Closing the detail dialog records the display on the process.
        detailFragment.setDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        locatorProcess.markDisplayed();
                    }
                });
        // Request code 1 is the value onActivityResult checks to close this list after the detail
        // returns.
        detailFragment.setTargetFragment(this, 1);
        detailFragment.show(getFragmentManager(), detailFragment.getTag());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from the detail dialog closes this list too, passing the result on to its own
        // target.
        if (requestCode == 1) {
            Tools.logWarning("PoiListDialogFragment",
                    "Received onActivityResult from POI_DETAIL_REQUEST_CODE");
            finishWithResult();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared first so that running onCreate again does not duplicate entries.
        allPois.clear();
        PoisLocatorProcess locatorProcess = getLocatorProcess();
        if (locatorProcess != null) {
            locatorProcess.collectPois(allPois);
            PoiComparator poiComparator = new PoiComparator();
            // Sorted by ascending distance, so both the unfiltered and the filtered lists keep
            // that order.
            Collections.sort(allPois, poiComparator);
        }
        adapter = new PoiListAdapter(getActivity());
        adapter.addAll(allPois);
    }

    /**
     * Returns null when no process is registered under that name or it has another type, so every
     * caller checks for null.
     */
    public PoisLocatorProcess getLocatorProcess() {
        BaseProcess process =
                findProcess(PoisLocatorProcess.class, "PoisLocatorProcess");
        if (process instanceof PoisLocatorProcess) {
            return (PoisLocatorProcess) process;
        }
        return null;
    }

    @Override
    public void afterTextChanged(Editable s) {
        Tools.logWarning("PoiListDialogFragment", "afterTextChanged");
        startFilterIfChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If the base class builds no view, nothing is wired and the null is returned unchanged.
        View internalLayout = super.createViewWithTitle(inflater, container,
                savedInstanceState, R.layout.dialogfragment_poi_list,
                R.layout.dialogfragment_poi_list_title);
        if (internalLayout == null) {
            return internalLayout;
        }

        searchEditText = (EditText) internalLayout.findViewById(
                R.id.searchListEditText);
        ListView poisListView = (ListView)
                internalLayout.findViewById(R.id.poisListView);

        if (searchEditText != null) {
            searchEditText.setOnEditorActionListener(this);
            searchEditText.addTextChangedListener(this);
        }

        if (poisListView != null) {
            poisListView.setAdapter(adapter);
            poisListView.setOnItemClickListener(this);
        }

        return internalLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor action to its default handling.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Rows that are not Poi objects are ignored.
        Object item = adapter.getItem(position);
        if (item instanceof Poi) {
            showPoiDetail((Poi) item);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the process as displayed when the view goes away, even if no detail dialog was
        // opened.
        PoisLocatorProcess locatorProcess = getLocatorProcess();
        if (locatorProcess != null) {
            locatorProcess.markDisplayed();
        }
    }

    /**
     * Orders by ascending distance and places null entries last by giving them Float.MAX_VALUE.
     * For example, distances 2.5, null and 0.8 sort as 0.8, 2.5, null.
     */
    private class PoiComparator implements Comparator<Poi> {
        @Override
        public int compare(Poi lhs, Poi rhs) {
            return Float.compare(lhs != null ?
                            lhs.getDistance() : Float.MAX_VALUE,
                    rhs != null ?
                            rhs.getDistance() : Float.MAX_VALUE);
        }
    }

    /**
     * Reuses a recycled row only when PoiItem recognises it as its own, and otherwise inflates a
     * new one; for non-Poi items the recycled view is returned as it is.
     */
    private class PoiListAdapter extends VectorBaseAdapter {

        public PoiListAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(int position, Object item, View convertView,
                                  ViewGroup parent) {
            if (item instanceof Poi) {
                View poiItem = convertView;
                if ((poiItem == null) || !PoiItem.isPoiItem(poiItem)) {
                    poiItem = PoiItem.
                            createPoiItem(getActivity(), parent);
                }
                PoiItem.bindPoi(poiItem, (Poi) item,
                        PoiListDialogFragment.this.getResources());
                return poiItem;
            }
            return convertView;
        }
    }

    /**
     * Filters allPois off the main thread and returns the normalised text it applied, which
     * onPostExecute stores as filterText.
     */
    private class FilterPoisTask extends AsyncTask<String, Void, String> {
        /**
         * Taken on the main thread when the task is created and used in the background to resolve
         * category names.
         */
        private Resources resources;

        public FilterPoisTask(Resources resources) {
            this.resources = resources;
        }

        @Override
        protected String doInBackground(String... params) {
            Tools.logWarning("PoiListDialogFragment", "FilterPoiListTask.doInBackground");
            String targetText = null;
            // Called without arguments, the task filters nothing and returns null.
            if ((params != null) && (params.length > 0)) {
                targetText = params[0];
                Tools.logWarning("PoiListDialogFragment", "targetText = "+targetText);
                filteredPois.clear();
                // Null or empty text becomes "", which makes every non-null POI match.
                if (!TextUtils.isEmpty(targetText)) {
                    targetText =
                            targetText.trim().toLowerCase(Tools.getDefaultLocale ());
                } else {
                    targetText = "";
                }
                // An empty filter matches every POI
                boolean matchAll = (targetText.length() < 1);

                for (Poi poi : allPois) {
                    if (poi != null) {
                        boolean match;
                        if (!matchAll) {
                            // The category maps to a string resource, and the filter matches any
                            // part of that name, compared in lower case.
                            int typeRes = ValueLookup.lookupTertiary(poi.getCategory());
                            String typeName = resources.getString(typeRes);
                            if (typeName != null) {
                                match = typeName.toLowerCase(Tools.getDefaultLocale ()).
                                        contains(targetText);
                            } else {
                                match = false;
                            }
                        } else {
                            match = true;
                        }

                        // Address is the fallback: with filter "main", a POI whose address is "12
                        // Main St" matches even when its category name does not.
                        if (!match) {
                            String address = poi.getAddress();
                            if (address != null) {
                                match = address.
                                        toLowerCase(Tools.getDefaultLocale()).
                                        contains(targetText);
                            }
                        }

                        if (match) {
                            filteredPois.add(poi);
                        }
                    }
                }
            }

            return targetText;
        }

        @Override
        protected void onPostExecute(String result) {
            filterText = result;
            // The task field is cleared before the re-check, because startFilterIfChanged returns
            // early while it is set.
            filterTask = null;
            if (adapter != null) {
                adapter.clear();
                adapter.addAll(filteredPois);
                adapter.notifyDataSetChanged();
            }
            // Picks up text typed while this run was working. For example, "ba" was being filtered
            // while the user typed "ban", so a second run starts for "ban".
            startFilterIfChanged();
        }
    }
}
