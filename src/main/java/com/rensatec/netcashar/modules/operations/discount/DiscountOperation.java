/*
 * Base for the discount operations. It turns each reply's codError and descripcion into a
 * DescuentosOperationResult, which callers read through getOperationResult. It raises the
 * inherited hasError flag when that result is not a success. Subclasses call processResult with
 * the reply root before they parse their own fields.
 */
package com.rensatec.netcashar.modules.operations.discount;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.model.DescuentosOperationResult;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import app.xml.JsonResponseBase;

import org.json.JSONObject;

public abstract class DiscountOperation extends NetcashRecipientOperation {


	private DescuentosOperationResult operationResult;


	public DiscountOperation(AppComponents tb, String string) {
		super(tb, string);
	}


	/**
	 * @return the result
	 */
	public DescuentosOperationResult getOperationResult() {
		// Stays null until processResult has run.
		return this.operationResult;
	}


	@Override
	protected void processResult(final JSONObject jsonObject) {
		// parse result
		final String codError = JsonResponseBase.optString(jsonObject, "codError");
		final String descripcion = JsonResponseBase.optString(jsonObject, "descripcion");

		this.operationResult = new DescuentosOperationResult(this.toolbox, codError, descripcion);
		if (!this.operationResult.isSuccess()) {
			// This method only ever sets hasError to true and never clears it, so a success reply
			// does not undo an earlier error.
			this.hasError = true;
		}
	}
}
