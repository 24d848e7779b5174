/*
 * Runs the screen for adding a cheque or editing the one ChequesManager holds as the current
 * edited cheque, with a date (not after today), an amount and a front-and-back scan through
 * ChequeScanHelper. The mode is fixed in onViewCreated by whether a current edited cheque exists.
 * Accept copies the date and amount into a working Cheque and passes it to the process's
 * saveCheque or editCheque while a loading indicator shows. The process result callbacks then add
 * or replace the cheque in ChequesManager and leave through exitEditor, or show an error. The
 * flags awaitingSimulation and secondPassDone decide whether leaving wipes the captured images.
 */
package com.rensatec.netcashar.modules.deposit.cheque.screens;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;

import app.inject.BindView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.components.AmoutEditText;
import com.rensatec.netcashar.commons.ui.components.transfer.AmountTextWatcher;
import com.rensatec.netcashar.commons.ui.components.transfer.ChequeScanHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.ChequeCaptureWrapperListener;
import com.rensatec.netcashar.model.DescuentosOperationResult;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.modules.deposit.digital.operations.DepositResult;
import com.rensatec.netcashar.modules.deposit.digital.process.DigitalDepositProcess;
import com.rensatec.netcashar.modules.operations.ComponentOperationFragment;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.operations.listeners.OperationResultListener;
import com.rensatec.netcashar.util.Tools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class EditChequeFragment extends ComponentOperationFragment implements ChequeCaptureWrapperListener, OperationResultListener {

	@BindView(R.id.layoutTakePic)
	private View layoutTakePic;
	@BindView(R.id.layoutPreviewPic)
	private View layoutPreviewPic;
	@BindView(R.id.imgDorso)
	private ImageView imgBack;
	@BindView(R.id.imgFrente)
	private ImageView imgFront;
	@BindView(R.id.acceptButton)
	private Button acceptButton;
	@BindView(R.id.amountEditText)
	private AmoutEditText amountEditText;
	@BindView(R.id.dateButton)
	private CustomButton dateButton;
	private OnDateSetListener dateSetListener;
	private String processId;
	private Class<? extends BaseTransfersProcess> processClass;
	/**
	 * Working cheque, created by the first scan or by an edit-mode accept, and the one saved,
	 * edited or added by most callbacks.
	 */
	private Cheque cheque;
	/**
	 * Holds the date picked in the dialog and starts at the current time; the picker opens on its
	 * value.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Set only by onScanFinished; submitAfterSimulation refuses to submit while it is false.
	 */
	private boolean frontAndBackCaptured = false;
	/**
	 * Set once in onViewCreated; onAcceptClicked reads the manager again into a local of the same
	 * name instead.
	 */
	private boolean isEditMode = false;
	/**
	 * True between submitAfterSimulation and onDiscountsUpdated; while true, exitEditor wipes the
	 * captured images.
	 */
	private boolean awaitingSimulation = false;
	/**
	 * The manager's current edited cheque as it was at view creation; updated in place with the
	 * new date, amount and scan.
	 */
	private Cheque editedCheque;
	/**
	 * 30 days in milliseconds: 30 × 86,400,000 = 2,592,000,000.
	 */
	private static long ONE_MONTH_MILLIS = 2592000000L;
    /**
     * Reset in onViewCreated and set only by a successful onDiscountsUpdated; while false,
     * exitEditor wipes the captured images.
     */
    private boolean secondPassDone;


	private void onAcceptClicked() {
		Cheque currEditedCheque = ChequesManager.getCurrEditedCheque();
		boolean isEditMode = currEditedCheque != null;
		boolean simulacionRealizada = ChequesManager.simulacionRealizada();
		// After a simulation, an edited cheque whose simulated result is invalid is not saved
		// again; accept just closes the editor.
		if (simulacionRealizada && currEditedCheque != null && currEditedCheque.getChequeSimulado() != null && !currEditedCheque.getChequeSimulado().isChequeValido()) {
			exitEditor();
			return;
		}

		String dateStr = dateButton.getText().toString();
		String amountStr = amountEditText.getText().toString();

		// Both texts must be non-empty; either one empty shows the empty-amount warning.
		if (!(dateStr.length() > 0 && amountStr.length() > 0)) {
			showWarningMessage(null, getString(R.string.transfer_validation_empty_amount_message));
			return;
		}

		if (isEditMode) {
			updateEditedCheque();
		} else {
			saveNewCheque();
		}

	}

	private void saveNewCheque() {
		// A new cheque needs a scan first, because only onScanFinished creates the working cheque.
		if (cheque == null) {
			showWarningMessage(null, getString(R.string.must_capture_front_and_back));
			return;
		}
		BaseTransfersProcess process = getProcess();
		String fechaStr = dateButton.getText().toString();
		String importeStr = amountEditText.getText().toString();
		// A new cheque takes the manager's next sequence number, while an edit keeps the sequence
		// of the cheque it replaces.
		cheque.setSecuencia(ChequesManager.getProximaSecuencia());
		cheque.setFecha(fechaStr);
		cheque.setImporteStr(importeStr);
		cheque.setImporte(parseAmount());
		process.saveCheque(cheque);
		// The loading indicator stays up until a result callback hides it.
		showLoading();


	}

	private void exitEditor() {
		// Images are wiped while a simulation submission is pending or before an update pass
		// succeeds; this must run before the current edited cheque is cleared below, since
		// clearCapturedImages looks it up.
		if (awaitingSimulation || !secondPassDone)
			clearCapturedImages();
		hideLoading();
		ChequesManager.setCurrEditedCheque(null,-1);
		getActivity().onBackPressed();
	}

	private void updateEditedCheque() {
		BaseTransfersProcess process = getProcess();
		String fechaStr = dateButton.getText().toString();
		String importeStr = amountEditText.getText().toString();

		// Without a scan in this session, the working cheque is built with the edited cheque's id
		// and no images.
		if (cheque == null) {
			cheque = new Cheque(parseAmount(), importeStr, fechaStr, null, ChequesManager.getCurrEditedCheque().getChequeId());
		}
		cheque.setSecuencia(ChequesManager.getCurrEditedCheque().getSecuencia());
		cheque.setFecha(fechaStr);
		cheque.setImporteStr(importeStr);
		cheque.setImporte(parseAmount());

		// The same values go onto editedCheque, which onTokenRequested uses as the replacement in
		// edit mode.
		editedCheque.setSecuencia(ChequesManager.getCurrEditedCheque().getSecuencia());
		editedCheque.setFecha(fechaStr);
		editedCheque.setImporteStr(importeStr);
		editedCheque.setImporte(parseAmount());

		// With no process, the cheques are updated locally but nothing is sent and no loading
		// indicator shows.
		if (process != null) {
			process.editCheque(cheque);
			showLoading();
		}
	}

	private BigDecimal parseAmount() {
		String importeStr = amountEditText.getText().toString();

		// The set calls put back the default-locale separators, so parsing follows the device
		// locale; with '.' for grouping and ',' for decimals, "1.234,50" parses to 1234.50.
		DecimalFormatSymbols symbols2 = new DecimalFormatSymbols();
		symbols2.setGroupingSeparator(symbols2.getGroupingSeparator());
		symbols2.setDecimalSeparator(symbols2.getDecimalSeparator());
		DecimalFormat format = new DecimalFormat("#,##0.0#", symbols2);
		format.setParseBigDecimal(true);
		BigDecimal parseAmount = null;
		try {
			parseAmount = (BigDecimal) format.parse(importeStr);
		} catch (ParseException e) {
			Tools.logError(this,e);
		}
		// Null when the text can't be parsed, for example when it is empty.
		return parseAmount;
	}


	private void submitAfterSimulation() {
		BaseTransfersProcess process = getProcess();
		// Submits the manager's current edited cheque, not the working cheque built by the scan.
		Cheque cheque = ChequesManager.getCurrEditedCheque();
		Cheque lastCheque = ChequeScanHelper.getLastCheque();
		if (process != null) {
			if (!frontAndBackCaptured || lastCheque == null) {
				showWarningMessage(null, getString(R.string.must_capture_front_and_back));
				return;
			}
			// Set before the request so that leaving before onDiscountsUpdated wipes the
			// unconfirmed images.
			awaitingSimulation = true;
			process.saveCapture(cheque);
			showLoading();
		}
	}

	@Override
	public void doSessionExpiration() {

	}

	@Override
	public void onScanFinished(Cheque cheque) {
		// A null scan result changes nothing.
		if (cheque != null) {
			String fechaStr = dateButton.getText().toString();
			String importeStr = amountEditText.getText().toString();

			if (this.cheque == null) {
				// Created here with the amount and date shown at scan time; the manager's cheque
				// count is the last constructor argument, while an edit uses the cheque id in that
				// place.
				this.cheque = new Cheque(parseAmount(), importeStr, fechaStr, null, ChequesManager.checksCount());
			}
			layoutTakePic.setVisibility(View.GONE);
			layoutPreviewPic.setVisibility(View.VISIBLE);
			imgFront.setImageBitmap(cheque.getImageBitmapFront());
			imgBack.setImageBitmap(cheque.getImageBitmapBack());

			frontAndBackCaptured = true;

			this.cheque.setImgDorso(cheque.getImgDorso());
			this.cheque.setImgFrente(cheque.getImgFrente());
			this.cheque.setCheckSumDorso(cheque.getCheckSumDorso());
			this.cheque.setCheckSumFrente(cheque.getCheckSumFrente());
			this.cheque.setCmc7(cheque.getCmc7());
			this.cheque.setCmc7Leido(cheque.isCmc7Leido());
			this.cheque.setImageBitmapBack(cheque.getImageBitmapBack());
			this.cheque.setImageBitmapFront(cheque.getImageBitmapFront());

			// In edit mode the scan also goes onto editedCheque, so a replacement by editedCheque
			// keeps the new images.
			if (isEditMode) {
				editedCheque.setImgDorso(cheque.getImgDorso());
				editedCheque.setImgFrente(cheque.getImgFrente());
				editedCheque.setCheckSumDorso(cheque.getCheckSumDorso());
				editedCheque.setCheckSumFrente(cheque.getCheckSumFrente());
				editedCheque.setCmc7(cheque.getCmc7());
				editedCheque.setCmc7Leido(cheque.isCmc7Leido());
				editedCheque.setImageBitmapBack(cheque.getImageBitmapBack());
				editedCheque.setImageBitmapFront(cheque.getImageBitmapFront());
			}

		}
	}

	protected DigitalDepositProcess getProcess() {
		// Built from the class and id read from the arguments in onCreate; the result is cast to
		// DigitalDepositProcess.
		return (DigitalDepositProcess) createSecondaryProcess(processClass, processId);
	}



	private void showError(String errMsg) {
		// Wipes the images of the manager's current edited cheque, not of the working cheque, and
		// drops the pending-simulation flag.
		clearCapturedImages();
		showWarningMessage(null, errMsg);
	}

	private void clearCapturedImages() {
		Cheque cheque = ChequesManager.getCurrEditedCheque();
		if (cheque != null) {
			cheque.setImgDorso(null);
			cheque.setImgFrente(null);
			cheque.setCheckSumDorso(null);
			cheque.setCheckSumFrente(null);
			cheque.setCmc7(null);
			cheque.setCmc7Leido(false);
			cheque.setImageBitmapBack(null);
			cheque.setImageBitmapFront(null);
		}
		awaitingSimulation = false;
	}

	private void refreshDateText() {
		String dateStr = Tools.formatDate(calendar.getTime());
		dateButton.setText(dateStr);
	}

	/**
	 * Month is zero-based as DatePicker delivers it: 0 is January.
	 */
	private void setDate(int year, int month, int day) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		refreshDateText();
	}

	private void setDateText(String text) {
		dateButton.setText(text);
	}

	private void setDateToToday() {
		// Uses a local calendar, so the field keeps its own value and the picker does not open on
		// this date.
		Calendar calendar = Calendar.getInstance();
		Date date = Tools.truncateToDay(new Date());
		calendar.setTimeInMillis(date.getTime());
		String dateText = Tools.formatDate(calendar.getTime());
		dateButton.setText(dateText);
	}

	@Override
	public void onDiscountsReceived(DescuentosOperationResult result) {
		hideLoading();
		if (result.isSuccess()) {
			// Success in edit mode saves the cheque as a new one; otherwise the cheque at the
			// current index is removed and the editor closes.
			if (isEditMode) {
				saveNewCheque();
			} else {
				ChequesManager.removeAtCurrentIndex();
				exitEditor();
			}
		} else if (!validateDescuentos(result)) {
			showError(result.getErrorMessage());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		BaseProcess process = getProcess();
		if (process != null) {
			// Attached on every resume so that the process results reach this fragment.
			process.attachToListener(this);
		}
	}

	@Override
	public String getTitle(Resources res) {
		return getString(getProcess().getProcessTitle());
	}

	@Override
	public void onTokenRequested(DepositResult result) {
		hideLoading();
		// A result for which isKnownError() is true is handled as completion here; any other
		// result shows its description.
		if (result.isKnownError()) {
			if (isEditMode) {
				ChequesManager.replaceChequeAtCurrentIndex(editedCheque);
			} else {
				// The boleta number is taken only for the first real cheque, when the count is
				// still zero.
				if (ChequesManager.realChecksCount() == 0)
					ChequesManager.setNroBoleta(result.getBoleta());
				ChequesManager.addCheque(cheque);
			}
			exitEditor();
		} else {
			showError(result.getDescription());
		}
	}

	@Override
	public void onDiscountsValidated(final DescuentosOperationResult result) {
		// Runs the handling through runOnUiThread, because it updates views and starts the next
		// request.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hideLoading();
				if (result.isSuccess()) {
					ChequesManager.setListAcceptsRemoval(false);
					ChequesManager.setNosisValidated(true);
					ChequesManager.updateChequesPostSimulacion(false);
					// After validation succeeds, the list is locked against removal and the
					// capture is submitted.
					submitAfterSimulation();
				} else if (!validateDescuentos(result)) {
					showError(result.getErrorMessage());
				}
			}
		});
	}

	@Override
	public void onDiscountsUpdated(DescuentosOperationResult result) {

		hideLoading();
		// Cleared before the success check, so a failure can't leave exitEditor still wiping the
		// images for a pending simulation.
		awaitingSimulation = false;
		if (result.isSuccess()) {
			ChequesManager.setCurrEditedCheque(null,-1);
			ChequesManager.incrementarContadorDeCheques();
			// Set before exitEditor so that a successful update keeps the images.
			secondPassDone = true;
			exitEditor();
		} else if (!validateDescuentos(result)) {
			showError(result.getErrorMessage());
		}
	}

	@Override
	public void onDetailLoaded(DepositResult result) {
		hideLoading();
		if (result.isKnownError()) {
			if (isEditMode) {
				// Unlike onTokenRequested, edit mode replaces with the working cheque rather than
				// editedCheque.
				ChequesManager.replaceChequeAtCurrentIndex(cheque);
			} else {
				if (ChequesManager.realChecksCount() == 0)
					ChequesManager.setNroBoleta(result.getBoleta());
				ChequesManager.addCheque(cheque);
			}
			exitEditor();
		} else {
			showError(result.getDescription());
		}
	}



	@Override
	public void onDiscountsSaved(DescuentosOperationResult result) {
		hideLoading();
		// Success adds or replaces the working cheque without taking a boleta number.
		if (result.isSuccess()) {
			if (isEditMode) {
				ChequesManager.replaceChequeAtCurrentIndex(cheque);
			} else {
				ChequesManager.addCheque(cheque);
			}
			exitEditor();
		} else if (!validateDescuentos(result)) {
			showError(result.getErrorMessage());
		}
	}

	@Override
	public void workCancelled(BaseProcess process) {

	}


	@Override
	protected int getLayoutResId() {
		return R.layout.dialogfragment_deposito_multiple_edit_cheque;
	}

	@Override
	public void processError(BaseProcess process, int messageResId, String messageText) {

	}

	/**
	 * Agrega nuevo argumento con la Clase del Proceso
	 *
	 * @param processClass clase del proceso
	 * @return instancia del fragmento
	 */
	public static EditChequeFragment newInstance(Class<? extends BaseTransfersProcess> processClass, String processId) {
		// These keys must match the ones read back in onCreate.
		EditChequeFragment depositosEditChequeFragment = new EditChequeFragment();
		Bundle args = new Bundle();
		args.putString("ProcessIdKey", processId);
		args.putSerializable("ProcessClassKey", processClass);
		depositosEditChequeFragment.setArguments(args);
		return depositosEditChequeFragment;
	}

	@Override
	public void initializeFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			processId = args.getString("ProcessIdKey");
			// Without arguments both stay null, and getProcess receives nulls.
			processClass = (Class<? extends BaseTransfersProcess>) args.getSerializable("ProcessClassKey");
		}
	}

	@Override
	public String getFragmentTag() {
		return "DepositosMultiplesEditChequeFragment";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registers this fragment as the capture listener so that scans arrive in onScanFinished.
		ChequeScanHelper.attach(this, (BaseFragmentActivity) getActivity());

        secondPassDone = false;
		amountEditText.addTextChangedListener(new AmountTextWatcher(amountEditText));
		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAcceptClicked();
			}
		});
		// Both layouts start a scan, so tapping the preview captures the cheque again.
		layoutTakePic.setOnClickListener(ChequeScanHelper.getClickListener());
		layoutPreviewPic.setOnClickListener(ChequeScanHelper.getClickListener());

		editedCheque = ChequesManager.getCurrEditedCheque();
		isEditMode = editedCheque != null;
		boolean simulacionRealizada = ChequesManager.simulacionRealizada();

		// New cheque: "Agregar Cheque"; edit after a simulation: "Continuar"; other edits: "Editar
		// Cheque".
		acceptButton.setText(!isEditMode ? "Agregar Cheque" : simulacionRealizada ? "Continuar" : "Editar Cheque");

		dateSetListener = new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				setDate(year, monthOfYear, dayOfMonth);
			}

		};

		dateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				Date today = Tools.truncateToDay(new Date());
				long currentTimeMillis = System.currentTimeMillis();
				// Dates later than today cannot be picked
				long maxDateMillis = today != null ? today.getTime() : currentTimeMillis;
				datePickerDialog.getDatePicker().setMaxDate(maxDateMillis);
				datePickerDialog.setTitle(R.string.from);
				// The dialog itself handles both buttons, so the positive button reports the date
				// through dateSetListener.
				datePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.cancel), datePickerDialog);
				datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.accept), datePickerDialog);
				datePickerDialog.show();
			}

		});

		// Edit mode fills the form from editedCheque and shows the preview only if that cheque was
		// captured before.
		if (isEditMode) {
			setDateText(editedCheque.getFecha());
			if (editedCheque.hasBeenCaptured()) {
				layoutPreviewPic.setVisibility(View.VISIBLE);
				layoutTakePic.setVisibility(View.GONE);
				imgFront.setImageBitmap(editedCheque.getImageBitmapFront());
				imgBack.setImageBitmap(editedCheque.getImageBitmapBack());
			} else {
				layoutPreviewPic.setVisibility(View.GONE);
				layoutTakePic.setVisibility(View.VISIBLE);
			}
			amountEditText.setText(editedCheque.getImporteStr());

		} else {
			setDateToToday();
			layoutTakePic.setVisibility(View.VISIBLE);
			layoutPreviewPic.setVisibility(View.GONE);
		}
	}

}
