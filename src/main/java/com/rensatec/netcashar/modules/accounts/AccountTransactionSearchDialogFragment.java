/*
 * Lets the user pick a movement search either as one preset day count or as a from/to date range,
 * and hands the result to a target fragment. On resume it attaches to the account detail process
 * found under the global position process, loads filtering concepts if needed, and then restores
 * the radios or the date buttons from the stored filter. Two Calendar fields hold the dates, while
 * the hasInitialDate and hasEndDate flags say whether each one counts as chosen. The date pickers
 * and the radios keep the two modes apart by clearing each other, and pressing search validates
 * the input, may fill in missing dates, then stores the filter and dismisses.
 */
package com.rensatec.netcashar.modules.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessActivity;
import com.rensatec.netcashar.modules.accountdetail.AccountDetailListener;
import com.rensatec.netcashar.modules.accountdetail.AccountDetailProcess;
import com.rensatec.netcashar.modules.accountdetail.GlobalPositionProcess;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.BankAccountMovement;
import com.rensatec.netcashar.model.FilteringConcept;

import java.util.Calendar;
import java.util.Date;

public class AccountTransactionSearchDialogFragment extends ProcessActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		AccountDetailListener {

	/**
	 * Day counts for the six radios in order, so daySelectors[i] stands for DAY_OPTIONS[i]. The
	 * value 0 gets a text label instead of a number, and -1 elsewhere means no preset is chosen.
	 */
	private static final int[] DAY_OPTIONS = { 5, 10, 20, 30, 45, 0 };
	/**
	 * Widest allowed span between the from and to dates, also used to derive a missing date from
	 * the other one.
	 */
	private static final int MAX_SEARCH_RANGE_IN_DAYS = 60;
	private Button searchButton;
	private Button initialDateButton, endDateButton;
	private DatePickerDialog.OnDateSetListener initialDateListener, endDateListener;
	/**
	 * True only once a date has been picked, restored or filled in by validation. While false, the
	 * matching Calendar still holds a value, but buildSearchFilter sends null for it.
	 */
	private boolean hasEndDate, hasInitialDate;
	private RadioButton[] daySelectors;
	private Calendar initialDate = Calendar.getInstance();
	private Calendar endDate = Calendar.getInstance();

	/**
	 * Returns startDate plus 60 calendar days, e.g. 1 March gives 30 April; callers cap this at
	 * now to get a default end date.
	 */
	private Date addSearchRange(Date startDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		calendar.add(Calendar.DAY_OF_MONTH, MAX_SEARCH_RANGE_IN_DAYS);
		return calendar.getTime();
	}
	
	/**
	 * A date goes into the filter only when its flag is set. Currency and concept come from the
	 * account detail process and stay null without it.
	 */
	private AccountDetailProcess.SearchFilter buildSearchFilter() {
		Date initialDate = null, endDate = null;
		if (this.initialDate != null && hasInitialDate) {
			initialDate = this.initialDate.getTime();
		}
		if (this.endDate != null && hasEndDate) {
			endDate = this.endDate.getTime();
		}
		AccountDetailProcess adp = getAccountDetailProcess();
		String currency = null;
		FilteringConcept concept = null;
		if (adp != null) {
			concept = adp.getConcept();
			BankAccount account = adp.getAccount();
			if( account != null ) {
				currency = account.getCurrency();
			}
		}
		
		int days = this.getSelectedDays();
		// Amounts are fixed at 0.0. Days is -1 when no radio is checked, which restoreFromProcess
		// later reads as a date-range filter.
		return new AccountDetailProcess.SearchFilter(days, 0.0, 0.0, currency, initialDate,
				endDate, concept);
	}

	/**
	 * The filter is stored before the target fragment is told, so the target can read it when it
	 * gets RESULT_OK with null data. The dialog is closed even when there is no target.
	 */
	private void performSearch() {
		Fragment targetFragment = this.getTargetFragment();
		if (targetFragment != null) {
			AccountDetailProcess adp = getAccountDetailProcess();
			if (adp != null) {
				adp.setSearchFilter(buildSearchFilter());
				//detach the listener so as not to
				//receive any additional messages
				adp.detachFromListener(this);
			}
			targetFragment.onActivityResult(this.getTargetRequestCode(),
					Activity.RESULT_OK, null);
		}
		this.dismissDialog();
	}

	/**
	 * Returns the day count of the first checked radio, e.g. 20 when the third is checked. Returns
	 * -1 when none is checked or the radios are not built yet.
	 */
	private int getSelectedDays() {
		if (daySelectors == null) {
			return -1;
		}
		int nDays = -1;
		for (int i = 0; i < daySelectors.length && nDays == -1; i++) {
			if (daySelectors[i].isChecked()) {
				nDays = DAY_OPTIONS[i];
			}
		}
		return nDays;
	}
	
	/**
	 * Whole days from date1 to date2, truncated by integer division, so 60 days and 23 hours
	 * yields 60 and still passes the range check.
	 */
	private long daysBetween( long date1, long date2  ) {
		long diff =(date2 - date1) / (1000 * 60 * 60 * 24);
		return diff;
	}

	private GlobalPositionProcess getGlobalPositionProcess() {
		GlobalPositionProcess process = (GlobalPositionProcess) findProcess(
				GlobalPositionProcess.class, "GlobalPositionProcess");
		return process;
	}
	
	/**
	 * Returns the earlier of the two dates; when they are equal, defaultDate is returned.
	 */
	private Date minDate( Date defaultDate, Date upperBounds ) {
		long defaultTime = defaultDate.getTime();
		long limitedTime = upperBounds.getTime();
		return ( limitedTime < defaultTime ) ? upperBounds : defaultDate;
	}

	/**
	 * Registers this class as the checked listener for each radio and labels the radio with its
	 * day count.
	 */
	private void setupDaySelectors() {
		if (daySelectors != null) {
			for (int i = 0; i < daySelectors.length; i++) {
				RadioButton tempRB = daySelectors[i];
				tempRB.setOnCheckedChangeListener(this);
				int days = DAY_OPTIONS[i];
				String text = String.valueOf(days);
				if (days == 0) {
					text = getString(R.string.search_movements_date_last_processed_date);
				}
				tempRB.setText(text);
			}
		}
	}

	/**
	 * Clears both flags first, then needs both processes and a stored filter; without them the
	 * view keeps its defaults.
	 */
	private void restoreFromProcess() {
		this.hasInitialDate = false;
		this.hasEndDate = false;
		GlobalPositionProcess process = this.getGlobalPositionProcess();
		AccountDetailProcess adp = this.getAccountDetailProcess();
		if (adp != null && process != null) {
			BankAccount currentAccount = adp.getAccount();
			String currency = null;
			if (currentAccount != null) {
				currency = Tools.getCurrencySymbol(currentAccount.getCurrency());
			}
			AccountDetailProcess.SearchFilter filter = adp.getSearchFilter();
			if (filter != null) {
				int days = filter.getDays();
				Double minAmount = filter.getMinAmount();
				Double maxAmount = filter.getMaxAmount();
				String amountText1 = Tools.formatTwoDecimals(minAmount);
				String amountText2 = Tools.formatTwoDecimals(maxAmount);
				// A non-negative day count means a preset was saved, so the labels go back to
				// From/To and the matching radio is checked.
				if (days >= 0) {
					resetDateLabels();
					if( DAY_OPTIONS.length > 0 ) {
						int i=0;
						boolean upToDate=false;
						// Radios before the match are unchecked and the loop stops at the match,
						// so later radios keep their state. A count that is not in DAY_OPTIONS
						// unchecks every radio.
						while(i<DAY_OPTIONS.length && !upToDate) {
							if( days==DAY_OPTIONS[i] ) {
								daySelectors[i].setChecked(true);
								upToDate=true;
							}
							else {
								daySelectors[i].setChecked(false);
							}
							i++;
						}
					}
				} else {
					// A negative count means a date range. Each saved bound refills its Calendar
					// and button and marks itself chosen.
					Date initialLimitDate = filter.getFromDate();
					if (initialLimitDate != null) {
						this.initialDate.setTime(initialLimitDate);
						initialDateButton.setText(Tools.formatDate(initialDate
								.getTime()));
						this.hasInitialDate = true;
					}
					Date finalLimitDate = filter.getToDate();
					if (finalLimitDate != null) {
						this.endDate.setTime(finalLimitDate);
						endDateButton.setText(Tools.formatDate(endDate
								.getTime()));
						this.hasEndDate = true;
					}
				}
			}
		}
	}

	public static AccountTransactionSearchDialogFragment newInstance() {
		return new AccountTransactionSearchDialogFragment();
	}

	private void resetDateLabels() {
		endDateButton.setText(R.string.to);
		initialDateButton.setText(R.string.from);
	}

	/**
	 * Setear todos los radio button a false
	 */
	private void clearDaySelection(){
		if(daySelectors!=null){
			for (RadioButton radioButton : daySelectors) {
				radioButton.setChecked(false);
			}
		}
	}
	/**
	 * Si selecciona uno setear al resto a false
	 */
	private void selectDaySelector(RadioButton target) {
		// Unchecking the others by hand keeps a single preset active. onCheckedChanged ignores
		// these unchecks because it acts only when isChecked is true.
		if( daySelectors != null && target != null ) {
			for( RadioButton currentDaySelector : daySelectors ) {
				if( currentDaySelector != target ) {
					currentDaySelector.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Returns false after showing an error message. It may also fill in the missing date, which
	 * changes the fields buildSearchFilter reads next.
	 */
	private boolean validateDates() {
		Date initialDate =  (this.initialDate != null &&  this.hasInitialDate) 
				? this.initialDate.getTime() : null;
		Date endDate = (this.endDate != null && this.hasEndDate) ? this.endDate.getTime() : null;
		boolean success = true;
		if( initialDate != null ) {
			
			long iniTime = initialDate.getTime();
			// 730 days in milliseconds; a from date older than that is rejected.
			long twoYears = 2*365*24*60*60*1000L; 
			if( iniTime < new Date().getTime() - twoYears ) {
				this.showDialogMessage(null, 
						getString(R.string.search_date_too_old));
				success = false;
			} else {
				// With no end chosen, the end becomes the earlier of now and from plus 60 days,
				// e.g. a from date 10 days ago gives now.
				if( endDate == null ) {
					Date newEndDate = minDate( new Date(), addSearchRange(initialDate) );
					this.endDate.setTime(newEndDate);
					this.hasEndDate = true;
					endDate = this.endDate.getTime();
				}
				long endTime = endDate.getTime();
				if( endTime < iniTime ) {
					this.showDialogMessage(null, 
							getString(R.string.search_date_error));
					success = false;
				}
				
				// E.g. a from date 70 days before the end gives 70 > 60 and the range error.
				// Errors do not stop the later checks, so two messages can be shown.
				if( daysBetween(iniTime, endTime)>MAX_SEARCH_RANGE_IN_DAYS ) {
					this.showDialogMessage(null, 
							getString(R.string.search_difference_error));
					success = false;
				}
			}
			
		} else {
			// With no from date and no preset, the end defaults to today if unset and the start
			// becomes the end minus 60 days, so the filter always carries a range.
			if( this.getSelectedDays() == -1 ) {
				if( endDate== null ) {
					Date today=new Date();
					this.endDate.setTime(today);
					this.hasEndDate=true;			
				}
				Calendar tempCalendar = Calendar.getInstance();
				tempCalendar.setTime(this.endDate.getTime());
				tempCalendar.add(Calendar.DAY_OF_MONTH,- MAX_SEARCH_RANGE_IN_DAYS);
				this.initialDate.setTime(tempCalendar.getTime());
				this.hasInitialDate = true;
			}
		}
		return success;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the returned view is null, no views or listeners are set up.
		View view = super.createViewWithContent(inflater, container,
				savedInstanceState,
				R.layout.dialogfragment_account_transaction_search);
		if (view != null) {
			setTitleText(R.string.search_movements_title);
			// Order must match DAY_OPTIONS because the two arrays share indices.
			daySelectors = new RadioButton[] {
					(RadioButton) view
							.findViewById(R.id.daySelector1RadioButton),
					(RadioButton) view
							.findViewById(R.id.daySelector2RadioButton),
					(RadioButton) view
							.findViewById(R.id.daySelector3RadioButton),
					(RadioButton) view
							.findViewById(R.id.daySelector4RadioButton),
					(RadioButton) view
							.findViewById(R.id.daySelector5RadioButton),
					(RadioButton) view
							.findViewById(R.id.daySelector6RadioButton) };
			setupDaySelectors();
			initialDateButton = (Button) view.findViewById(R.id.initialDateButton);
			endDateButton = (Button) view.findViewById(R.id.endDateButton);
			searchButton = (Button) view.findViewById(R.id.searchButton);
			if (searchButton != null) {
				searchButton.setOnClickListener(this);
			}
			resetDateLabels();
			if (initialDateButton != null) {
				// The from picker opens 60 days back. The flags are reset at the end so this
				// default is not sent as a choice.
				initialDate.add(Calendar.DAY_OF_YEAR, -MAX_SEARCH_RANGE_IN_DAYS);
				initialDateListener = new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						hasInitialDate = true;
						if( initialDate != null ) {
							initialDate.set(Calendar.YEAR, year);
							initialDate.set(Calendar.MONTH, monthOfYear);
							initialDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							Date newDate = initialDate.getTime();
							initialDateButton.setText( Tools.formatDate(newDate ));
							// With no end chosen, the end tentatively becomes the earlier of now
							// and the new start plus 60 days, and hasEndDate stays false.
							if( !hasEndDate ) {
								Date firstDate = minDate( new Date(), addSearchRange(newDate) );
								endDate.setTime(firstDate);
							}
							Date eDate = endDate.getTime();
							long iniTime = (newDate != null) ? newDate.getTime() : 0;
							long endTime = (eDate != null) ? eDate.getTime() : 0;
							long currentTime = Calendar.getInstance().getTime().getTime();
							// A future start that is past the end resets both dates to now. A past
							// start that is past the end drags the end up to it.
							if( iniTime > currentTime && iniTime > endTime ) {
								Date today = new Date(currentTime);
								initialDate.setTime(today);
								initialDateButton.setText(Tools.formatDate(today));
								endDate.setTime(today);
							} else if( iniTime > endTime ) {
								//move the end date up to the new initial date
								endDate.setTime(newDate);
							}
							endDateButton.setText(Tools.formatDate(endDate.getTime()));
							// Picking a date leaves preset mode, so getSelectedDays then returns
							// -1.
							clearDaySelection();
							
						}
					}
				};
				initialDateButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final DatePickerDialog dialog = new DatePickerDialog(
								getActivity(), initialDateListener,
								initialDate.get(Calendar.YEAR), initialDate
										.get(Calendar.MONTH), initialDate
										.get(Calendar.DAY_OF_MONTH));
						Calendar endOfDayCalendar = Calendar
								.getInstance();
						// truncate to day
						Date endDate = endOfDayCalendar.getTime();
						endDate = Tools.truncateToDay(endDate);	
						long maxDate = (endDate != null) ? endDate.getTime() : System.currentTimeMillis();
						// two years back from the max date
						long twoYearsAgo = maxDate - 63072000000L;
						if( dialog.getDatePicker() != null ) {
							long currentMinDate = dialog.getDatePicker().getMinDate();
							// Limits are applied only when the picker has no positive minimum yet.
							if( currentMinDate <= 0 ) {
								//prevent capture of future dates in the
								//filter set
								dialog.getDatePicker().setMaxDate(maxDate);
								//prevent capture of dates beyond two years ago
								long newMinDate = (twoYearsAgo>maxDate) ? 
										maxDate : twoYearsAgo;
								// Any Throwable from setMinDate is logged, and the dialog still
								// opens.
								try {
									dialog.getDatePicker().setMinDate( newMinDate );
								} catch (Throwable blockFatalError) {
									Tools.logError("AccountTransactionSearchDialogFragment",
											blockFatalError);
								}
							}
						}
						dialog.setTitle(R.string.from);
						// The dialog also serves as the click listener for its own buttons.
						dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
								getString(R.string.cancel), dialog);
						dialog.setButton(AlertDialog.BUTTON_POSITIVE,
								getString(R.string.accept), dialog);
						dialog.show();
					}

				});

			}
			if (endDateButton != null) {
				endDateListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						hasEndDate = true;
						if( endDate != null ) {
							endDate.set(Calendar.YEAR, year);
							endDate.set(Calendar.MONTH, monthOfYear);
							endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							endDateButton.setText(Tools.formatDate(endDate.getTime()));
							Date newDate = endDate.getTime();
							
							endDateButton.setText(Tools.formatDate(newDate));
							// With no start chosen, the start becomes the new end minus 60 days,
							// and hasInitialDate stays false.
							if( !hasInitialDate ) {
								initialDate.setTime(newDate);
								initialDate.add(Calendar.DAY_OF_YEAR, -MAX_SEARCH_RANGE_IN_DAYS);
							}
							Date iDate = initialDate.getTime();
							long iniTime = (iDate != null) ? iDate.getTime() : 0;
							long endTime = (newDate != null) ? newDate.getTime() : 0;
							long currentTime = Calendar.getInstance().getTime().getTime();
							// A future end snaps to now, while an end before the start pulls the
							// start down to it.
							if( endTime > currentTime ) {
								//reset a future end date to today
								Date today = new Date(currentTime);
								endDate.setTime(today);
								endDateButton.setText(Tools.formatDate(today));
							}
							else if( endTime < iniTime ) {
								initialDate.setTime(newDate);
								initialDateButton.setText(Tools.formatDate(newDate));
							}
							clearDaySelection();
						}
					}
				};
				endDateButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DatePickerDialog dialog = new DatePickerDialog(
								getActivity(), endDateListener,
								endDate.get(Calendar.YEAR),
								endDate.get(Calendar.MONTH), 
								endDate.get(Calendar.DAY_OF_MONTH));
						Calendar endOfDayCalendar = Calendar
								.getInstance();
						// truncate to day
						Date today = endOfDayCalendar.getTime();
						today = Tools.truncateToDay(today);
						// allow up to the end of today and back two years
						long maxDate = today.getTime() + 86400000L;
						long minDate = maxDate - 63072000000L;
						if( dialog.getDatePicker() != null ) {
							dialog.getDatePicker().setMinDate(minDate);
							dialog.getDatePicker().setMaxDate(maxDate);
						}
						dialog.setTitle(R.string.to);
						dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
								getString(R.string.cancel), dialog);
						dialog.setButton(AlertDialog.BUTTON_POSITIVE,
								getString(R.string.accept), dialog);
						dialog.show();
					}

				});

			}

		}
		// Cleared after setup, so the default Calendars count as unset until the user or a restore
		// sets them.
		hasInitialDate = false;
		hasEndDate = false;
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	
	/**
	 * The account detail process is a child of the global position process; this returns null when
	 * the latter is not found.
	 */
	protected AccountDetailProcess getAccountDetailProcess() {
		BaseProcess process = getGlobalPositionProcess();
		return (process != null ? (AccountDetailProcess) process
				.getChildProcess("AccountDetailProcess") : null);
	}

	@Override
	public void onDestroy() {
		// Detaching here stops process callbacks from reaching this instance after teardown.
		BaseProcess process = getAccountDetailProcess();
		if (process != null) {
			process.detachFromListener(this);
		}
		super.onDestroy();
	}

	/**
	 * Only concept loading matters here, and the other callbacks do nothing.
	 */
	@Override
	public void onMovementDetailLoaded(BankAccountMovement movement) {

	}
	
	@Override
	public void onPdfDetailLoaded() {
		
	}

	@Override
	public void onTransactionsLoaded() {

	}

	@Override
	public void processError(BaseProcess theProcess, int errorCode,
			String errorDescription) {
	}

	@Override
	public void workCancelled(BaseProcess theProcess) {
	}

	@Override
	public void onConceptsLoaded() {
		restoreFromProcess();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a newly checked radio counts. It switches to preset mode by unchecking the rest,
		// resetting the labels and dropping both dates.
		if( isChecked && buttonView instanceof RadioButton ) {
			RadioButton rb=(RadioButton) buttonView;
			selectDaySelector(rb);
			resetDateLabels();
			hasInitialDate = false;
			hasEndDate = false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(searchButton)) {
			// The search runs only if validateDates passes, and validation may fill in missing
			// dates first.
			AnalyticsTracing.trackEvent(this.sessionComponent, "SYM00006");
			//check if dates are correct
			if( validateDates() ) {
				performSearch();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AccountDetailProcess adp = this.getAccountDetailProcess();
		if (adp != null) {
			adp.attachListener(this);
			// While concepts are not loaded, restoring waits for onConceptsLoaded; otherwise it
			// happens now.
			if (adp.getFilteringConcepts() == null) {
				adp.retrieveConcepts();
			} else {
				restoreFromProcess();
			}
		}
	}
	
}
