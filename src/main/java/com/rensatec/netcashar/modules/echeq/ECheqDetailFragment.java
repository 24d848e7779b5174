/*
 * Shows the details of one eCheq as a list of label/value rows and offers history, accept/deposit
 * and deny actions. The arguments from newInstance are read in onCreate. onViewCreated then picks
 * the button set, the issuer shown and the row labels according to operationType, and fills an
 * inner adapter from the eCheq. Accepting runs EcheqAcceptOperation, whose result comes back in
 * onOperationStatus. Denying opens EcheqDenyFragment, which reports back through onResult. The
 * orientation detector follows the same phone-only enable/disable pattern as the deposit status
 * screen.
 */
package com.rensatec.netcashar.modules.echeq;

import app.inject.BindView;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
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
import com.rensatec.netcashar.model.ECheqReference;
import com.rensatec.netcashar.model.Echeq;
import com.rensatec.netcashar.modules.echeq.operations.EcheqAcceptOperation;
import com.rensatec.netcashar.modules.echeq.operations.EcheqStatusCallback;
import com.rensatec.netcashar.modules.echeq2.EcheqsReceivedProcess;

import java.util.ArrayList;

/**
 * 
 * The Class ECheqDetailFragment.
 */
@SuppressWarnings("deprecation")
public class ECheqDetailFragment extends SessionAwareProcessFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener, CustomViewPager.OnSwipeOutListener,
		OrientationDetector.Listener, EcheqStatusCallback, EcheqCallback {
	
	/**
	 * Read once in onCreate and used by onViewCreated, onClick and the adapter's reference row.
	 */
	private Echeq echeq;
	private String clientNumber;
	@BindView(R.id.echeqHistorialButton) 	private CustomButton historyButton;
	@BindView(R.id.echeqAcceptButton) 	private CustomButton acceptButton;
	@BindView(R.id.echeqDenyButton) 		private CustomButton denyButton;
	@BindView(R.id.wrapperButtons) 	private LinearLayout buttonsWrapper;
	/**
	 * Orientation blocker
	 */
	private OrientationDetector inputBlocker;
	/**
	 * Type 2 is deposit mode: accept becomes deposit and deny is hidden. Type 3 is view-only: both
	 * action buttons are hidden, the issuer comes from the second endorsement, and the deposited
	 * date and status rows replace the payment and expiration date rows. Any other value shows
	 * accept and deny.
	 */
	private int operationType;
	/**
	 * Only set in onViewCreated when operationType is 2. It decides whether the accept button deposits or
	 * runs the accept operation.
	 */
	private boolean acceptMode = false;
	private String cuit;

	
	/**
	 * Disables the input blocker
	 */
	private void disableBlocker() {
		if(inputBlocker != null){
			if(!isTablet()){
				inputBlocker.disable();
			}
		}
	}

	/**
	 * Enables the input blocker
	 */
	private void enableBlocker() {
		if(inputBlocker != null){
			if(!isTablet()){
				inputBlocker.enable();
			}
		}
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_echeq_detail;
	}

	@Override
	public String getFragmentTag() {
		// The tag is the fully qualified class name. The deposit status screen uses the simple
		// name instead.
		return "com.rensatec.netcashar.modules.echeq.ECheqDetailFragment";
	}

	/**
	 * Creates a new instances for this fragment, storing the given parameters
	 * as this fragment's arguments
	 * 
	 * @param echeq the echeq
	 * @param clientNumber the client number
	 * @param title the title
	 * @param type the type
	 * @param cuit the cuit
	 * @return the eche q detail fragment
	 */
	public static ECheqDetailFragment newInstance(Echeq echeq, String clientNumber, String title, int type, String cuit) {
		ECheqDetailFragment fragment = new ECheqDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Echeq", echeq);
		bundle.putSerializable("ClientNumberAltamira", clientNumber);
		bundle.putSerializable("Title", title);
		bundle.putInt("Type", type);
		// cuit is stored with putString here, while clientNumber and title go through
		// putSerializable. onCreate reads all three with getString.
		bundle.putString("NumberCUIT", cuit);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public String getTitle(Resources resources) {
		return "Detalle ECheq";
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
	public ContextualOptions createOptionsModel(Resources resources) {
		return null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the fragment arguments and creates the orientation detector
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if(bundle != null ){
			// There is no null check, but onViewCreated and onClick dereference echeq, so the "Echeq"
			// argument is required.
			echeq = (Echeq) bundle.getSerializable("Echeq");
			clientNumber = bundle.getString("ClientNumberAltamira");
			String title = bundle.getString("Title");
			operationType = bundle.getInt("Type");
			cuit = bundle.getString("NumberCUIT");
		}			
		inputBlocker = new OrientationDetector(getActivity(), this);
	}
	
	@Override
	public void onPause() {
		disableBlocker();
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){

		case R.id.echeqHistorialButton:
			navigateToRoot(EcheqHistorialFragment.newInstance(echeq));

		break;

		case R.id.echeqAcceptButton:
			// In deposit mode the deposit screen opens only if the eCheq reports deposit as
			// enabled. Otherwise a warning shows the payment date.
			if (acceptMode) {
				if(echeq.isDepositoEnabled()){
					navigateToRoot(EcheqDepositFragment.newInstance(echeq, clientNumber, cuit));
				}else{
					showWarningMessage(null, getString(R.string.echeq_deposit_error_payment_date, echeq.getPaymentDate()) );
				}
			} else {
				// The loading indicator shown here is hidden in onOperationStatus. The operation
				// reports back through this fragment as EcheqStatusCallback.
				showLoading();
				executeOperation(new EcheqAcceptOperation(getToolbox(), this, clientNumber, echeq.getId(), ""));
			}

			break;

		case R.id.echeqDenyButton:

			EcheqDenyFragment denyFrag = EcheqDenyFragment.newInstance(clientNumber, echeq.getId());
			// Registering this fragment as listener is what makes the deny result arrive in
			// onResult.
			denyFrag.setListener(this);
			navigateToRoot(denyFrag);

			break;

		}
	}

	@Override
	public void onResume() {
		Tools.logWarning("com.rensatec.netcashar.modules.echeq.ECheqDetailFragment", "onResume");
		super.onResume();
		
		enableBlocker();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// checkType stays empty for any code other than CC or CPD, so the check type row shows
		// blank.
		String checkType = "";
		if (echeq.getCheckType().equals("CC")){
			checkType = "Al dia";
		} else if (echeq.getCheckType().equals("CPD")){
			checkType = "Cheque de pago diferido";
		}
		
		if(operationType == 2) {
			acceptMode = true;
			acceptButton.setText(getString(R.string.echeq_deposit));
			// An eCheq with a pending return cannot be deposited, so the renamed button is hidden
			// again.
			if("DEVOLUCION_PENDIENTE".equalsIgnoreCase(echeq.getStatus())) {
				acceptButton.setVisibility(View.GONE);
			}
			denyButton.setVisibility(View.GONE);
		} else if(operationType == 3) {
			// A height of 0 with weight 12 resizes the button wrapper once both of its buttons are
			// gone.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			params.weight = 12;
			buttonsWrapper.setLayoutParams(params);
			acceptButton.setVisibility(View.GONE);
			denyButton.setVisibility(View.GONE);
		}

		// The amount is formatted to two decimals and shown with a "$" prefix in row 2.
		String amount = Tools.formatDecimal(echeq.getAmout(), 2);
		
		String issuedBy;
		// Example with endorsements [A, B, C]: type 3 shows B and other types show C, the last
		// one. With [A] only, type 3 falls through to the second branch and shows A. With none, or
		// a null list, the eCheq's endorsed-by value is used.
		if(operationType == 3 && echeq.getEndorsements() != null && echeq.getEndorsements().size() > 1) {
			issuedBy = echeq.getEndorsements().get(1).getEmmiterBy();
		} else if(echeq.getEndorsements() != null && echeq.getEndorsements().size() > 0) {
			issuedBy = echeq.getEndorsements().get(echeq.getEndorsements().size()-1).getEmmiterBy();
		} else {
			issuedBy = echeq.getEndorsedBy();
		}

		// labels and values are parallel arrays of 13 entries. Row 12's value is left empty
		// because the adapter builds that row from the eCheq's references instead.
		String[] values, labels;

		if (operationType == 3) {
			labels = new String[]{
					getString(R.string.echeq_detail_emitter_by),    // 0
					getString(R.string.echeq_detail_endorsed_by),   // 1
					getString(R.string.echeq_detail_amount),        // 2
					getString(R.string.echeq_detail_deposited),     // 3
					getString(R.string.echeq_detail_status),        // 4
					getString(R.string.echeq_detail_check_type),    // 5
					getString(R.string.echeq_detail_check_number),  // 6
					getString(R.string.echeq_detail_emission_date),    // 7
					getString(R.string.echeq_detail_issuing_bank),  // 8
					getString(R.string.echeq_detail_character),    // 9
					getString(R.string.echeq_detail_reason),        // 10
					getString(R.string.echeq_detail_concept),        // 11
					getString(R.string.echeq_detail_reference)        // 12
			};

			values = new String[]{
					echeq.getIssuedBy(),//0
					issuedBy,//1
					"$" + amount,//2
					echeq.getDepositedDate(),//3
					echeq.getStatus(),//4
					checkType,//5
					echeq.getCheckNumber(),//6
					echeq.getEmissionDate(),//7
					echeq.getIssuingBank(),//8
					echeq.getCheckCharacter(),//9
					echeq.getCheckPaymentMotive(),//10
					echeq.getCheckConcept(),//11
					"",
			};
		} else {
			labels = new String[]{
					getString(R.string.echeq_detail_emitter_by),      // 0
					getString(R.string.echeq_detail_endorsed_by),     // 1
					getString(R.string.echeq_detail_amount),          // 2
					getString(R.string.echeq_detail_payment_date), // 3
					getString(R.string.echeq_detail_expiration_date), // 4
					getString(R.string.echeq_detail_check_type),      // 5
					getString(R.string.echeq_detail_check_number),    // 6
					getString(R.string.echeq_detail_emission_date),   // 7
					getString(R.string.echeq_detail_issuing_bank),    // 8
					getString(R.string.echeq_detail_character),       // 9
					getString(R.string.echeq_detail_reason),          // 10
					getString(R.string.echeq_detail_concept),        // 11
					getString(R.string.echeq_detail_reference)        // 12
			};

			values = new String[]{
					echeq.getIssuedBy(),       // 0
					issuedBy,                  // 1
					"$" + amount,              // 2
					echeq.getPaymentDate(),    // 3
					echeq.getExpirationDate(), // 4
					checkType,                 // 5
					echeq.getCheckNumber(),    // 6
					echeq.getEmissionDate(),   // 7
					echeq.getIssuingBank(),    // 8
					echeq.getCheckCharacter(), // 9
					echeq.getCheckPaymentMotive(), // 10
					echeq.getCheckConcept(),
					"",
			};
		}

		// The adapter takes the arrays as given, so every index in labels must have a matching
		// index in values.
		ECheqDetailAdapter adapter = new ECheqDetailAdapter(getContext(),labels, values);
		ListView lv = (ListView) view.findViewById(R.id.listview);
		lv.setAdapter(adapter);
		
		historyButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		denyButton.setOnClickListener(this);

		// Type 3 skips the expiry and refund messages entirely.
		if(operationType == 3) {}
		else {
			// The expiry text is compared against exact literal strings, so any other wording
			// shows no message.
			if (echeq.getMessageExpiration().equals("El eCheq vence pronto")){
				showWarningMessage(null, getString(R.string.echeq_soon_expired));
			}

			if (echeq.getMessageExpiration().equals("El eCheq se encuentra vencido")){
				showWarningMessage(null, getString(R.string.echeq_expired));
				// An expired eCheq hides both action buttons, overriding any visibility set above.
				acceptButton.setVisibility(View.GONE);
				denyButton.setVisibility(View.GONE);
			}

			if("DEVOLUCION_PENDIENTE".equalsIgnoreCase(echeq.getStatus())) {
				showErrorMessage(null, getString(R.string.echeq_refund));
			}
		}
	}

	@Override
	public void onLandToPort() {}
	
	@Override
	public void onPortToLand() {}
	
	@Override
	public void onPageScrolled(int i, float v, int i1) {}
	
	@Override
	public void onPageScrollStateChanged(int i) {}
	
	@Override
	public void onPageSelected(int i) {
		// The selected page index is passed straight through as the activity result.
		setActivityResult(i);
	}
	
	@Override
	public void onSwipeOut() {
		
	}
	
	@Override
	public void initializeFragment() {
		
	}

	@Override
	public void onOperationStatus(String status) {
		// The result arrives on the network thread; the progress is hidden on the UI thread.
		Activity activity = getActivity();
		// A null activity means the fragment is already detached, so there is nothing to update.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The fragment can be removed between posting and running this runnable, which is
				// why isAdded is checked again here.
				if (!isAdded()) {
					return;
				}
				hideLoading();
				showConfirmMessageWithCode(null,getString(R.string.echeq_accept_success_message),new Runnable() {
					@Override
					public void run() {
						// The cached received-eCheq list is cleared so the list opened next
						// reloads and no longer shows this eCheq as pending.
						EcheqsReceivedProcess echeqsProcess = createProcess(EcheqsReceivedProcess.class, "ECheqListReceivedProcess");
						if (echeqsProcess != null) {
							echeqsProcess.clearCache();
						}
						// This runnable runs later, after the confirmation, so the fragment may be
						// detached by then.
						if ( isAdded() ) {
							replaceRootFragment(EcheqListFragment.newInstance(requireContext().getString(R.string.echeq_title_accepted), clientNumber, cuit, 2, true));
						}
					}
				},200000); 
				// The buttons are hidden right after the confirmation is shown, so accept and deny
				// cannot be pressed again for this eCheq.
				buttonsWrapper.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onResult(String status) {
		// Only the exact status "OK" counts as a successful deny. Any other status shows a
		// warning, and the buttons are hidden in both cases.
		if(status.equals("OK")){
				showConfirmMessage(null,getString(R.string.echeq_deny_success_message));
		}else{
			showWarningMessage(null,getString(R.string.echeq_deny_error_message_status));
		}
		buttonsWrapper.setVisibility(View.GONE);
	}
	
	/**
	 * A non-static inner class, so getView can read the fragment's echeq for the reference row.
	 */
	public class ECheqDetailAdapter extends  ArrayAdapter<String> {

		  private final Context context;
		  private final String[] labels;
		  private final String[] values;

		  public ECheqDetailAdapter(Context context, String[] labels, String[] values ) {
		    // values is handed to the superclass, so the row count equals values.length, which is
		    // 13. The resource id of -1 is never used because getView inflates its own layout.
		    super(context, -1, values);
		    this.context = context;
		    this.labels = labels;
		    this.values = values;
		  }

		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // A new row is inflated for every call, and convertView is ignored.
		    View rowView = inflater.inflate(R.layout.item_echeq_detail, null, false);
		    TextView keyTextView = (TextView) rowView.findViewById(R.id.keyTextView);
		    TextView valueTextView = (TextView) rowView.findViewById(R.id.valueTextView);
		    keyTextView.setText(labels[position]);
		    String val = values[position];
		    // Only the endorsed-by row gets the "--" fallback. Other null values are passed to
		    // setText as they are.
		    if (position == 1 && val == null)
		    	val = "--";
		    // The reference row lists the payment order references as HTML
		    if (position == 12) {
		    	ArrayList<ECheqReference> refs = echeq.getReferences();
		    	String list = "";
		    	// Example: references with values "X" and null produce "<payment order label>,
		    	// X<br />--", which is rendered as HTML. An empty reference list gives an empty
		    	// row.
		    	for (int i = 0; i < refs.size(); i++) {
		    		ECheqReference r = refs.get(i);		    		
		    		if (r.getValue() != null && r.getValue().length() > 0) {		    		
			    		list += getString(R.string.echeq_detail_payment_order) + ", " + r.getValue() + "<br />";
		    		} else {
		    			list += "--";
		    		}
		    	}
		    	valueTextView.setText(Html.fromHtml(list));
		    } else {
		    	valueTextView.setText(val);
		    }
		    return rowView;
		  }
		  
		  @Override
		  public boolean isEnabled( int position ) {
		      return false;
		  }
		  

	}

}
