/*
 * Collects the search criteria for confirming anticipation and hands them to the screen that
 * opened it. The criteria are a days-back option, or else a from/to date range, plus an amount
 * range, a currency and a client. onCreateView builds and wires the controls, and onResume copies
 * any filter already stored on the process back into them. Pressing search validates the input,
 * stores a new SearchFilter on the process, notifies the target fragment through onActivityResult
 * with RESULT_OK, and closes. Checking a day option clears the date range, and picking a date
 * unchecks every day option, so only one of the two modes is active.
 */
package com.rensatec.netcashar.modules.operations.confirming;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.base.ProcessActivity;
import com.rensatec.netcashar.commons.ui.components.DecimalEditText;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.operations.confirming.anticipation2.ConfirmingAnticipationProcess;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.ConfirmingClient;
import com.rensatec.netcashar.model.Currency;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ConfirmingSearchFragment extends ProcessActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /* Array los días */
    private static final int[] DAY_OPTIONS = {5, 10, 20, 30, 45, 0};
    /**
     * True only once the user picks a start date or restoreFilter loads one. Until then
     * buildFilter and validateFilter ignore fromCalendar, whose default value only seeds the
     * picker.
     */
    private boolean fromDateSelected;
    private boolean toDateSelected;
    /**
     * Index i of this array matches DAY_OPTIONS[i]. Both hold six entries, and getSelectedDays,
     * setupDayButtons and restoreFilter all depend on that pairing.
     */
    private RadioButton[] dayButtons;
    /**
     * Starts at the current moment. onCreateView moves it back 60 days so the start picker opens
     * on that date. Its time-of-day fields are kept when a date is picked.
     */
    private Calendar fromCalendar = Calendar.getInstance();
    private Calendar toCalendar = Calendar.getInstance();
    private Button fromDateButton;
    private Button toDateButton;
    private DecimalEditText minAmountEdit;
    private DecimalEditText maxAmountEdit;
    private Button searchButton;
    private Button clientButton;
    private Spinner currencySpinner;
    /**
     * Built in onCreateView and passed to each DatePickerDialog. The positive button calls them
     * back through onDateSet.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener;
    private DatePickerDialog.OnDateSetListener toDateListener;

    /**
     * Builds the filter from the current control values. Dates are included only when their
     * selected flag is set, and the client comes from the process, not from the button label. The
     * spinner's position 0 is the prompt, so position 2 maps to currencies.get(1) and position 0
     * gives no currency.
     */
    private ConfirmingAnticipationProcess.SearchFilter buildFilter() {
        Double min = minAmountEdit.getDecimal();
        Double max = maxAmountEdit.getDecimal();
        Date startDate = fromCalendar != null && fromDateSelected ? fromCalendar.getTime() : null;
        Date endDate = toCalendar != null && toDateSelected ? toCalendar.getTime() : null;
        ConfirmingAnticipationProcess process = getProcess();
        ConfirmingClient client = null;
        Currency currency = null;
        if (process != null) {
            client = process.getSelectedClient();

            int position = currencySpinner.getSelectedItemPosition();
            ArrayList<Currency> currencies = process.getCurrencies();
            // The upper bound keeps position - 1 inside the list. A spinner with more rows than
            // currencies then yields no currency instead of an index error.
            if (currencies != null && position > 0 && position < currencies.size() + 1) {
                currency = currencies.get(position - 1);
            }
        }

        // Is -1 when no day option is checked. restoreFilter reads any negative value as "filter
        // by date range".
        int days = getSelectedDays();
        return new ConfirmingAnticipationProcess.SearchFilter(days, min, max, currency, startDate,
                endDate, client);
    }

    /**
     * The filter is stored on the process before the result is delivered, so the receiving
     * fragment reads the new filter.
     */
    private void submitSearch() {
        // With no target fragment nothing is stored or delivered, but the window is still
        // dismissed.
        Fragment responseFragment = getTargetFragment();
        if (responseFragment != null) {
            /* Construye el filtro */
            ConfirmingAnticipationProcess process = getProcess();
            if (process != null) {
                process.setFilter(buildFilter());
            }

            /* Se llama al procesamiento de la información de búsqueda */
            responseFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
        /* Se cierra la ventana */
        dismiss();
    }

    /**
     * Returns the DAY_OPTIONS value of the first checked button, stopping once one is found. For
     * example, the third button checked gives 20 and the sixth gives 0. The result is -1 when none
     * is checked or the buttons are not built yet.
     */
    private int getSelectedDays() {
        int days = -1;

        if (dayButtons != null) {
            for (int i = 0; i < dayButtons.length && days == -1; i++) {
                if (dayButtons[i].isChecked()) {
                    days = DAY_OPTIONS[i];
                }
            }
        }
        return days;
    }

    /**
     * Gives each button its label and routes its check changes to onCheckedChanged. The option 0
     * shows the last-processed-date string, and every other option shows its number, such as "45".
     */
    private void setupDayButtons() {
        if (dayButtons != null) {
            for (int i = 0; i < dayButtons.length; i++) {
                RadioButton rb = dayButtons[i];
                rb.setOnCheckedChangeListener(this);
                String text;
                int days = DAY_OPTIONS[i];
                if (days == 0) {
                    text = getString(R.string.search_movements_date_last_processed_date);
                } else {
                    text = String.valueOf(days);
                }
                rb.setText(text);
            }
        }
    }

    /**
     * Copies the process's stored filter onto the controls. The flags are cleared first, so a date
     * counts as selected only if the filter carries it. The currency, amounts and client label are
     * restored in every case. After that, either the matching day option or the date range is
     * restored.
     */
    private void restoreFilter() {
        fromDateSelected = false;
        toDateSelected = false;
        ConfirmingAnticipationProcess process = getProcess();
        if (process != null) {
            ConfirmingAnticipationProcess.SearchFilter filter = process.getFilter();
            if (filter != null) {
                int days = filter.getDaysAgo();
                Double min = filter.getMinAmount();
                Double max = filter.getMaxAmount();
                Currency currency = filter.getCurrency();
                ArrayList<Currency> currencies = process.getCurrencies();
                if (currencies != null) {
                    // indexOf depends on Currency equality. A missing or null currency gives -1,
                    // which leaves the spinner where it is. Otherwise the +1 skips the prompt row.
                    int index = currencies.indexOf(currency);
                    if (index >= 0 && index <= currencySpinner.getCount()) {
                        currencySpinner.setSelection(index + 1);
                    }
                }

                /* Monto mínimo */
                String minStr = Tools.formatTwoDecimals(min);
                String maxStr = Tools.formatTwoDecimals(max);
                minAmountEdit.setText(minStr);
                maxAmountEdit.setText(maxStr);

                ConfirmingClient client = filter.getClient();
                String clientName = null;
                if (client != null) {
                    clientName = client.getName();
                }

                // With no stored client, or a client without a name, the label falls back to the
                // generic client-filter text.
                if (clientName != null) {
                    clientButton.setText(clientName);

                } else {
                    clientButton.setText(getString(R.string.confirming_client_search_filter));
                }

                /* Verifica si el filtro se hizo por días de atrazo */
                if (days >= 0) {
                    // The loop checks the matching button and stops there. Checking it fires
                    // onCheckedChanged, which unchecks every other option. A days value with no
                    // matching option, such as 15, leaves every option unchecked.
                    resetDateButtons();
                    boolean found = false;
                    if (DAY_OPTIONS.length > 0) {
                        for (int i = 0; i < DAY_OPTIONS.length && !found; i++) {
                            if (days == DAY_OPTIONS[i]) {
                                dayButtons[i].setChecked(true);
                                found = true;
                            } else {
                                dayButtons[i].setChecked(false);
                            }
                        }
                    }
                } else {
                    /* Verifica si el filtro se hizo por el rango de fechas */
                    Date startDate = filter.getStartDate();
                    // Each restored date also sets its flag, so buildFilter includes it on the
                    // next search. A null date leaves its button label unchanged.
                    if (startDate != null) {
                        fromCalendar.setTime(startDate);
                        fromDateButton.setText(Tools.formatDate(fromCalendar.getTime()));
                        fromDateSelected = true;
                    }

                    Date endDate = filter.getEndDate();
                    if (endDate != null) {
                        toCalendar.setTime(endDate);
                        toDateButton.setText(Tools.formatDate(toCalendar.getTime()));
                        toDateSelected = true;
                    }
                }
            }
        }
    }

    public static ConfirmingSearchFragment newInstance() {
        return new ConfirmingSearchFragment();
    }

    /**
     * Changes only the button labels. The calendars keep their values, and the selected flags must
     * be cleared separately, as onCheckedChanged does.
     */
    private void resetDateButtons() {
        toDateButton.setText(R.string.to);
        fromDateButton.setText(R.string.from);
    }

    private void uncheckAllDays() {
        if (dayButtons != null) {
            for (RadioButton dayButton : dayButtons) {
                dayButton.setChecked(false);
            }
        }
    }

    /**
     * Compares buttons by identity, so only the button passed in stays checked. A null argument
     * does nothing.
     */
    private void uncheckOtherDays(RadioButton day) {
        if (dayButtons != null && day != null) {
            for (RadioButton dayButton : dayButtons) {
                if (dayButton != day) {
                    dayButton.setChecked(false);
                }
            }
        }
    }

    /**
     * Returns true when the filter can be submitted. Otherwise it shows one error message and
     * returns false. A reversed range of two negative amounts is repaired in place: min -5 and max
     * -10 become min -10 and max -5, and the range is accepted. A missing amount skips the range
     * check.
     */
    private boolean validateFilter() {
        /* Validación del rango de montos */
        boolean isValid = false;
        Double min = minAmountEdit.getDecimal();
        Double max = maxAmountEdit.getDecimal();
        Date startDate;
        Date endDate;
        if (min != null && max != null && min > max) {
            /* Verifica si ambos montos son negativos, en cuyo caso se invierten los valores */
            if (min >= 0.0 || max >= 0.0) {
                showDialogMessage(null, getString(R.string.amount_range_error));
            } else {
                minAmountEdit.setProgrammaticText(max);
                maxAmountEdit.setProgrammaticText(min);
                isValid = true;
            }
        } else {
            isValid = true;
        }

        if (isValid) {
            /* Validación del rango de fechas */
            startDate = fromCalendar != null && fromDateSelected ? fromCalendar.getTime() : null;
            endDate = toCalendar != null && toDateSelected ? toCalendar.getTime() : null;
            if (startDate != null) {
                /* No es válida las busquedas de fechas antes del 1 de enero de 1972, es muy antigua ya */
                if (startDate.getTime() < 63072000000L) {
                    showDialogMessage(null, getString(R.string.search_date_too_old));
                    isValid = false;
                } else {
                    /* Verifica el rango de fechas */
                    if (endDate != null && endDate.getTime() < startDate.getTime()) {
                        showDialogMessage(null, getString(R.string.search_date_error));
                        isValid = false;
                    }
                }
            }
        }
        return isValid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int fullScreenLayout = R.layout.dialogfragment_confirming_search;

        /* Configura la ventana de búsquedas */
        View layout = super.createViewWithContent(inflater, container, savedInstanceState, fullScreenLayout);
        if (layout != null) {
            setTitleText(R.string.confirming_search_title);

            /* Configura los botones de los días */
            dayButtons = new RadioButton[]{
                    (RadioButton) layout.findViewById(R.id.daySelector1RadioButton),
                    (RadioButton) layout.findViewById(R.id.daySelector2RadioButton),
                    (RadioButton) layout.findViewById(R.id.daySelector3RadioButton),
                    (RadioButton) layout.findViewById(R.id.daySelector4RadioButton),
                    (RadioButton) layout.findViewById(R.id.daySelector5RadioButton),
                    (RadioButton) layout.findViewById(R.id.daySelector6RadioButton)
            };
            // Has to run after dayButtons is filled, because it iterates that array.
            setupDayButtons();

            /* Controles de rangos de búsqueda */
            fromDateButton = (Button) layout.findViewById(R.id.initialDateButton);
            toDateButton = (Button) layout.findViewById(R.id.endDateButton);
            minAmountEdit = (DecimalEditText) layout.findViewById(R.id.minimumAmount);
            maxAmountEdit = (DecimalEditText) layout.findViewById(R.id.maximumAmount);
            clientButton = (Button) layout.findViewById(R.id.clientSelectionButton);
            searchButton = (Button) layout.findViewById(R.id.searchButton);
            currencySpinner = (Spinner) layout.findViewById(R.id.currencyFilter);
            minAmountEdit.setHint(R.string.from);
            maxAmountEdit.setHint(R.string.to);

            /* Configura el filtro por moneda */
            if (currencySpinner != null) {
                BaseFragmentActivity activity = getBaseActivity();
                ConfirmingAnticipationProcess process = getProcess();
                if (process != null) {
                    final ArrayList<Currency> currencies = process.getCurrencies();
                    if (currencies != null) {
                        // The spinner is filled only when the process and its currency list exist.
                        // Otherwise it keeps whatever the layout gives it.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item_simple_line, R.id.textView);
                        adapter.setDropDownViewResource(R.layout.spinner_item_simple_line_dropdown);
                        ArrayList<String> data = new ArrayList<>();
                        for (int i = 0; i < currencies.size(); i++) {
                            Currency c = currencies.get(i);
                            String code = c.getCode();
                            String desc = c.getDescription();
                            // A currency with both code and description uses the formatted
                            // resource text. Otherwise the available part is used, so each
                            // currency still gets exactly one row.
                            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(desc)) {
                                String item = getString(R.string.currency_spinner_text, code, desc);
                                data.add(item);
                            } else {
                                // Keep one entry per currency so positions stay aligned
                                data.add(!TextUtils.isEmpty(code) ? code : (desc != null ? desc : ""));
                            }
                        }
                        // The prompt is added before the currencies, so currency i sits at spinner
                        // position i + 1. buildFilter, restoreFilter and onItemSelected all rely
                        // on this offset.
                        adapter.add(getString(R.string.select_currency_spinner_text));
                        adapter.addAll(data);
                        currencySpinner.setAdapter(adapter);
                        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                String code = "";
                                // La posición 0 es el texto de selección; las monedas empiezan en 1
                                if (position > 0 && position < currencies.size() + 1) {
                                    Currency currency = currencies.get(position - 1);
                                    if (currency != null) {
                                        code = currency.getCode();
                                    }
                                }

                                // Choosing the prompt row sends an empty code, which clears any
                                // currency set on the amount fields.
                                minAmountEdit.setCurrency(code);
                                maxAmountEdit.setCurrency(code);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                }
            }

            if (searchButton != null) {
                searchButton.setOnClickListener(this);
            }
            // Unlike searchButton, this is used without a null check, so the layout must provide
            // the client button.
            clientButton.setOnClickListener(this);
            resetDateButtons();

            /* Control de día inicial */
            if (fromDateButton != null) {
                // Only the picker's opening date moves back 60 days. No start date enters the
                // filter until one is picked.
                fromCalendar.add(Calendar.DAY_OF_YEAR, -60);
                fromDateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // After a start date is picked, the end date is moved so the range stays
                        // ordered. If the new start is later than both now and the end, start and
                        // end both become now. If it is only later than the end, the end moves to
                        // it. For example, with the end on the 10th, picking the 15th moves the
                        // end to the 15th.
                        fromDateSelected = true;
                        if (fromCalendar != null) {
                            fromCalendar.set(Calendar.YEAR, year);
                            fromCalendar.set(Calendar.MONTH, month);
                            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            Date newDate = fromCalendar.getTime();
                            fromDateButton.setText(Tools.formatDate(newDate));

                            Date toDate = toCalendar.getTime();
                            long fromTime = 0;
                            long toTime = 0;
                            if (newDate != null) {
                                fromTime = newDate.getTime();
                            }

                            if (toDate != null) {
                                toTime = toDate.getTime();
                            }

                            Calendar cal = Calendar.getInstance();
                            Date today = cal.getTime();
                            /* Verifica que no se seleccione una fecha posterior al día de hoy */
                            if (fromTime > today.getTime() && fromTime > toTime) {
                                fromCalendar.setTime(today);
                                fromDateButton.setText(Tools.formatDate(today));
                                toCalendar.setTime(today);
                            } else if (fromTime > toTime) {
                                toCalendar.setTime(newDate);
                            }

                            // The end label is refreshed even when toDateSelected stays false, so
                            // the shown end date may not be part of the filter.
                            toDateButton.setText(Tools.formatDate(toCalendar.getTime()));
                            // Unchecking fires onCheckedChanged with isChecked false, which does
                            // nothing, so the date flags just set survive.
                            uncheckAllDays();
                        }
                    }
                };
                fromDateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog dpd = new DatePickerDialog(getActivity(), fromDateListener,
                                fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                                fromCalendar.get(Calendar.DAY_OF_MONTH));
                        // The upper limit is the truncated current date. If truncation returns
                        // null, the raw current time is used instead.
                        Date date = Tools.truncateToDay(new Date());
                        long max = System.currentTimeMillis();
                        if (date != null) {
                            max = date.getTime();
                        }

                        /* Establece el rango de hasta dos años */
                        long min = max - 63072000000L;
                        // Limits are applied only while the picker has no positive minimum date.
                        // The minimum is clamped so it can never exceed the maximum.
                        if (dpd.getDatePicker() != null && dpd.getDatePicker().getMinDate() <= 0) {
                            dpd.getDatePicker().setMaxDate(max);
                            if (min > max) {
                                min = max;
                            }

                            // An exception from setMinDate is logged and the dialog is still
                            // shown.
                            try {
                                dpd.getDatePicker().setMinDate(min);
                            } catch (Throwable e) {
                                Tools.logError("ConfirmingSearchDialogFragment", e);

                            }
                        }

                        dpd.setTitle(R.string.from);
                        // The dialog is its own button listener. The positive button commits the
                        // date to fromDateListener, and the negative one closes without a
                        // callback.
                        dpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), dpd);
                        dpd.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept), dpd);
                        dpd.show();
                    }
                });
            }

            /* Control de día final */
            if (toDateButton != null) {
                toDateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Sets only toDateSelected. A future end date is clamped to the current
                        // moment. An end date earlier than the start moves the start back to it.
                        // fromDateSelected stays unchanged, so that moved start is sent only if a
                        // start was already selected.
                        toDateSelected = true;
                        if (toCalendar != null) {
                            toCalendar.set(Calendar.YEAR, year);
                            toCalendar.set(Calendar.MONTH, month);
                            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            toDateButton.setText(Tools.formatDate(toCalendar.getTime()));

                            Date toDate = toCalendar.getTime();
                            toDateButton.setText(Tools.formatDate(toDate));

                            Date fromDate = fromCalendar.getTime();
                            long fromTime = 0;
                            long toTime = 0;
                            if (fromDate != null) {
                                fromTime = fromDate.getTime();
                            }

                            if (toDate != null) {
                                toTime = toDate.getTime();
                            }

                            Calendar cal = Calendar.getInstance();
                            Date today = cal.getTime();

                            /* Verifica que no se seleccione una fecha posterior al día de hoy */
                            if (toTime > today.getTime()) {
                                toCalendar.setTime(today);
                                toDateButton.setText(Tools.formatDate(today));

                            } else if (toTime < fromTime) {
                                fromCalendar.setTime(toDate);
                                fromDateButton.setText(Tools.formatDate(toDate));
                            }

                            uncheckAllDays();
                        }
                    }
                };
                toDateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog dpd = new DatePickerDialog(getActivity(), toDateListener,
                                toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                                toCalendar.get(Calendar.DAY_OF_MONTH));
                        // The maximum is one day (86400000 ms) past the truncated current date, so
                        // today itself can be picked. The minimum is 730 days before that maximum.
                        Date date = Tools.truncateToDay(new Date());
                        long max = date.getTime() + 86400000L;

                        /* Establece el rango de hasta dos años */
                        long min = max - 63072000000L;
                        if (dpd.getDatePicker() != null) {
                            dpd.getDatePicker().setMinDate(min);
                            dpd.getDatePicker().setMaxDate(max);
                        }

                        dpd.setTitle(R.string.to);
                        dpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), dpd);
                        dpd.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept), dpd);
                        dpd.show();
                    }
                });
            }
        }

        // Runs after all wiring, so the calendars' default values never count as picked dates.
        // onResume may then set the flags again through restoreFilter.
        fromDateSelected = false;
        toDateSelected = false;

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up the shared process by its class and the "ConfirmingProcess" key. Callers treat a
     * null result as "no process".
     */
    protected ConfirmingAnticipationProcess getProcess() {
        return (ConfirmingAnticipationProcess) findProcess(ConfirmingAnticipationProcess.class, "ConfirmingProcess");
    }

    @Override
    public void onPause() {
        // Detaches this screen from the process as a listener when it pauses.
        BaseProcess process = getProcess();
        if (process != null) {
            process.detachFromListener(this);
        }
        super.onPause();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a day option being checked matters. It unchecks the other options and resets the
        // date labels and selection flags, so days and date range are never both active.
        if (isChecked && buttonView instanceof RadioButton) {
            uncheckOtherDays((RadioButton) buttonView);
            resetDateButtons();
            fromDateSelected = false;
            toDateSelected = false;
        }
    }

    @Override
    public void onClick(View v) {
        // The analytics event is recorded on every press, even when validation fails. Validation
        // runs before submitSearch because it can swap the amounts that buildFilter then reads.
        if (v.equals(searchButton)) {
            AnalyticsTracing.trackEvent(sessionComponent, "SYM00006");
            if (validateFilter()) {
                submitSearch();
            }

        } else if (v.equals(clientButton)) {
            // The dismiss listener reads the dialog's selection. A null client means no change, so
            // the label and the process keep the previous client.
            final ConfirmingClientSelectionDialogFragment clientDialog = ConfirmingClientSelectionDialogFragment.newInstance();

            /* Asigna el listener para obtener el resultado de la selección del cliente */
            clientDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    /* Verifica si el cambio de cliente */
                    ConfirmingClient client = clientDialog.getSelectedClient();
                    if (client != null) {
                        clientButton.setText(client.getName());
                        ConfirmingAnticipationProcess process = getProcess();
                        if (process != null) {
                            process.setSelectedClient(client);
                        }
                    }
                }
            });
            // Uses the parent fragment manager, so the client dialog is shown alongside this
            // screen.
            clientDialog.show(getParentFragmentManager(), clientDialog.getTag());
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so a filter stored on the process overwrites the current control
        // values. Without a process, the client button is not enabled and nothing is restored.
        super.onResume();
        ConfirmingAnticipationProcess process = getProcess();
        if (process != null) {
            clientButton.setEnabled(true);
            restoreFilter();
        }
    }
}
