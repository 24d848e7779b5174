/*
 * Shows the history of one echeq as a list that cannot be clicked: each endorsement, then the
 * emission as the final row. newInstance stores the Echeq in the arguments, onCreate reads it
 * back, and onViewCreated copies its endorsements and appends an endorsement-shaped emission entry
 * before handing the list to EndorsementAdapter. The adapter labels the last position as the
 * issuance and every earlier position as an endorsement, so that row order is the contract between
 * onViewCreated and getView. An orientation detector with this fragment as listener is created in
 * onCreate, enabled in onResume and disabled in onPause, but only while no session is active. The
 * pager, swipe, click and orientation callbacks have empty bodies.
 */
package com.rensatec.netcashar.modules.echeq;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomViewPager;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.OrientationDetector;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.ECheqEndorsement;
import com.rensatec.netcashar.model.Echeq;
import com.rensatec.netcashar.model.utils.ModelUtils;

import java.util.ArrayList;

public class EcheqHistorialFragment extends SessionAwareProcessFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener, CustomViewPager.OnSwipeOutListener, OrientationDetector.Listener {

    /**
     * Set from the "Echeq" argument in onCreate and read in onViewCreated to build the rows; stays
     * null when the fragment has no arguments.
     */
    private Echeq echeq;

    /**
     * Orientation detector that reports to this fragment's onLandToPort and onPortToLand; null
     * until onCreate builds it.
     */
    private OrientationDetector connectivityMonitor;

    // ****************************
    // Private method/s
    // ****************************

    /**
     * Disables the orientation detector when no session is active.
     */
    private void disableConnectivityMonitor() {
        // The null check covers any call made before onCreate has created the detector; while a
        // session is active the detector is left as it is.
        if (connectivityMonitor != null && !NetCashApplication.isSessionActive()) {
            connectivityMonitor.disable();
        }
    }

    /**
     * Enables the orientation detector when no session is active.
     */
    private void enableConnectivityMonitor() {
        if (connectivityMonitor != null && !NetCashApplication.isSessionActive()) {
            connectivityMonitor.enable();
        }
    }

    /**
     * Builds a new ECheq historial fragment.
     *
     * @return the new instance built.
     */
    public static EcheqHistorialFragment newInstance(final Echeq echeq) {

        final EcheqHistorialFragment fragment = new EcheqHistorialFragment();

        // The Echeq travels as a Serializable argument and is read back in onCreate. onViewCreated dereferences it,
        // so the arguments must carry it.
        final Bundle arguments = new Bundle();
        arguments.putSerializable("Echeq", echeq);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public String getTitle(final Resources res) {
        // The res parameter is ignored; the title comes from the fragment's own resources.
        return getString(R.string.echeq_historial_title);
    }

    /**
     * Renders one row per ECheqEndorsement with date, name and CUIT lines, and treats the final
     * list element as the issuance rather than an endorsement.
     */
    public class EndorsementAdapter extends ArrayAdapter<ECheqEndorsement> {

        private Context context;

        /**
         * The same list given to the super constructor, kept only to know its size when testing
         * whether a position is the last one.
         */
        private ArrayList<ECheqEndorsement> endorsements;

        /**
         * Constructor.
         *
         * @param context the current context
         * @param list    the endorsements to show
         */
        public EndorsementAdapter(final Context context, final ArrayList<ECheqEndorsement> list) {
            super(context, 0, list);
            this.context = context;
            this.endorsements = list;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call and convertView is not reused, so each bind
            // starts from a fresh layout.
            convertView = layoutInflater.inflate(R.layout.item_echeq_historial, null, false);

            final CustomTextView emitterDateTextView = (CustomTextView) convertView
                    .findViewById(R.id.emitterDateTextView);

            final CustomTextView emitterNameTextView = (CustomTextView) convertView
                    .findViewById(R.id.emitterNameTextView);

            final CustomTextView emitterCuitTextView = (CustomTextView) convertView
                    .findViewById(R.id.emitterCuitTextView);

            final ECheqEndorsement echeqHis = getItem(position);
            // The last-row test picks the wording, e.g. with two endorsements plus the appended
            // emission (size 3), position 2 gets the issuing date and issuing-by strings while
            // positions 0 and 1 get the endorsed strings.
            String formatDate, emitterBy;
            // The last row is the emission
            if (endorsements.size() == position + 1) {

                formatDate = getString(R.string.echeq_historial_date_issuing, echeqHis.getDate());
                emitterBy = getString(R.string.echeq_historial_issuing_by, echeqHis.getEmmiterBy());

            } else {
                formatDate = getString(R.string.echeq_historial_date_endorserd, echeqHis.getDate());
                emitterBy = getString(R.string.echeq_historial_endorsed_by, echeqHis.getEmmiterBy());
            }

            // The raw CUIT is formatted by ModelUtils.formatCUIT before it is placed into the CUIT
            // format string.
            final String emitterCuit = getString(R.string.echeq_historial_cuit, ModelUtils.formatCUIT(echeqHis.getCUIT()));

            emitterDateTextView.setText(formatDate);
            // Only the name line is parsed as HTML, so markup in the issuing-by and endorsed-by
            // strings is rendered; the date and CUIT lines are set as plain text.
            emitterNameTextView.setText(Html.fromHtml(emitterBy));
            emitterCuitTextView.setText(emitterCuit);

            return convertView;
        }

        @Override
        public boolean isEnabled(final int position) {
            // Returning false for every position makes all rows non-clickable and non-selectable.
            return false;
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments echeq stays null.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            echeq = (Echeq) arguments.getSerializable("Echeq");
        }

        // Enabled in onResume and disabled in onPause, in both cases only when no session is active.
        connectivityMonitor = new OrientationDetector(getActivity(), this);
    }

    @Override
    public void onPause() {
        disableConnectivityMonitor();
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        Tools.logWarning("ECheqHistorialFragment", "onResume");
        enableConnectivityMonitor();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The endorsement list is cloned so that appending the emission row below leaves the
        // Echeq's own list unchanged; ArrayList.clone is shallow, so the endorsement objects
        // themselves are shared.
        final ArrayList<ECheqEndorsement> history = (ArrayList<ECheqEndorsement>) echeq.getEndorsements().clone();
        // The emission is wrapped as an endorsement built from the emission date, issuer name and
        // issuing CUIT, so it can use the same row layout.
        final ECheqEndorsement echeqEmition = new ECheqEndorsement(echeq.getEmissionDate(), echeq.getIssuedBy(),
                echeq.getIssuingCUIT());

        // Appended last, which is what the adapter's size == position + 1 test relies on to label
        // this row as the issuance.
        history.add(echeqEmition);

        // Set up the ListView
        final ListView listView = (ListView) view.findViewById(R.id.listViewEcheqHistorial);

        // The adapter gets this same list instance, so its last-row test and getItem refer to the
        // same data.
        final EndorsementAdapter customAdapter = new EndorsementAdapter(getContext(), history);

        listView.setAdapter(customAdapter);
    }

    // ****************************
    // OrientationDetector.Listener interface method/s
    // ****************************
    @Override
    public void onLandToPort() {

    }

    @Override
    public ContextualOptions createOptionsModel(Resources res) {
        // No contextual options are offered on this screen.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrollStateChanged(int value) {

    }

    @Override
    public void onSwipeOut() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPortToLand() {

    }

    // ****************************
    // ViewPager.OnPageChangeListener interface method/s
    // ****************************

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageSelected(int value) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ****************************
    // View.OnClickListener overridden method/s
    // ****************************
    @Override
    public void onClick(View v) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutResId() {
        // Layout inflated by the base fragment; it must contain listViewEcheqHistorial.
        return R.layout.fragment_echeq_historial;
    }

    @Override
    public void initializeFragment() {

    }

    @Override
    public MenuItemType getSectionType() {
        return MenuItemType.GLOBAL_POSITION;
    }

    @Override
    public String getFragmentTag() {
        // The same string is used as the log tag in onResume.
        return "ECheqHistorialFragment";
    }

    @Override
    public String getSubtitle(final Resources res) {
        return null;
    }

}
