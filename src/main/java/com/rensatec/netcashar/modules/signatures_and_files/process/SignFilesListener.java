package com.rensatec.netcashar.modules.signatures_and_files.process;

import com.rensatec.netcashar.io.process.ProcessListener;

/**
 * Callbacks a SignFilesProcess sends only when its listener implements this interface.
 */
public interface SignFilesListener extends ProcessListener {
			
	// this notifies that we are currently submitting a request for OTP authorization
	public void onOtpRequesting();
	
	// this notifies that a request for OTP authorization was successfully submitted
	public void onOtpSent();
	
}
