/*
 * Process listener that also receives the result of a discount operation through onDiscountResult.
 */
package com.rensatec.netcashar.modules.operations.discount.process;

import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.DescuentosOperationResult;

public interface DiscountListener extends ProcessListener {
	void onDiscountResult(DescuentosOperationResult result);
}
