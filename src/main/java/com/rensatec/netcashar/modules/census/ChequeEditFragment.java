/*
 * Lets the user add a new cheque or edit, capture and submit an existing one inside a discount
 * operation. onCreate reads the process class and id from the arguments, and onViewCreated sets up
 * the form, the capture area and the button label from ChequesManager's currently edited cheque
 * and its simulation flag. The accept button goes through acceptCheque to a single process
 * request, and the answer returns through a DiscountListener callback that updates ChequesManager
 * and leaves via finishAndExit. State is shared through the static ChequesManager and
 * ChequeScanHelper, and onResume must attach this fragment to the process before any callback can
 * reach it.
 */
package com.rensatec.netcashar.modules.census;

import app.inject.BindView;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.components.AmoutEditText;
import com.rensatec.netcashar.commons.ui.components.transfer.AmountTextWatcher;
import com.rensatec.netcashar.commons.ui.components.transfer.ChequeScanHelper;
import com.rensatec.netcashar.commons.ui.components.transfer.DashMaskWatcher;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.ChequeCaptureWrapperListener;
import com.rensatec.netcashar.model.ChequeSimulado;
import com.rensatec.netcashar.model.DescuentosOperationResult;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.modules.operations.ComponentOperationFragment;
import com.rensatec.netcashar.modules.operations.discount.process.DiscountListener;
import com.rensatec.netcashar.modules.operations.discount.process.DiscountProcess;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.operations.listeners.OperationResultListener;
import com.rensatec.netcashar.util.Tools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;

/**
 * Receives capture results from ChequeScanHelper through onScanFinished, and operation results
 * from the process it is attached to in onResume.
 */
public class ChequeEditFragment extends ComponentOperationFragment implements ChequeCaptureWrapperListener, OperationResultListener, DiscountListener {

	@BindView(R.id.layoutTakePic)
	private View takePicLayout;
	@BindView(R.id.layoutPreviewPic)
	private View previewPicLayout;
	@BindView(R.id.layoutErrorMsg)
	private View errorMsgLayout;
	@BindView(R.id.imgDorso)
	private ImageView backImage;
	@BindView(R.id.imgFrente)
	private ImageView frontImage;

	@BindView(R.id.acceptButton)
	private Button acceptButton;

	@BindView(R.id.amountEditText)
	private AmoutEditText amountInput;
	@BindView(R.id.cuitCheque)
	private CustomEditText cuitInput;

	@BindView(R.id.txtViewErrorMsg)
	private CustomTextView errorMsgText;

	@BindView(R.id.txtViewSubtitle)
	private CustomTextView subtitleText;


	@BindView(R.id.dateButton)
	private CustomButton dateButton;
	/**
	 * Built in onViewCreated and handed to every DatePickerDialog, so a picked date goes through
	 * setCalendarDate.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener;
	/**
	 * processId and processClass are only set from the arguments, and getProcess uses them on
	 * every call.
	 */
	private String processId;
	private Class<? extends BaseTransfersProcess> processClass;
	private Cheque cheque;
	/**
	 * The date picker opens at this value, and only setCalendarDate changes it; setDefaultDate and
	 * setDateText change only the button text.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Set true only by onScanFinished with a non-null result, and both send methods refuse to
	 * submit without it.
	 */
	private boolean hasCapturedImages = false;

	/**
	 * Reset in onViewCreated and set true only on a successful onDiscountsUpdated, so
	 * finishAndExit keeps the captured images only after a save.
	 */
	private boolean chequeSaved;
	private boolean isEditing = false;
	/**
	 * True from saveCapture until a result arrives; clearCapturedImages and onDiscountsUpdated
	 * reset it.
	 */
	private boolean isSubmitting = false;


	@Override
	public String getFragmentTag() {
		return "DepositosMultiplesEditChequeFragment";
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.dialogfragment_descuentos_detail;
	}

	/**
	 * Stores the new Cheque in this.cheque because onDiscountsSaved later adds or replaces that
	 * same object in ChequesManager.
	 */
	private void submitNewCheque() {
		BaseTransfersProcess process = getProcess();
		final String selectedDate = dateButton.getText().toString();
		final String cuit = cuitInput.getText().toString();
		String importeStr = amountInput.getText().toString();


		this.cheque = new Cheque(parseAmount(), importeStr, selectedDate, cuit, ChequesManager.checksCount());
		process.loadPreSimulation(this.cheque);
		showLoading();
	}

	/**
	 * The images are cleared before setCurrEditedCheque(null, -1) because clearCapturedImages
	 * reads the current edited cheque; in the other order there would be nothing left to clear.
	 */
	private void finishAndExit() {
		if (this.isSubmitting || !this.chequeSaved) {
			clearCapturedImages();
		}
		hideLoading();
		ChequesManager.setCurrEditedCheque(null, -1);
		getActivity().onBackPressed();
	}

	/**
	 * Passes this fragment to the process together with the parsed amount, date text and CUIT
	 * text, so the process can report the result back here.
	 */
	private void updateExistingCheque() {
		BaseTransfersProcess process = getProcess();
		if (process != null) {
			Cheque cheque = ChequesManager.getCurrEditedCheque();
			process.updateCheque(cheque,  this, parseAmount(), dateButton.getText().toString(), cuitInput.getText().toString());
			showLoading();
		}
	}

	/**
	 * The two setters write each separator back to itself, so parsing uses the default locale's
	 * symbols; for example, with '.' grouping and ',' decimals, "1.234,56" gives 1234.56. Parsing
	 * stops at the first character it cannot read, and text with no number at all, such as an
	 * empty field, returns null to the caller.
	 */
	private BigDecimal parseAmount() {
		String modAmount = amountInput.getText().toString();

		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setGroupingSeparator(otherSymbols.getGroupingSeparator());
		otherSymbols.setDecimalSeparator(otherSymbols.getDecimalSeparator());
		DecimalFormat parser = new DecimalFormat("#,##0.0#", otherSymbols);
		parser.setParseBigDecimal(true);
		BigDecimal number = null;

		try {
			number = (BigDecimal)parser.parse(modAmount);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return number;
	}

	/**
	 * The cheque sent is the edited cheque that onScanFinished copied the capture into, not the
	 * scan helper's own cheque. isSubmitting makes a later exit or failure drop the captured
	 * images. If the process is null, nothing happens.
	 */
	private void sendCheckedCheque(){
		final BaseTransfersProcess process = getProcess();
		Cheque editingCheck = ChequesManager.getCurrEditedCheque();
		Cheque capturedCheck = ChequeScanHelper.getLastCheque();
		if (process != null) {
			if (hasCapturedImages && capturedCheck != null) {
				this.isSubmitting = true;
				process.saveCapture(editingCheck);
				showLoading();
			}  else {
				showWarningMessage(null, getString(R.string.must_capture_front_and_back));
			}
		}
	}

	/**
	 * startCapture takes no cheque. Both this method and sendCheckedCheque require a finished
	 * scan, so the warning tells the user to capture both sides.
	 */
	private void sendCapturedCheque(){
		final BaseTransfersProcess process = getProcess();
		if (process != null) {
			Cheque cheque = ChequeScanHelper.getLastCheque();
			if (hasCapturedImages && cheque != null) {
				process.startCapture();
				showLoading();
			}  else {
				showWarningMessage(null, getString(R.string.must_capture_front_and_back));
			}
		}
	}

	/**
	 * These keys must match the ones read in onCreate.
	 */
	public static ChequeEditFragment newInstance(Class<? extends BaseTransfersProcess> clazz, String processId) {
		ChequeEditFragment dg = new ChequeEditFragment();
		Bundle args = new Bundle();
		args.putString("ProcessIdKey", processId);
		args.putSerializable("ProcessClassKey", clazz);
		dg.setArguments(args);
		return dg;
	}

	/**
	 * This isEditing is a local taken from ChequesManager and is separate from the field of the
	 * same name.
	 */
	private void acceptCheque() {
		Cheque cheque = ChequesManager.getCurrEditedCheque();
		boolean isEditing = cheque != null;
		boolean simulado = ChequesManager.simulacionRealizada();

		// A simulated cheque marked invalid cannot be sent. The button, relabelled "Volver" in onViewCreated,
		// then only leaves the screen.
		if ((simulado && cheque != null && cheque.getChequeSimulado() != null && !cheque.getChequeSimulado().isChequeValido())) {
			finishAndExit();
		}else{
			final String selectedDate = dateButton.getText().toString();
			String cuit = cuitInput.getText().toString();
			String amount = amountInput.getText().toString();

			boolean montoExcedido = false;

			// The cedentes check comes before field validation, so an account without cedentes
			// sees only this warning.
			if (!ChequesManager.hasCedentes()) {
				showWarningMessage(null, getString(R.string.account_without_cedentes));
				return;
			}

			// The CUIT may have at most 13 characters, for example "20-12345678-9". An empty date,
			// CUIT or amount gives the validation warning instead.
			if (selectedDate.length() > 0 && cuit.length() > 0 && cuit.length() <= 13 && amount.length() > 0) {
				// The maximum-amount check gates only the non-simulated update and the new-cheque
				// submit; the warning below appears whenever it is exceeded.
				montoExcedido = ChequesManager.montoMaxDescuentoExcedido(parseAmount());
				if (isEditing) {
					if (simulado) {
						// Once startCapture has succeeded, the cheque is submitted directly.
						// Otherwise validation runs first, and onDiscountsValidated submits
						// afterwards.
						if (ChequesManager.nosisValidated()) {
							sendCheckedCheque();
						} else{
							sendCapturedCheque();
						}
					} else if (!montoExcedido) {
						updateExistingCheque();
					}
				} else if (!montoExcedido) {
					submitNewCheque();
				}
			} else {
				showWarningMessage(null, getString(R.string.descuento_cheque_detail_validation_error));
			}
			if (montoExcedido) {
				showWarningMessage(null, getString(R.string.incorrect_amount_on_edit_descuentos));
			}
		}

	}

	/**
	 * Every failure path comes here, so a rejected submission always clears the capture and has to
	 * be photographed again.
	 */
	private void showErrorAndReset(String backendError) {
		this.clearCapturedImages();
		this.showWarningMessage(null, backendError);
	}

	/**
	 * With no edited cheque, only isSubmitting is reset.
	 */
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

		this.isSubmitting = false;
	}

	private void updateDateText() {
		String dateString = Tools.formatDate(this.calendar.getTime());
		dateButton.setText(dateString);
	}

	/**
	 * month is zero-based, as DatePicker reports it and as Calendar.MONTH expects.
	 */
	private void setCalendarDate(int year, int month, int day) {
		this.calendar.set(Calendar.YEAR, year);
		this.calendar.set(Calendar.MONTH, month);
		this.calendar.set(Calendar.DATE, day);

		updateDateText();
	}

	private void setDateText(String dateString) {
		dateButton.setText(dateString);
	}

	/**
	 * Shows the date that is the minimum term ahead, less 10 seconds; for example, with a minimum
	 * of 2 days that is now + 172,800,000 ms - 10,000 ms. The calendar field is left unchanged.
	 */
	private void setDefaultDate() {
		Calendar cal = Calendar.getInstance();

		int startDays = ChequesManager.getPlazoMinimoCedente();

		cal.setTimeInMillis(System.currentTimeMillis() + startDays * 86400000L - 10000L);
		String dateString = Tools.formatDate(cal.getTime());
		dateButton.setText(dateString);
	}

	/**
	 * A failure is shown, and the capture cleared, only when validateDescuentos returns false for
	 * the result.
	 */
	@Override
	public void onDiscountsReceived(DescuentosOperationResult result) {
		hideLoading();
		if (result.isSuccess()) {

			if (this.isEditing) {
				submitNewCheque();
			} else {
				ChequesManager.removeAtCurrentIndex();

				finishAndExit();
			}
		} else if (!validateDescuentos(result)) {
			showErrorAndReset(result.getErrorMessage());
		}
	}

	/**
	 * The title string resource comes from the current process.
	 */
	@Override
	public String getTitle(Resources resources) {
		return getString(getProcess().getProcessTitle());
	}

	/**
	 * isSubmitting is cleared and chequeSaved is set before finishAndExit, so the saved capture is
	 * not cleared on the way out; the cheque counter grows only here.
	 */
	@Override
	public void onDiscountsUpdated(DescuentosOperationResult result) {
		hideLoading();
		this.isSubmitting = false;
		if (result.isSuccess()) {
			ChequesManager.setCurrEditedCheque(null, -1);
			getProcess().clearOperation();
			ChequesManager.incrementarContadorDeCheques();
			this.chequeSaved = true;
			finishAndExit();
		} else if (!validateDescuentos(result)) {
			showErrorAndReset(result.getErrorMessage());
		}
	}

	/**
	 * Asks the base class on every call for the secondary process matching processClass and
	 * processId. A non-null process of another type throws ClassCastException.
	 */
	protected DiscountProcess getProcess() {
		return (DiscountProcess) createSecondaryProcess(processClass, processId);
	}

	/**
	 * Without arguments, processId and processClass stay null.
	 */
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		Bundle bundle = getArguments();
		if (bundle != null) {
			this.processId = bundle.getString("ProcessIdKey");
			processClass = (Class<? extends BaseTransfersProcess>) bundle.getSerializable("ProcessClassKey");
		}
	}

	/**
	 * Relies on this.cheque having been set by submitNewCheque before the request.
	 */
	@Override
	public void onDiscountsSaved(DescuentosOperationResult result) {

		hideLoading();
		if (result.isSuccess()) {
			if (this.isEditing) {
				ChequesManager.replaceChequeAtCurrentIndex(this.cheque);
			} else {
				ChequesManager.addCheque(this.cheque);
			}
			finishAndExit();
		} else if (!validateDescuentos(result)) {
			showErrorAndReset(result.getErrorMessage());
		}
	}


	/**
	 * Writes the current form values into the edited cheque before finishAndExit drops
	 * ChequesManager's reference to it.
	 */
	@Override
	public void onDiscountResult(DescuentosOperationResult result) {
		hideLoading();
		if (result.isSuccess()) {
			Cheque cheque = ChequesManager.getCurrEditedCheque();
			cheque.setImporteStr(amountInput.getText().toString());
			cheque.setFecha(dateButton.getText().toString());
			cheque.setCuitEmisor(cuitInput.getText().toString());
			cheque.setImporte(parseAmount());

			finishAndExit();
		} else if (!validateDescuentos(result)) {
			showErrorAndReset(result.getErrorMessage());
		}
	}

	/**
	 * A null result leaves the screen and the cheque unchanged. A non-null one switches to the
	 * preview and enables submission through hasCapturedImages.
	 */
	@Override
	public void onScanFinished(Cheque result) {
		if (result != null) {
			Cheque cheque = ChequesManager.getCurrEditedCheque();
			takePicLayout.setVisibility(View.GONE);
			previewPicLayout.setVisibility(View.VISIBLE);
			frontImage.setImageBitmap(result.getImageBitmapFront());
			backImage.setImageBitmap(result.getImageBitmapBack());
			this.hasCapturedImages = true;

			/* Absolutely just copy:
				1. imagenes y checksums
				2. data del ocr
			 */
			cheque.setImgDorso(result.getImgDorso());
			cheque.setImgFrente(result.getImgFrente());

			cheque.setCheckSumDorso(result.getCheckSumDorso());
			cheque.setCheckSumFrente(result.getCheckSumFrente());

			cheque.setCmc7(result.getCmc7());
			cheque.setCmc7Leido(result.isCmc7Leido());

			cheque.setImageBitmapBack(result.getImageBitmapBack());
			cheque.setImageBitmapFront(result.getImageBitmapFront());
		}
	}

	@Override
	public void workCancelled(BaseProcess t) {

	}

	/**
	 * Any process error hides the loading indicator and discards the capture, the same as a
	 * rejected result.
	 */
	@Override
	public void processError(BaseProcess process, int errorCode, String message) {
		hideLoading();
		showErrorAndReset(message);
	}

	/**
	 * Attaching on every resume makes results go to this instance after it returns to the
	 * foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		final BaseProcess process = this.getProcess();
		if (process != null) {
			process.attachToListener(this);
		}
	}

	/**
	 * The body runs through runOnUiThread because it touches views. On success, nosisValidated is
	 * set, so a later acceptCheque goes straight to sendCheckedCheque; this callback then submits
	 * right away.
	 */
	@Override
	public void onDiscountsValidated(final DescuentosOperationResult result) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				hideLoading();
				if (result.isSuccess()) {
					ChequesManager.setListAcceptsRemoval(false);
					ChequesManager.setNosisValidated(true);
					ChequesManager.updateChequesPostSimulacion(false);
					sendCheckedCheque();
				} else if (!validateDescuentos(result)) {
					showErrorAndReset(result.getErrorMessage());
				}
			}
		});
	}

	@Override
	public void doSessionExpiration() {
	}

	/**
	 * ChequeScanHelper.attach must run before its click listener is taken for the two capture
	 * layouts below. The label is "Agregar Cheque" for a new cheque, "Editar Cheque" for an edit
	 * without simulation and "Continuar" for an edit after simulation; further down, an invalid
	 * simulated cheque changes it to "Volver".
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ChequeScanHelper.attach(this, (BaseFragmentActivity) getActivity());
		this.chequeSaved = false;

		amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));
		cuitInput.addTextChangedListener(new DashMaskWatcher(cuitInput));

		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acceptCheque();
			}
		});

		takePicLayout.setOnClickListener(ChequeScanHelper.getClickListener());
		previewPicLayout.setOnClickListener(ChequeScanHelper.getClickListener());

		Cheque currentCheque = ChequesManager.getCurrEditedCheque();

		boolean isEditing = currentCheque != null;
		boolean simulation = ChequesManager.simulacionRealizada();

		String tuiloBoton = (simulation ? "Continuar" : "Editar Cheque" );
		String text = (isEditing ? tuiloBoton  : "Agregar Cheque");
		acceptButton.setText(text);

		this.dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				setCalendarDate(year, monthOfYear, dayOfMonth);
			}

		};
		dateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), dateSetListener,
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));

				// The picker allows dates from now plus the minimum term, less one second, up to
				// now plus the maximum term; a maximum of 0 sets no upper limit. For example, a
				// minimum of 1 and a maximum of 30 allow tomorrow through 30 days ahead.
				int daysToEnd = ChequesManager.getPlazoMaximoCedente(); //DESDE HOY
				long startOffset = ChequesManager.getPlazoMinimoCedente() * 86400000L;

				long endDate = (daysToEnd == 0 ? startOffset :
						System.currentTimeMillis() + (daysToEnd * 86400000L));

				long startDate = System.currentTimeMillis() + startOffset - 1000L;


				dateDialog.getDatePicker().setMinDate(startDate);
				if (daysToEnd != 0) {
					dateDialog.getDatePicker().setMaxDate(endDate);
				}

				dateDialog.setTitle(R.string.from);
				// The dialog is passed as its own button listener, so the positive button delivers
				// the date to dateSetListener.
				dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), dateDialog);
				dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept), dateDialog);

				dateDialog.show();
			}
		});


		// When editing, a captured cheque shows its preview. An uncaptured one shows the capture
		// area only after a simulation and only if the simulated cheque is valid; otherwise it
		// shows the error reason.
		if (isEditing) {
			setDateText(currentCheque.getFecha());
			if (currentCheque.hasBeenCaptured()) {
				previewPicLayout.setVisibility(View.VISIBLE);
				takePicLayout.setVisibility(View.GONE);
				frontImage.setImageBitmap(currentCheque.getImageBitmapFront());
				backImage.setImageBitmap(currentCheque.getImageBitmapBack());
			} else {
				previewPicLayout.setVisibility(View.GONE);
				if (simulation) {
					ChequeSimulado chequeSimulado = currentCheque.getChequeSimulado();
					if (chequeSimulado != null && !chequeSimulado.isChequeValido()) {
						errorMsgLayout.setVisibility(View.VISIBLE);
						errorMsgText.setText(chequeSimulado.getMotivoObservacion());
						acceptButton.setText("Volver");
						subtitleText.setText("El cheque no puede ser descontado");
					}else{
						takePicLayout.setVisibility(View.VISIBLE);
					}
				} else {
					takePicLayout.setVisibility(View.GONE);
				}
			}
			amountInput.setText(currentCheque.getImporteStr());
			cuitInput.setText(currentCheque.getCuitEmisor());
		} else {
			setDefaultDate();
			takePicLayout.setVisibility(View.GONE);
			previewPicLayout.setVisibility(View.GONE);
		}

		// After a simulation, amount, CUIT and date are read-only, so only capture and accept
		// remain available.
		if(simulation){
			amountInput.setInputType(InputType.TYPE_NULL);
			cuitInput.setInputType(InputType.TYPE_NULL);
			dateButton.setEnabled(false);
		}

		// Done on the keyboard acts like the accept button; returning false leaves the event
		// unconsumed for the default handling.
		cuitInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					acceptCheque();
				}
				return false;
			}
		});
	}

	@Override
	public void initializeFragment() {

	}

}
