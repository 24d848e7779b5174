/*
 * Shows a read-only summary of an e-cheq deposit and sends the deposit request once the user
 * confirms. newInstance packs the cheq, client number, target account and CUIT into arguments,
 * which onCreate unpacks. onViewCreated fills a ListView through the inner DetailAdapter with five
 * label and value rows. The deposit button runs EcheqDepositOperation with this fragment as its
 * callback. onOperationStatus then opens ECheqDepositStatusFragment: it replaces this screen on an
 * "OK" result and goes to the root on any other result. The orientation helper is switched on in
 * onResume and off in onPause, but not on tablets.
 */
package com.rensatec.netcashar.modules.echeq;

import app.inject.BindView;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomViewPager;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.OrientationDetector;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.Echeq;
import com.rensatec.netcashar.modules.echeq.operations.EcheqDepositOperation;
import com.rensatec.netcashar.modules.echeq.operations.EcheqStatusCallback;

public class EcheqDepositConfirmFragment extends SessionAwareProcessFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, CustomViewPager.OnSwipeOutListener, OrientationDetector.Listener, EcheqStatusCallback {

    /**
     * Pairs keys[i] with values[i]. Only values goes to the base ArrayAdapter, so the row count
     * comes from values, and keys must be at least as long.
     */
    public class DetailAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] keys;
        private final String[] values;

        // Alternating row background colors
        private String[] rowColors = new String[]{"#f3f3f3", "#edeef2"};

        public DetailAdapter(Context context, String[] keys, String[] values) {
            // The base class gets no usable layout id because getView inflates its own row layout.
            super(context, -1, values);
            this.context = context;
            this.keys = keys;
            this.values = values;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on each call. Its background alternates by position: row 0
            // gets #f3f3f3, row 1 #edeef2, row 2 #f3f3f3 again.
            View rowView = inflater.inflate(R.layout.item_echeq_deposit, null, false);
            rowView.setBackgroundColor(Color.parseColor(rowColors[i % rowColors.length]));

            TextView keyTextView = rowView.findViewById(R.id.keyTextView);
            TextView valueTextView = rowView.findViewById(R.id.valueTextView);
            keyTextView.setText(keys[i]);
            String value = values[i];
            // Position 1 holds the deposit account in the array built by onViewCreated, so a null
            // account shows "--"; values at other positions are shown unchanged.
            if( i == 1 && value == null) value = "--";
            valueTextView.setText(value);
            return rowView;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

    }

    /**
     * Does nothing on tablets or when the helper was never built; onPause calls it.
     */
    private void disableHelper() {
        if (loadingHelper != null && !isTablet())
            loadingHelper.disable();
    }

    /**
     * Counterpart of disableHelper, called from onResume with the same checks.
     */
    private void enableHelper() {
        if (loadingHelper != null && !isTablet())
            loadingHelper.enable();
    }

    /**
     * ibanOriginAccount is stored under "AccountDeposit". It becomes both the account row in the
     * list and the account sent with the deposit.
     */
    public static EcheqDepositConfirmFragment newInstance(Echeq echeq, String clientNumber, String ibanOriginAccount, String recipientCuit) {
        EcheqDepositConfirmFragment newFragment = new EcheqDepositConfirmFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Echeq", echeq);
        bundle.putSerializable("ClientNumberAltamira", clientNumber);
        bundle.putSerializable("AccountDeposit", ibanOriginAccount);
        bundle.putSerializable("NumberCUIT", recipientCuit);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @BindView(R.id.echeqDepositButton) private CustomButton depositButton;
    @BindView(R.id.echeqDepositCancelButton) private CustomButton depositCancelButton;

    private String accountDeposit;
    private String cuit;
    private Echeq echeq;
    private String clientNumber;

    private OrientationDetector loadingHelper;

    @Override
    public void onOperationStatus(String result) {
        // The result arrives on the network thread; the progress is hidden on the UI thread.
        Activity activity = this.getActivity();
        if (activity == null) return;

        // Only the exact string "OK" counts as success. Success passes false and the CUIT to the
        // status screen and replaces this screen; any other result passes true and an empty CUIT
        // and returns to the root.
        if(result.equals("OK")) {
            final ECheqDepositStatusFragment fragment = ECheqDepositStatusFragment.newInstance(false, clientNumber, cuit);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    navigateReplacing(fragment);
                }
            });
        } else {
            final ECheqDepositStatusFragment fragment = ECheqDepositStatusFragment.newInstance(true, clientNumber,"");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    navigateToRoot(fragment);
                }
            });        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_echeq_deposit_confirm;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so enableHelper in onResume finds it.
        loadingHelper = new OrientationDetector(getActivity(), this);
        final Bundle extras = this.getArguments();
        if(extras != null){
            // onViewCreated and onClick read echeq without a null check, so the fragment must be
            // created through newInstance with a cheq.
            echeq = (Echeq)extras.getSerializable("Echeq");
            clientNumber = extras.getString("ClientNumberAltamira");
            accountDeposit = extras.getString("AccountDeposit");
            cuit = extras.getString("NumberCUIT");
        }
    }

    @Override
    public void onPause() {
        disableHelper();
        super.onPause();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.echeqDepositButton:

                // The progress stays until onOperationStatus hides it on the UI thread.
                showLoading();
                // The cheq is sent by id only, together with the chosen account; the last argument
                // is always an empty string here.
                EcheqDepositOperation op = new EcheqDepositOperation(getToolbox(), this, clientNumber, echeq.getId(), accountDeposit, "");
                executeOperation(op);
                break;
            case R.id.echeqDepositCancelButton:
                goBack();
                break;
        }

    }

    @Override
    public void onResume() {
        Tools.logWarning("ECheqDepositConfirmFragment", "onResume");
        super.onResume();
        enableHelper();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        depositButton.setOnClickListener(this);
        depositCancelButton.setOnClickListener(this);

        // Row order is received amount, account, issuer, endorser and payment date; index 1 is the
        // account row that DetailAdapter checks for null.
        String[] keys = new String[]{getString(R.string.echeq_deposit_received),
                getString(R.string.account), getString(R.string.echeq_detail_emitter_by),
                getString(R.string.echeq_detail_endorsed_by), getString(R.string.echeq_detail_payment_date)};
        // A missing endorser shows "--". The amount goes through Tools.formatDecimal (2 decimals) with
        // "$" in front. The order of values must follow keys.
        String endorsedBy = echeq.getEndorsedBy() == null ? "--" : echeq.getEndorsedBy();
        String amount = Tools.formatDecimal(echeq.getAmout(), 2);
        String[] values = new String[]{"$" + amount, accountDeposit, echeq.getIssuedBy(), endorsedBy,  echeq.getPaymentDate()};

        ListView depositListView = view.findViewById(R.id.listview_echeq_deposit);
        // The fragment's context is used by the adapter to get the inflater for each row.
        DetailAdapter adapter = new DetailAdapter(this.getContext(), keys, values);
        depositListView.setAdapter(adapter);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.echeq_deposit_title);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public void onSwipeOut() {}

    @Override
    public void initializeFragment() {}

    @Override
    public MenuItemType getSectionType() {
        return MenuItemType.GLOBAL_POSITION;
    }

    @Override
    public ContextualOptions createOptionsModel(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return "ECheqDepositConfirmFragment";
    }

    @Override
    public void onPortToLand() {}

    @Override
    public void onLandToPort() {}
}
