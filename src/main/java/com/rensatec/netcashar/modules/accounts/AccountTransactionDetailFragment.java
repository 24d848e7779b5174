/*
 * Shows the details of one selected account movement and lets the user open that movement's PDF
 * detail. onViewCreated wires a pager adapter, attaches this fragment as a listener to the
 * AccountDetailProcess presenter, and may start a PDF request depending on the session mode. It
 * then loads only the selected movement into the pager. onResume and page selection rebind the
 * collapsible summary from the presenter's selected movement. onPdfDetailLoaded reveals either the
 * PDF button (tablets) or the correspondence message (phones) and clears the spinners. On phones
 * an orientation detector, enabled in onResume and disabled in onPause, opens the PDF when the
 * device turns to landscape.
 */
package com.rensatec.netcashar.modules.accounts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent;
import com.rensatec.netcashar.commons.ui.components.InformationComponentUtils;
import com.rensatec.netcashar.commons.ui.components.items.MovementCollapsibleItem;
import com.rensatec.netcashar.commons.ui.components.items.Mssg03Item;
import com.rensatec.netcashar.commons.ui.components.items.Pnl21SmallItemUi;
import com.rensatec.netcashar.commons.ui.components.items.row.DetailRow;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomViewPager;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.OrientationDetector;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.BankAccountMovement;
import com.rensatec.netcashar.model.Bt19MovementDetail;
import com.rensatec.netcashar.model.Omf3MovementDetail;
import com.rensatec.netcashar.modules.accountdetail.AccountDetailListener;
import com.rensatec.netcashar.modules.accountdetail.AccountDetailProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.inject.BindView;

public class AccountTransactionDetailFragment extends AccountBaseFragment
		implements ViewPager.OnPageChangeListener, View.OnClickListener, CustomViewPager.OnSwipeOutListener,
		OrientationDetector.Listener, AccountDetailListener {

	/**
	 * Also returned by getFragmentTag, so changing it changes the tag that identifies this
	 * fragment, not just the log tag.
	 */
	private static final String LOG_TAG = "com.rensatec.netcashar.modules.accounts.AccountTransactionDetailFragment";

	@BindView(R.id.movementsViewPager)
	private CustomViewPager movementsPager;

	@BindView(R.id.movementDetailItem)
	private View movementDetailView;

	@BindView(R.id.mssg03)
	private View correspondenceMessageView;

	@BindView(R.id.progressBar)
	private ProgressBar progressBar;

	@BindView(R.id.buttonShowPDFGroupsComponent)
	private ViewGroup pdfGroupsContainer;

	/**
	 * Created in onViewCreated; null before the view exists.
	 */
	private MovementsPagerAdapter pagerAdapter;

	/**
	 * Created in onCreate; enabled and disabled only on non-tablets.
	 */
	private OrientationDetector orientationListener;

	/**
	 * Builds one fresh LinearLayout per page and uses that view itself as the page key, which
	 * isViewFromObject compares by identity and destroyItem removes.
	 */
	class MovementsPagerAdapter extends PagerAdapter {

		private List<BankAccountMovement> movements;

		/**
		 * Copies into a new list, so later changes to the caller's list do not alter pages; null
		 * yields an empty list and a count of 0, and notifyDataSetChanged makes the pager re-read
		 * the count.
		 */
		public void setMovements(List<BankAccountMovement> movements) {
			this.movements = new ArrayList<BankAccountMovement>();
			if (movements != null) {
				this.movements.addAll(movements);
			}
			notifyDataSetChanged();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the very LinearLayout it adds to the
			// container.
			return object == view;
		}

		@Override
		public int getCount() {
			// The list is null until setMovements is first called, so the pager shows no pages
			// until then.
			if (movements != null) {
				return movements.size();
			}
			return 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Centered 12dip text in the km2 color; the 8 vertical padding is in pixels, because
		 * setPadding takes pixels.
		 */
		private CustomTextView createValueView(Context context, String text) {
			CustomTextView view = new CustomTextView(context);
			view.setText(text);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(getResources().getColor(R.color.km2));
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			view.setPadding(0, 8, 0, 8);
			view.setBackgroundResource(R.drawable.cell_detail_data_item);
			return view;
		}

		/**
		 * Reuses the value styling, then overrides it with a larger 14dip size and the header
		 * background.
		 */
		private CustomTextView createHeaderView(Context context, String text) {
			CustomTextView view = createValueView(context, text);
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			view.setBackgroundResource(R.drawable.cell_detail_header_item);
			return view;
		}

		/**
		 * Both columns stretch so the cells share the full width; LinearLayout params are used
		 * because the table goes into the page's LinearLayout.
		 */
		private TableLayout createDetailTable(Context context) {
			TableLayout tblLayout = new TableLayout(context);
			tblLayout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tblLayout.setColumnStretchable(0, true);
			tblLayout.setColumnStretchable(1, true);
			return tblLayout;
		}

		/**
		 * The null check guards the isOK call; instantiateItem uses this to decide whether the
		 * detail's bank name replaces the account's.
		 */
		private boolean hasDataNetDetail(BankAccountMovement movement) {
			return movement.hasDataNetMovementDetail()
					&& (movement.getDataNetMovementDetail() != null)
					&& movement.getDataNetMovementDetail().isOK();
		}

		/**
		 * Reads getDataNetMovementDetail without a null check, so it relies on the caller's
		 * hasDataNetDetailFromServer. Only type "N" adds rows: CUIT, then a name whose label is
		 * the source-person text for "C" movements and the destination-person text otherwise. An
		 * OK detail of another type adds nothing; a non-OK one adds the generic "without detail"
		 * row.
		 */
		private void addDataNetDetails(BankAccountMovement movement, Context context, LinearLayout linearLayout) {
			if (movement.getDataNetMovementDetail().isOK()) {
				if ("N".equals(movement.getDataNetMovementDetail().getTypeOfDetail())) {
					String denominationLabel = "C".equals(movement.getTipoMovimiento()) ? getResources()
							.getString(R.string.source_person_movement_details) : getResources()
							.getString(R.string.destination_person_movement_details);
					DetailRow.addRow(1, context,
							linearLayout, getResources().getString(R.string.only_cuit_description),
							movement.getDataNetMovementDetail().getCuit());
					DetailRow.addRow(1, context,
							linearLayout, denominationLabel, movement.getDataNetMovementDetail()
									.getDenomination());
				}
			} else {
				DetailRow.addRow(1, context,
						linearLayout, getResources().getString(R.string.info_detail),
						getResources().getString(R.string.operation_without_detail));
			}
		}

		/**
		 * Adds a title row with an empty value, then a two-column table with one row per detail
		 * entry: document number and originator name. An empty detail list leaves only the header
		 * row.
		 */
		private void addOmf3Details(BankAccountMovement movement, Context context, LinearLayout linearLayout) {
			if (movement.getOmf3MovementDetail().isOK()) {
				DetailRow.addRow(1, context, linearLayout, getResources()
						.getString(R.string.domiciliaciones_description), "");
				TableLayout tblLayout = createDetailTable(context);
				linearLayout.addView(tblLayout);
				TableRow headerRow = new TableRow(context);
				headerRow.addView(createHeaderView(context, getResources().getString(R.string.only_cuit_description)));
				headerRow.addView(createHeaderView(context, getResources().getString(R.string.source_person_movement_details)));
				tblLayout.addView(headerRow);
				for (Omf3MovementDetail detail : movement.getOmf3MovementDetail().getDetalles()) {
					TableRow row = new TableRow(context);
					row.addView(createValueView(context, detail.getNumeroDocumento()));
					row.addView(createValueView(context, detail.getNombreOriginante()));
					tblLayout.addView(row);
				}
			} else {
				DetailRow.addRow(1, context,
						linearLayout, getResources().getString(R.string.info_detail),
						getResources().getString(R.string.operation_without_detail));
			}
		}

		/**
		 * Pairs titles and values by index, with the loop bounded by the values list. The titles
		 * list therefore needs at least as many entries as values; for example, 3 values need
		 * titles 0 to 2.
		 */
		private void addCu5cDetails(BankAccountMovement movement, Context context, LinearLayout linearLayout) {
			if (movement.getCu5cMovementDetail().isOK()) {
				for (int i = 0; i < movement.getCu5cMovementDetail().getValoresCampos().size(); i++) {
					DetailRow.addRow(1, context, linearLayout, movement
							.getCu5cMovementDetail().getTitulosCampos().get(i), movement
							.getCu5cMovementDetail().getValoresCampos().get(i));
				}
			} else {
				DetailRow.addRow(1, context,
						linearLayout, getResources().getString(R.string.info_detail),
						getResources().getString(R.string.operation_without_detail));
			}
		}

		/**
		 * For "D" movements the table has one column of destination accounts; every other type
		 * gets two columns, document number and denomination, one row per detail entry.
		 */
		private void addBt19Details(BankAccountMovement movement, Context context, LinearLayout linearLayout) {
			if (movement.getBt19MovementDetail().isOK()) {
				DetailRow.addRow(1, context, linearLayout, getResources()
						.getString(R.string.banelco_movements), "");
				TableLayout tblLayout = createDetailTable(context);
				linearLayout.addView(tblLayout);
				TableRow headerRow = new TableRow(context);
				if ("D".equals(movement.getTipoMovimiento())) {
					headerRow.addView(createHeaderView(
							context, getResources().getString(R.string.destination_account_or_cbu)));
					tblLayout.addView(headerRow);
					for (Bt19MovementDetail detail : movement.getBt19MovementDetail().getDetalles()) {
						TableRow row = new TableRow(context);
						row.addView(createValueView(context, detail.getCuentaDestino()));
						tblLayout.addView(row);
					}
				} else {
					headerRow.addView(createHeaderView(context, getResources().getString(R.string.only_cuit_description)));
					headerRow.addView(createHeaderView(
							context, getResources().getString(R.string.source_person_movement_details)));
					tblLayout.addView(headerRow);
					for (Bt19MovementDetail detail : movement.getBt19MovementDetail().getDetalles()) {
						TableRow row = new TableRow(context);
						row.addView(createValueView(context, detail.getNumeroDocumento()));
						row.addView(createValueView(context, detail.getDenominacion()));
						tblLayout.addView(row);
					}
				}
			} else {
				DetailRow.addRow(1, context,
						linearLayout, getResources().getString(R.string.info_detail),
						getResources().getString(R.string.operation_without_detail));
			}
		}

		/**
		 * Adds three fixed rows from the detail: check number, entry date and issuing bank.
		 */
		private void addU5fnDetails(BankAccountMovement movement, Context context, LinearLayout linearLayout) {
			if (movement.getU5fnMovementDetail().isOK()) {
				DetailRow.addRow(1, context,
						linearLayout, getResources().getString(R.string.check_number),
						movement.getU5fnMovementDetail().getNumeroCheque());
				DetailRow.addRow(1, context,
						linearLayout, getResources().getString(R.string.init_date),
						movement.getU5fnMovementDetail().getFechaIngreso());
				DetailRow.addRow(1, context,
						linearLayout, getResources().getString(R.string.source_bank),
						movement.getU5fnMovementDetail().getBancoEmisor());
			} else {
				DetailRow.addRow(1, context,
						linearLayout, getResources().getString(R.string.info_detail),
						getResources().getString(R.string.operation_without_detail));
			}
		}

		/**
		 * Builds a page top to bottom: summary item, bank and branch, dates, code, at most one
		 * server-provided detail section, then the description box. With an empty list the
		 * LinearLayout stays empty, but it is still added and returned so the pager has a view for
		 * the position.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Context context = AccountTransactionDetailFragment.this.getActivity();
			LinearLayout linearLayout = new LinearLayout(context);
			BankAccountMovement movement = null;
			if (movements != null && movements.size() > 0) {
				// Assumes position is within the list; only emptiness is checked.
				movement = movements.get(position);
			}
			BankAccount account = null;
			AccountDetailProcess presenter = AccountTransactionDetailFragment.this.getPresenter();
			if (presenter != null) {
				account = presenter.getAccount();
			}

			// Starts empty, so with no account and no valid DataNet detail the bank and branch
			// rows are skipped.
			String bankName = "";

			if (movement != null) {
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				FrameLayout frameLayout = new FrameLayout(context);
				frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				// The frame holding the summary carries the movement as its tag, so code holding
				// the view can get back to the movement.
				frameLayout.setTag(movement);

				linearLayout.addView(frameLayout);
				View view = Pnl21SmallItemUi.createPnl21SmallItem(context, linearLayout);
				Pnl21SmallItemUi.bindMovement(view, movement);
				frameLayout.addView(view);

				Date operationDate = movement.getOperationDate();
				Date valueDate = movement.getValueDate();

				if (account != null) {
					bankName = account.getBankName();
				}
				// A valid DataNet detail overrides the account's bank. For example, account bank
				// "A" and detail bank "B" makes the row show "B".
				if (hasDataNetDetail(movement)) {
					bankName = movement.getDataNetMovementDetail().getBankName();
				}
				// The branch row is added only together with a bank name; the bank row goes
				// through addRowIfVisible with false.
				if (!TextUtils.isEmpty(bankName)) {
					String bankLabel = getString(R.string.bank);
					String branchLabel = getString(R.string.branch);
					String branchName = movement.getOficina();
					DetailRow.addRowIfVisible(1,
							context, linearLayout, bankLabel, bankName, false);
					DetailRow.addRow(1, context,
							linearLayout, branchLabel, branchName);
				}

				if (operationDate != null) {
					DetailRow.addRow(1, context, linearLayout, AccountTransactionDetailFragment.this
							.getString(R.string.operation_date), Tools.formatDate(operationDate));
				}

				if (valueDate != null) {
					DetailRow.addRow(1, context, linearLayout,
							AccountTransactionDetailFragment.this
									.getString(R.string.value_date), Tools.formatDate(valueDate));
				}
				if (movement.getCode() != null) {
					DetailRow.addRow(1, context,
							linearLayout, getResources().getString(R.string.clacon_code), movement.getCode());
				}
				// The first matching source wins. A movement flagged for both Cu5c and Bt19 shows
				// only the Cu5c section.
				if (movement.hasDataNetDetailFromServer()) {
					addDataNetDetails(movement, context, linearLayout);
				} else if (movement.hasCu5CDetailFromServer()) {
					addCu5cDetails(movement, context, linearLayout);
				} else if (movement.hasOmf3DetailFromServer()) {
					addOmf3Details(movement, context, linearLayout);
				} else if (movement.hasBt19DetailFromServer()) {
					addBt19Details(movement, context, linearLayout);
				} else if (movement.hasU5fnDetailFromServer()) {
					addU5fnDetails(movement, context, linearLayout);
				}
				
				// The description is shown in an information component after all detail rows, only
				// when it is non-empty.
				String information = movement.getDescription();
				if (!TextUtils.isEmpty(information)) {
					View infoView = InformationComponentUtils.createView(context, linearLayout);
					InformationComponentUtils.setInfoText(infoView, information);
					linearLayout.addView(infoView);
				}
			}

			// PagerAdapter requires the page to be added to the container here, otherwise
			// destroyItem would have nothing to remove.
			container.addView(linearLayout);
			return linearLayout;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_account_transaction_details;
	}

	public static AccountTransactionDetailFragment newInstance() {
		return new AccountTransactionDetailFragment();
	}

	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.account_transaction_detail_title);
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public MenuItemType getSectionType() {
		return MenuItemType.GLOBAL_POSITION;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void initializeFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so it exists before onResume enables it; it calls back onPortToLand and
		// onLandToPort.
		orientationListener = new OrientationDetector(getActivity(), this);
	}

	/**
	 * May return null; every caller in this class checks for that before using the presenter.
	 */
	protected AccountDetailProcess getPresenter() {
		return getDetailProcess();
	}

	@Override
	public void onPageSelected(int position) {
		// Reports the position to the activity first, then rebinds the summary from the
		// presenter's selected movement rather than from the adapter's list.
		setActivityResult(position);

		AccountDetailProcess presenter = getPresenter();
		if (presenter != null) {
			BankAccountMovement movement = presenter.getSelectedMovement();
			bindMovement(movement);
			updateTitle();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Passes a null account when there is no presenter, and passes this fragment to the summary
	 * item.
	 */
	private void bindMovement(BankAccountMovement movement) {
		AccountDetailProcess presenter = getPresenter();
		BankAccount account = null;
		if (presenter != null) {
			account = presenter.getAccount();
		}
		MovementCollapsibleItem.bind(movementDetailView, account, movement, false, this);
	}

	private void disableOrientationListener() {
		// The orientation detector is used only on non-tablets, matching onPortToLand.
		if ((orientationListener != null) && !isTablet()) {
			orientationListener.disable();
		}
	}

	/**
	 * Stops rotation callbacks and presenter callbacks before the base class pauses, so a paused
	 * fragment does not react to them.
	 */
	@Override
	public void onPause() {
		disableOrientationListener();
		BaseProcess process = getPresenter();
		if (process != null) {
			process.detachFromListener(this);
		}
		super.onPause();
	}

	@Override
	public ContextualOptions createOptionsModel(Resources resources) {
		return null;
	}

	@Override
	public String getFragmentTag() {
		return LOG_TAG;
	}

	private void enableOrientationListener() {
		if ((orientationListener != null) && !isTablet()) {
			orientationListener.enable();
		}
	}

	/**
	 * Only the PDF button is handled; onViewCreated registers this fragment as that button's
	 * listener.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.showPDFButton) {
			showPdf();
		}
	}

	/**
	 * Attaches to the presenter after super.onResume, then refreshes the summary with the current
	 * selection before turning on rotation detection.
	 */
	@Override
	public void onResume() {
		Tools.logWarning(LOG_TAG, "onResume");

		super.onResume();
		BaseProcess process = getPresenter();
		if (process != null) {
			process.attachToListener(this);
		}
		BankAccountMovement movement = getMovement();
		if (movement != null) {
			bindMovement(movement);
		}
		enableOrientationListener();
	}

	/**
	 * Null when there is no presenter or the presenter has no selection.
	 */
	private BankAccountMovement getMovement() {
		AccountDetailProcess presenter = getPresenter();
		return presenter != null ? presenter.getSelectedMovement() : null;
	}

	/**
	 * Does nothing without a movement or with empty base64 data; otherwise it counts an analytics
	 * event and then opens the file. Called from the button click and from the phone landscape
	 * rotation.
	 */
	private void showPdf() {
		BankAccountMovement movement = getMovement();
		if (movement != null) {
			String base64Data = movement.getBase64Detail();

			if(!TextUtils.isEmpty(base64Data)) {
				AnalyticsTracing.trackCounted(getToolbox(), "SYM00008");
				openPdfFile(base64Data);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		pagerAdapter = new MovementsPagerAdapter();
		movementsPager.setAdapter(pagerAdapter);
		movementsPager.setOnPageChangeListener(this);
		// Asks parent views not to intercept the pager's touch events.
		movementsPager.requestDisallowInterceptTouchEvent(true);

		// Hidden until onPdfDetailLoaded decides, on a tablet, to show it.
		pdfGroupsContainer.setVisibility(View.GONE);

		final AccountDetailProcess presenter = getPresenter();
		if (presenter != null) {

			presenter.attachToListener(this);
			// Hidden first and made visible only where a PDF request is actually started.
			progressBar.setVisibility(View.GONE);
			// In session modes 1 and 2 the detail is only loaded for movements with a negative amount
			switch (AppConfig.sessionMode) {
				case 2:
					// signum -1 means a negative amount: -150.00 triggers a request, while 0 or
					// 25.00 does not and the spinner stays hidden. This needs a selected movement
					// to be present.
					if (presenter.getSelectedMovement().getAmount().signum() == -1) {
						progressBar.setVisibility(View.VISIBLE);
						presenter.retrievePdfDetail();
					}
					break;
				case 1:
					if (presenter.getSelectedMovement().getAmount().signum() == -1) {
						progressBar.setVisibility(View.VISIBLE);
						presenter.retrievePdfDetail();
					}
					break;
				// Every other session mode requests the PDF detail whatever the amount.
				default:
					progressBar.setVisibility(View.VISIBLE);
					presenter.retrievePdfDetail();
					break;
			}

			movementsPager.setOnSwipeOutListener(this);
			List<BankAccountMovement> movements = presenter.getMovements();
			int selectedPosition = presenter.getSelectedIndex();

			// An index of -1 leaves the adapter untouched, with a count of 0. Otherwise the pager
			// gets a one-item list holding the selected movement, so a sideways swipe runs into an
			// edge and raises onSwipeOut.
			if (selectedPosition != -1) {
				List<BankAccountMovement> showcaseMovements = new ArrayList<BankAccountMovement>();
				BankAccountMovement selectedMovement = movements.get(selectedPosition);
				showcaseMovements.add(selectedMovement);
				pagerAdapter.setMovements(showcaseMovements);
				// Re-sets the selection to the object taken from the list, keeping the presenter's
				// selection and the displayed page on the same instance.
				presenter.setSelectedMovement(selectedMovement);
			}

		}

		// Binds the message only when the view was found in the layout.
		if (correspondenceMessageView != null) {
			Mssg03Item.bindWithIcon(correspondenceMessageView, getString(R.string.virtual_correspondence_message),
					R.drawable.ico_girar);
		}

		// Builds a single button whose id routes its click through onClick to showPdf.
		List<ButtonGroupComponent.ButtonItem> items = new ArrayList<ButtonGroupComponent.ButtonItem>();
		items.add(new ButtonGroupComponent.ButtonItem(R.id.showPDFButton,
				this, getString(R.string.show_pdf_transaction_detail), R.drawable.icn_t_iconlib_l01_b1, null, 3));

		ButtonGroupComponent.addButtons(pdfGroupsContainer, items);
	}

	@Override
	public void onTransactionsLoaded() {

	}

	@Override
	public void onConceptsLoaded() {

	}

	@Override
	public void onLandToPort() {

	}

	/**
	 * Cancellation and errors both only end the loading indicator shown by requestPdfDetail.
	 */
	@Override
	public void workCancelled(BaseProcess process) {
		hideLoading();
	}

	@Override
	public void processError(BaseProcess process, int errorCode, String errorMessage) {
		hideLoading();
	}

	private boolean hasPdfDetail() {
		AccountDetailProcess presenter = getPresenter();
		// False when there is no presenter.
		return presenter != null ? presenter.hasPdfDetail() : false;
	}
	/**
	 * Uses the base class loading indicator rather than progressBar; onPdfDetailLoaded clears
	 * both.
	 */
	private void requestPdfDetail() {
		AccountDetailProcess presenter = getPresenter();
		if (presenter != null) {
			showLoading();
			presenter.retrievePdfDetail();
		}
	}

	@Override
	public void onSwipeOut() {
		final boolean hasPdfDetail = hasPdfDetail();
		if (hasPdfDetail) {
			requestPdfDetail();
		}
	}

	@Override
	public void onMovementDetailLoaded(BankAccountMovement movement) {

	}

	/**
	 * With non-empty base64 data, tablets get the PDF button and phones get the correspondence
	 * message, since phones open the PDF by rotating. Without data, neither view changes.
	 */
	@Override
	public void onPdfDetailLoaded() {
		BankAccountMovement movement = getMovement();
		if (movement != null) {
			if (!TextUtils.isEmpty(movement.getBase64Detail())) {
				if (isTablet()) {
					pdfGroupsContainer.setVisibility(View.VISIBLE);
					correspondenceMessageView.setVisibility(View.GONE);
				} else {
					correspondenceMessageView.setVisibility(View.VISIBLE);
					pdfGroupsContainer.setVisibility(View.GONE);
				}
			}
		}
		// Hidden on every callback, even when no PDF came back, so neither the spinner nor the
		// loading shown by a swipe-out request stays visible.
		progressBar.setVisibility(View.GONE);
		hideLoading();
	}

	/**
	 * On phones, turning to landscape opens the PDF directly; tablets use the button instead.
	 */
	@Override
	public void onPortToLand() {
		if (!isTablet()) {
			showPdf();
		}
	}

	/**
	 * Saves the decoded PDF via Tools, keyed by the presenter's movement id (null without a
	 * presenter). If the save works and a viewer exists, it opens the file through a FileProvider
	 * content URI. With no viewer it calls the Tools fallback, and a failed save is only logged.
	 */
	private void openPdfFile(String base64Data) {
		AccountDetailProcess presenter = getDetailProcess();
		String transactionId = presenter != null ? presenter.getMovementId() : null;
		File file = Tools.saveBase64Pdf(getHostActivity(), base64Data, "Android/data/com.rensatec.netcash", transactionId);
		if (file != null) {
			if (Tools.hasPdfViewer(getHostActivity())) {
				Tools.logWarning(LOG_TAG, "Opening PDF detail");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The read-grant flag lets the viewer app read the content URI; the authority
				// string must match the FileProvider declared for the app.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(FileProvider.getUriForFile(getHostActivity(), "com.rensatec.netcashar.fileprovider", file), NetcashConfig.pdfMimeType);
				startActivity(intent);
			} else {
				Tools.logWarning(LOG_TAG, "Device didn't have any PDF viewer");
				Tools.openAdobeReader(getHostActivity());
			}
		} else {
			Tools.logWarning(LOG_TAG, "File is null");
		}
	}
}
