/*
 * A concrete block-user operation that fixes the caller id and supplies the endpoint, with no
 * password reset.
 */
package com.rensatec.netcashar.modules.users_admin.operations;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;

public class BlockUserOperation extends BlockUserBaseOperation {

    public BlockUserOperation(AppComponents toolbox, String companyCode, String userCode) {
        super(toolbox, "BlockUserOperation", companyCode, userCode);
    }

    @Override
    protected void configureUrl() {
        // Resolves endpoint index 27 through setupBaseUrl and logs the result at warning level.
        url = setupBaseUrl(27);
        Tools.logWarning("BlockUserOperation", "Target URL: " + url);
    }
}
