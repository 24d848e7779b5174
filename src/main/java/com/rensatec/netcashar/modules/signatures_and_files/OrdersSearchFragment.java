/*
 * Lets the user edit an order-search filter (date range, amount range, currency and order type)
 * tied to the SignaturesAndFilesProcess that findProcess locates. onCreateView binds the views,
 * fills the currency spinner from the process and sets a default range from thirty days back to
 * now. It then calls fillFields, which replaces those defaults with any filter the process already
 * holds. The two date pickers edit the shared initialDate and endDate calendars in place and keep
 * the range ordered and within 730 days. Pressing search runs validateInputs; submitSearch then
 * hands a new SearchFilter to the process, notifies the target fragment and dismisses.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.CustomizableDialogFragment;
import com.rensatec.netcashar.commons.ui.components.DecimalEditText;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.Currency;
import com.rensatec.netcashar.model.InfoComponent;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignableComponentProcess;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OrdersSearchFragment extends CustomizableDialogFragment implements View.OnClickListener {

    private Button initialDateButton, endDateButton, orderTypeButton, searchButton;
    private DecimalEditText minimumAmountInput, maximumAmountInput;
    private Spinner currencySpinner;

    private DatePickerDialog.OnDateSetListener initialDateListener, endDateListener;
    /**
     * Both start at the instant the fragment is created and are changed in place by the pickers
     * and fillFields; buildSearchFilter reads them through getTime, which returns a new Date on
     * each call.
     */
    private Calendar initialDate = Calendar.getInstance(), endDate = Calendar.getInstance();

    /**
     * Holds the criteria exactly as passed, with no checks; buildSearchFilter leaves component and
     * currencyCode null when no process is found, and leaves currencyCode null when the 'all
     * currencies' row is selected.
     */
    public static class SearchFilter implements Serializable {

        private Double minimumAmount, maximumAmount;
        private Date initialDate, endDate;
        private InfoComponent component;
        private String currencyCode;

        public SearchFilter(Double minimumAmount, Double maximumAmount, Date initialDate, Date endDate, InfoComponent component, String currencyCode){
            this.minimumAmount = minimumAmount;
            this.maximumAmount = maximumAmount;
            this.initialDate = initialDate;
            this.endDate = endDate;
            this.component = component;
            this.currencyCode = currencyCode;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public Double getMaximumAmount() {
            return maximumAmount;
        }

        public Date getInitialDate() {
            return initialDate;
        }

        public Double getMinimumAmount() {
            return minimumAmount;
        }

        public InfoComponent getComponent() {
            return component;
        }

        public Date getEndDate() {
            return endDate;
        }
    }

    /**
     * Reads the form's current state: amounts from the two inputs, instants from the calendars,
     * the order type from the process's selected component, and the currency from the spinner's
     * row.
     */
    private SearchFilter buildSearchFilter(){
        Double min = minimumAmountInput.getDecimal(),
                max = maximumAmountInput.getDecimal();

        Date rInitialDate = (initialDate != null) ? initialDate.getTime() : null;
        Date rEndDate = (endDate != null) ? endDate.getTime() : null;

        InfoComponent rComponent = null;
        String rCurrency = null;

        SignaturesAndFilesProcess signaturesProcess = getSignaturesProcess();
        if(signaturesProcess != null){
            rComponent = signaturesProcess.getSelectedComponent();

            ArrayList<String> codes = listedCurrencyCodes(signaturesProcess.getCurrencies());
            // Spinner row 0 is the "all currencies" entry, so row n maps to the nth listed
            // currency. With listed currencies [A, B], row 2 gives B and row 0 leaves rCurrency null.
            int selCurIndex = currencySpinner.getSelectedItemPosition();
            // The upper bound turns a row past the end of the list, for example after the
            // process's currency list shrank, into no currency instead of an
            // IndexOutOfBoundsException.
            if((selCurIndex > 0) && (selCurIndex <= codes.size())){
                rCurrency = codes.get(selCurIndex - 1);
            }
        }

        return new SearchFilter(min, max, rInitialDate, rEndDate, rComponent, rCurrency);
    }

    /**
     * Codes of the currencies that the spinner lists after its "all currencies" row: those with a
     * non-empty code and description, in order.
     */
    private static ArrayList<String> listedCurrencyCodes(ArrayList<Currency> options) {
        ArrayList<String> codes = new ArrayList<>();
        if (options != null) {
            for (Currency cur : options) {
                // This condition must stay the same as the one that builds the spinner rows in
                // onCreateView, or row numbers and codes fall out of step.
                if (!TextUtils.isEmpty(cur.getCode()) && !TextUtils.isEmpty(cur.getDescription()))
                    codes.add(cur.getCode());
            }
        }
        return codes;
    }

    /**
     * The search starts and is tracked only when both getTargetFragment() and the process are non-null. The
     * tracking code depends on whether the base status is Pending.
     */
    private void submitSearch(){

        // The target fragment is the one registered through setTargetFragment by whoever opened
        // this dialog.
        Fragment lastFragment = this.getTargetFragment();
        if(lastFragment != null) {

            SignaturesAndFilesProcess signaturesProcess = getSignaturesProcess();
            if(signaturesProcess != null){
                // Reached only from onClick after validateInputs passed, so the amounts and dates
                // in this filter have passed those checks.
                signaturesProcess.startSearch(buildSearchFilter());

                // The status is read after startSearch, so it reflects the process's state once
                // the search has begun.
                if(signaturesProcess.getBaseStatus() == SignableComponentProcess.SignStatus.Pending)
                    AnalyticsTracing.trackCounted(getToolbox(), "FYF00002");
                else
                    AnalyticsTracing.trackCounted(getToolbox(), "SFICH00002");
            }

            // BUTTON_POSITIVE is -1, the same value as Activity.RESULT_OK, so a target that checks
            // for RESULT_OK treats the search as accepted; no Intent is passed.
            lastFragment.onActivityResult(getTargetRequestCode(), DialogInterface.BUTTON_POSITIVE, null);
        }
        // This runs even when getTargetFragment() returns null.
        dismiss();
    }

    private SignaturesAndFilesProcess getSignaturesProcess(){
        SignaturesAndFilesProcess signaturesProcess = null;
        BaseProcess process = super.findProcess(SignaturesAndFilesProcess.class, "SignaturesAndFilesProcess");
        if(process instanceof SignaturesAndFilesProcess){
            signaturesProcess = (SignaturesAndFilesProcess) process;
        }
        return signaturesProcess;
    }

    /**
     * Copies the filter the process holds from an earlier search back into the form. It runs last
     * in onCreateView, so a stored filter replaces the default date range and the spinner's
     * default row. With no process or no stored filter, the defaults stay.
     */
    private void fillFields(){

        SignaturesAndFilesProcess signaturesProcess = getSignaturesProcess();
        if(signaturesProcess != null){
            SearchFilter filter = signaturesProcess.getSearchFilter();
            if(filter != null){

                Double minAmount = filter.getMinimumAmount(),
                        maxAmount = filter.getMaximumAmount();
                String currency = filter.getCurrencyCode();

                // An empty code is also what the spinner listener uses for the 'all currencies'
                // row, and it matches no listed code in the lookup below, which therefore selects
                // row 0.
                if(currency == null)
                    currency = "";

                String strMinAmount = Tools.formatDecimal(minAmount, 2),
                        strMaxAmount = Tools.formatDecimal(maxAmount, 2);

                strMinAmount = strMinAmount.replace(".", "");
                strMaxAmount = strMaxAmount.replace(".", "");

                minimumAmountInput.setText(strMinAmount);
                minimumAmountInput.setCurrency(currency);
                maximumAmountInput.setText(strMaxAmount);
                maximumAmountInput.setCurrency(currency);

                // Row 0 is the "all currencies" row; the others count only the currencies the
                // spinner lists. A currency not found selects row 0.
                int curRow = 0;
                ArrayList<String> codes = listedCurrencyCodes(signaturesProcess.getCurrencies());
                // The curRow == 0 test stops the loop at the first match, and the match ignores
                // case: with codes [A, B] and a stored "b", i = 1 matches and row 2 is selected.
                for (int i = 0; (curRow == 0) && (i < codes.size()); i++) {
                    if (codes.get(i).equalsIgnoreCase(currency)) {
                        curRow = i + 1;
                    }
                }
                currencySpinner.setSelection(curRow);

                InfoComponent component = filter.getComponent();
                // A null component leaves the button with the text onCreateView already set from
                // the process's selected component.
                if(component != null){
                    String compDescription = component.getDescription();
                    orderTypeButton.setText(compDescription);
                }

                Date iniDate = filter.getInitialDate();
                if(iniDate != null){
                    // setTime replaces the whole instant, including the time of day, so the
                    // calendars hold exactly the stored dates.
                    initialDate.setTime(iniDate);
                    initialDateButton.setText(Tools.formatDate(initialDate.getTime()));
                }

                Date finalDate = filter.getEndDate();
                if(finalDate != null){
                    endDate.setTime(finalDate);
                    endDateButton.setText(Tools.formatDate(endDate.getTime()));
                }
            }
        }



    }

    public static OrdersSearchFragment newInstance(){
        return new OrdersSearchFragment();
    }

    /**
     * Checks the amount range first and the dates only if the amounts pass, so at most one error
     * dialog appears per press; false keeps this dialog open because onClick then skips
     * submitSearch.
     */
    private boolean validateInputs() {

        boolean isInputValid = true;

        Double min = minimumAmountInput.getDecimal(),
                max = maximumAmountInput.getDecimal();

        // A missing amount on either side skips the check, so one-sided ranges and equal amounts
        // pass.
        if ((min != null) && (max != null) && (min > max)) {
            showDialogMessage(null, getString(R.string.amount_range_error));
            isInputValid = false;
        }

        // Validación de fechas
        if(isInputValid) {
            Date iniDate = (this.initialDate != null) ? this.initialDate.getTime() : null;
            Date finalDate = (this.endDate != null) ? this.endDate.getTime() : null;

            // Se revisa que la fecha inicial no sea anterior al límite y que la fecha
            // final no sea anterior a la fecha inicial.

            if(iniDate != null) {

                long initialTime = iniDate.getTime();
                // 63072000000 ms is 730 days of 86400000 ms, counted back from the start of today
                // as the pickers do.
                long limitMilliseconds = 63072000000L;

                // The picker limits do not apply to dates restored by fillFields, so this check is
                // what rejects a stored initial date that is too old.
                if (initialTime < Tools.truncateToDay(new Date()).getTime() - limitMilliseconds) {
                    isInputValid = false;
                    showDialogMessage(null, getString(R.string.search_date_too_old));
                }
                else if((finalDate != null) && (finalDate.getTime() < initialTime)){
                    isInputValid = false;
                    showDialogMessage(null, getString(R.string.search_date_error));
                }
            }
        }

        return isInputValid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View containerView = super.createViewWithTitle(inflater, container, savedInstanceState, R.layout.dialogfragment_orders_search,0);
        setTitleText(R.string.filter_orders_title);

        if(containerView != null) {
            initialDateButton = containerView.findViewById(R.id.initialDateButton);
            endDateButton = containerView.findViewById(R.id.endDateButton);
            minimumAmountInput = containerView.findViewById(R.id.minimumAmount);
            maximumAmountInput = containerView.findViewById(R.id.maximumAmount);
            orderTypeButton = containerView.findViewById(R.id.orderTypeFilterButton);
            searchButton = containerView.findViewById(R.id.searchButton);

            currencySpinner = containerView.findViewById(R.id.currencyFilter);

            minimumAmountInput.setHint(R.string.from);
            maximumAmountInput.setHint(R.string.to);

            // The button's label starts as the process's selected component; without one, it keeps
            // the layout's text.
            if(orderTypeButton != null) {
                SignaturesAndFilesProcess signaturesAndFilesProcess = getSignaturesProcess();
                if(signaturesAndFilesProcess != null) {
                    InfoComponent selectedComponent = signaturesAndFilesProcess.getSelectedComponent();
                    if(selectedComponent != null) {
                        orderTypeButton.setText(selectedComponent.getDescription());
                    }
                 }
            }

            if(currencySpinner != null){

                final SignaturesAndFilesProcess signaturesProcess = getSignaturesProcess();

                if(signaturesProcess != null) {
                    final ArrayList<Currency> options = signaturesProcess.getCurrencies();

                    if(options != null) {
                        ArrayList<String> opts = new ArrayList<>();
                        // Row 0 is always the 'all currencies' entry, and the other rows are only
                        // the currencies with both a code and a description. When the process or
                        // its currency list is missing, the spinner gets no adapter at all.
                        opts.add(getString(R.string.filter_order_all_currencies));
                        for (Currency cur : options) {
                            String currencyCode = cur.getCode(),
                                    currencyDesc = cur.getDescription();
                            if (!TextUtils.isEmpty(currencyCode) && !TextUtils.isEmpty(currencyDesc))
                                opts.add(getString(R.string.currency_spinner_text, currencyCode, currencyDesc));
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                                R.layout.spinner_item_simple_line,
                                R.id.textView);
                        adapter.setDropDownViewResource(R.layout.spinner_item_simple_line_dropdown);
                        adapter.addAll(opts);

                        currencySpinner.setAdapter(adapter);

                        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // The codes are rebuilt from the process on each selection, so the
                                // mapping follows the process's current list rather than the
                                // options captured above.
                                ArrayList<String> codes = listedCurrencyCodes(signaturesProcess.getCurrencies());
                                String strCurrency = "";

                                // Row 0 and any out-of-range row give "", which the inputs receive
                                // as no currency; row n gives the nth listed code.
                                if((position <= codes.size()) && (position > 0)){
                                    strCurrency = codes.get(position - 1);
                                }

                                minimumAmountInput.setCurrency(strCurrency);
                                maximumAmountInput.setCurrency(strCurrency);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }
            }

            if(searchButton != null)
                searchButton.setOnClickListener(this);

            if(orderTypeButton != null){
                orderTypeButton.setOnClickListener(this);
            }

            if(initialDateButton != null) {
                // initialDate starts at the creation instant, so this gives the same time of day
                // thirty days earlier, while endDate stays at that instant. Without the button,
                // the initial date stays at now.
                initialDate.add(Calendar.DAY_OF_YEAR, -30);
                initialDateButton.setText(Tools.formatDate(initialDate.getTime()));

                initialDateListener = new DatePickerDialog.OnDateSetListener(){

                    // Only year, month and day change, so the calendar keeps its earlier time of
                    // day. If the picked instant is past both now and the end, both dates reset to
                    // now; if it is past only the end, the end moves up to it. For example, with
                    // the end on the 10th and now on the 15th, picking the 12th moves the end to
                    // the 12th.
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if(initialDate != null) {
                            initialDate.set(Calendar.YEAR, year);
                            initialDate.set(Calendar.MONTH, monthOfYear);
                            initialDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            Date selectedDate = initialDate.getTime();
                            initialDateButton.setText(Tools.formatDate(selectedDate));

                            Date endDateTime = endDate.getTime();
                            long selectedTime = (selectedDate != null) ? selectedDate.getTime() : 0L,
                                    endTime = (endDateTime != null) ? endDateTime.getTime() : 0L;
                            Date currentDate = Calendar.getInstance().getTime();

                            if((selectedTime > currentDate.getTime()) && (selectedTime > endTime)){

                                initialDate.setTime(currentDate);
                                initialDateButton.setText(Tools.formatDate(currentDate));
                                endDate.setTime(currentDate);
                                endDateButton.setText(Tools.formatDate(currentDate));
                            }
                            else if(selectedTime > endTime){
                                endDate.setTime(selectedDate);
                                endDateButton.setText(Tools.formatDate(selectedDate));
                            }
                        }
                    }
                };

                initialDateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The picker opens on the date initialDate currently holds.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), initialDateListener,
                                initialDate.get(Calendar.YEAR),
                                initialDate.get(Calendar.MONTH),
                                initialDate.get(Calendar.DAY_OF_MONTH));

                        Date truncCurrentDate = Tools.truncateToDay(new Date());
                        long currentTime = System.currentTimeMillis(),
                                referenceTime = (truncCurrentDate != null) ? truncCurrentDate.getTime() : currentTime;
                        long limitMilliseconds = 63072000000L;

                        long referenceMinimum = referenceTime - limitMilliseconds;

                        // Limits are applied only when the picker reports a minimum date that is
                        // not positive.
                        if((datePickerDialog.getDatePicker() != null) && (datePickerDialog.getDatePicker().getMinDate() <= 0L)) {

                            // The maximum is the start of today and the minimum is 730 days before
                            // it, the same bound validateInputs checks. A Throwable from
                            // setMinDate is logged, and the picker still opens without that
                            // minimum.
                            datePickerDialog.getDatePicker().setMaxDate(referenceTime);

                            long minTime = (referenceMinimum <= referenceTime) ? referenceMinimum : referenceTime;

                            try {
                                datePickerDialog.getDatePicker().setMinDate(minTime);
                            }
                            catch (Throwable e) {
                                Tools.logError("OrdersSearchDialogFragment", e);
                            }
                        }

                        datePickerDialog.setTitle(R.string.from);

                        // DatePickerDialog is its own DialogInterface.OnClickListener, so the
                        // positive button delivers the picked date to initialDateListener and the
                        // negative one cancels.
                        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), datePickerDialog);
                        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.accept), datePickerDialog);
                        datePickerDialog.show();
                    }
                });
            }

            if(endDateButton != null){

                // The end date shows the creation instant until fillFields or the picker changes
                // it.
                endDateButton.setText(Tools.formatDate(endDate.getTime()));

                endDateListener =  new DatePickerDialog.OnDateSetListener(){

                    // As with the initial date, only year, month and day change. A picked instant
                    // after now is reset to now; otherwise, one before the initial date pulls the
                    // initial date back to it. For example, with the initial date on the 10th,
                    // picking the 8th puts both on the 8th.
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        if(endDate != null) {
                            endDate.set(Calendar.YEAR, year);
                            endDate.set(Calendar.MONTH, monthOfYear);
                            endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            endDateButton.setText(Tools.formatDate(endDate.getTime()));

                            Date selectedDate = endDate.getTime();

                            endDateButton.setText(Tools.formatDate(selectedDate));

                            Date iniDateTime = initialDate.getTime();
                            long selectedTime = (selectedDate != null) ? selectedDate.getTime() : 0L,
                                    iniTime = (iniDateTime != null) ? iniDateTime.getTime() : 0L;
                            Date currentDate = Calendar.getInstance().getTime();

                            if(selectedTime > currentDate.getTime()){

                                endDate.setTime(currentDate);
                                endDateButton.setText(Tools.formatDate(currentDate));
                            }
                            else if(selectedTime < iniTime){
                                initialDate.setTime(selectedDate);
                                initialDateButton.setText(Tools.formatDate(selectedDate));
                            }
                        }
                    }
                };

                endDateButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DatePickerDialog
                                datePickerDialog = new DatePickerDialog(getActivity(), endDateListener,
                                endDate.get(Calendar.YEAR),
                                endDate.get(Calendar.MONTH),
                                endDate.get(Calendar.DAY_OF_MONTH));

                        // The end picker allows dates up to the start of tomorrow (start of today
                        // plus 86400000 ms, one day) and down to 730 days before that, so its
                        // window is one day later than the initial picker's. With today starting
                        // at T, it spans T + 86400000 - 63072000000 to T + 86400000.
                        long maxTime = Tools.truncateToDay(new Date()).getTime() + 86400000L,
                                limitMilliseconds = 63072000000L,
                                minTime = maxTime - limitMilliseconds;

                        if(datePickerDialog.getDatePicker() != null) {

                            datePickerDialog.getDatePicker().setMinDate(minTime);
                            datePickerDialog.getDatePicker().setMaxDate(maxTime);
                        }

                        datePickerDialog.setTitle(R.string.to);

                        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), datePickerDialog);
                        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.accept), datePickerDialog);
                        datePickerDialog.show();
                    }
                });
            }
        }

        fillFields();

        return containerView;
    }

    /**
     * Handles the two buttons registered with this listener in onCreateView; the date buttons have
     * their own listeners.
     */
    @Override
    public void onClick(View v) {

        if(v.equals(searchButton)) {

            if(validateInputs())
                submitSearch();
        }

        else if(v.equals(orderTypeButton)) {

            // Once the order-type dialog is dismissed, the listener reads the process's selected
            // component and relabels the button from it, or with the default label when none is
            // selected. buildSearchFilter reads the same component.
            OrderTypeFilterDialogFragment typeDialog = OrderTypeFilterDialogFragment.newInstance();

            typeDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    final SignaturesAndFilesProcess signaturesProcess = getSignaturesProcess();

                    if (signaturesProcess != null) {
                        InfoComponent component = signaturesProcess.getSelectedComponent();
                        if (component != null) {
                            String strComponent = component.getDescription();
                            orderTypeButton.setText(strComponent);
                        }
                        else orderTypeButton.setText(getString(R.string.filter_order_type_button_label));
                    }
                }
            });

            typeDialog.show(getParentFragmentManager(), typeDialog.getTag());
        }
    }

    @Override
    public void onStart() {
        // Runs on every start of the fragment, so the keyboard mode is applied again each time the
        // dialog comes back to the foreground.
        super.onStart();
        showKeyboardDelayed();
    }

    /**
     * Lets the keyboard come up for the amount fields once the dialog window is shown.
     */
    private void showKeyboardDelayed() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
