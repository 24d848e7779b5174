/*
 * Process fragment base that answers the ProcessListener session-expiration callback by calling
 * onSessionExpired, giving subclasses one shared expiry path.
 */
package com.rensatec.netcashar.modules.echeq;

import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.io.process.ProcessListener;

public abstract class SessionAwareProcessFragment extends ProcessFragment implements ProcessListener {
    @Override
    public void doSessionExpiration() {
        onSessionExpired();
    }
}
