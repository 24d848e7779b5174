package com.rensatec.netcashar.modules.signatures_and_files.process;

import com.rensatec.netcashar.model.SignFileOperationResult;

/**
 * Receives delete results. Failures arrive inside the result object, not through a separate
 * callback.
 */
public interface DeleteFilesListener extends SignFilesListener {

	/**
	 * Resultado de la operacion de borrado. El error se indica mediante el
	 * objeto {@link SignFileOperationResult}
	 * 
	 * @param result
	 */
	public void onDeleteResult(SignFileOperationResult result);

}
