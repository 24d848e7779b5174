/*
 * Shows the point of interest currently selected in the locator process, with a map component, an
 * optional call button and a directions button. onCreate reads the selected POI from the process,
 * onCreateView binds it to the layout, and onClick sorts taps on the map image, directions button
 * and call button. Tapping the map restores the selection in the process and reports RESULT_OK to
 * the target fragment before closing.
 */
package com.rensatec.netcashar.modules.poi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessActivity;
import com.rensatec.netcashar.commons.ui.components.PoiComponent;
import com.rensatec.netcashar.util.AddressUtils;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.poi.locator.PoisLocatorProcess;
import com.rensatec.netcashar.modules.poi.model.GeoPoint;
import com.rensatec.netcashar.modules.poi.model.Poi;

import java.util.Hashtable;

/** 
 * Detailed description of the selected POI.
 */
public class PoiDetailDialogFragment extends ProcessActivity implements View.OnClickListener {

	/**
	 * The selected POI
	 */
	private Poi poiDetail;
	
	/**
	 * The component used to show the map of the POI and its location.
	 */
	private PoiComponent poiComponent;

	private Button directionsButton;

	private Button callButton;

	/**
	 * Notifies the target fragment and closes this dialog screen.
	 */
	private void returnPoiSelection(){
		Fragment fragment = getTargetFragment();
		if (fragment != null) {
			PoisLocatorProcess poisLocatorProcess = getPoisLocatorProcess();
			if (poisLocatorProcess != null) {
				// The POI is selected and the result sent only when both the fragment and the
				// process exist.
				poisLocatorProcess.restoreSelectedPoi();
				fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
			}
		}
		// Runs on every path, so the screen closes even when no result reached the target
		// fragment.
		dismiss();
    }

	/**
     * Get the telephone number from the selected POI
     * @param poi the selected POI
     * @return The phone number that will be called
     */
	private String getPhoneNumber(Poi poi){
		// Stays null when the POI or its attributes are missing or there is no "telephone" entry;
		// the cast expects that entry to be a String.
		String phoneNumber = null;
	
		if(poi != null)
		   {
			Hashtable attributes = poi.getAttributes();
			if (attributes != null) {
				phoneNumber = (String) attributes.get("telephone");
			}
		   }			   
		
		return phoneNumber;
	}

	public static PoiDetailDialogFragment newInstance(){
    	return new PoiDetailDialogFragment();
    }
	
	//Process
	public PoisLocatorProcess getPoisLocatorProcess() {
		// Any other kind of result becomes null, which is why every caller checks for null before
		// use.
		BaseProcess process = findProcess(PoisLocatorProcess.class, "PoisLocatorProcess");
		return  process instanceof PoisLocatorProcess ? (PoisLocatorProcess) process : null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the process is missing, poiDetail stays null without dismissing, and onCreateView
		// then skips all binding and returns the bare layout.
		PoisLocatorProcess poisLocatorProcess = getPoisLocatorProcess();
    	 if(poisLocatorProcess != null){
    		poiDetail = poisLocatorProcess.getSelectedPoi();
    		if (poiDetail == null){
    			dismiss();
    		}
    	 }
		 Tools.logWarning("PoiDetailDialogFragment", "Creating poi detail dialog");
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	
    	View rootView = super.createViewWithContent(inflater, container, savedInstanceState, R.layout.dialogfragment_poi_detail);
    	
		// Title
		setTitleText(R.string.more_information);

    	if(rootView!=null){   		
    		poiComponent = (PoiComponent) rootView.findViewById(R.id.poiComponent);
	    		
    		// In this layout the first button places calls and the second opens directions.
    		callButton = (Button) rootView.findViewById(R.id.firstButton);
    		directionsButton = (Button) rootView.findViewById(R.id.secondButton);
			if (poiDetail != null) {

	    		//Check if can be call by phone number
	    		String phoneNumber = getPhoneNumber(poiDetail);
	    		// TextUtils.isEmpty covers both a null and an empty number, so the call button
	    		// appears only when getPhoneNumber found a usable value.
	    		if (TextUtils.isEmpty(phoneNumber)){    			
	    				callButton.setVisibility(View.GONE);
	    	    }
	    	    else{
	    	    		callButton.setVisibility(View.VISIBLE);
	    	    		String callButtonText = getString(R.string.call_button_text) + " " + phoneNumber;
	    	    		callButton.setText(callButtonText);
	    	    		callButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_t_iconlib_t01_b1, 0, 0, 0);
	    	    		callButton.setOnClickListener(this);
	    	    }
	    			
	    			
	    		// Passing this fragment as the listener is what routes taps on the component's map
	    		// image to onClick.
	    		poiComponent.bind(poiDetail, this);
	    		
	    		if(directionsButton != null){
	    			directionsButton.setText(R.string.how_to_go);
	    			directionsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_t_iconlib_g29_b1, 0, 0, 0);
	    			directionsButton.setOnClickListener(this);
	    		}
	    		
			}
	    	
			
	        return rootView;
    	}
    	return rootView;
    }
	
	@Override
	public void onClick(View v) {
		// poiComponent is assigned only when onCreateView got a root view, so this check depends
		// on that view having been built.
		if(v.equals(poiComponent.getMapsImageView())) {
			returnPoiSelection();
		}
		else if(v.equals(directionsButton)){
			PoisLocatorProcess poisLocatorProcess = getPoisLocatorProcess();
			if(poisLocatorProcess != null){
				// The device location from the process is the starting point handed to the
				// directions request.
				GeoPoint currentLocation = poisLocatorProcess.getSensorLocation();
				AddressUtils.openMapDirections(getBaseActivity(), currentLocation, poiDetail, false);
			}		
		}
		else if(v.equals(callButton)){

			String phoneToCall = getPhoneNumber(poiDetail);
			if(!TextUtils.isEmpty(phoneToCall))
				{				
					String message = getString(R.string.phone_call_confirmation_format, phoneToCall);
					// No call is placed here: the confirmation dialog shows the number as
					// displayed and receives a version reduced to phone characters as its action.
					String action = Tools.keepPhoneChars(phoneToCall);
					Tools.showWarningDialog(getActivity(), action, message);
				}
		}
	}
}
