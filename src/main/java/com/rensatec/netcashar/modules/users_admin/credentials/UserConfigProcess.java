package com.rensatec.netcashar.modules.users_admin.credentials;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.model.UserConfiguration;

/**
 * Base for credential processes. Each subclass passes its own process id, which is stored in the
 * inherited id field.
 */
public abstract class UserConfigProcess extends BaseNetCashProcess {
	public UserConfigProcess(String id) {
		super();
		this.id = id;
	}
	
	/**
	 * Returns the token serial number.
	 * @return Token serial number or <code>null</code> if it could not be obtained.
	 */
	public String getTokenSerialNumber() {
		String tokenSn = null;
		AppComponents toolBox = getToolBox();
		if(toolBox != null) {
			UserConfiguration userConfig = toolBox.getSession().getUserConfiguration();
			if(userConfig != null) tokenSn = userConfig.getTokenSerialNumber();
		}
		return tokenSn;
	}
	
	/**
	 * Returns the token status.
	 * @return Token status or <code>null</code> if it could not be obtained.
	 */
	public Integer getTokenStatus() {
		Integer tknStatus = null;
		AppComponents toolBox = getToolBox();
		if(toolBox != null) {
			UserConfiguration userConfig = toolBox.getSession().getUserConfiguration();
			if(userConfig != null) tknStatus = userConfig.getTokenStatus();
		}
		return tknStatus;
	}
	
	/**
	 * Returns the string resource id for the token status. It returns 0 when there is no toolbox
	 * or no user configuration, so check for 0 before resolving it.
	 */
	public int getTokenStatusTextResource() {
		int textRes = 0;
		AppComponents toolBox = getToolBox();
		if(toolBox != null) {
			UserConfiguration userConfig = toolBox.getSession().getUserConfiguration();
			if(userConfig != null) textRes = userConfig.getTokenStatusTextResource();
		}
		return textRes;
	}
	
	/**
     * Validates the supplied password and verifies that it matches the supplied confirmation.
     * @param pwd Password to validate.
     * @param confirmation Password confirmation.
     * @param sbError Receives the error message when the password is not valid.
     * @return <code>true</code> if the password is valid.
     */
    public boolean validatePassword(String pwd, String confirmation, StringBuffer sbError) {
    	boolean isValid = true;
    	String error = null;
    	// Rules are checked in this order: at least 8 characters, then mixed letters and digits,
    	// then equal to the confirmation. Only the first failing rule is reported.
    	if(!TextUtils.isEmpty(pwd) && pwd.length() >= 8) {
    		if(Tools.isMixedAlphanumeric(pwd)) {
    			if(!pwd.equals(confirmation)) {
    				error = getString(R.string.password_dont_match_error);
    				isValid = false;
    			}
    		} else {
    			error = getString(R.string.password_must_have_digits_and_letters_error);
    			isValid = false;
    		}
    	} else { 
    		error = getString(R.string.password_too_short_error, 8);
    		isValid = false;
    	}
    	// sbError is cleared before writing, so it holds only this call's message. It is left
    	// untouched when the password is valid or no message was produced.
    	if(!isValid && sbError != null && !TextUtils.isEmpty(error)) {
    		// Provide return value
    		sbError.setLength(0);
    		sbError.append(error);
    	}
    	return isValid;
    }
}
