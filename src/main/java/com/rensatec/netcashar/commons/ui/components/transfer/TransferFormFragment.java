/*
 * A collapsible form section that collects a transfer's amount, currency, reason and free-text
 * concept, plus a date when CurrentOperation is in digital-deposit mode. The amount is typed into
 * newAmountEditText in grouped form and copied as a plain decimal into amountEditText, which also
 * holds the currency chosen in the spinner. The reason list starts as a fixed array. It is
 * replaced when the concepts operation started by the short constructor reports back through
 * onRecipientsLoaded. In normal mode bindViews builds the reason adapter that the reason getters
 * read, so it must run first. validateForm then checks the fields and returns the first error
 * message, or null.
 */
package com.rensatec.netcashar.commons.ui.components.transfer;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import app.inject.BindView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.cheques.ItemSpinnerAdapter;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.components.AmoutEditText;
import com.rensatec.netcashar.commons.ui.components.DecimalEditText;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.Currency;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.model.utils.ItemSpinner;
import com.rensatec.netcashar.modules.operations.recipients.ConceptsOperation;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.rensatec.netcashar.modules.operations.recipients.RecipientItem;
import com.rensatec.netcashar.modules.operations.recipients.RecipientsLoadListener;
import com.rensatec.netcashar.modules.operations.selection.TransfersBaseFragment;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TransferFormFragment extends CollapsibleFieldBase implements RecipientsLoadListener {

	/**
	 * Notified each time the currency spinner selection changes, after both amount fields have
	 * taken the new code.
	 */
	public interface CurrencyListener {
		public void onCurrencyChanged();
	}
	
	@BindView(R.id.amountEditText)
	private DecimalEditText amountEditText;
	@BindView(R.id.amountEditTextNuevo)
	private AmoutEditText newAmountEditText;
	@BindView(R.id.currencySpinner)
	private Spinner currencySpinner;
	@BindView(R.id.motivoSpinner)
	private Spinner reasonSpinner;
	@BindView(R.id.dateButton)
	private Button dateButton;
	@BindView(R.id.layoutChequeFecha)
	private View chequeDateLayout;
	@BindView(R.id.conceptEditText)
	private CustomEditText conceptEditText;
	
	/**
	 * Built in bindViews outside digital-deposit mode and rebuilt in onRecipientsLoaded; null
	 * before either runs.
	 */
	private ItemSpinnerAdapter reasonAdapter;
	/**
	 * Position 0 always holds the placeholder with an empty id, which the reason checks in
	 * validateForm depend on.
	 */
	private ItemSpinner reasonItems[];


		/**
		 * The date shown on the date button in digital-deposit mode; it starts at the moment of
		 * construction and is changed by the date picker.
		 */
		private Calendar calendar = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener dateListener;

	/**
	 * The date picker's earliest date is this many milliseconds before the moment the button is
	 * pressed.
	 */
	private static long MAX_DATE_RANGE_MS = 2592000000L;

	private ValidatingTextWatcher callback;
	private CurrencyListener currencyListener;
	private Handler handler = new Handler();

	/**
	 * Passes keepState false, then asks the host to run ConceptsOperation with this fragment as
	 * its listener; its results arrive in onRecipientsLoaded.
	 */
	public TransferFormFragment(int layoutId, BaseFragment host, CurrencyListener listener) {
		this(layoutId, host, false, listener);
		
		initReasonItems();

		ConceptsOperation conceptsOperation = new ConceptsOperation(getSessionData(), this);
		this.host.executeOperation(conceptsOperation);
	}

	/**
	 * This constructor starts no concepts load, so only the fixed reason list is offered unless
	 * onRecipientsLoaded is called.
	 */
	public TransferFormFragment(int layoutId, BaseFragment host,
			boolean keepState, CurrencyListener listener) {
		super(layoutId, host, keepState);

		initReasonItems();

		currencyListener = listener;
	}

	private void initReasonItems() {
		// Fixed fallback list of 22 slots: index 0 is the placeholder and 1 to 21 are the reasons
		// offered until a loaded list replaces them.
		reasonItems = new ItemSpinner[22];

		reasonItems[0] = new ItemSpinner();
		reasonItems[0].setId("");
		reasonItems[0].setName("Seleccione un Motivo");

		reasonItems[1] = new ItemSpinner();
		reasonItems[1].setId("ALQ");
		reasonItems[1].setName("ALQUILERES");

		reasonItems[2] = new ItemSpinner();
		reasonItems[2].setId("APC");
		reasonItems[2].setName("APORTES DE CAPITAL");

		reasonItems[3] = new ItemSpinner();
		reasonItems[3].setId("BRH");
		reasonItems[3].setName("BIENES REG. HABITUALES");

		reasonItems[4] = new ItemSpinner();
		reasonItems[4].setId("BRN");
		reasonItems[4].setName("BIENES NO REG. HABITUALISTAS");

		reasonItems[5] = new ItemSpinner();
		reasonItems[5].setId("COM");
		reasonItems[5].setName("COMERCIO");

		reasonItems[6] = new ItemSpinner();
		reasonItems[6].setId("CUO");
		reasonItems[6].setName("CUOTAS");

		reasonItems[7] = new ItemSpinner();
		reasonItems[7].setId("DON");
		reasonItems[7].setName("DONACIONES");

		reasonItems[8] = new ItemSpinner();
		reasonItems[8].setId("ESE");
		reasonItems[8].setName("ESTADO EXPROPIACIONES U OTRO");

		reasonItems[9] = new ItemSpinner();
		reasonItems[9].setId("EXP");
		reasonItems[9].setName("EXPENSAS");

		reasonItems[10] = new ItemSpinner();
		reasonItems[10].setId("FAC");
		reasonItems[10].setName("FACTURAS");

		reasonItems[11] = new ItemSpinner();
		reasonItems[11].setId("HON");
		reasonItems[11].setName("HONORARIOS");

		reasonItems[12] = new ItemSpinner();
		reasonItems[12].setId("OIH");
		reasonItems[12].setName("OPER. INMOBILIARIAS HABITUAL");

		reasonItems[13] = new ItemSpinner();
		reasonItems[13].setId("OIN");
		reasonItems[13].setName("OPERACIONES INMOBILIARIAS");

		reasonItems[14] = new ItemSpinner();
		reasonItems[14].setId("PRE");
		reasonItems[14].setName("PRESTAMOS");

		reasonItems[15] = new ItemSpinner();
		reasonItems[15].setId("ROP");
		reasonItems[15].setName("REINTEGRO OBRAS SOCIALES");

		reasonItems[16] = new ItemSpinner();
		reasonItems[16].setId("SEG");
		reasonItems[16].setName("SEGUROS");

		reasonItems[17] = new ItemSpinner();
		reasonItems[17].setId("SIS");
		reasonItems[17].setName("SINIESTROS DE SEGURO");

		reasonItems[18] = new ItemSpinner();
		reasonItems[18].setId("SON");
		reasonItems[18].setName("SUSCR. DE OBLIGACIONES NEGO.");

		reasonItems[19] = new ItemSpinner();
		reasonItems[19].setId("SUB");
		reasonItems[19].setName("SUBSIDIOS");

		reasonItems[20] = new ItemSpinner();
		reasonItems[20].setId("VAR");
		reasonItems[20].setName("VARIOS");

		reasonItems[21] = new ItemSpinner();
		reasonItems[21].setId("VIA");
		reasonItems[21].setName("VIATICOS");
	}

	/**
	 * Assumes dot grouping and comma decimals: "1.234,56" loses the dot to become "1234,56", then
	 * the comma becomes a dot, giving "1234.56". The result overwrites amountEditText's text
	 * before it is read back, so this getter changes that field.
	 */
	public BigDecimal getAmount() {
		String numero = newAmountEditText.getText().toString();
		numero = numero.replace(".", "");
		numero = numero.replace(",", ".");
		amountEditText.setText(numero);
		return amountEditText.getBigDecimal();
	}

	public String getReasonId() {
		// Digital-deposit mode hides the reason spinner, so no reason is reported. Otherwise
		// reasonAdapter must exist, and the placeholder yields an empty id.
		if( CurrentOperation.isDepositoDigital() ) {
			return "";
		} else {
			ItemSpinner spinnerItem = reasonAdapter.getItem(reasonSpinner.getSelectedItemPosition());
			return spinnerItem.getId();
		}
	}

	public String getReasonName() {
		if( CurrentOperation.isDepositoDigital() ) {
			return "";
		}else {
			return reasonAdapter.getItem( reasonSpinner.getSelectedItemPosition() ).getName();
		}
	}

    /**
     * True only for a loaded concept whose indicator was S in either case; see onRecipientsLoaded.
     */
    public boolean isReasonIndDDJJ(){

        if( CurrentOperation.isDepositoDigital() ) {
            return false;
        }else{
            return reasonAdapter.getItem( reasonSpinner.getSelectedItemPosition() ).isIndDDJJ();
        }
    }

	/**
	 * Set by the spinner listener or by setCurrency; empty when the selected position had no code.
	 */
	public String getCurrency() {
		return amountEditText.getCurrency();
	}

	/**
	 * Parses the visible text with the default locale's separators into a BigDecimal; where the
	 * locale groups with dots and uses a comma decimal, "1.234,5" becomes 1234.5. Text that cannot
	 * be parsed from its start, such as an empty field, is logged and gives null, which
	 * validateForm rejects.
	 */
	public BigDecimal parseAmount() {
		String stringValue = newAmountEditText.getText().toString();
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();

		dfs.setGroupingSeparator(dfs.getGroupingSeparator());
		dfs.setDecimalSeparator(dfs.getDecimalSeparator());

		DecimalFormat localeFormat = new DecimalFormat("#,##0.0#", dfs);

		localeFormat.setParseBigDecimal(true);
		BigDecimal result = null;

		try {
			result = (BigDecimal) localeFormat.parse(stringValue);
		} catch (ParseException e) {
			Tools.logError("TransferFormFragment", e);
		}

		return result;
	}

	public void setAmount(BigDecimal bigDecimal) {
		// For 1234.5 the hidden field gets "1234.5" and, in a locale that groups with commas, the
		// visible field gets "1,234.5".
		amountEditText.setText(bigDecimal.toString());
		// The visible field shows it grouped in the default locale, as AmountTextWatcher does.
		newAmountEditText.setText(new DecimalFormat("#,##0.##").format(bigDecimal));
	}

	/**
	 * The free-text concept sent with the transfer.
	 */
	public String amountDescription() {
		return conceptEditText.getText().toString();
	}

	public void setConceptHint(String hint) {
		conceptEditText.setHint(hint);
	}

	public void setCurrencies(final ArrayList<Currency> currencies) {
		setCurrenciesWithSelection(currencies, null);
	}
	
	/**
	 * Entries with an empty code are dropped, and spinnerCodes is kept parallel to spinnerValues
	 * so a spinner position maps straight to its code.
	 */
	public void setCurrenciesWithSelection(final ArrayList<Currency> currencies, String selected) {
		if (currencies != null) {
			currencySpinner.setVisibility(View.VISIBLE);
			ArrayList<String> spinnerValues = new ArrayList<String>();
			final ArrayList<String> spinnerCodes = new ArrayList<String>();

			// Stays -1 when nothing matches, and the spinner then keeps its default position.
			int selection = -1;
			for(int i=0;i<currencies.size();i++) {
				Currency elem = currencies.get(i);
				String code = elem.getCode();
				if (selected != null && selected.equals(code) && !TextUtils.isEmpty(code)) {
					// Read before the entry is appended, so it equals that entry's coming
					// position. With codes "", "ARS", "USD" and selected "USD", the empty one is
					// dropped, ARS goes to 0 and USD gets selection 1.
					selection = spinnerValues.size();
				}

				String description = elem.getDescription();
				if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(description)) {
					// With a description the label comes from the currency_spinner_text resource;
					// without one it is the bare code.
					spinnerValues.add(getSessionData().getFormattedString(R.string.currency_spinner_text, code, description));
					spinnerCodes.add(code);
				} else if (!TextUtils.isEmpty(code)) {
					spinnerValues.add(code);
					spinnerCodes.add(code);
				}

			} 

			ArrayAdapter<String> adapter =
					new ArrayAdapter<String>(
							getHost().getHostActivity(),
							R.layout.spinner_item_simple_line,
							R.id.textView);
			adapter.setDropDownViewResource(R.layout.spinner_item_simple_line_dropdown);
			adapter.addAll(spinnerValues);
			currencySpinner.setAdapter(adapter);
			
			if (selection != -1) {
				currencySpinner.setSelection(selection);
			}

			currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					String currency = "";
					// A position with no code leaves the currency empty, which validateForm then
					// rejects.
					if (position < spinnerCodes.size() && position >= 0) {
						currency = spinnerCodes.get(position);
					}
					amountEditText.setCurrency(currency);
					newAmountEditText.setCurrency(currency);
					
					if (currencyListener != null) {
						currencyListener.onCurrencyChanged();
					}
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) { }

			});
		} else {
			// A null list hides the spinner and leaves both currency fields unchanged.
			currencySpinner.setVisibility(View.GONE);
		}
	}

	public void setCurrency(String currency) {
		// Changes both fields without moving the spinner or notifying currencyListener.
		amountEditText.setCurrency(currency);
		newAmountEditText.setCurrency(currency);
	}
	
	public void formatAmount() {
		String currentAmount = newAmountEditText.getText().toString();
		// Passes the visible text as both arguments to the inherited setValue;
		// notifyCloseRequested calls this after popping the host.
		setValue(currentAmount, currentAmount);
	}

	/**
	 * Valida el formulario
	 *
	 * @return Un mensaje de error o null
	 */
	public String validateForm(NetcashRecipientOperation.TransferKind transferKind) {
		// Checks run in order and only the first failure is reported: amount and currency, then an
		// international transfer with no reason, then a normal-mode spinner whose selected item id
		// is 0.
		String errorMessage = null;
		AppComponents baseContext = getSessionData();
		BigDecimal amount = parseAmount();
		String currency = getCurrency();
		String selectedReason = getReasonId();

		// Checking signum rejects both zero and negative amounts, and the null check covers text
		// parseAmount could not read.
		if (amount == null || amount.signum() == -1 || amount.signum() == 0
				|| TextUtils.isEmpty(currency)) {
			amountEditText.requestFocus();
			errorMessage = baseContext
					.getString(R.string.transfer_validation_empty_amount_message);
		} else if (TextUtils.isEmpty(selectedReason) && NetcashRecipientOperation.TransferKind.INTERNATIONAL.equals(transferKind)) {


			// Also reached for an international transfer in digital-deposit mode, where
			// getReasonId always returns an empty id.
			errorMessage = baseContext
					.getString(R.string.transfer_concept_mandatory_message);
		} else if ( ( reasonSpinner.getSelectedItemId() == 0) && !CurrentOperation.isDepositoDigital() ) {

			// Skipped in digital-deposit mode, where the reason spinner is hidden.
			reasonSpinner.requestFocus();
			errorMessage = baseContext
					.getString(R.string.transfer_concept_mandatory_message);

		}

		// Any error collapses the section before the message is returned.
		if (!TextUtils.isEmpty(errorMessage)) {
			collapseComponent();
		}

		return errorMessage;
	}

	@Override
	public void onRecipientsLoaded(List<RecipientItem> result) {
		// A null or empty result keeps the current list and adapter.
		if( result != null && !result.isEmpty() ) {

			// One extra slot holds the placeholder, so loaded item i appears at spinner position i
			// + 1.
			reasonItems = new ItemSpinner[result.size()+1];
			reasonItems[0] = new ItemSpinner();
			reasonItems[0].setId("");
			reasonItems[0].setName("Seleccione un Motivo");


			for (int i = 0; i< result.size(); i++ ) {
				RecipientItem recipientInfo = result.get(i);
				reasonItems[i+1] = new ItemSpinner();
				reasonItems[i+1].setId(recipientInfo.getId());
				reasonItems[i+1].setName(recipientInfo.getName());
				// getIndDDJJ must be non-null here; only "S" or "s" sets the flag.
				reasonItems[i+1].setIndDDJJ(recipientInfo.getIndDDJJ().equalsIgnoreCase("S"));
			}

			// A new adapter replaces any earlier one, and the spinner is made visible in either
			// mode.
			reasonAdapter = new ItemSpinnerAdapter(getContext(), android.R.layout.simple_list_item_activated_1, reasonItems);
			reasonSpinner.setAdapter(reasonAdapter);
			reasonSpinner.setVisibility( View.VISIBLE );
		}
	}

	@Override
	protected void onValueChanged() {
		// Clears the watcher's error, when one is set, and this section's own error on every value
		// change.
		if (callback != null)
			callback.clearErrorIfEnabled();
		clearError();
	}
	
	@Override
	protected void notifyCloseRequested() {
		// The host is popped before the amount is reformatted; any throwable from either step is
		// ignored, so the superclass close always runs.
		try {
			if (host != null) {
				host.popBackStack();
				formatAmount();
			}
		} catch (Throwable e) {

		}

		super.notifyCloseRequested();
	}

	@Override
	protected void onOpenFinished() {
		if (host != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		super.onOpenFinished();
	}

	@Override
	public void bindViews( String tag, String message) {
		super.bindViews(tag, message);

		// Digital-deposit mode swaps the reason spinner for a date button. Otherwise the date
		// layout is hidden and the spinner gets an adapter over the current reasonItems, whether
		// the fixed list or a loaded one.
		if(CurrentOperation.isDepositoDigital()) {
			reasonSpinner.setVisibility(View.GONE);
			// Shows the calendar's initial date, taken at construction, before any pick.
			updateDateButton();
			dateListener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet( DatePicker view, int year, int monthOfYear, int dayOfMonth ) {
					// Only the date fields change; the time of day from construction is kept.
					calendar.set( Calendar.YEAR, year );
					calendar.set( Calendar.MONTH, monthOfYear );
					calendar.set( Calendar.DAY_OF_MONTH, dayOfMonth );
					updateDateButton();
				}
			};
			dateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), dateListener,
							calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
					Date date = Tools.
            truncateToDay(new Date());

					long currentTimeMillis = System.currentTimeMillis();
					long maxDate;
					// The pick window runs from MAX_DATE_RANGE_MS before now up to the start of
					// today, or up to now if truncateToDay returns null.
					long minDate = currentTimeMillis - MAX_DATE_RANGE_MS;
					if (date != null) {
						maxDate = date.getTime(); // hasta hoy
					} else {
						maxDate = currentTimeMillis; // hasta hoy
					}


					datePickerDialog.getDatePicker().setMinDate(minDate);
					datePickerDialog.getDatePicker().setMaxDate(maxDate);
					datePickerDialog.setTitle(R.string.from);
					// The dialog itself is the click listener for both buttons.
					datePickerDialog.setButton( DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), datePickerDialog );
					datePickerDialog.setButton( DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.accept), datePickerDialog );

					datePickerDialog.show();
				}
			});
		} else {
			//se oculta el layout del button
			chequeDateLayout.setVisibility(View.GONE);


			//se muestra el spinner
			reasonAdapter = new ItemSpinnerAdapter(getContext(), android.R.layout.simple_list_item_activated_1, reasonItems);
			reasonSpinner.setAdapter(reasonAdapter);
			reasonSpinner.setVisibility( View.VISIBLE );
		}

		// Attached in both modes, after the mode-specific setup.
		newAmountEditText.addTextChangedListener(new AmountTextWatcher(newAmountEditText));
	}

	private void updateDateButton() {
		// host must be a TransfersBaseFragment; the formatted date is sent there as the operation
		// text as well as shown on the button.
		String formattedDate = Tools.formatDate(calendar.getTime());
		dateButton.setText(formattedDate);
		((TransfersBaseFragment) host).setOperationText(formattedDate);
	}

	public void onSelectedCurrency(String code) {
		
	}
	
	/**
	 * Selects the reason with this id; with no match the spinner keeps its position.
	 */
	public void onSelectedReason(String id) {
		// With no adapter yet, or a null id, nothing changes; otherwise the first item with an
		// equal id is selected, and an empty id selects the placeholder at 0.
		if (reasonAdapter != null && id != null) {
			for (int i = 0; i < reasonAdapter.getCount(); i++) {
				if (id.equals(reasonAdapter.getItem(i).getId())) {
					reasonSpinner.setSelection(i);
					break;
				}
			}
		}
	}
}
