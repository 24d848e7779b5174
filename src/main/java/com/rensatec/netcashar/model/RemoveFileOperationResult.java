/*
 * Result of a file removal, reusing SignFileOperationResult's handling of the error code
 * unchanged.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.core.AppComponents;

public class RemoveFileOperationResult extends SignFileOperationResult {
    public RemoveFileOperationResult(AppComponents appComponents, String errorCode) {
        super(appComponents, errorCode);
    }
}
