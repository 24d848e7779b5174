/*
 * Shows the outcome screen after an eCheq deposit. newInstance packs the arguments, onCreate reads
 * them back, and onViewCreated swaps the image, title, description and first button text for their
 * error versions when errorStatus is set. Otherwise the success content from the layout stays.
 * Both buttons are routed through onClick. On phones the orientation detector is enabled after
 * super.onResume and disabled before super.onPause, so it is only active while the fragment is in
 * the foreground.
 */
package com.rensatec.netcashar.modules.echeq;

import app.inject.BindView;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomViewPager;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.OrientationDetector;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.MainActivity;

public class ECheqDepositStatusFragment extends SessionAwareProcessFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, CustomViewPager.OnSwipeOutListener, OrientationDetector.Listener {

	@BindView(R.id.statusImage)
	private ImageView statusImage;

	@BindView(R.id.txtEcheqStatusTitle)
	private CustomTextView statusTitle;

	@BindView(R.id.txtEcheqStatusDescription)
	private CustomTextView statusDescription;
    
	@BindView(R.id.echeqPendingSignatureButton)
	private CustomButton pendingSignatureButton;

	@BindView(R.id.echeqGoToInbox)
	private CustomButton goToInboxButton;

	/**
	 * Orientation blocker
	 */
	private OrientationDetector inputBlocker;

	/**
	 * Defaults to false, so a fragment created without arguments shows the success content defined
	 * in the layout.
	 */
	private boolean errorStatus = false;

	/**
	 * clientNumber and cuit are only passed on, unchanged, to EcheqListFragment when the inbox
	 * button is pressed. They stay null if there were no arguments.
	 */
	private String clientNumber;
	private String cuit;

	/**
	 * Disables the input blocker
	 */
	private void disableBlocker() {
		// The detector is null until onCreate runs, and tablets skip it entirely, so the blocker is only
		// switched on phones.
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
		return R.layout.fragment_echeq_deposit_status;
	}

	@Override
	public String getFragmentTag() {
		return ECheqDepositStatusFragment.class.getSimpleName();
	}

	/**
	 * These keys must match the ones read back in onCreate. clientNumber and cuit are stored with
	 * putSerializable and read with getString, which works because the stored values are Strings.
	 */
	public static ECheqDepositStatusFragment newInstance(boolean errorStatus, String clientNumber, String cuit) {
		ECheqDepositStatusFragment fragment = new ECheqDepositStatusFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("ErrorStatus", errorStatus);
		bundle.putSerializable("ClientNumberAltamira", clientNumber);
		bundle.putSerializable("NumberCUIT", cuit);
		fragment.setArguments(bundle);
		return fragment;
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
	public MenuItemType getSectionType() {
		return MenuItemType.GLOBAL_POSITION;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public ContextualOptions createOptionsModel(Resources resources) {
		return null;
	}

	/**
	 * Reads the fragment arguments and creates the orientation detector
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			errorStatus = bundle.getBoolean("ErrorStatus");
			clientNumber = bundle.getString("ClientNumberAltamira");
			cuit = bundle.getString("NumberCUIT");
		}
		// The detector is built with this fragment as its listener, but onLandToPort and
		// onPortToLand are empty here, so rotation has no effect beyond what the detector itself
		// does.
		inputBlocker = new OrientationDetector(getActivity(), this);
	}

	@Override
	public void onPause() {
		// This mirrors onResume: there the blocker is enabled after super, and here it is disabled
		// before super.
		disableBlocker();
		super.onPause();
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int i) {

	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void initializeFragment() {

	}

	@Override
	public void onSwipeOut() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.echeqPendingSignatureButton:
				// Secure mode is switched on before the main activity's signatures button is
				// clicked, so the flow started by that click already runs in secure mode.
				NetCashApplication.setSecureMode(true);
				((MainActivity) getActivity()).getBinding().signaturesButton.performClick();
				break;

			case R.id.echeqGoToInbox:
				// These arguments match the ones ECheqDetailFragment passes after a successful
				// accept, so both paths open the same accepted-eCheq list.
				replaceRootFragment(EcheqListFragment.newInstance(getString(R.string.echeq_title_accepted), clientNumber, cuit, 2, true));

				break;
		}
	}

	@Override
	public void onResume() {
		Tools.logWarning(ECheqDepositStatusFragment.class.getSimpleName(), "onResume");
		super.onResume();

		enableBlocker();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// In the error case only the first button's text changes to retry. Its click still goes
		// through the pending-signature branch of onClick.
		if (errorStatus) {
			statusImage.setImageResource(R.drawable.check_error);
			statusTitle.setText(R.string.echeq_deposit_error_title);
			statusDescription.setText(R.string.echeq_deposit_error_description);
			pendingSignatureButton.setText(R.string.retry);
		}
		// The listeners are attached in both the success and the error case, after any text
		// change.
		pendingSignatureButton.setOnClickListener(this);
		goToInboxButton.setOnClickListener(this);
	}

	@Override
	public void onLandToPort() {
	}

	@Override
	public void onPortToLand() {
	}


}
